/*
 * Places a phone call through the telephony service that TelephonyManager keeps private. It uses
 * reflection twice: once to obtain the service object, and on each call to find that object's
 * two-parameter call method.
 */
package com.calletec.util;

import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class PhoneUtil {
	/** The part of the phone's telephony service that places a plain phone call. */
	public interface Telephony {
		void call(String number) throws Exception;
	}

	/**
	 * Reaches the phone's hidden telephony service through TelephonyManager. Throws where the host
	 * has none.
	 */
	public static Telephony getITelephony(final TelephonyManager telephonyManager) throws Exception {
		// Throws NoSuchMethodException where TelephonyManager has no such method. setAccessible
		// can throw where the platform refuses access.
		Method getter = TelephonyManager.class.getDeclaredMethod("getITelephony");
		getter.setAccessible(true);
		final Object telephony = getter.invoke(telephonyManager);
		if (telephony == null) {
			throw new IllegalStateException("No telephony service");
		}
		return new Telephony() {
			@Override
			public void call(String number) throws Exception {
				for (Method m : telephony.getClass().getMethods()) {
					if (m.getName().equals("call") && m.getParameterTypes().length == 2) {
						// Uses the first public method named call that takes two parameters,
						// passing the package of R and the number.
						m.invoke(telephony, com.obvivia.R.class.getPackage().getName(), number);
						return;
					}
				}
				throw new NoSuchMethodException("call");
			}
		};
	}
}
