package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's database: the events kept for replay and the inbox messages.
 */
public class HermesDao extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "hermes.db";

	private static final int DATABASE_VERSION = 1;

	private static HermesDao instance;

	private HermesDao(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized HermesDao getHermesDao(Context context) {
		if (instance == null) {
			Context applicationContext = context.getApplicationContext();
			instance = new HermesDao(applicationContext != null ? applicationContext : context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + EventsDao.TABLE_EVENT_TYPE + " ("
				+ EventsDao.EVENT_TYPE_ID_COLUMN + " INTEGER PRIMARY KEY, "
				+ EventsDao.EVENT_TYPE_NAME_COLUMN + " TEXT)");
		db.execSQL("CREATE TABLE " + EventsDao.TABLE_EVENT + " ("
				+ EventsDao.EVENT_ID_COLUMN + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ EventsDao.EVENT_TYPE_ID_COLUMN + " INTEGER, "
				+ EventsDao.URL_COLUMN + " TEXT, "
				+ EventsDao.JSON_COLUMN + " TEXT, "
				+ EventsDao.DATE_COLUMN + " INTEGER)");
		db.execSQL("CREATE TABLE " + EventsDao.TABLE_EVENT_DETAILS + " ("
				+ EventsDao.EVENT_ID_COLUMN + " INTEGER, "
				+ EventsDao.KEY_COLUMN + " TEXT, "
				+ EventsDao.VALUE_COLUMN + " TEXT)");
		db.execSQL("CREATE TABLE " + InboxDao.TABLE_INBOX_MESSAGE + " ("
				+ InboxDao.INBOX_MESSAGE_ID_COLUMN + " TEXT PRIMARY KEY, "
				+ InboxDao.INBOX_MESSAGE_ALERT_COLUMN + " TEXT, "
				+ InboxDao.INBOX_MESSAGE_STATUS_COLUMN + " TEXT, "
				+ InboxDao.INBOX_MESSAGE_SYNCHRONIZED_COLUMN + " INTEGER, "
				+ InboxDao.INBOX_MESSAGE_INSERTED_TIME_COLUMN + " INTEGER, "
				+ InboxDao.INBOX_MESSAGE_EXPIRATION_TIME_COLUMN + " INTEGER, "
				+ InboxDao.INBOX_MESSAGE_READ_TIME_COLUMN + " INTEGER, "
				+ InboxDao.INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN + " TEXT)");
		EventsDao.insertEventTypes(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
