/*
 * Keeps a history of dialled numbers in one SQLite table, Record, holding an integer _id, the
 * number, a text timestamp and an optional note. Every public method opens its own database
 * through the shared helper and closes it, with any cursor, in a finally block, so no connection
 * is held between calls. Several numbers travel as one '#'-joined string: insertRecord splits such
 * a string into one row each, and getPhonesByIds builds that form back from a comma-separated id
 * list.
 */
package com.calletec.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RecordManager {
	/**
	 * The SQLiteOpenHelper creates or upgrades the schema on the first getWritableDatabase or
	 * getReadableDatabase call.
	 */
	DataBaseHelper helper = null;

	public RecordManager(Context cxt) {
		helper = new DataBaseHelper(cxt);
	}

	// 插入通话记录
	public void insertRecord(String phone) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			// The fixed-width yyyy-MM-dd HH:mm:ss text sorts lexically in time order, which
			// getRecords relies on for its order by time desc.
			String times = formatter.format(date);
			if (!phone.contains("#")) {
				db.execSQL("insert into Record values(null,?,?,'')",
						new Object[] { phone, times });
			} else {
				// Each number of a '#'-joined list gets its own row with the same timestamp, so
				// "111#222" inserts two rows; Java's split drops trailing empty parts, so the
				// "111#222#" form from getPhonesByIds also yields two rows.
				String[] arr = phone.split("#");
				for (String str : arr) {
					db.execSQL("insert into Record values(null,?,?,'')",
							new Object[] { str, times });
				}
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 查询最近50条通话记录
	public HashMap<Integer, String> getRecords() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		HashMap<Integer, String> result = new HashMap<Integer, String>();
		try {
			db = helper.getReadableDatabase();
			// Shows the note when one is set and the number otherwise, for the newest 50 rows,
			// keyed by _id.
			cursor = db
					.rawQuery(
							"select _id,case when note='' then number else note end as note1 from Record order by time desc limit 0,50",
							null);
			while (cursor.moveToNext()) {
				result.put(cursor.getInt(0), cursor.getString(1));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// 清空全部通话记录
	public void clear() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("delete from Record");
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 通过id删除多个通话记录
	public void deleteByIds(String ids) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// For "3, 5" the args are {"3","5"} and the statement becomes in (?,?), so the ids are
			// bound as parameters rather than pasted into the SQL.
			String[] args = splitIds(ids);
			db.execSQL("delete from Record where _id in ("
					+ placeholders(args.length) + ")", args);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 修改通话记录备注
	public void updateRemark(int id, String remark) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.execSQL("update record set note=? where _id=?", new String[] {
					remark, String.valueOf(id) });
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	// 获取指定记录
	public HashMap<String, String> getRecordById(int id) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		HashMap<String, String> result = new HashMap<String, String>();
		try {
			db = helper.getReadableDatabase();
			cursor = db.rawQuery(
					"select _id,number,time,note from record where _id=?",
					new String[] { String.valueOf(id) });
			// _id is the primary key, so at most one row matches; with none the map comes back
			// empty.
			while (cursor.moveToNext()) {
				result.put("number", cursor.getString(1));
				result.put("time", cursor.getString(2));
				result.put("note", cursor.getString(3));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	public String getPhonesByIds(String ids) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String result = "";
		try {
			db = helper.getReadableDatabase();
			String[] args = splitIds(ids);
			cursor = db.rawQuery(
					"select number from Record where _id in ("
							+ placeholders(args.length) + ")",
					args);
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				// Each number is followed by '#', so ids holding 111 and 222 give "111#222#".
				result += cursor.getString(0) + "#";
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;
	}

	// 将逗号分隔的id拆分为绑定参数
	private static String[] splitIds(String ids) {
		// Null or blank input gives no ids and so no placeholders.
		if (ids == null || ids.trim().length() == 0) {
			return new String[0];
		}
		String[] arr = ids.split(",");
		for (int i = 0; i < arr.length; i++) {
			arr[i] = arr[i].trim();
		}
		return arr;
	}

	// 生成指定个数的"?"占位符
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	public static class DataBaseHelper extends SQLiteOpenHelper {
		// 数据库名
		public static final String DB_NAME = "calletec.db";
		// 数据库版本
		public static final int DB_VERSION = 1;

		private static final String CREATE_RECORD_SQL = "create table Record(_id integer primary key,number text,time text,note text)";

		// Constructor
		public DataBaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_RECORD_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, so all stored records are lost before it is
			// recreated empty.
			db.execSQL("drop table if exists Record");
			onCreate(db);
		}

	}
}
