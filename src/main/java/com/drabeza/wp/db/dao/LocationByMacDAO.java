package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.LocationByMacModel;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public class LocationByMacDAO {

    /**
     * Soft cap on rows; save() trims only when the count is already above it.
     */
    private final static int MAX_TUPLES = 1000;

    private static final LocationByMacDAO INSTANCE = new LocationByMacDAO();

    private Dao<LocationByMacModel, String> dao;
    private DatabaseHelper helper;

    private LocationByMacDAO() {
        helper = new DatabaseHelper(FreeZone.getInstance());
        try {
            dao = helper.getDao(LocationByMacModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    /**
     * Count how many elements there are in the database.
     *
     * @return number of elements.
     */
    public static Long count() {
        Long result = 0l;
        try {
            result = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }

    /**
     * Remove ten elements from the database if the amount of elements exceeds {@link LocationByMacDAO#MAX_TUPLES}.
     */
    private static void removeLastTenIfFull() {

        // Strictly greater than, so the table can reach MAX_TUPLES + 1 rows before trimming, and
        // then grows by one batch per save beyond that.
        if (count() > MAX_TUPLES) {
            // Remove 10 more oldest elements
            removeLastTen();
        }
    }

    /**
     * Save all elements from the {@link java.util.Set} to the database (in an batched transaction).
     * Also remove ten elements if the database is full ({@link LocationByMacDAO#MAX_TUPLES}).
     *
     * @param macs the macs to save.
     */
    public static void save(final Set<String> macs) {
        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    // Trimming happens before inserting, so a large set can still push the count
                    // well past MAX_TUPLES.
                    removeLastTenIfFull();

                    for (String mac : macs) {
                        // All rows in one call get separate currentTimeMillis stamps, which can be
                        // equal within the same millisecond.
                        INSTANCE.dao.createOrUpdate(new LocationByMacModel(mac, System.currentTimeMillis()));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Check if exists at least one element contained in the set.
     *
     * @param macs the macs to check
     * @return true if at least one element was found.
     */
    public static boolean existsAtLeastOneElement(Set<String> macs) {
        boolean exists = false;

        for (String mac : macs) {
            // Short-circuit OR stops querying once a match is found; an empty set gives false.
            exists = exists || exists(mac);
        }

        return exists;
    }

    /**
     * Check if exists a specific mac on the database.
     *
     * @param mac the macs to check
     * @return true if at found.
     */
    public static boolean exists(String mac) {
        boolean exists = false;

        try {
            exists = INSTANCE.dao.idExists(mac);
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return exists;
    }

    /**
     * Remove ten oldest elements.
     */
    public static void removeLastTen() {

        try {
            // Ascending by time, so the ten smallest timestamps, the oldest rows, are deleted.
            QueryBuilder<LocationByMacModel, String> queryBuilder = INSTANCE.dao.queryBuilder().orderBy("time", true).limit(10l);

            List<LocationByMacModel> list = queryBuilder.query();

            INSTANCE.dao.delete(list);
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }
    }
}
