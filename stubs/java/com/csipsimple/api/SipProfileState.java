// Stand-in for the outside SIP library's account state: only the members this app uses.
package com.csipsimple.api;

import android.text.TextUtils;

public class SipProfileState {
	private final boolean validForCall;

	/**
	 * A profile can call when it exists and has a registrar uri. There is no real registration
	 * behind this stand-in.
	 */
	public SipProfileState(SipProfile profile) {
		validForCall = profile != null && !TextUtils.isEmpty(profile.reg_uri);
	}

	public boolean isValidForCall() {
		return validForCall;
	}
}
