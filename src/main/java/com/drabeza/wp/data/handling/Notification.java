/*
 * Persists notification entries in a SQLite table, keeping each entry's full Gson JSON alongside a
 * few columns (hash group, type ordinal, read flag, update time) used for lookups and ordering.
 * Writes go through replaceOrThrow inside the helper's writable callback. Reads query by hash
 * group, by id or by recency, then rebuild entries from the json column alone. The table exists
 * only after migrateToNextVersion has run for version 3. Read methods log DBException and JSON
 * parse errors and return null or what was read so far, while the two write methods let
 * DBException reach the caller.
 */
package com.drabeza.wp.data.handling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.data.bean.local.notification.NotificationEntry;
import com.drabeza.wp.io.sql.AccessType;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.io.sql.DatabaseHelperSQL;
import com.drabeza.wp.io.sql.DatabaseModule;
import com.drabeza.wp.io.sql.DoWithDatabase;
import com.drabeza.wp.util.EmptyBooleanCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each method opens its own helper callback, so no state is kept between calls apart from the
 * table itself.
 */
public class Notification extends DatabaseModule {

    private final static String TABLE_NAME = "notification";

    public Notification(final DatabaseHelperSQL databaseHelperSQL) {
        super(databaseHelperSQL);
    }

    /**
     * Only the step whose target is version 3 does anything: it creates the table and its three
     * indexes. Every other target version leaves the table untouched, so a later schema change
     * needs its own case here.
     */
    @Override
    public void migrateToNextVersion(final SQLiteDatabase sqLiteDatabase,
            final int currentVersion,
            final int nextVersion) {
        switch (nextVersion) {
            case 3:
                LogWifiPass.info(this, String.format("Creating table %s", TABLE_NAME));
                // The id column is declared "int", not "INTEGER", so in SQLite it is an ordinary
                // primary key and rowid stays a separate value, which getNotificationHashGroup
                // uses to break update_time ties; action holds the type's enum ordinal and read is
                // 0 or 1.
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (" + "id int PRIMARY "
                        + "KEY," + "" + " action INT NOT NULL," + " "
                        + "hash_group INT " + "NOT NULL, read INT DEFAULT 0, json TEXT NOT "
                        + "NULL, update_time INT NOT NULL);");

                sqLiteDatabase.execSQL(
                        "CREATE INDEX notific_active ON " + TABLE_NAME + "(read DESC);");

                // The hash_group and update_time indexes serve getNotificationHashGroup and the
                // recency-ordered reads below.
                sqLiteDatabase
                        .execSQL("CREATE INDEX notific_hash ON " + TABLE_NAME + "(hash_group);");

                sqLiteDatabase
                        .execSQL("CREATE INDEX notific_time ON " + TABLE_NAME + "(update_time);");

                break;
            default:

        }
    }

    /**
     * Writes the entry including its own id. Because id is the primary key, replaceOrThrow deletes
     * any existing row with that id before inserting this one, so a new id inserts and an existing
     * id overwrites every column. The whole entry is serialized into json, which is all the read
     * methods parse back.
     */
    public void update(final NotificationEntry notificationEntry) throws DBException {
        getDatabaseHelper().doWithDatabase(
                String.format("update notification %s on database", notificationEntry
                        .getHashGroup()), AccessType.WRITABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {
                        Gson gson = new Gson();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("id", notificationEntry.getId());
                        contentValues.put("hash_group", notificationEntry.getHashGroup());
                        // The type is stored by ordinal, so reordering the enum's constants
                        // changes what existing rows' action values mean.
                        contentValues.put("action", notificationEntry.getType().ordinal());
                        contentValues.put("read", notificationEntry.isRead() ? 1 : 0);
                        contentValues.put("json", gson.toJson(notificationEntry));
                        contentValues.put("update_time", notificationEntry.getUpdateTime());

                        sqLiteDatabase.replaceOrThrow(TABLE_NAME, null, contentValues);

                        LogWifiPass.debug(Notification.this,
                                String.format("Update notification in database: %s",
                                        notificationEntry));
                    }
                });
    }

    /**
     * Same write as update but without an id, so the id column is NULL. SQLite treats NULL keys as
     * distinct, so this replace does not collide on id and each call adds a row, even for a hash
     * group already stored; reads by hash group therefore pick the newest.
     */
    public void addNotification (
            NotificationEntry entry
    ) throws DBException {
        getDatabaseHelper().doWithDatabase(
                String.format("update notification %s on database", entry
                        .getHashGroup()), AccessType.WRITABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {
                        Gson gson = new Gson();

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("hash_group", entry.getHashGroup());
                        contentValues.put("action", entry.getType().ordinal());
                        contentValues.put("read", entry.isRead() ? 1 : 0);
                        contentValues.put("json", gson.toJson(entry));
                        contentValues.put("update_time", entry.getUpdateTime());

                        sqLiteDatabase.replaceOrThrow(TABLE_NAME, null, contentValues);

                        LogWifiPass.debug(
                                Notification.this,
                                String.format(
                                        "Update notification in database: %s",
                                          entry.getHashGroup()
                                )
                        );
                    }
                });
    }

    /**
     * Deletes every row whose hash_group, not id, equals the argument, so all entries of that
     * group go at once. It runs through doWithDatabaseInThread with an EmptyBooleanCallback and
     * declares no DBException, so the caller gets no result or error from the delete.
     */
    public void removeInThread(final int idNotification) {
        getDatabaseHelper().doWithDatabaseInThread(
                String.format("removing " +
                        "notification in thread: %s", idNotification), AccessType.WRITABLE,
                new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {
                        LogWifiPass
                                .debug(this, String
                                        .format("Removing from database: %s", idNotification));

                        sqLiteDatabase.delete(TABLE_NAME, "hash_group = ?", new String[]{String
                                .valueOf(idNotification)});

                    }
                }, new EmptyBooleanCallback());
    }

    /**
     * Returns the newest entry stored under hashGroup. It returns null when hashGroup is 0, when
     * no row matches, when the json can't be parsed or when the helper throws DBException, and the
     * last two cases are only logged.
     */
    public NotificationEntry getNotificationHashGroup(final int hashGroup) {
        // The AtomicReference carries the parsed entry out of the anonymous callback, which can
        // only capture final locals.
        final AtomicReference<NotificationEntry> notification =
                new AtomicReference<NotificationEntry>();

        final Gson gson = new Gson();

        // 0 is treated as no group: getNotificationHashGroup(0) returns null without touching the
        // database.
        if(hashGroup != 0) {
            try {



                getDatabaseHelper().doWithDatabase(String.format("get notification %s", hashGroup),
                        AccessType.READABLE, new DoWithDatabase() {
                            @Override
                            public void doWith(SQLiteDatabase sqLiteDatabase) {

                                // Ordering by update_time, then rowid, both descending, makes the
                                // first row the newest; two rows with equal update_time resolve to
                                // the later rowid.
                                Cursor cursor =
                                        sqLiteDatabase
                                                .query(TABLE_NAME, null, "hash_group = ?", new String[]{ String
                                                                .valueOf(hashGroup) },
                                                        null, null, "update_time DESC, rowid DESC");
                                try {
                                    // Several rows can share a hash_group; only the first one the
                                    // cursor returns is used, which is the most recently updated
                                    // one.
                                    if (cursor.moveToNext()) {
                                        String json = cursor.getString(cursor.getColumnIndex("json"));

                                        notification.set(gson.fromJson(json, NotificationEntry.class));

                                    }
                                } catch (JsonParseException e) {
                                    LogWifiPass.error(this, String.format("Invalid json: %s", e));
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("NotificationOld get error %s: %s", hashGroup, e), e);
            }
        }

        if (notification.get() != null) {
            LogWifiPass.trace(this, String.format("NotificationOld: %s -> %s", hashGroup, notification.get()));
        }

        return notification.get();
    }

    /**
     * Looks up by the id column, which only rows written through update carry. A negative id skips
     * the query and yields null, as do no match, bad json or DBException.
     */
    public NotificationEntry getNotificationID(long id) {
        final AtomicReference<NotificationEntry> notification =
                new AtomicReference<NotificationEntry>();

        // The anonymous callback can only capture final locals, hence this final copy of id.
        final long finalID = id;

        final Gson gson = new Gson();

        if (finalID >= 0) {
            try {
                getDatabaseHelper().doWithDatabase(String.format("get notification id= %s", id),
                        AccessType.READABLE, new DoWithDatabase() {
                            @Override
                            public void doWith(SQLiteDatabase sqLiteDatabase) {

                                Cursor cursor =
                                        sqLiteDatabase
                                                .query(TABLE_NAME, null, "id = ?", new String[]{ String
                                                                .valueOf(finalID) }, null,
                                                        null, null);
                                try {
                                    if (cursor.moveToNext()) {
                                        String json = cursor.getString(cursor.getColumnIndex("json"));

                                        notification.set(gson.fromJson(json, NotificationEntry.class));

                                    }
                                } catch (JsonParseException e) {
                                    LogWifiPass.error(this, String.format("Invalid json: %s", e));
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("NotificationOld id get error %s: %s", finalID, e), e);
            }
        }

        if (notification.get() != null) {
            LogWifiPass.trace(this, String.format("NotificationOld id: %s -> %s", finalID, notification.get()));
        }

        return notification.get();
    }

    /**
     * Returns the entry with the largest update_time across all groups, or null for an empty table
     * or on error. LIMIT 300 rides inside the orderBy string; only the first row is read, so the
     * limit caps the cursor without changing the result.
     */
    public NotificationEntry getLastNotification() {
        final AtomicReference<NotificationEntry> notification =
                new AtomicReference<NotificationEntry>();

        final Gson gson = new Gson();

        try {
            getDatabaseHelper().doWithDatabase("get last notification", AccessType.READABLE,
                    new DoWithDatabase() {
                        @Override
                        public void doWith(SQLiteDatabase sqLiteDatabase) {

                            Cursor cursor = sqLiteDatabase
                                    .query(TABLE_NAME, null, null, null, null, null,
                                            "update_time DESC LIMIT 300");

                            try {

                                if (cursor.moveToNext()) {
                                    String json = cursor.getString(cursor.getColumnIndex("json"));

                                    notification.set(gson.fromJson(json, NotificationEntry.class));
                                }
                            } catch (JsonParseException e) {
                                LogWifiPass.error(this, String.format("Invalid json: %s", e));
                            } finally {
                                cursor.close();
                            }
                        }
                    });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("NotificationOld last get error %s", e), e);
        }



        if (notification.get() != null) {
            LogWifiPass.trace(this, String.format("NotificationOld last: %s", notification.get()));
        }

        return notification.get();
    }


    /**
     * Returns every stored entry, newest update_time first. A JsonParseException ends the loop, so
     * entries after the bad row are left out while those before it are kept; on DBException the
     * list holds whatever was added before the failure.
     */
    public List<NotificationEntry> getNotificationsDB() {
        // Only the last parsed entry is kept here; it serves to skip the trace log when nothing
        // was read.
        final AtomicReference<NotificationEntry> notification =
                new AtomicReference<NotificationEntry>();

        final Gson gson = new Gson();

        final List<NotificationEntry> notifications = new ArrayList<NotificationEntry>();

        try {
            getDatabaseHelper().doWithDatabase("get notifications", AccessType.READABLE,
                    new DoWithDatabase() {
                        @Override
                        public void doWith(SQLiteDatabase sqLiteDatabase) {

                            Cursor cursor = sqLiteDatabase
                                    .query(TABLE_NAME, null, null, null, null, null,
                                            "update_time DESC");
                            try {

                                while (cursor.moveToNext()) {
                                    String json = cursor.getString(cursor.getColumnIndex("json"));

                                    notification.set(gson.fromJson(json, NotificationEntry.class));
                                    notifications.add(notification.get());
                                }
                            } catch (JsonParseException e) {
                                LogWifiPass.error(this, String.format("Invalid json: %s", e));
                            } finally {
                                cursor.close();
                            }
                        }
                    });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("Notifications get error %s", e), e);
        }

        if (notification.get() != null) {
            LogWifiPass.trace(this, String.format("NotificationOld: %s", notifications));
        }

        return notifications;
    }

}
