/*
 * Keeps a local table of hotspot sign-in reports keyed by SSID and tracks which ones have been
 * uploaded. The static methods all go through one eagerly built instance that holds an ORMLite Dao
 * obtained from DatabaseHelper. The upload cycle runs like this: save stores a report only for a
 * new SSID, getListToUpload fetches the rows still flagged as not uploaded, and
 * updateListHotspotAlreadyUploaded flags them once they are sent. Database errors are logged and
 * swallowed, so callers get defaults instead of exceptions.
 */
package com.drabeza.wp.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.util.LogUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ReportHotspotSigninDAO {

    /**
     * Instance field initializers run before the constructor body, so helper is ready when the
     * constructor asks it for the Dao.
     */
    private DatabaseHelper helper = new DatabaseHelper(FreeZone.getInstance());

    private static final ReportHotspotSigninDAO INSTANCE = new ReportHotspotSigninDAO();

    private Dao<ReportHotspotSigninModel, String> dao;

    private ReportHotspotSigninDAO() {
        try {
            // If getDao throws, the error is logged and dao stays null.
            this.dao = helper.getDao(ReportHotspotSigninModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    public static void save(ReportHotspotSigninModel model) {
        // An SSID already stored is skipped, so a later save never resets an existing row's
        // already_uploaded flag.
        if (!exist(model)) {
            try {
                INSTANCE.dao.createOrUpdate(model);
            } catch (Exception e) {
                LogUtils.error(INSTANCE, e);
            }
        }
    }

    /**
     * Check if a ReportHotspotSignin exists in database
     *
     * @return true if exists
     */
    public static boolean exist(ReportHotspotSigninModel model) {

        boolean exists = false;

        try {
            // The SSID is used as the row id; a failed lookup is logged and reported as false, so
            // save still attempts the write.
            exists = INSTANCE.dao.idExists(model.getSsid());
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return exists;
    }

    /**
     * Returns the networks that have not been uploaded yet
     *
     * @return return a list of networks to upload
     */
    public static List<ReportHotspotSigninModel> getListToUpload() {
        List<ReportHotspotSigninModel> listToUpload = new ArrayList<ReportHotspotSigninModel>();
        try {
            // If the query fails, the empty list built above is returned.
            listToUpload = INSTANCE.dao.queryForEq("already_uploaded", false);
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }
        return listToUpload;
    }

    /**
     * Method to flag uploaded networks
     *
     * @param list list of networks to be updated
     */
    public static void updateListHotspotAlreadyUploaded(List<ReportHotspotSigninModel> list) {
        for (ReportHotspotSigninModel model : list) {
            try {
                // The flag is set on the object before update, so if update fails the object stays
                // flagged in memory while its row does not, and the loop moves on to the next
                // model.
                model.setAlreadyUploaded(true);
                INSTANCE.dao.update(model);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
