/*
 * Holds a single HotspotProcessedModel table, which onCreate creates, and an empty onUpgrade, so
 * changing DATA_BASE_VERSION alters no tables.
 */
package com.drabeza.wp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.drabeza.wp.db.model.HotspotProcessedModel;
import com.drabeza.wp.util.LogUtils;

public class DatabaseTempHelper extends AbstractDatabaseHelper {

    private static final int DATA_BASE_VERSION = 1;
    private Class[] tablesClass = new Class[]{HotspotProcessedModel.class};

    public DatabaseTempHelper(final Context context) {
        // A null database name makes SQLiteOpenHelper open an in-memory database, so its rows are
        // lost when the helper is closed.
        super(context, null, null, DATA_BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

        for (Class table : tablesClass) {

            dropAndCreate(table);
            LogUtils.debug(this, String.format("[DB] table %s created", table.getSimpleName()));
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource,
            int oldVersion, int newVersion) {
    }
}
