/*
 * Stores Pass objects in a SQLite table keyed uniquely by mac, owner id and owner type, keeping
 * the full Gson JSON plus flag columns used for filtering. Local edits go through update, which
 * flags rows need_upload and replaces them whole. Remote changes go through applyUpdate, which
 * changes only the flag columns and json of existing rows. The upload cycle is getPassesToUpload
 * followed by updateAsSent, which share lastUploadReadId so only rows already read get cleared.
 * Reads hide removed rows except in getLastPass, and most log rather than throw on database or
 * JSON errors.
 */
package com.drabeza.wp.data.handling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.io.sql.AccessType;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.io.sql.DatabaseHelperSQL;
import com.drabeza.wp.io.sql.DatabaseModule;
import com.drabeza.wp.io.sql.DoWithDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class Passes extends DatabaseModule {

    private static final String TABLE_NAME = "passes";

    /**
     * Highest id returned by the latest getPassesToUpload, used by updateAsSent as an upper bound.
     * It starts at Long.MAX_VALUE, so updateAsSent before any read clears every flagged row. It is
     * volatile so a value written in one callback is seen by a later call on another thread.
     */
    private volatile long lastUploadReadId = Long.MAX_VALUE;

    public Passes(DatabaseHelperSQL databaseHelperSQL) {
        super(databaseHelperSQL);
    }

    /**
     * Only a migration to version 3 builds the table and its indexes; other targets do nothing.
     */
    @Override
    public void migrateToNextVersion(final SQLiteDatabase sqLiteDatabase,
                                        final int currentVersion, final int nextVersion) {
        switch (nextVersion) {
            case 3:
                LogWifiPass.info(this, String.format("Creating table %s", TABLE_NAME));
                // id is INTEGER PRIMARY KEY AUTOINCREMENT, so each insert, including each replace,
                // gets an id larger than any used before; updateAsSent relies on that ordering.
                sqLiteDatabase.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, mac TEXT NOT NULL,owner_id TEXT NOT NULL,owner_type TEXT NOT NULL,is_owner INT DEFAULT 0, is_favorite INT DEFAULT 0, is_blocked INT DEFAULT 0, is_removed INT DEFAULT 0, need_upload INT DEFAULT 0, last_update INT DEFAULT 0, group_id TEXT NOT NULL, need_push INT DEFAULT 0, json TEXT NOT NULL);");
                sqLiteDatabase.execSQL("CREATE INDEX passes_is_favorite ON " + TABLE_NAME + "(is_favorite DESC);");
                sqLiteDatabase.execSQL("CREATE INDEX passes_is_blocked ON " + TABLE_NAME + "(is_blocked DESC);");
                sqLiteDatabase.execSQL("CREATE INDEX passes_need_upload ON " + TABLE_NAME + "(need_upload DESC);");
                sqLiteDatabase.execSQL("CREATE INDEX passes_need_push ON " + TABLE_NAME + "(need_push DESC);");
                sqLiteDatabase.execSQL("CREATE INDEX passes_last_update ON " + TABLE_NAME + "(last_update DESC);");
                // replaceOrThrow collides on this unique index: writing a pass with an existing
                // mac, owner_id and owner_type deletes the old row and inserts a new one with a
                // fresh id.
                sqLiteDatabase.execSQL("CREATE UNIQUE INDEX passes_user_network ON " + TABLE_NAME + "(mac, owner_id, owner_type);");
                break;
            default:
        }
    }

    /**
     * Deletes every row, removed or not, in one statement.
     */
    public void clearAll() throws DBException {
        getDatabaseHelper().doWithDatabase("Delete all passes",
                                           AccessType.WRITABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {
                        sqLiteDatabase.delete(TABLE_NAME, null, null);
                    }
                });
    }

    /**
     * Marks the pass for upload, on the caller's object as well, and writes it inside a writable
     * callback through the private overload.
     */
    public void update(final Pass pass) throws DBException {
        getDatabaseHelper().doWithDatabase(String.format("update pass %s on database", pass),
                                           AccessType.WRITABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {
                        // Set before serializing so the stored json and the need_upload column
                        // agree.
                        pass.setNeed_upload(true);
                        Passes.this.update(sqLiteDatabase, pass);
                    }
                });
    }

    /**
     * Writes every column except id, letting SQLite assign one. replaceOrThrow inserts, or on a
     * clash with the unique (mac, owner_id, owner_type) index replaces the old row, so the pass
     * ends up under a new, higher id; other failures throw SQLException. is_owner is not put, so
     * that column keeps its default of 0, while the json still holds the pass's own owner flag.
     */
    private void update(SQLiteDatabase sqLiteDatabase, Pass pass) {
        Gson gson = new Gson();

        ContentValues contentValues = new ContentValues();
        contentValues.put("mac", pass.getMac());
        contentValues.put("owner_id", pass.getOwner_id());
        // owner_type holds the enum name, and getPass and applyUpdate match on it, so renaming a
        // SocialType constant makes existing rows unreachable by those lookups.
        contentValues.put("owner_type", pass.getOwner_social_type().name());
        contentValues.put("is_favorite", pass.isIs_favorite() ? 1 : 0);
        contentValues.put("is_blocked", pass.isIs_blocked() ? 1 : 0);
        contentValues.put("is_removed", pass.isIs_removed() ? 1 : 0);
        contentValues.put("need_upload", pass.isNeed_upload() ? 1 : 0);
        contentValues.put("need_push", pass.isNeed_push() ? 1 : 0);
        contentValues.put("last_update", pass.getLast_update());
        contentValues.put("group_id", pass.getGroup_id());
        contentValues.put("json", gson.toJson(pass));

        sqLiteDatabase.replaceOrThrow(TABLE_NAME, null, contentValues);

        LogWifiPass.debug(this, String.format("Update pass in database: %s", pass));

    }

    /**
     * Clears need_upload on the flagged rows that getPassesToUpload last read; rows written
     * afterwards get a higher id and stay flagged for the next upload.
     */
    public void updateAsSent() throws DBException {
        getDatabaseHelper().doWithDatabase("Marking all passes how sent", AccessType.WRITABLE,
                                           new DoWithDatabase() {
                                               @Override
                                               public void doWith(SQLiteDatabase sqLiteDatabase) {

                                                   ContentValues values = new ContentValues();


                                                   values.put("need_upload", 0);
                                                   // Example: the last read returned ids 5 and 9, so
                                                   // the bound is 9; if pass 5 is updated before this
                                                   // runs, it is reinserted as, say, id 12 and keeps
                                                   // need_upload = 1 while 9 is cleared. After a read
                                                   // that found nothing the bound is 0 and nothing is
                                                   // cleared.
                                                   sqLiteDatabase
                                                           .update(TABLE_NAME, values, "need_upload = ? AND id <= ?",
                                                                   new String[]{ "1", String.valueOf(lastUploadReadId) });

                                               }
                                           });
    }

    /**
     * Applies the given passes to existing rows matched by mac, owner_id and owner_type with a
     * plain UPDATE. A pass with no matching row is skipped, not inserted, and matched rows keep
     * their id. need_upload is taken from each pass as is, whereas update forces it on.
     */
    public void applyUpdate(final Pass... passes) throws DBException {
        final Gson gson = new Gson();
        getDatabaseHelper().doWithDatabase("update", AccessType.WRITABLE,
                                           new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {
                        // One ContentValues is reused; each iteration puts the same seven keys, so
                        // nothing from the previous pass carries over.
                        ContentValues values = new ContentValues();
                        for (Pass pass : passes) {
                            values.put("is_favorite", pass.isIs_favorite() ? 1 : 0);
                            values.put("is_blocked", pass.isIs_blocked() ? 1 : 0);
                            values.put("is_removed", pass.isIs_removed() ? 1 : 0);
                            values.put("need_upload", pass.isNeed_upload() ? 1 : 0);
                            values.put("last_update", pass.getLast_update());
                            values.put("group_id", pass.getGroup_id());
                            values.put("json", gson.toJson(pass));

                            sqLiteDatabase
                                    .update(TABLE_NAME, values, "mac = ? AND owner_id = ? AND owner_type = ?",
                                            new String[]{ pass.getMac(), pass.getOwner_id(),
                                                          pass.getOwner_social_type().name() });
                        }

                    }
                });
    }

    /**
     * Returns the pass for one mac and owner, ignoring rows marked removed. It returns null if any
     * argument is null, no row matches, the json fails to parse or the helper throws. The unique
     * index allows at most one row per triple, so the first row is the only one.
     */
    public Pass getPass(final String mac, final String ownerId, final SocialType ownerType) {
        final AtomicReference<Pass> pass = new AtomicReference<Pass>();

        final Gson gson = new Gson();

        if (mac != null && ownerId != null && ownerType != null) {
            try {
                getDatabaseHelper().doWithDatabase(String.format("get pass mac = %s, owner_id = %s", mac, ownerId),
                                                   AccessType.READABLE, new DoWithDatabase() {
                            @Override
                            public void doWith(SQLiteDatabase sqLiteDatabase) {

                                Cursor cursor =
                                        sqLiteDatabase
                                                .query(TABLE_NAME, null,
                                                       "mac = ? AND is_removed = ? AND owner_id = ? AND owner_type = ?",
                                                       new String[]{ mac, "0",
                                                                     ownerId, ownerType.name() },
                                                       null, null, null);
                                try {
                                    if (cursor.moveToNext()) {
                                        String json = cursor.getString(cursor.getColumnIndex("json"));

                                        pass.set(gson.fromJson(json, Pass.class));

                                    }
                                } catch (JsonParseException e) {
                                    LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("pass get error %s: %s", mac, e), e);
            }
        } else {
            LogWifiPass.error(this, "Mac, ownerId and ownerType is mandatory in getPass");
        }

        if (pass.get() != null) {
            LogWifiPass.trace(this, String.format("Pass: %s", pass.get()));
        }

        return pass.get();
    }

    /**
     * Returns true when at least one non-removed row has any of the given macs, whatever its
     * owner; null or empty input returns false after logging. Only existence is checked, so no
     * json is parsed.
     */
    public boolean isCreatedPass(final String... macs) {
        final AtomicBoolean isCreated = new AtomicBoolean(false);

        if (macs != null && macs.length != 0) {
            try {
                getDatabaseHelper().doWithDatabase(String.format("get pass mac = %s", macs),
                                                   AccessType.READABLE, new DoWithDatabase() {
                            @Override
                            public void doWith(SQLiteDatabase sqLiteDatabase) {

                                // Builds one placeholder per mac: for macs {"a","b"} the selection
                                // becomes "mac IN (?,?) AND is_removed = ?" with arguments
                                // {"a","b","0"}, the extra slot holding the is_removed value.
                                StringBuilder inSql = new StringBuilder(30);

                                String[] arguments = new String[macs.length + 1];

                                for (int i = 0; i < macs.length; i++) {
                                    arguments[i] = macs[i];
                                    if (i < macs.length - 1) {
                                        inSql.append("?,");
                                    } else {
                                        inSql.append('?');
                                    }
                                }

                                arguments[macs.length] = "0";

                                Cursor cursor =
                                        sqLiteDatabase
                                                .query(TABLE_NAME, null,
                                                       "mac IN (" +
                                                               inSql +
                                                               ") AND is_removed = ?",
                                                       arguments,
                                                       null, null, null);

                                try {
                                    if (cursor.moveToNext()) {
                                        isCreated.set(true);
                                    }
                                } catch (JsonParseException e) {
                                    LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("pass get error %s: %s", Arrays.toString(macs), e), e);
            }
        } else {
            LogWifiPass.error(this, "Mac is mandatory in getPass");
        }

        LogWifiPass.trace(this, String.format("Pass is created: %s", isCreated));

        return isCreated.get();
    }

    /**
     * Returns the pass with the highest last_update, or null for an empty table or on error;
     * unlike the other reads it does not filter out removed rows.
     */
    public Pass getLastPass() {
        final AtomicReference<Pass> pass = new AtomicReference<Pass>();

        final Gson gson = new Gson();

        try {
            getDatabaseHelper().doWithDatabase("Get last pass",
                                               AccessType.READABLE, new DoWithDatabase() {
                        @Override
                        public void doWith(SQLiteDatabase sqLiteDatabase) {

                            Cursor cursor =
                                    sqLiteDatabase
                                            .query(TABLE_NAME, null, null, null, null, null,
                                                   "last_update DESC LIMIT 1");
                            try {
                                if (cursor.moveToNext()) {
                                    String json = cursor.getString(cursor.getColumnIndex("json"));

                                    pass.set(gson.fromJson(json, Pass.class));

                                }
                            } catch (JsonParseException e) {
                                LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
                            } finally {
                                cursor.close();
                            }
                        }
                    });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("last pass get error %s", e), e);
        }


        if (pass.get() != null) {
            LogWifiPass.trace(this, String.format("Pass: %s", pass.get()));
        }

        return pass.get();
    }

    /**
     * Returns every row flagged need_upload, in no specified order, and records the largest id
     * seen so updateAsSent can clear exactly these. Unlike the other reads, DBException reaches
     * the caller. A JSON parse error ends the loop; the rows already read are still returned and
     * the bound covers only them.
     */
    public List<Pass> getPassesToUpload() throws DBException {

        final Gson gson = new Gson();

        final List<Pass> passes = new ArrayList<Pass>();
        getDatabaseHelper().doWithDatabase("get passes need upload", AccessType.READABLE,
                                           new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase sqLiteDatabase) {

                        Cursor cursor =
                                sqLiteDatabase
                                        .query(TABLE_NAME, null,
                                               "need_upload = ?", new String[]{ "1" }, null,
                                               null, null);
                        // Starting at 0 means an empty result sets the bound to 0, below every
                        // AUTOINCREMENT id, so the following updateAsSent changes nothing.
                        long maxId = 0;
                        try {
                            while (cursor.moveToNext()) {
                                String json = cursor.getString(cursor.getColumnIndex("json"));
                                Pass pass = gson.fromJson(json, Pass.class);
                                passes.add(pass);
                                maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("id")));
                            }
                        } catch (JsonParseException e) {
                            LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
                        } finally {
                            cursor.close();
                        }
                        // Stored after the cursor is closed, even when parsing failed part-way.
                        lastUploadReadId = maxId;
                    }
                });
        return passes;
    }

    /**
     * Returns non-removed passes for any of the given macs, with the first pass whose owner flag
     * is set moved to the front. A null array returns an empty list after logging.
     */
    public List<Pass> getPasses(final String... mac) {

        final List<Pass> passes = new ArrayList<Pass>(10);
        Pass myPass = null;
        int myPassPosition = -1;
        final Gson gson = new Gson();

        if (mac != null) {
            try {
                getDatabaseHelper().doWithDatabase(String.format("get passes mac = %s", mac),
                                                   AccessType.READABLE, new DoWithDatabase() {
                            @Override
                            public void doWith(SQLiteDatabase sqLiteDatabase) {

                                // One slot per mac plus a last slot for is_removed. The loop
                                // appends "?," per mac and the trailing comma is cut, so two macs
                                // give "?,?" with arguments {m1, m2, "0"}.
                                String[] arguments = new String[mac.length + 1];

                                StringBuilder inSql = new StringBuilder(30);

                                for (int i = 0; i < mac.length; i++) {
                                    arguments[i] = mac[i];
                                    inSql.append("?,");
                                }

                                if (inSql.length() > 0) {
                                    inSql.setLength(inSql.length() - 1);
                                }
                                arguments[arguments.length - 1] = "0";



                                Cursor cursor =
                                        sqLiteDatabase
                                                .query(TABLE_NAME, null,
                                                       String.format("mac IN (%s) AND is_removed = ?", inSql), arguments,
                                                        null, null, null);
                                try {
                                    while (cursor.moveToNext()) {
                                        String json = cursor.getString(cursor.getColumnIndex("json"));

                                        passes.add(gson.fromJson(json, Pass.class));

                                    }
                                } catch (JsonParseException e) {
                                    LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("pass get error %s: %s", Arrays.toString(mac), e), e);
            }
        } else {
            LogWifiPass.error(this, "Mac is mandatory in getPasses(mac)");
        }

        // Se o usuário possui um pass, ele é o primeiro.
        for (int passCount = 0, passesSize = passes.size(); passCount < passesSize && myPass == null; passCount++) {
            Pass pass = passes.get(passCount);
            if (pass.isIs_owner()) {
                myPass = pass;
                myPassPosition = passCount;
            }
        }

        // The loop stops at the first owner pass, and the move keeps the others in query order:
        // [A, B(owner), C] becomes [B, A, C]. The owner flag comes from the json, since the
        // is_owner column is not written.
        if(myPass != null) {
            passes.remove(myPassPosition);
            passes.add(0, myPass);
        }

        return passes;
    }

    /**
     * Returns non-removed passes whose favorite and blocked flags both equal the arguments
     * exactly, newest last_update first, so (false, false) gives passes that are neither. Errors
     * are logged and whatever was collected is returned.
     */
    public List<Pass> getPasses(final boolean favorite, final boolean blocked) {
        final AtomicReference<Pass> pass = new AtomicReference<Pass>();

        final Gson gson = new Gson();

        final List<Pass> passes = new ArrayList<Pass>(100);

        final String argumentFavorite = favorite ? "1" : "0";
        final String argumentBlocked = blocked ? "1" : "0";

        try {
            getDatabaseHelper().doWithDatabase(String.format("get passes favorite= %s - blocked= %s", favorite, blocked),
                                               AccessType.READABLE,
                                               new DoWithDatabase() {
                            @Override
                            public void doWith(SQLiteDatabase sqLiteDatabase) {

                                Cursor cursor =
                                        sqLiteDatabase
                                                .query(TABLE_NAME, null,
                                                       "is_favorite = ? AND is_blocked = ? "
                                                               +
                                                               "AND is_removed = ?",
                                                       new String[]{ argumentFavorite,
                                                                            argumentBlocked, "0" },
                                                       null, null, "last_update DESC");

                                try {
                                    while (cursor.moveToNext()) {
                                        String json = cursor.getString(cursor.getColumnIndex("json"));

                                        pass.set(gson.fromJson(json, Pass.class));

                                        passes.add(pass.get());

                                    }
                                } catch (JsonParseException e) {
                                    LogWifiPass.error(this, String.format("Invalid json: %s", e));
                                } finally {
                                    cursor.close();
                                }
                            }
                        });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("Passes get error %s", e), e);
        }

        return passes;
    }


    /**
     * Flags every pass for upload and writes them all inside one helper callback; a null list does
     * nothing. Each write is the same replace as the single update, so every pass gets a new id.
     */
    public void update(final List<Pass> passes) throws DBException {
        if (passes != null) {
            getDatabaseHelper().doWithDatabase(String.format("update passes %s on database", passes),
                                               AccessType.WRITABLE, new DoWithDatabase() {
                        @Override
                        public void doWith(SQLiteDatabase sqLiteDatabase) {
                            for (Pass pass : passes) {
                                pass.setNeed_upload(true);
                                Passes.this.update(sqLiteDatabase, pass);
                            }
                        }
                    });
        }
    }
}
