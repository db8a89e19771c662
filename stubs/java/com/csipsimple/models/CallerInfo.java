// Stand-in for the outside SIP library's caller lookup: only the members this app uses.
package com.csipsimple.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.calletec.util.SystemUtil;

public class CallerInfo {
	public String name;
	public String numberLabel;
	public int numberType;

	/**
	 * Looks the number of the sip uri up in the contacts. Returns null when the number is not
	 * found or the lookup fails (for example without a contacts provider).
	 */
	public static CallerInfo getCallerInfoFromSipUri(Context context, String sipUri) {
		String number = SystemUtil.getNumber(sipUri);
		if (TextUtils.isEmpty(number)) {
			return null;
		}
		Cursor c = null;
		try {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			c = context.getContentResolver().query(uri, new String[] {
					PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL }, null, null,
					null);
			if (c == null || !c.moveToFirst()) {
				return null;
			}
			CallerInfo info = new CallerInfo();
			info.name = c.getString(0);
			info.numberType = c.getInt(1);
			info.numberLabel = c.getString(2);
			return info;
		} catch (Exception e) {
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}
}
