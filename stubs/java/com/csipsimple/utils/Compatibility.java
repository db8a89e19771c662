// Stand-in for the outside SIP library's API-level helper: only the members this app uses.
package com.csipsimple.utils;

import android.os.Build;

public class Compatibility {

	public static boolean isCompatible(int apiLevel) {
		return Build.VERSION.SDK_INT >= apiLevel;
	}
}
