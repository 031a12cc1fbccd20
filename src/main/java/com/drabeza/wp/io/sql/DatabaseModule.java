/*
 * Base for a part of the schema that migrates itself; subclasses reach the shared helper through
 * getDatabaseHelper.
 */
package com.drabeza.wp.io.sql;

import android.database.sqlite.SQLiteDatabase;

public abstract class DatabaseModule {

	private final DatabaseHelperSQL databaseHelper;

	protected DatabaseModule(DatabaseHelperSQL databaseHelper) {
		this.databaseHelper = databaseHelper;
	}

	protected DatabaseHelperSQL getDatabaseHelper() {
		return this.databaseHelper;
	}

	/**
	 * Called with newVersion always oldVersion + 1, starting from 0 when the database is created.
	 */
	public abstract void migrateToNextVersion(SQLiteDatabase db, int oldVersion, int newVersion);
}
