/*
 * Caches passes in one SQLite table, one row per network mac and owner, with the whole pass kept
 * as JSON next to columns used to filter and sort. Each public method hands its query or write to
 * the database helper as a DoWithDatabase callback with readable or writable access. Reads parse
 * the JSON, then overwrite the owner and upload flag from the columns; they log a DBException or
 * bad JSON and return what they hold, while the two write methods let DBException reach the
 * caller. Mac lookups and the visible lists skip rows marked removed; the upload list does not.
 */
package com.drabeza.wp.data.handling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.User;
import com.drabeza.wp.bo.UserSocialId;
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

public class CachedPasses extends DatabaseModule {


	/**
	 * The index statements spell the table name out literally, so a rename must change them too.
	 */
	private static final String TABLE_NAME = "passes_cache";

	public CachedPasses(DatabaseHelperSQL databaseSQL) {
		super(databaseSQL);
	}

	@Override
	public void migrateToNextVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step to version 4 creates the table and its indexes; a step to any other
		// version does nothing here.
		switch (newVersion) {
			case 4:
				LogWifiPass.info(this, String.format("Creating table %s", TABLE_NAME));

				// db_update_timestamp is declared with no type, so SQLite gives it no type
				// affinity; update stores the write time in milliseconds there, and flags are
				// stored as 0 or 1.
				db.execSQL("CREATE TABLE "+TABLE_NAME+" (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
						"mac TEXT NOT NULL," +
						"owner_id TEXT NOT NULL," +
						"owner_type TEXT NOT NULL," +
						"is_removed INT DEFAULT 0, " +
                        "need_upload INT DEFAULT 0, "+
						"last_update INT DEFAULT 0, "+
						"db_update_timestamp NOT NULL, " +
						"group_id TEXT NOT NULL, " +
						"json TEXT NOT NULL);");

                //essential indexes
                db.execSQL("CREATE INDEX passes_cache_need_upload ON passes_cache(need_upload DESC);");
                db.execSQL("CREATE INDEX passes_cache_last_update ON passes_cache(last_update DESC);");
                // This unique key is what lets a replace drop the old row for the same network and
                // owner; one mac can still have rows for several owners.
                db.execSQL("CREATE UNIQUE INDEX passes_cache__user_network ON passes_cache(mac, owner_id, owner_type);");
		}
	}

	/**
	 * Writes one pass as a full row inside the caller's writable callback; the whole pass also
	 * goes into the json column, so the columns and the JSON agree when written.
	 */
	private void update(SQLiteDatabase db, Pass pass) {
		Gson gson = new Gson();
		ContentValues values = new ContentValues();
		values.put("mac", pass.getMac());
		values.put("owner_id", pass.getOwner_id());
		values.put("owner_type", pass.getOwner_social_type().name());
		values.put("is_removed", pass.isIs_removed() ? 1 : 0);
        values.put("need_upload", pass.isNeed_upload() ? 1 : 0);
		values.put("last_update", pass.getLast_update());
		// The write time, not the pass's own last_update, orders both the visible list and the
		// upload list.
		values.put("db_update_timestamp", System.currentTimeMillis());
		values.put("group_id", pass.getGroup_id());
		values.put("json", gson.toJson(pass));

		// replaces the row with the same mac, owner_id and owner_type
		db.replaceOrThrow(TABLE_NAME, null, values);
		
		LogWifiPass.debug(this, String.format("Update pass in database: %s", pass));
	}
	
	/**
	 * True when at least one non-removed row has any of the given macs; false for a null or empty
	 * array and also when the database call fails, which is only logged.
	 */
	public boolean isCreatedPass(final String... macs) {
		final AtomicBoolean isCreated = new AtomicBoolean(false);
		if (macs != null && macs.length != 0) {
			DoWithDatabase doWithDatabase = new DoWithDatabase() {
				@Override
				public void doWith(SQLiteDatabase db) {
					StringBuilder parameters = new StringBuilder(30);
					// One extra slot holds the is_removed value; for three macs the placeholders
					// become ?,?,? and the arguments are the three macs followed by "0".
					String[] arguments = new String[macs.length + 1];
					for (int i = 0; i < macs.length; i++) {
						arguments[i] = macs[i];
						if (i < macs.length - 1) {
							parameters.append("?,");
						} else {
							parameters.append("?");
						}
					}
					arguments[macs.length] = "0";
					String where = "mac IN (" + parameters + ") AND is_removed = ?";
					
					Cursor cursor = db.query(TABLE_NAME, null, where, arguments, null, null, null);
					try {
						
						// A single row is enough to answer, so the cursor is not read further.
						if (cursor.moveToNext()) {
							isCreated.set(true);
						}
						
					} catch (JsonParseException e) {
						LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
					} finally {
						cursor.close();
					}
				}
			};
			try {
				getDatabaseHelper().doWithDatabase(String.format("get pass mac = %s", macs), AccessType.READABLE, doWithDatabase);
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
	 * Takes the first pass from getPasses; no ORDER BY is given, so with several owners for one
	 * mac the row that comes first is not fixed. Returns null when nothing matches or the read
	 * failed.
	 */
	public Pass getPass(String mac) {
		List<Pass> passes = getPasses(mac);
		
		if (passes != null && passes.size() > 0) {
			return passes.iterator().next();
		} else {
			return null;
		}
	}
	
	/**
	 * Returns non-removed passes for any of the given macs; on a null array it logs and returns an
	 * empty list, and on a database error it logs and returns the list as it stands.
	 */
	public List<Pass> getPasses(final String... mac) {
		final List<Pass> passes = new ArrayList<Pass>(10);
		final Gson gson = new Gson();
		
		if (mac == null) {
			LogWifiPass.error(this, "Mac is mandatory in getVisiblePasses(mac)");
		} else {
			DoWithDatabase operation = new DoWithDatabase() {
				@Override
				public void doWith(SQLiteDatabase db) {
					
					String[] arguments = new String[mac.length + 1];
					StringBuilder parameters = new StringBuilder(30);
					
					for (int i = 0; i < mac.length; i++) {
						arguments[i] = mac[i];
						parameters.append("?,");
					}
					
					// Drops the trailing comma, so "?,?," becomes "?,?".
					if (parameters.length() > 0) {
						parameters.setLength(parameters.length() - 1);
					}
					
					// The last argument is bound to is_removed, so only rows not marked removed
					// come back.
					arguments[arguments.length - 1] = "0";
					
					Cursor cursor = db.query(
							TABLE_NAME, null,
							String.format("mac IN (%s) AND is_removed = ?", parameters),
							arguments,
							null, null, null
					);
					
					try {
						
						// A JsonParseException on any row ends the loop; passes parsed before it
						// stay in the list and are returned.
						while (cursor.moveToNext()) {
							String json = cursor.getString(cursor.getColumnIndex("json"));
							Pass pass = gson.fromJson(json, Pass.class);
							updateJsonWithColumns(cursor, pass);
							passes.add(pass);
						}
						
					} catch (JsonParseException e) {
						LogWifiPass.error(this, String.format("Invalid pass json: %s", e));
					} finally {
						cursor.close();
					}
				}
			};
			
			try {
				
				getDatabaseHelper().doWithDatabase(String.format("get passes mac = %s", mac),
						AccessType.READABLE, operation);
				
			} catch (DBException e) {
				LogWifiPass.error(this, String.format("pass get error %s: %s", Arrays.toString(mac), e), e);
			}
		}
		
		return passes;
	}

    /**
     * Column values win over the JSON for owner id, owner type and upload flag, so changes made
     * only to the columns, as updateMyPassesWithNewUuid makes, show up in the passes read.
     */
    private void updateJsonWithColumns(Cursor cursor, Pass pass) {
        //update some fields with the column values
        pass.setOwner_id(cursor.getString(cursor.getColumnIndex("owner_id")));
        // Enum valueOf throws IllegalArgumentException if the stored name is not a SocialType
        // constant.
        pass.setOwner_social_type(SocialType.valueOf(cursor.getString(cursor.getColumnIndex("owner_type"))));
        // Stored 0 reads as false; any other value reads as true.
        pass.setNeed_upload(cursor.getInt(cursor.getColumnIndex("need_upload")) != 0);
    }

    /**
     * Non-removed passes owned by any social id of the logged user.
     */
    public List<Pass> getMyPasses() {
        return getVisiblePasses(true);
    }

    /**
     * All non-removed passes, newest written first, up to the limit set in the string resources.
     */
    public List<Pass> getVisiblePasses() {
        return getVisiblePasses(false);
    }

    /**
     * Builds one query for both lists; the owner filter is added only when onlyMyPasses is true.
     */
    private List<Pass> getVisiblePasses(final boolean onlyMyPasses) {
		final AtomicReference<Pass> pass = new AtomicReference<Pass>();
		final Gson gson = new Gson();
		final List<Pass> passes = new ArrayList<Pass>(50);
		
		try {
			
			DoWithDatabase operation = new DoWithDatabase() {
				@Override
				public void doWith(SQLiteDatabase db) {
					
					StringBuilder conditions = new StringBuilder(50);
					List<String> params = new ArrayList<String>(10);
					
					// don't return removed passes
					params.add("0");
					
					if (onlyMyPasses) {
						conditions.append(" AND (");
						// The logged user and its social_ids must be non-null here, or the loop
						// throws.
						User user = WifiPass.getInstance().getUserController().getLoggedUser();
						// match any of the logged user's social ids
						for (UserSocialId social_id : user.social_ids) {
							conditions.append("(owner_id = ? AND owner_type = ?) OR ");
							params.add(social_id.id);
							params.add(social_id.type.name());
						}
						// For two ids the clause becomes AND ((owner_id = ? AND owner_type = ?) OR
						// (owner_id = ? AND owner_type = ?) OR 1 = 2); the always-false tail
						// closes the trailing OR, and with no ids it leaves only 1 = 2, so nothing
						// matches.
						conditions.append("1 = 2)");
					}
					
					Cursor cursor = db.query(
							TABLE_NAME,
							null,
							String.format("is_removed = ? %s", conditions),
							params.toArray(new String[params.size()]),
							null,
							null,
							"db_update_timestamp DESC",
							WifiPass.getInstance().getString(R.string.max_passes_nearby)
					);

					try {
						
						while (cursor.moveToNext()) {
							String json = cursor.getString(cursor.getColumnIndex("json"));
							Pass passFromJson = gson.fromJson(json, Pass.class);
							updateJsonWithColumns(cursor, passFromJson);
							// The reference only holds the latest pass; the list receives the same
							// object.
							pass.set(passFromJson);
							passes.add(pass.get());
						}
						
					} catch (JsonParseException e) {
						LogWifiPass.error(this, String.format("Invalid json: %s", e));
					} finally {
						cursor.close();
					}
				}
			};
			
			getDatabaseHelper().doWithDatabase("get passes", AccessType.READABLE, operation);
			
		} catch (DBException e) {
			LogWifiPass.error(this, String.format("Passes get error %s", e), e);
		}
		
		return passes;
	}
	
	/**
	 * Writes every pass inside one writable callback, each replacing its row for the same mac and
	 * owner; a null array does nothing, and a DBException reaches the caller.
	 */
	public void update(final Pass... passes) throws DBException {
		if (passes != null) {
			DoWithDatabase doWithDatabase = new DoWithDatabase() {
				
				@Override
				public void doWith(SQLiteDatabase db) {
					for (Pass pass : passes) {
						update(db, pass);
					}
				}
			};


			getDatabaseHelper().doWithDatabase(String.format("update passes %s on database", Arrays.toString(passes)), AccessType.WRITABLE, doWithDatabase);
		}
		
	}
	
	/**
	 * Moves every row owned by oldUuid to newUuid with owner type WP, whatever its old type; the
	 * JSON keeps the old owner, and reads take the owner from the columns instead.
	 */
	public void updateMyPassesWithNewUuid(final String oldUuid, final String newUuid) throws DBException {
        getDatabaseHelper().doWithDatabase("updateMyPassesWithNewUuid", AccessType.WRITABLE, new DoWithDatabase() {
			@Override
			public void doWith(SQLiteDatabase db) {
				ContentValues values = new ContentValues();
				
				values.put("owner_id", newUuid);
				values.put("owner_type", SocialType.WP.name());
				
				db.update(TABLE_NAME, values, "owner_id = ?", new String[] {oldUuid});
			}
		});
	}

    /**
     * Rows are oldest first; like the other reads, the owner and upload flag come from the columns,
     * overriding the JSON.
     */
    public List<Pass> getUploadablePasses() {
        final AtomicReference<Pass> pass = new AtomicReference<Pass>();
        final Gson gson = new Gson();
        final List<Pass> passes = new ArrayList<Pass>();

        try {

            DoWithDatabase operation = new DoWithDatabase() {
                @Override
                public void doWith(SQLiteDatabase db) {

                    // Filters only on need_upload, so rows marked removed are returned too, and no
                    // limit is applied.
                    Cursor cursor = db.query(
                            TABLE_NAME,
                            null,
                            "need_upload = ?",
                            new String[]{"1"},
                            null,
                            null,
                            "db_update_timestamp",
                            null
                    );

                    try {

                        // A JsonParseException on any row ends the loop, and the passes read
                        // before it are still returned.
                        while (cursor.moveToNext()) {
                            String json = cursor.getString(cursor.getColumnIndex("json"));
                            pass.set(gson.fromJson(json, Pass.class));
                            updateJsonWithColumns(cursor, pass.get());
                            passes.add(pass.get());
                        }

                    } catch (JsonParseException e) {
                        LogWifiPass.error(this, String.format("Invalid json: %s", e));
                    } finally {
                        cursor.close();
                    }
                }
            };

            getDatabaseHelper().doWithDatabase("get passes", AccessType.READABLE, operation);

        } catch (DBException e) {
            LogWifiPass.error(this, String.format("Passes get error %s", e), e);
        }

        return passes;
    }
}
