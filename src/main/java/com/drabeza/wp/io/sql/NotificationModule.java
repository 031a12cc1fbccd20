/*
 * Holds a DatabaseHelperSQL for subclasses and declares a one-step migration hook with the same
 * signature as DatabaseModule's.
 */
package com.drabeza.wp.io.sql;

import android.database.sqlite.SQLiteDatabase;

public abstract class NotificationModule {

	private final DatabaseHelperSQL databaseHelper;

	protected NotificationModule(DatabaseHelperSQL databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	protected DatabaseHelperSQL getDatabaseHelper() {
		return this.databaseHelper;
	}

	public abstract void migrateToNextVersion(SQLiteDatabase db, int oldVersion, int newVersion);
}
