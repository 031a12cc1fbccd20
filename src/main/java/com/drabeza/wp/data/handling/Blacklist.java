package com.drabeza.wp.data.handling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.io.sql.AccessType;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.io.sql.DatabaseHelperSQL;
import com.drabeza.wp.io.sql.DatabaseModule;
import com.drabeza.wp.io.sql.DoWithDatabase;
import com.drabeza.wp.util.EmptyBooleanCallback;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Keeps a counter per MAC in a SQLite table, reached through the database helper that the module
 * base class exposes. The table is created when the schema reaches version 1. insertInThread adds
 * a MAC or bumps its counter on a background thread, getNotDirectInternetCounter reads the counter
 * back, remove drops one MAC, and clear or clearInThread empty the table.
 * getNotDirectInternetCounter and remove catch DBException and only log it, while clear lets it
 * reach the caller.
 */
public class Blacklist extends DatabaseModule {
    private static final String TABLE_NAME = "blacklist";

    public Blacklist(DatabaseHelperSQL databaseHelper) {
        super(databaseHelper);
    }

    @Override
    public void migrateToNextVersion(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Only version 1 creates anything here; other versions match no case and leave the table
        // unchanged.
        switch (newVersion) {
        case 1:
            LogWifiPass.info(this, String.format("Creating table %s", TABLE_NAME));
            // mac is the primary key, so each MAC has at most one row, and count starts at 1
            // through the column default.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " (mac TEXT PRIMARY KEY, count INT DEFAULT 1); ");
            break;
        }
    }

    public void insertInThread(final String mac) {
        getDatabaseHelper().doWithDatabaseInThread(String.format("inserting mac in blacklist: %s", mac), AccessType.WRITABLE, new DoWithDatabase() {
            @Override
            public void doWith(SQLiteDatabase db) {
                // Read, then write: an absent MAC is inserted without a count so the default of 1
                // applies, and a present one is rewritten with its count plus one, e.g. a stored 2
                // becomes 3.
                Cursor cursor = db.query(TABLE_NAME, null, "mac = ?", new String[] { mac }, null, null, null);
                try {
                    ContentValues values = new ContentValues();
                    values.put("mac", mac);

                    if (!cursor.moveToNext()) {
                        db.insertOrThrow(TABLE_NAME, null, values);
                        LogWifiPass.debug(Blacklist.this, String.format("Inserting %s on %s... Count=1", mac, TABLE_NAME));
                    } else {
                        int count = cursor.getInt(cursor.getColumnIndex("count"));
                        ++count;
                        values.put("count", count);

                        LogWifiPass.debug(Blacklist.this, String.format("Updating %s on %s... Count=%d", mac, TABLE_NAME, count));
                        db.update(TABLE_NAME, values, "mac = ?", new String[] { mac });
                    }
                } finally {
                    // Closed in finally so the cursor is released even when the insert or update
                    // throws.
                    cursor.close();
                }

            }
        }, new EmptyBooleanCallback());
    }

    /**
     * Runs through doWithDatabase rather than the threaded variant, and passes DBException to the
     * caller instead of logging it.
     */
    public void clear() throws DBException {
        getDatabaseHelper().doWithDatabase("clearing blacklist", AccessType.WRITABLE, new DoWithDatabase() {
            @Override
            public void doWith(SQLiteDatabase db) {
                int rows = db.delete(TABLE_NAME, null, null);
                LogWifiPass.info(this, String.format("Table %s deleted %d rows", TABLE_NAME, rows));
            }
        });
    }

    public void clearInThread() {
        getDatabaseHelper().doWithDatabaseInThread("clearing blacklist", AccessType.WRITABLE, new DoWithDatabase() {
            @Override
            public void doWith(SQLiteDatabase db) {
                int rows = db.delete(TABLE_NAME, null, null);
                LogWifiPass.info(this, String.format("Table %s deleted %d rows", TABLE_NAME, rows));
            }
        }, new EmptyBooleanCallback());
    }

    public int getNotDirectInternetCounter(final String mac) {
        // Holder that lets the anonymous callback set the count this method returns; it stays 0
        // for a null MAC, a MAC with no row, or a DBException.
        final AtomicInteger isBadNetwork = new AtomicInteger(0);

        if (mac != null) {
            try {
                getDatabaseHelper().doWithDatabase("is bad network? " + mac, AccessType.READABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase db) {
                        Cursor cursor = db.query(TABLE_NAME, null, "mac = ?", new String[] { mac }, null, null, null);
                        try {
                            if (cursor.moveToNext()) {
                                int count = cursor.getInt(cursor.getColumnIndex("count"));
                                isBadNetwork.set(count);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                });
            } catch (DBException e) {
                isBadNetwork.set(0);
                LogWifiPass.error(this, String.format("getNotDirectInternetCounter %s: %s", mac, e), e);
            }
        }
        LogWifiPass.trace(this, String.format("Network %s is bad? %s", mac, isBadNetwork));

        return isBadNetwork.get();
    }

    /**
     * Deletes this MAC's row, so its counter starts again from 1 on the next insertInThread; a
     * DBException is logged and not rethrown.
     */
    public void remove(final String mac) {
        try {
            getDatabaseHelper().doWithDatabase("inserting mac in blacklist: " + mac, AccessType.WRITABLE, new DoWithDatabase() {
                @Override
                public void doWith(SQLiteDatabase db) {
                    db.delete(TABLE_NAME, "mac = ?", new String[] { mac });
                }
            });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("Error when trying to remove %s", mac), e);
        }
    }
}
