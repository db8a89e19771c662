// Stand-in for the outside SIP library's preferences wrapper: only the members this app uses.
package com.csipsimple.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PreferencesProviderWrapper {
	private final Context context;

	public PreferencesProviderWrapper(Context context) {
		this.context = context;
	}

	/** True when there is an active, connected network. */
	public boolean isValidConnectionForOutgoing() {
		// Any connected network counts in this stub, while the library also weighs its per-network
		// outgoing-call preferences.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}
}
