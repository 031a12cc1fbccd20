package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO that stores the connection attempts.
 */
public class AttemptConnectionDAO {

    public static final long MAX_TO_SEND = 300L;
    /**
     * The singleton is built eagerly when the class loads, so the application instance returned by
     * FreeZone.getInstance() must already exist by then.
     */
    private static final AttemptConnectionDAO INSTANCE = new AttemptConnectionDAO();

    /**
     * Stays null if getDao fails, and every static method below then throws a NullPointerException
     * instead of returning its fallback value.
     */
    private Dao<AttemptConnectionModel, Long> dao = null;
    private DatabaseHelper helper;

    private AttemptConnectionDAO() {

        helper = new DatabaseHelper(FreeZone.getInstance().getApplicationContext());
        try {
            dao = helper.getDao(AttemptConnectionModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    public static AttemptConnectionDAO getInstance() {
        return INSTANCE;
    }

    /**
     * Save a register of {@link AttemptConnectionModel} on a batch task, while the table holds fewer than 1000 rows.
     *
     * @param attemptConnectionModel the register
     */
    public static void save(final AttemptConnectionModel attemptConnectionModel) {

        try {

            // The count check and the write run inside one batch task, so both happen within the
            // same callBatchTasks call.
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    // Once the table holds 1000 rows, new attempts are dropped silently; nothing
                    // old is evicted to make room.
                    if (count() < 1000) {
                        // createOrUpdate replaces a row with the same id instead of adding a
                        // second one.
                        INSTANCE.dao.createOrUpdate(attemptConnectionModel);
                        LogUtils.info(this, "Registering new connect attempt: " + attemptConnectionModel);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Any failure, including one thrown inside the batch task, is only logged, so callers
            // cannot tell whether the row was stored.
            LogUtils.error(INSTANCE, "Can't create a single cache on the database.", e);
        }
    }

    /**
     * Retrieve the max possible of {@link AttemptConnectionModel} from database ({@value MAX_TO_SEND} max).
     *
     * @return a list of {@link AttemptConnectionModel}.
     */
    public static List<AttemptConnectionModel> getMaxPossible() {

        List<AttemptConnectionModel> result = new ArrayList<AttemptConnectionModel>();

        try {
            // Returns at most MAX_TO_SEND rows, newest first by time_stamp; on a query error the
            // result is an empty list, not null.
            result.addAll(INSTANCE.dao.queryBuilder().limit(MAX_TO_SEND).orderBy("time_stamp", false).query());
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, "Can't retrieve all elements from database.", e);
        }

        return result;
    }

    /**
     * Count all elements from database.
     *
     * @return the count number.
     */
    public static long count() {

        long result = 0;

        try {
            // Returns 0 on error, which save() reads as "room available".
            result = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }

    /**
     * Delete many elements from database.
     *
     * @param attemptConnectionModels the elements to delete.
     */
    public static void delete(final List<AttemptConnectionModel> attemptConnectionModels) {
        // Deletion runs on a new thread and returns at once, so a count() called right after may
        // still include these rows.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    INSTANCE.dao.delete(attemptConnectionModels);
                } catch (SQLException e) {
                    LogUtils.error(this, "Can't retrieve the oldest records from database.", e);
                }
            }
        }).start();
    }

    /**
     * Verify if already exists one register with the specific mac.
     *
     * @param mac the mac to compare
     * @return if exists
     */
    public static boolean existsMac(String mac) {
        List<AttemptConnectionModel> model = null;
        try {
            // in() with a single value acts as an equality match on the mac column.
            model = INSTANCE.dao.queryBuilder().where().in("mac", mac).query();
        } catch (SQLException e) {
            // On a query error, model stays null and the method reports false.
            e.printStackTrace();
        }

        boolean result = false;

        if (model != null && model.size() > 0) {
            result = true;
        }
        return result;
    }
}
