/*
 * Checks that an empty array joins to an empty string with or without a third argument, and that 2
 * there keeps only "a" and "b", joined by the whole two-character separator.
 */
package com.calletec.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** SystemUtil.Join, which fills in the picked numbers of the SMS and invitation screens. */
public class SystemUtilTest {

	@Test
	public void joinTakesNoItemsAndLongerSeparators() {
		assertEquals("", SystemUtil.Join(new String[0], ","));
		assertEquals("", SystemUtil.Join(new String[0], ",", 10));
		assertEquals("a, b", SystemUtil.Join(new String[] { "a", "b", "c" }, ", ", 2));
	}
}
