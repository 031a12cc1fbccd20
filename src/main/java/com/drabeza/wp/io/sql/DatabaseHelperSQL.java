/*
 * Owns the app's SQLite database and runs caller work against it, either on the calling thread or
 * on a new thread, with at most 30 background runs holding permits at once. Writable work runs
 * inside a transaction that commits only when the work returns without throwing; readable work
 * gets no transaction. Creating or upgrading the schema walks one version at a time, and at each
 * step every registered DatabaseModule migrates.
 */
package com.drabeza.wp.io.sql;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.util.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DatabaseHelperSQL extends SQLiteOpenHelper {

	private static final int MAX_THREADS = 30;
	/**
	 * Each background call takes one permit before its thread starts, and that thread's finally
	 * block returns it, so permits count running threads rather than open connections.
	 */
	private final Semaphore maxThreads = new Semaphore(MAX_THREADS);
	private final List<DatabaseModule> modules = new ArrayList<DatabaseModule>();
	/**
	 * Target schema version, also the last step onCreate migrates to when building from nothing.
	 */
	private final int dbVersion;

	public DatabaseHelperSQL(Context context, int dbVersion) {
        super(context, context.getString(R.string.database_name), null, dbVersion);
        this.dbVersion = dbVersion;
        LogWifiPass.trace(DatabaseHelperSQL.class, String.format("[DB] creating database version %d", dbVersion));
    }

	/**
	 * Adds the modules to those already set; they migrate in the order they were added.
	 */
	public void setModules(DatabaseModule... modules) {
		this.modules.addAll(Arrays.asList(modules));
	}

	public void doWithDatabaseInThread(final String debug, final AccessType type, final DoWithDatabase doWithDatabase, final Callback<Boolean> callback) {
		try {
			// Waits at most three seconds for a permit; on timeout the work never runs and the
			// callback gets false with a TimeoutException.
			if(!maxThreads.tryAcquire(3, TimeUnit.SECONDS)) {
				String debugMessage = "Database is too BUSY!";
				LogWifiPass.error(this, debugMessage);
				if (callback != null) {
					callback.callback(false, new TimeoutException(debugMessage));
				}
				return;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Only DBException is caught; a runtime exception from the work skips the
						// callback, though finally still releases the permit.
						doWithDatabase(debug, type, doWithDatabase);
						if (callback != null) {
							callback.callback(true, null);
						}
					} catch (DBException e) {
						LogWifiPass.error(this, e);
						if (callback != null) {
							callback.callback(false, e);
						}
					} finally {
						maxThreads.release();
					}
				}
			}).start();
		} catch (InterruptedException e) {
			// Interrupted while waiting means no permit was taken, so nothing is released here.
			LogWifiPass.warn(this, "doWithDatabaseInThread was interrupted!");
			if (callback != null) {
				callback.callback(false, e);
			}
		}
	}

	/**
	 * Runs the work on the calling thread and returns only after any transaction has ended; SQL
	 * errors reach the caller as DBException.
	 */
	public void doWithDatabase(String debug, AccessType type, DoWithDatabase doWithDatabase) throws DBException {
		boolean writable = false;
		if (type == AccessType.WRITABLE) {
			writable = true;
		}

		LogWifiPass.trace(this, String.format("START: %s access database %s", debug, type));
		SQLiteDatabase db = null;
		try {
			if (!writable) {
				db = getReadableDatabase();
			} else {
				db = getWritableDatabase();
			}

			if (writable) {
				// The transaction begins only after the handle is obtained, so a failure to open
				// never leaves one pending.
				db.beginTransaction();
			}

			doWithDatabase.doWith(db);

			if (writable) {
				// Reached only when doWith returns normally; if it throws, endTransaction in
				// finally rolls the changes back.
				db.setTransactionSuccessful();
			}
		} catch(SQLException e) {
			// Only SQLException is wrapped; other runtime exceptions pass through unchanged after
			// the finally block.
			throw new DBException(e);
		} finally {
			if (writable) {
				// db is still null if opening failed, and no transaction is active if
				// beginTransaction failed, so endTransaction runs only when one was started.
				if (db != null && db.inTransaction()) {
					db.endTransaction();
				} else {
					LogWifiPass.warn(this, "There was not a transaction pending, so we are not calling endTransaction()");
				}
			}
			LogWifiPass.trace(this, String.format("END: %s access database %s", debug, type));
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		LogWifiPass.debug(this, "[DB] Database is ready now...");
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		LogWifiPass.debug(this, String.format("[DB] Creating database version %d", dbVersion));
		// A fresh database replays every step from 0, so with dbVersion 3 the modules see 0 to 1,
		// 1 to 2 and 2 to 3.
		this.migrateAllVersions(sqLiteDatabase, 0,dbVersion);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int currentVersion) {
		LogWifiPass.debug(this, String.format("[DB] onUpgrade %d to %d", oldVersion, currentVersion));
		this.migrateAllVersions(sqLiteDatabase, oldVersion, currentVersion);
	}

	private void migrateAllVersions(SQLiteDatabase sqLiteDatabase, int oldVersion, int currentVersion) {
		LogWifiPass.debug(this, String.format("[DB] migrateAllVersions version %d to %d", oldVersion, currentVersion));
		// Steps strictly one version at a time: from 2 to 4 runs 2 to 3 then 3 to 4, and when
		// oldVersion is not below currentVersion no step runs.
		for (int lastVersion = oldVersion; lastVersion < currentVersion; lastVersion++) {
			int newVersion = lastVersion + 1;
			LogWifiPass.debug(this, String.format("[DB] Upgrading from %d to %d", lastVersion, newVersion));
			this.migrateToNextVersion(sqLiteDatabase, lastVersion, newVersion);
		}
	}

	private void migrateToNextVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogWifiPass.info(this, String.format("Migrating from %d to %d", oldVersion, newVersion));
		// setModules must be called before the database is first opened, or this loop has no
		// module to walk; modules migrate in the order given.
		for (DatabaseModule module : this.modules) {
			LogWifiPass.debug(this, String.format("Migrating module %s from %d to %d", module.getClass(), oldVersion, newVersion));
			// Every module is called for every step and decides for itself what, if anything, that
			// step changes.
			module.migrateToNextVersion(db, oldVersion, newVersion);
		}
	}
}
