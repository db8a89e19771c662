/*
 * Turns Base64 text into a UTF-8 string after trimming surrounding whitespace. Input that is not
 * Base64 throws IllegalArgumentException.
 */
package com.calletec.util;

import java.io.UnsupportedEncodingException;

public class Base64 {
	/**
	 * Decodes Base64 text (as res/raw/param.xml holds it) and returns it as UTF-8 text.
	 */
	public static String decode(String text) throws UnsupportedEncodingException {
		return new String(android.util.Base64.decode(text.trim(), android.util.Base64.DEFAULT), "utf-8");
	}
}
