package com.drabeza.wp.db.dao;

import android.net.wifi.ScanResult;

import com.j256.ormlite.dao.Dao;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotBean;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The DAO used by Hotspot Database/Class.
 */
public class HotspotDAO {

    /**
     * Created eagerly at class load, so the application instance must already exist.
     */
    private static final HotspotDAO INSTANCE = new HotspotDAO();

    /**
     * Keyed by the mac string; stays null if getDao fails, and later calls then throw a
     * NullPointerException.
     */
    private Dao<HotspotModel, String> dao;
    private DatabaseHelper helper;

    /**
     * Create the DAO using the {@link com.drabeza.wp.db.model.HotspotModel} ORM class.
     */
    private HotspotDAO() {

        helper = new DatabaseHelper(FreeZone.getInstance());
        try {
            dao = helper.getDao(HotspotModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    /**
     * Count all elements that are in the {@link com.drabeza.wp.db.model.HotspotModel}.
     *
     * @return the number of elements.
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
     * Persist the {@link com.drabeza.wp.db.model.HotspotModel} in a synchronous way.
     *
     * @param hotspotModel the {@link com.drabeza.wp.db.model.HotspotModel}
     */
    public static void syncSave(HotspotModel hotspotModel) {
        try {
            // Runs directly on the calling thread, without the batch wrapper the save methods use.
            INSTANCE.dao.createOrUpdate(hotspotModel);
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Persist the {@link com.drabeza.wp.db.model.HotspotModel} in a batched way.
     *
     * @param hotspotModel the {@link com.drabeza.wp.db.model.HotspotModel}
     */
    public static void save(final HotspotModel hotspotModel) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    INSTANCE.dao.createOrUpdate(hotspotModel);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Persist the list of {@link com.drabeza.wp.db.model.HotspotModel} in a batched way.
     *
     * @param hotspotModelList the {@link com.drabeza.wp.db.model.HotspotModel} list.
     */
    public static void save(final List<HotspotModel> hotspotModelList) {

        try {
            // The whole list goes through one batch task; an exception part way through is only
            // logged, and the rows already written are not rolled back here.
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (HotspotModel hotspotModel : hotspotModelList) {
                        INSTANCE.dao.createOrUpdate(hotspotModel);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Save an list of {@link com.drabeza.wp.api.fz.hotspot.bean.HotspotBean} (as {@link com.drabeza.wp.db.model.HotspotModel}).
     *
     * @param hotspotBeanList the list of hotspots.
     */
    public static void saveHotspotBean(final List<HotspotBean> hotspotBeanList) {

        try {
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (HotspotBean hotspotBean : hotspotBeanList) {
                        // Each bean is turned into a model first, so its mac is the key that
                        // decides whether this inserts or updates.
                        INSTANCE.dao.createOrUpdate(new HotspotModel(hotspotBean));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * Retrieve the entire hotspot that has the primary key called {@param mac}
     *
     * @param mac the primary key
     * @return the {@link com.drabeza.wp.db.model.HotspotModel} that matches the query.
     */
    public static HotspotModel get(String mac) {

        HotspotModel hotspotModel = null;

        try {
            // Returns null both when no row has this mac and when the query fails.
            hotspotModel = INSTANCE.dao.queryForId(mac);
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return hotspotModel;
    }

    /**
     * Retrieve the {@link com.drabeza.wp.db.model.HotspotModel#getPassword()}}
     * that has the primary key called {@param mac}.
     *
     * @param mac the primary key
     * @return the {@link com.drabeza.wp.db.model.HotspotModel#getPassword()} that matches the query.
     */
    public static String getPassword(String mac) {

        String password = null;

        try {
            // This first query only checks that the row exists; the password itself comes from a
            // second full lookup by id.
            HotspotModel hotspotModel = INSTANCE.dao.queryBuilder().selectColumns("password").where().idEq(mac).queryForFirst();
            if (hotspotModel != null) {
                password = INSTANCE.dao.queryForId(mac).getPassword();
            }
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return password;
    }

    /**
     * Filter the input {@link android.net.wifi.ScanResult} list by comparing using the {@link HotspotModel#mac} list.
     * If the {@link android.net.wifi.ScanResult} exists in your {@link HotspotModel#mac}
     * list then return it.
     *
     * @param scanResultList the input list
     * @return the {@link android.net.wifi.ScanResult} found.
     */
    public static List<ScanResult> filterScanResult(List<ScanResult> scanResultList) {

        // Both lists are sized to the input, since no more than every scan result can match.
        List<ScanResult> result = new ArrayList<ScanResult>(scanResultList.size());
        List<String> macList = new ArrayList<String>(scanResultList.size());
        for (ScanResult scanResult : scanResultList) {
            macList.add(scanResult.BSSID);
        }

        try {
            // Only the mac column is loaded, which is all the membership test below needs.
            List<HotspotModel> queryResult = INSTANCE.dao.queryBuilder().selectColumns("mac").where().in("mac", macList).query();

            List<String> newMacList = new ArrayList<String>(queryResult.size());
            for (HotspotModel hotspotModel : queryResult) {
                newMacList.add(hotspotModel.getMac());
            }

            for (ScanResult scanResult : scanResultList) {
                // The filtered list keeps the order of the scan, not the order of the query.
                if (newMacList.contains(scanResult.BSSID)) {
                    result.add(scanResult);
                }
            }

            // Remove hotspots whose SSID repeats the one just before them
            String previouSsid = "";
            for (Iterator<ScanResult> hotspotIterator = result.iterator(); hotspotIterator.hasNext(); ) {
                ScanResult scanResult = hotspotIterator.next();
                String ssid = WifiUtilities.filterSsid(scanResult);
                // Only neighbouring entries are compared, so an SSID that shows up again later,
                // after a different one, is kept.
                if (ssid.equals(previouSsid)) {
                    hotspotIterator.remove();
                }
                previouSsid = ssid;
            }
        } catch (SQLException e) {
            // If the query fails, an empty list is returned.
            LogUtils.error(INSTANCE, e);
        }

        return result;
    }
}
