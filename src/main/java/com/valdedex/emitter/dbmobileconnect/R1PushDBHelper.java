package com.valdedex.emitter.dbmobileconnect;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite store of the push parameters: one row per parameter name, with its value and
 * whether it still has to be sent to the server.
 */
public class R1PushDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "r1_mobile_connect.db";
	private static final int DB_VERSION = 1;

	static final String TABLE = "parameters";
	static final String COLUMN_ID = "_id";
	static final String COLUMN_NAME = "parameter_name";
	static final String COLUMN_VALUE = "parameter_value";
	static final String COLUMN_CHANGED = "changed";

	private static R1PushDBHelper helper;

	private R1PushDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public static synchronized R1PushDBHelper getDBHelper(Context context) {
		if (helper == null && context != null) {
			helper = new R1PushDBHelper(context.getApplicationContext());
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ COLUMN_NAME + " TEXT UNIQUE, " + COLUMN_VALUE + " TEXT, " + COLUMN_CHANGED + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
