/*
 * Stores installed-app records in an ORMLite table keyed by package name, through one singleton
 * DAO built when the class loads. The save methods upsert one record or a whole list inside a
 * batch task, and exits checks whether a package is already stored. Errors are logged, not thrown,
 * so callers only ever see defaults such as zero or false.
 */
package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.InstalledAppModel;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class InstalledAppDAO {

    private static final InstalledAppDAO INSTANCE = new InstalledAppDAO();

    private Dao<InstalledAppModel, String> dao = null;
    private DatabaseHelper helper;

    private InstalledAppDAO() {

        helper = new DatabaseHelper(FreeZone.getInstance());
        try {
            dao = helper.getDao(InstalledAppModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    /**
     * Returns 0 both for an empty table and when the count query fails, so the two cases look the
     * same to the caller.
     */
    public static long count() {
        long result = 0;

        try {
            result = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }

    public static void save(final InstalledAppModel installedAppModel) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    INSTANCE.dao.createOrUpdate(installedAppModel);

                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    public static void save(final List<InstalledAppModel> installedAppModelList) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    // The first record whose write throws ends the loop; later records in the list
                    // are not saved, and the error is only logged.
                    for (InstalledAppModel installedAppModel : installedAppModelList) {
                        INSTANCE.dao.createOrUpdate(installedAppModel);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Check if already exists one {@param installedAppModel} installed on the database.
     *
     * @param installedAppModel the app to check
     * @return if already exists on the database.
     */
    public static boolean exits(InstalledAppModel installedAppModel) {

        boolean exists = false;

        try {
            // Looks up by primary key, so only the package name of the argument matters; the
            // result is also false when the query fails.
            exists = INSTANCE.dao.idExists(installedAppModel.getPackageName());
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return exists;
    }
}
