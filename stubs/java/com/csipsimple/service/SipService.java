// Stand-in for the outside SIP library's SIP service: only the members this app uses. There is no
// SIP stack behind it: accounts come from DBAdapter and a call is only written to its call log.
package com.csipsimple.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.provider.CallLog;

import com.csipsimple.api.ISipService;
import com.csipsimple.api.SipProfile;
import com.csipsimple.api.SipProfileState;
import com.csipsimple.db.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class SipService extends Service {
	/** True from onCreate to onDestroy. */
	public static boolean isServiceRun = false;

	private List<SipProfile> accounts = new ArrayList<SipProfile>();

	private final ISipService.Stub binder = new ISipService.Stub() {
		@Override
		public SipProfileState getSipProfileState(int accountId) {
			SipProfile account = findAccount(accountId);
			return account == null ? null : new SipProfileState(account);
		}

		@Override
		public void makeCall(String callee, int accountId) {
			// accountId is ignored in this stub, while the library places the call through that
			// account.
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, callee);
			values.put(CallLog.Calls.DATE, System.currentTimeMillis());
			values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
			DBAdapter db = new DBAdapter(SipService.this);
			db.open();
			try {
				db.insertCallLog(values);
			} finally {
				db.close();
			}
		}

		@Override
		public void reAddAllAccounts() {
			reloadAccounts();
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceRun = true;
		reloadAccounts();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isServiceRun = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/** The stored account with this id, or null. Read again each time, so new accounts are seen. */
	private synchronized SipProfile findAccount(int accountId) {
		reloadAccounts();
		for (SipProfile account : accounts) {
			if (account.id == accountId) {
				return account;
			}
		}
		return null;
	}

	private synchronized void reloadAccounts() {
		DBAdapter db = new DBAdapter(this);
		db.open();
		try {
			accounts = db.getListAccounts(false);
		} finally {
			db.close();
		}
	}
}
