package com.drabeza.wp.db.dao;

import android.net.wifi.ScanResult;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.db.DatabaseHelper;
import com.drabeza.wp.db.model.ScanHistoryModel;
import com.drabeza.wp.entities.HotspotScanHistory;
import com.drabeza.wp.entities.ScanHistoryType;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Static DAO for scan history keyed by MAC address; errors are logged and a default result
 * returned.
 */
public class ScanHistoryDAO {

    private DatabaseHelper helper = new DatabaseHelper(FreeZone.getInstance());

    private static final ScanHistoryDAO INSTANCE = new ScanHistoryDAO();

    private Dao<ScanHistoryModel, String> dao;

    private ScanHistoryDAO() {
        try {
            this.dao = helper.getDao(ScanHistoryModel.class);
        } catch (SQLException e) {
            LogUtils.error(this, "Can't create DAO", e);
        }
    }

    public static HotspotScanHistory get(String mac) {
        // A history is always returned; without a stored row it keeps only the MAC and its default
        // type.
        HotspotScanHistory hotspotScanHistory = new HotspotScanHistory(mac);
        try {
            ScanHistoryModel scanHistoryModel = INSTANCE.dao.queryForId(mac);

            if (scanHistoryModel != null) {
                hotspotScanHistory.setHotspotType(scanHistoryModel.getHotspotType());
                hotspotScanHistory.setType(scanHistoryModel.isStatus() ? ScanHistoryType.FREEZONE : ScanHistoryType.REGULAR);
            }

        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
        return hotspotScanHistory;
    }

    /**
     * Verify if MacAddress is already on Database
     * @return list filtered
     */
    public static List<ScanResult> filterScanResult(List<ScanResult> scanResultList, boolean status) {
        // Result keeps the input order of scan results, restricted to BSSIDs stored with the given
        // status flag.
        List<ScanResult> freeZoneList = new ArrayList<ScanResult>(scanResultList.size());
        // It needs two list, one list of macAddress (source object) and the filtered mac list
        List<String> macList = new ArrayList<String>(scanResultList.size());
        List<String> newMacList;
        List<ScanHistoryModel> queryResult;

        // Add all Bssid to macList
        for (ScanResult scanResult : scanResultList) {
            macList.add(scanResult.BSSID);
        }

        try {
            // Select all mac address matching the list of MacAddress
            queryResult = INSTANCE.dao.queryBuilder().selectColumns("mac").where().in("mac", macList).and().in("status", status).query();
            newMacList = new ArrayList<String>(queryResult.size());

            // Save query result in a string list
            for (ScanHistoryModel scanHistoryModel : queryResult) {
                newMacList.add(scanHistoryModel.getMac());
            }

            // Find matching objects between BssidList and the found mac address list and adds to another list
            for (ScanResult scanResult : scanResultList) {
                // List.contains makes this quadratic in the number of scan results, acceptable for
                // typical scan sizes.
                if (newMacList.contains(scanResult.BSSID)) {
                    freeZoneList.add(scanResult);
                }
            }

            // Remove consecutive entries with the same SSID
            Iterator<ScanResult> iterator = freeZoneList.iterator();
            // Only adjacent duplicates are dropped; the same SSID separated by another survives.
            // Example: A, A, B, A keeps A, B, A.
            String lastSSID = "";
            while (iterator.hasNext()) {
                ScanResult scanResult = iterator.next();
                String sSID = WifiUtilities.filterSsid(scanResult);
                if (sSID.equals(lastSSID)) {
                    iterator.remove();
                }
                lastSSID = sSID;
            }
        } catch (SQLException e) {
            // On a database error the list may be empty or partly built, depending on where the
            // failure occurred.
            LogUtils.error(INSTANCE, e);
        }

        return freeZoneList;

    }

    /**
     * Verify if MacAddress is already on Database
     * @return list filtered
     */
    public static List<ScanResult> filterScanResult(List<ScanResult> scanResultList) {
        // Same as the overload above but matches any stored status.
        List<ScanResult> freeZoneList = new ArrayList<ScanResult>(scanResultList.size());
        // It needs two list, one list of macAddress (source object) and the filtered mac list
        List<String> macList = new ArrayList<String>(scanResultList.size());
        List<String> newMacList;
        List<ScanHistoryModel> queryResult;

        // Add all Bssid to macList
        for (ScanResult scanResult : scanResultList) {
            macList.add(scanResult.BSSID);
        }

        try {
            // Select all mac address matching the list of MacAddress
            queryResult = INSTANCE.dao.queryBuilder().selectColumns("mac").where().in("mac", macList).query();
            newMacList = new ArrayList<String>(queryResult.size());

            // Save query result in a string list
            for (ScanHistoryModel scanHistoryModel : queryResult) {
                newMacList.add(scanHistoryModel.getMac());
            }

            // Find matching objects between BssidList and the found mac address list and adds to another list
            for (ScanResult scanResult : scanResultList) {
                if (newMacList.contains(scanResult.BSSID)) {
                    freeZoneList.add(scanResult);
                }
            }

            // Remove consecutive entries with the same SSID
            Iterator<ScanResult> iterator = freeZoneList.iterator();
            String lastSSID = "";
            while (iterator.hasNext()) {
                ScanResult scanResult = iterator.next();
                String sSID = WifiUtilities.filterSsid(scanResult);
                if (sSID.equals(lastSSID)) {
                    iterator.remove();
                }
                lastSSID = sSID;
            }

        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return freeZoneList;

    }

    /**
     * Count number of Records on DB
     *
     * @return number of scan history in db
     */
    public static long count() {
        long count = 0;
        try {
            count = INSTANCE.dao.countOf();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }
        return count;
    }

    /**
     * Method to add Results from Search to Database
     */
    public static void save(final ScanHistoryModel scanHistoryModel) {
        try {
            // Runs the single write through ORMLite batch mode, which may wrap it in one
            // transaction.
            INSTANCE.dao.callBatchTasks(new Callable<Void>() {

                @Override
                public Void call() throws Exception {
                    INSTANCE.dao.createOrUpdate(scanHistoryModel);
                    return null;
                }
            });
        } catch (Exception e) {
            LogUtils.error(INSTANCE, e);
        }
    }

    /**
     * return if a given Bssid is found on DB
     *
     * @param Bssid mac address
     * @return FREEZONE or REGULAR if found, UNKNOWN otherwise
     */
    public static ScanHistoryType getStatus(String Bssid) {
        ScanHistoryType status = ScanHistoryType.UNKNOWN;

        try {
            // Existence is checked with a narrow query first; the full row is then loaded to read
            // the status flag.
            ScanHistoryModel scanHistoryModelTest = INSTANCE.dao.queryBuilder().selectColumns("status").where().idEq(Bssid).queryForFirst();
            // A found row decides between FREEZONE and REGULAR by its status flag
            if (scanHistoryModelTest != null) {
                if (INSTANCE.dao.queryForId(Bssid).isStatus()) {
                    status = ScanHistoryType.FREEZONE;
                } else {
                    status = ScanHistoryType.REGULAR;
                }
            } else {
                status = ScanHistoryType.UNKNOWN;
            }
        } catch (Exception e) {
            // Any failure, including a row vanishing between the two queries, leaves the result
            // UNKNOWN.
            LogUtils.error(INSTANCE, e);
        }

        return status;
    }

    /**
     * Cleanup method to be used periodically to remove ScanHistory from Db
     * @param timestamp records last accessed at or before this time are removed
     * @return number of deleted records
     */
    public static int cleanup(long timestamp) {
        int rowsDeleted = 0;

        try {
            DeleteBuilder<ScanHistoryModel, String> dBuilder = INSTANCE.dao.deleteBuilder();
            // Boundary is inclusive: a row whose last_access equals timestamp is deleted too.
            dBuilder.where().le("last_access", timestamp);
            rowsDeleted = dBuilder.delete();
        } catch (SQLException e) {
            LogUtils.error(INSTANCE, e);
        }

        return rowsDeleted;
    }

}
