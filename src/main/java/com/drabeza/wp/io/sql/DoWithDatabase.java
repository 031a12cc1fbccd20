/*
 * Work that doWithDatabase hands the opened database; writable calls run it inside a transaction.
 */
package com.drabeza.wp.io.sql;

import android.database.sqlite.SQLiteDatabase;

public interface DoWithDatabase {
	public void doWith(SQLiteDatabase db);
}
