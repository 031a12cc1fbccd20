/*
 * Creates and upgrades the app's OrmLite database, currently at schema version 5 with ten entity
 * tables. onCreate drops and recreates every listed table. onUpgrade rebuilds all ten tables on
 * any version change, ignoring oldVersion and newVersion. HotspotModel, Event and
 * InstalledAppModel go through createAndMigrate, which reads every row, recreates the table and
 * writes the rows back. The other seven go through dropAndCreate, which discards their rows.
 */
package com.drabeza.wp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.drabeza.orwell.event.Event;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.db.model.InstalledAppModel;
import com.drabeza.wp.db.model.LocationByMacModel;
import com.drabeza.wp.db.model.NotificationModel;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.db.model.ScanHistoryModel;
import com.drabeza.wp.db.model.UploadHotspotModel;
import com.drabeza.wp.db.model.WifiConfigurationToRemoveModel;
import com.drabeza.wp.util.LogUtils;

/**
 * Database helper which creates and upgrades the database.
 */
public class DatabaseHelper extends AbstractDatabaseHelper {

    public static final String DATA_BASE_NAME = "freezone101.db";
    /**
     * Raising this number makes the open helper call onUpgrade on an existing database.
     */
    private static final int DATA_BASE_VERSION = 5;
    /**
     * Read only by onCreate, so a new entity needs an entry here and its own call in onUpgrade.
     */
    private Class[] tablesClass = new Class[] { HotspotModel.class,
            ScanHistoryModel.class, NotificationModel.class, WifiConfigurationToRemoveModel.class,
            UploadHotspotModel.class, Event.class, ReportHotspotSigninModel.class, LocationByMacModel.class,
            AttemptConnectionModel.class, InstalledAppModel.class };

    public DatabaseHelper(final Context context) {

        super(context, DATA_BASE_NAME, null, DATA_BASE_VERSION);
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
        // Rows survive an upgrade only for tables passed to createAndMigrate.
        createAndMigrate(HotspotModel.class);
        dropAndCreate(ScanHistoryModel.class);
        dropAndCreate(NotificationModel.class);
        dropAndCreate(WifiConfigurationToRemoveModel.class);
        dropAndCreate(UploadHotspotModel.class);
        createAndMigrate(Event.class);
        dropAndCreate(ReportHotspotSigninModel.class);
        dropAndCreate(LocationByMacModel.class);
        dropAndCreate(AttemptConnectionModel.class);
        createAndMigrate(InstalledAppModel.class);
    }
}
