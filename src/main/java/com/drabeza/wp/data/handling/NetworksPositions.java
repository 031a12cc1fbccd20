package com.drabeza.wp.data.handling;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.local.networks.Network;
import com.drabeza.wp.data.bean.local.networks.NetworkPositions;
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
 * Keeps one position record per MAC in the network_pos table: the full NetworkPositions bean
 * stored as Gson JSON beside its consolidated latitude and longitude, its update time and a
 * need_upload flag. updatePositionInThread writes a record in the background, getNetworkPositions
 * reads one back, getNetworksToUpload pairs each flagged record with its Network from the Networks
 * module, and markAsUploaded clears the flag once a record has been sent. The table is created at
 * schema version 2, the same step in which Networks copies its old coordinates into it.
 */
public class NetworksPositions extends DatabaseModule {
	public static final String TABLE_NAME = "network_pos";

    public NetworksPositions(DatabaseHelperSQL databaseHelper) {
        super(databaseHelper);
    }

    @Override
    public void migrateToNextVersion(SQLiteDatabase database, int oldVersion, int newVersion) {
        switch (newVersion) {
        case 2:
            LogWifiPass.info(this, String.format("Creating table %s", TABLE_NAME));
            // mac is the primary key, so replaceOrThrow in updatePositionInThread overwrites any
            // earlier record for the same MAC.
            database.execSQL("CREATE TABLE " + TABLE_NAME + " (mac TEXT PRIMARY KEY, lat REAL NOT NULL, lon REAL NOT NULL, need_upload INT DEFAULT 0," +
                    "updated_time INT NOT NULL, json TEXT NOT NULL);");
            database.execSQL("CREATE INDEX " + TABLE_NAME + "_lat ON " + TABLE_NAME + "(lat);");
            database.execSQL("CREATE INDEX " + TABLE_NAME + "_lon ON " + TABLE_NAME + "(lon);");
            // This index serves the need_upload = ? lookup in getNetworksToUpload.
            database.execSQL("CREATE INDEX " + TABLE_NAME + "_need_upload ON " + TABLE_NAME + "(need_upload);");

            break;
        }
    }

    /**
     * get network positions stored in the database
     *
     * @param mac MAC address
     * @return NetworkPositions bean, or null if not found
     */
    public NetworkPositions getNetworkPositions(final String mac) {
        // Holder for the callback's result; null is returned for a null MAC, no row, JSON that
        // fails to parse, or a DBException, and the trace line is written only on a hit.
        final AtomicReference<NetworkPositions> network = new AtomicReference<NetworkPositions>();

        final Gson gson = new Gson();
        if (mac != null) {
            try {
                getDatabaseHelper().doWithDatabase(String.format("get NetworkPositions %s", mac), AccessType.READABLE, new DoWithDatabase() {
                    @Override
                    public void doWith(SQLiteDatabase db) {
                        Cursor cursor = db.query(TABLE_NAME, null, "mac = ?", new String[] { mac }, null, null, null);
                        try {
                            if (cursor.moveToNext()) {
                                String json = cursor.getString(cursor.getColumnIndex("json"));
                                network.set(gson.fromJson(json, NetworkPositions.class));
                            }
                        } catch (JsonParseException e) {
                            LogWifiPass.error(this, String.format("Invalid json: %s", e));

                        } finally {
                            cursor.close();
                        }
                    }
                });
            } catch (DBException e) {
                LogWifiPass.error(this, String.format("NetworkPositions get error %s: %s", mac, e), e);
            }
        }

        if (network.get() != null) {
            LogWifiPass.trace(this, String.format("NetworkPositions: %s -> %s", mac, network.get()));
        }
        return network.get();
    }

    public void updatePositionInThread(final NetworkPositions position) {
        // Nothing is written or logged when the record or its consolidated position is null,
        // because lat and lon are taken from that position.
        if (position != null && position.getConsolidatedPosition() != null) {
            getDatabaseHelper().doWithDatabaseInThread(String.format("updating network position %s on database", String.valueOf(position)), AccessType.WRITABLE, new DoWithDatabase() {
                @Override
                public void doWith(SQLiteDatabase db) {
                    Gson gson = new Gson();
                    ContentValues values = new ContentValues();
                    values.put("mac", position.getMac());
                    values.put("lat", position.getConsolidatedPosition().getLat());
                    values.put("lon", position.getConsolidatedPosition().getLon());
                    values.put("updated_time", position.getUpdate());
                    // The flag is kept both as a column, which the upload query filters on, and
                    // inside the JSON.
                    values.put("need_upload", position.isNeedUpload() ? 1 : 0);
                    values.put("json", gson.toJson(position));

                    db.replaceOrThrow(TABLE_NAME, null, values);
                    LogWifiPass.info(NetworksPositions.this, String.format("Updating pos network in database: %s", String.valueOf(position)));
                }
            }, new EmptyBooleanCallback());
        }

    }

    public List<Pair<Network, NetworkPositions>> getNetworksToUpload() {
        // Capacity 10 is only a starting size; the list grows as needed and comes back empty when
        // nothing is flagged or the query fails.
        final List<Pair<Network, NetworkPositions>> result = new ArrayList<Pair<Network, NetworkPositions>>(10);

        try {
            getDatabaseHelper().doWithDatabase("getNetworksToUpload", AccessType.READABLE, new DoWithDatabase() {
                @Override
                public void doWith(SQLiteDatabase db) {
                    Cursor cursor = db.query(TABLE_NAME, null, "need_upload = ?", new String[] { "1" }, null, null, null);
                    try {
                        // The catch sits outside the loop, so JSON that fails to parse ends the
                        // scan and keeps only the pairs added before it.
                        while (cursor.moveToNext()) {
                            String json = cursor.getString(cursor.getColumnIndex("json"));
                            NetworkPositions networkPositions = new Gson().fromJson(json, NetworkPositions.class);
                            // Each record is joined to its Network through the app-wide WifiPass
                            // instance, one lookup per row; a record with no stored Network is
                            // left out.
                            Network network = WifiPass.getInstance().getLocalData().getNetworks().getNetwork(networkPositions.getMac());

                            if (network != null) {
                                result.add(new Pair<Network, NetworkPositions>(network, networkPositions));
                            }
                        }
                    } catch (JsonParseException e) {
                        LogWifiPass.error(this, String.format("Invalid json: %s", e));

                    } finally {
                        cursor.close();
                    }
                }
            });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("NetworkPositions getNetworksToUpload error %s", e), e);
        }

        return result;
    }

    public void markAsUploaded(final NetworkPositions networkPositions) {
        try {
            // Rewrites the row in place: update changes nothing when no row exists for this MAC,
            // and the bean needs a consolidated position for lat and lon.
            getDatabaseHelper().doWithDatabase(String.format("markAsUploaded: %s", networkPositions.getMac()), AccessType.WRITABLE, new DoWithDatabase() {
                @Override
                public void doWith(SQLiteDatabase db) {
                    Gson gson = new Gson();
                    ContentValues values = new ContentValues();
                    values.put("mac", networkPositions.getMac());
                    values.put("lat", networkPositions.getConsolidatedPosition().getLat());
                    values.put("lon", networkPositions.getConsolidatedPosition().getLon());
                    // The column gets the current wall-clock time in milliseconds, while the JSON
                    // keeps the bean's own update value.
                    values.put("updated_time", System.currentTimeMillis());
                    values.put("need_upload", 0);
                    // The passed bean itself is changed so the stored JSON agrees with the cleared
                    // column, and the caller sees the flag turned off too.
                    networkPositions.setNeedUpload(false);
                    values.put("json", gson.toJson(networkPositions));

                    db.update(TABLE_NAME, values, "mac = ?", new String[]{networkPositions.getMac()});
                    LogWifiPass.info(NetworksPositions.this, String.format("Marked network in database as uploaded: %s", networkPositions.getMac()));
                }
            });
        } catch (DBException e) {
            LogWifiPass.error(this, String.format("NetworkPositions getNetworksToUpload error %s", e), e);
        }

    }
}
