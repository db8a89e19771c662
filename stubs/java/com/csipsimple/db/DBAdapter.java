// Stand-in for the outside SIP library's database: only the members this app uses, kept in a
// plain SQLite database with an accounts table and a call-log table.
package com.csipsimple.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.CallLog;
import android.text.TextUtils;

import com.csipsimple.api.SipProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DBAdapter {
	private static final String DATABASE_NAME = "com.csipsimple.db";
	private static final int DATABASE_VERSION = 1;

	private static final String ACCOUNTS_TABLE = "accounts";
	private static final String CALLLOGS_TABLE = "calllogs";

	private static final String FIELD_ID = "id";
	private static final String FIELD_DISPLAY_NAME = "display_name";
	private static final String FIELD_ACC_ID = "acc_id";
	private static final String FIELD_REG_URI = "reg_uri";
	private static final String FIELD_PROXIES = "proxies";
	private static final String FIELD_REALM = "realm";
	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_DATA = "data";
	private static final String FIELD_SCHEME = "scheme";
	private static final String FIELD_DATATYPE = "datatype";
	private static final String FIELD_TRANSPORT = "transport";

	/** Proxies are stored in one column, joined with this. */
	private static final String PROXIES_SEPARATOR = "|";

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + ACCOUNTS_TABLE + " ("
					+ FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ FIELD_DISPLAY_NAME + " TEXT, "
					+ FIELD_ACC_ID + " TEXT, "
					+ FIELD_REG_URI + " TEXT, "
					+ FIELD_PROXIES + " TEXT, "
					+ FIELD_REALM + " TEXT, "
					+ FIELD_USERNAME + " TEXT, "
					+ FIELD_DATA + " TEXT, "
					+ FIELD_SCHEME + " TEXT, "
					+ FIELD_DATATYPE + " INTEGER, "
					+ FIELD_TRANSPORT + " INTEGER)");
			db.execSQL("CREATE TABLE " + CALLLOGS_TABLE + " ("
					+ CallLog.Calls._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CallLog.Calls.NUMBER + " TEXT, "
					+ CallLog.Calls.NEW + " INTEGER, "
					+ CallLog.Calls.DATE + " INTEGER, "
					+ CallLog.Calls.TYPE + " INTEGER, "
					+ CallLog.Calls.DURATION + " INTEGER, "
					+ CallLog.Calls.CACHED_NAME + " TEXT, "
					+ CallLog.Calls.CACHED_NUMBER_LABEL + " TEXT, "
					+ CallLog.Calls.CACHED_NUMBER_TYPE + " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + ACCOUNTS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + CALLLOGS_TABLE);
			onCreate(db);
		}
	}

	private final DatabaseHelper databaseHelper;
	private SQLiteDatabase db;

	public DBAdapter(Context context) {
		databaseHelper = new DatabaseHelper(context);
	}

	public void open() {
		db = databaseHelper.getWritableDatabase();
	}

	public void close() {
		databaseHelper.close();
		db = null;
	}

	public boolean isOpen() {
		return db != null && db.isOpen();
	}

	/** Stores a new account, sets its id and returns that id (-1 on failure). */
	public long insertAccount(SipProfile account) {
		long id = db.insert(ACCOUNTS_TABLE, null, accountValues(account));
		if (id >= 0) {
			account.id = (int) id;
		}
		return id;
	}

	/** Rewrites the stored account with the profile's id. Returns the number of rows changed. */
	public int updateAccount(SipProfile account) {
		return db.update(ACCOUNTS_TABLE, accountValues(account), FIELD_ID + "=?",
				new String[] { String.valueOf(account.id) });
	}

	/**
	 * All stored accounts, in id order. Accounts cannot be deactivated in this stand-in, so every
	 * account counts as active whatever activesOnly says.
	 */
	public List<SipProfile> getListAccounts(boolean activesOnly) {
		List<SipProfile> accounts = new ArrayList<SipProfile>();
		Cursor c = db.query(ACCOUNTS_TABLE, null, null, null, null, null, FIELD_ID + " ASC");
		try {
			while (c.moveToNext()) {
				accounts.add(accountFromCursor(c));
			}
		} finally {
			c.close();
		}
		return accounts;
	}

	/** Stores a call, keyed by the android.provider.CallLog.Calls column names. */
	public long insertCallLog(ContentValues values) {
		return db.insert(CALLLOGS_TABLE, null, values);
	}

	private static ContentValues accountValues(SipProfile account) {
		ContentValues values = new ContentValues();
		values.put(FIELD_DISPLAY_NAME, account.display_name);
		values.put(FIELD_ACC_ID, account.acc_id);
		values.put(FIELD_REG_URI, account.reg_uri);
		values.put(FIELD_PROXIES, account.proxies == null ? null
				: TextUtils.join(PROXIES_SEPARATOR, account.proxies));
		values.put(FIELD_REALM, account.realm);
		values.put(FIELD_USERNAME, account.username);
		values.put(FIELD_DATA, account.data);
		values.put(FIELD_SCHEME, account.scheme);
		values.put(FIELD_DATATYPE, account.datatype);
		values.put(FIELD_TRANSPORT, account.transport);
		return values;
	}

	private static SipProfile accountFromCursor(Cursor c) {
		SipProfile account = new SipProfile();
		account.id = c.getInt(c.getColumnIndexOrThrow(FIELD_ID));
		account.display_name = c.getString(c.getColumnIndexOrThrow(FIELD_DISPLAY_NAME));
		account.acc_id = c.getString(c.getColumnIndexOrThrow(FIELD_ACC_ID));
		account.reg_uri = c.getString(c.getColumnIndexOrThrow(FIELD_REG_URI));
		String proxies = c.getString(c.getColumnIndexOrThrow(FIELD_PROXIES));
		if (proxies == null) {
			account.proxies = null;
		} else if (proxies.isEmpty()) {
			account.proxies = new String[0];
		} else {
			account.proxies = proxies.split(Pattern.quote(PROXIES_SEPARATOR), -1);
		}
		account.realm = c.getString(c.getColumnIndexOrThrow(FIELD_REALM));
		account.username = c.getString(c.getColumnIndexOrThrow(FIELD_USERNAME));
		account.data = c.getString(c.getColumnIndexOrThrow(FIELD_DATA));
		account.scheme = c.getString(c.getColumnIndexOrThrow(FIELD_SCHEME));
		account.datatype = c.getInt(c.getColumnIndexOrThrow(FIELD_DATATYPE));
		account.transport = c.getInt(c.getColumnIndexOrThrow(FIELD_TRANSPORT));
		return account;
	}
}
