/*
 * Keeps notification records in an ORMLite table whose primary key is the SSID, through one shared
 * singleton DAO. Records arrive either as ready models or as hotspots that are turned into models
 * first. Every save runs createOrUpdate inside a batch task, so saving an SSID already present
 * updates that row instead of adding a second one. cleanup deletes rows by their last notification
 * time, while count and exits report the table's state. Failures are logged and swallowed, leaving
 * zero or false as results.
 */
package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.NotificationModel;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public class NotificationDAO {

    /**
     * Built when the class loads, so the helper and DAO exist before any static method runs.
     */
    private static final NotificationDAO INSTANCE = new NotificationDAO();

    private Dao<NotificationModel, String> dao = null;
    private DatabaseHelper helper;

    private NotificationDAO() {

        helper = new DatabaseHelper(FreeZone.getInstance());
        try {
            dao = helper.getDao(NotificationModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    public static long count() {
        long result = 0;

        try {
            result = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }

    public static void save(final NotificationModel notificationModel) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    INSTANCE.dao.createOrUpdate(notificationModel);

                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    public static void saveFromHotspot(final Hotspot hotspot) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    INSTANCE.dao.createOrUpdate(new NotificationModel(hotspot));

                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    public static void save(final List<NotificationModel> notificationModels) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    for (NotificationModel notificationModel : notificationModels) {
                        INSTANCE.dao.createOrUpdate(notificationModel);
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    public static void saveFromHotspotList(final List<Hotspot> hotspots) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {

                    // If one conversion or write throws, the loop stops there and the remaining
                    // hotspots are not saved; the exception is only logged. Two hotspots that map
                    // to the same SSID leave a single row holding the later one's values.
                    for (Hotspot hotspot : hotspots) {
                        INSTANCE.dao.createOrUpdate(new NotificationModel(hotspot));
                    }

                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    public static boolean exits(NotificationModel notificationModel) {

        boolean exists = false;

        try {
            // The SSID is passed to idExists, so it is the primary key; any other fields of the
            // argument are ignored.
            exists = INSTANCE.dao.idExists(notificationModel.getSsid());
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return exists;
    }

    /**
     * Remove elements whose last notification is not later than the date arg.
     *
     * @param date the date
     * @return number of deleted elements.
     */
    public static int cleanup(Date date) {
        // Stays 0 when the delete fails, the same value as when no rows matched.
        int total = 0;
        try {
            DeleteBuilder<NotificationModel, String> builder = INSTANCE.dao.deleteBuilder();
            // le also deletes rows whose last_notification equals the date. For example, a cutoff
            // of now minus 24 hours removes a row last notified exactly 24 hours ago along with
            // older ones, and keeps every newer row.
            builder.where().le("last_notification", date);
            total = builder.delete();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }
        return total;
    }
}
