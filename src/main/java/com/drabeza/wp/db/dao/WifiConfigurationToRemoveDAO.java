/*
 * Keeps a local list of wifi configurations, identified by SSID, that are queued for removal. The
 * static methods all use one eagerly built instance that holds an ORMLite Dao from DatabaseHelper.
 * save stores or overwrites an entry, getAll returns the stored SSID strings, count reports the
 * table size and clear deletes every entry. SQL errors are logged and swallowed, so callers
 * receive 0 or an empty list instead of an exception.
 */
package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.WifiConfigurationToRemoveModel;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class WifiConfigurationToRemoveDAO {

    private DatabaseHelper helper = new DatabaseHelper(FreeZone.getInstance());

    private static final WifiConfigurationToRemoveDAO INSTANCE = new WifiConfigurationToRemoveDAO();

    private Dao<WifiConfigurationToRemoveModel, String> dao;

    private WifiConfigurationToRemoveDAO() {
        try {
            this.dao = helper.getDao(WifiConfigurationToRemoveModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    /**
     * count the numbers of records of the table
     */
    public static long count() {
        long count = 0;
        try {
            // If countOf fails, the logged error leaves count at 0.
            count = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return count;

    }

    /**
     * save a model
     */
    public static void save(final WifiConfigurationToRemoveModel savedPointModel) {

        try {
            // createOrUpdate runs inside callBatchTasks and replaces any row with the same id;
            // exceptions from either call are logged below.
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    INSTANCE.dao.createOrUpdate(savedPointModel);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }

    }

    public static List<String> getAll() {

        List<String> macs = new ArrayList<String>();

        try {
            // Only the ssid column is selected, so the returned models carry just their SSID, and
            // the list named macs collects those SSID strings.
            List<WifiConfigurationToRemoveModel> result = INSTANCE.dao.queryBuilder().selectColumns("ssid").query();

            for (WifiConfigurationToRemoveModel wifiConfigurationToRemoveModel : result) {
                macs.add(wifiConfigurationToRemoveModel.getSsid());
            }

        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return macs;
    }

    /**
     * Remove all records of the table
     */
    public static int clear() {

        int rowsDeleted = 0;

        try {

            // A delete with no where clause removes every row and returns the number deleted, or 0
            // if it fails.
            DeleteBuilder<WifiConfigurationToRemoveModel, String> dBuilder = INSTANCE.dao.deleteBuilder();
            rowsDeleted = dBuilder.delete();

        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return rowsDeleted;

    }
}
