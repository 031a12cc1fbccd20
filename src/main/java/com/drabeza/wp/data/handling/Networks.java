package com.drabeza.wp.data.handling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.data.bean.common.WifiSecurity;
import com.drabeza.wp.data.bean.local.networks.Network;
import com.drabeza.wp.data.bean.local.networks.NetworkPositions;
import com.drabeza.wp.data.bean.local.networks.Position;
import com.drabeza.wp.io.sql.AccessType;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.io.sql.DatabaseHelperSQL;
import com.drabeza.wp.io.sql.DatabaseModule;
import com.drabeza.wp.io.sql.DoWithDatabase;
import com.drabeza.wp.util.EmptyBooleanCallback;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores one row per network, keyed by MAC, in the networks table, with the whole Network bean
 * saved as Gson JSON and a few fields copied into columns for indexing. update writes or replaces
 * a row, getNetwork reads one back and parses its JSON, removeInThread deletes one in the
 * background, and updateUploaded clears the upload flag in the network_pos table owned by
 * NetworksPositions. The version 2 migration copies each stored latitude and longitude out of this
 * table into network_pos, so that table must already exist when this step runs.
 */
public class Networks extends DatabaseModule {
    private static final String TABLE_NAME = "networks";

    public Networks(DatabaseHelperSQL databaseHelper) {
        super(databaseHelper);
    }

    @Override
    public void migrateToNextVersion(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only versions 1 and 2 touch this table; any other version matches no case and changes
        // nothing.
        switch (newVersion) {
        case 1:
            LogWifiPass.info(this, String.format("Creating table %s", TABLE_NAME));
            // lat and lon default to -9999 and active to 0; json holds the full bean and is the
            // only column getNetwork reads back.
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (mac TEXT PRIMARY KEY, type TEXT NOT NULL, lat REAL DEFAULT -9999, lon REAL DEFAULT -9999, updated_time INT NOT NULL, active INT DEFAULT 0, json TEXT NOT NULL);");

            // Each index leads with active DESC, so queries that filter or sort on active first
            // and then on a coordinate or on recency can use them.
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_active_lat ON " + TABLE_NAME + "(active DESC, lat);");
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_active_lon ON " + TABLE_NAME + "(active DESC, lon);");
            db.execSQL("CREATE INDEX " + TABLE_NAME + "_active_updated_time ON " + TABLE_NAME + "(active DESC, updated_time DESC);");

            break;
        case 2:
            LogWifiPass.info(this, "Migrating to version 2...");

            // Scans every row; each one with both coordinates above NO_LOCALIZATION_INFO becomes a
            // NetworkPositions entry inserted into network_pos, and any other row is not copied.
            Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            try {
                // Numbers only the migrated rows, for the log line.
                int rowNumber = 1;
                while (cursor.moveToNext()) {

                    String mac = cursor.getString(cursor.getColumnIndex("mac"));
                    double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    double lon = cursor.getDouble(cursor.getColumnIndex("lon"));
                    String json = cursor.getString(cursor.getColumnIndex("json"));

                    try {
                        // Parsed only to read the security type; a row whose JSON fails to parse
                        // is logged and skipped, and the scan goes on.
                        Network network = new Gson().fromJson(json, Network.class);
                        if (lat > NetworkPositions.NO_LOCALIZATION_INFO && lon > NetworkPositions.NO_LOCALIZATION_INFO) {
                            ContentValues values = new ContentValues();

                            // The stored point becomes a position with accuracy 100 and altitude
                            // set to NO_LOCALIZATION_INFO.
                            Position positionGuessed = new Position();
                            positionGuessed.setLat(lat);
                            positionGuessed.setLon(lon);
                            positionGuessed.setAccur(100);
                            positionGuessed.setAlt(NetworkPositions.NO_LOCALIZATION_INFO);

                            if (lat > NetworkPositions.NO_LOCALIZATION_INFO && lon > NetworkPositions.NO_LOCALIZATION_INFO) {
                                NetworkPositions networkPositions = new NetworkPositions();
                                networkPositions.setMac(mac);
                                // Upload is requested only when the characteristics report
                                // WifiSecurity.OPEN; missing characteristics or security give
                                // false.
                                networkPositions.setNeedUpload(
                                        network.getCharacteristics() != null && network.getCharacteristics().getWifiSecurity() != null && network.getCharacteristics().getWifiSecurity() == WifiSecurity.OPEN);
                                Position position = networkPositions.addPosition(positionGuessed);

                                // Columns take the position returned by addPosition, not the
                                // guessed object passed in.
                                values.put("lat", position.getLat());
                                values.put("lon", position.getLon());
                                values.put("mac", networkPositions.getMac());
                                values.put("updated_time", networkPositions.getUpdate());
                                values.put("need_upload", networkPositions.isNeedUpload() ? 1 : 0);
                                values.put("json", new Gson().toJson(networkPositions));

                                LogWifiPass.info(this, String.format("%d) Migrating %s from networks to new table network_pos. Obj: %s", rowNumber++, mac, networkPositions));
                                // db.insert returns -1 on failure instead of throwing, so a row
                                // that cannot be inserted does not stop the migration.
                                db.insert(NetworksPositions.TABLE_NAME, null, values);
                            }
                        }

                    } catch (JsonParseException e) {
                        LogWifiPass.error(this, String.format("Invalid json: %s", e));

                    }

                }
            } finally {
                cursor.close();
            }

            // Removes the two coordinate indexes created at version 1; the active and updated_time
            // index stays.
            db.execSQL("DROP INDEX IF EXISTS networks.networks_active_lat;");
            db.execSQL("DROP INDEX IF EXISTS networks.networks_active_lon;");

            break;
        }
    }

    /**
     * Always writes NO_LOCALIZATION_INFO into lat and lon, since positions are kept in
     * network_pos; the row is replaced whole, keyed by the mac primary key.
     */
    public void update(final Network network) throws DBException {
        getDatabaseHelper().doWithDatabase(String.format("update network %s on database", network.getMac()), AccessType.WRITABLE, new DoWithDatabase() {
            @Override
            public void doWith(SQLiteDatabase db) {
                Gson gson = new Gson();
                ContentValues values = new ContentValues();
                values.put("mac", network.getMac());
                // Stores the enum constant's name, so the pass type must be set before calling.
                values.put("type", network.getPassType().name());
                values.put("lat", NetworkPositions.NO_LOCALIZATION_INFO);
                values.put("lon", NetworkPositions.NO_LOCALIZATION_INFO);
                values.put("updated_time", network.getUpdated_time());
                values.put("active", network.getActive());
                values.put("json", gson.toJson(network));

                db.replaceOrThrow(TABLE_NAME, null, values);
                LogWifiPass.info(Networks.this, String.format("Update network in database: %s", String.valueOf(network)));
            }
        });
    }

    /**
     * Sets need_upload from 1 to 0 for every row of network_pos in one statement; only that column
     * changes, the stored JSON is left as it is, unlike markAsUploaded, which rewrites it.
     */
    public void updateUploaded() throws DBException {
        getDatabaseHelper().doWithDatabase(String.format("Marking all newtoks how updated"), AccessType.WRITABLE, new DoWithDatabase() {
            @Override
            public void doWith(SQLiteDatabase db) {
                Gson gson = new Gson();
                ContentValues values = new ContentValues();
                values.put("need_upload", 0);
                db.update(NetworksPositions.TABLE_NAME, values, "need_upload = ?", new String[]{"1"});
            }
        });
    }

    public void removeInThread(final String mac) {
        getDatabaseHelper().doWithDatabaseInThread(String.format("removing network in thread: %s", mac), AccessType.WRITABLE, new DoWithDatabase() {
            @Override
            public void doWith(SQLiteDatabase db) {
                LogWifiPass.debug(this, String.format("Removing from database: %s", mac));
                db.delete(TABLE_NAME, "mac = ?", new String[] { mac });
            }
        }, new EmptyBooleanCallback());
    }

    /**
     * get network information stored in the database
     * 
     * @param mac MAC address
     * @return Network bean, or null if not found
     */
    public Network getNetwork(final String mac) {
        // Holder that lets the callback pass the parsed bean out; it stays null for a null MAC, no
        // matching row, JSON that fails to parse, or a DBException.
        final AtomicReference<Network> network = new AtomicReference<Network>();

        final Gson gson = new Gson();
        if (mac != null) {
            try {
                getDatabaseHelper().doWithDatabase(String.format("get network %s", mac), AccessType.READABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase db) {
                        Cursor cursor = db.query(TABLE_NAME, null, "mac = ?", new String[] { mac }, null, null, null);
                        try {
                            if (cursor.moveToNext()) {
                                String json = cursor.getString(cursor.getColumnIndex("json"));
                                network.set(gson.fromJson(json, Network.class));
                            }
                        } catch (JsonParseException e) {
                            LogWifiPass.error(this, String.format("Invalid json: %s", e));

                        } finally {
                            cursor.close();
                        }
                    }
                });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("network get error %s: %s", mac, e), e);
            }
        }

        if (network.get() != null) {
            LogWifiPass.trace(this, String.format("Network: %s -> %s", mac, network.get()));
        }
        return network.get();
    }
}
