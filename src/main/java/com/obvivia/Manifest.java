/*
 * Declares string constants for the Android permissions to configure and use SIP.
 */
package com.obvivia;

public final class Manifest {
	
	public static final class permission {
		
		public static final String CONFIGURE_SIP="android.permission.CONFIGURE_SIP";
		
		public static final String USE_SIP="android.permission.USE_SIP";
		
	};
}
