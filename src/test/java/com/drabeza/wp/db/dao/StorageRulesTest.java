package com.drabeza.wp.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.wifi.ScanResult;

import com.drabeza.wp.api.fz.hotspot.bean.HotspotBean;
import com.drabeza.wp.api.fz.hotspot.bean.request.SaveHotspotBeanRequest;
import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.db.model.UploadHotspotModel;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.db.model.ScanHistoryModel;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.entities.ScanHistoryType;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the FreeZone database, on a real SQLite file. The DAOs are process-wide singletons,
 * so each test works on keys of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void passwordsAreFoundByMacAndMarkTheScanResultsThatHaveOne() {
        HotspotDAO.saveHotspotBean(Arrays.asList(new HotspotBean("bb:00:00:00:00:01", "first"),
                new HotspotBean("bb:00:00:00:00:02", "second"), new HotspotBean("bb:00:00:00:00:03", "third")));
        HotspotDAO.save(new HotspotModel("bb:00:00:00:00:01", "changed"));

        assertEquals("changed", HotspotDAO.getPassword("bb:00:00:00:00:01"));
        assertEquals("second", HotspotDAO.get("bb:00:00:00:00:02").getPassword());
        assertNull(HotspotDAO.getPassword("bb:00:00:00:00:09"));

        List<ScanResult> known = HotspotDAO.filterScanResult(Arrays.asList(scan("bb:00:00:00:00:09", "Cafe"),
                scan("bb:00:00:00:00:03", "Cafe"), scan("bb:00:00:00:00:02", "\"Cafe\""), scan("bb:00:00:00:00:01", "Home")));
        assertEquals(2, known.size());
        assertEquals("bb:00:00:00:00:03", known.get(0).BSSID);
        assertEquals("bb:00:00:00:00:01", known.get(1).BSSID);
    }

    @Test
    public void sharedHotspotsWaitForUploadUntilCleared() {
        UploadHotspotDAO.clear();
        SaveHotspotBeanRequest bean = new SaveHotspotBeanRequest("cc:00:00:00:00:01", "secret");
        bean.setSsid("Office");
        bean.setLat(-23.5);
        UploadHotspotDAO.save(new UploadHotspotModel(bean));
        UploadHotspotDAO.save(new UploadHotspotModel(bean));
        UploadHotspotDAO.syncSave(new UploadHotspotModel(new SaveHotspotBeanRequest("cc:00:00:00:00:02", "other")));

        List<SaveHotspotBeanRequest> pending = UploadHotspotDAO.getAll();
        assertEquals(2, pending.size());
        assertEquals("secret", pending.get(0).getPassword());
        assertEquals("Office", pending.get(0).getSsid());
        assertEquals(-23.5, pending.get(0).getLat(), 0);

        assertEquals(2, UploadHotspotDAO.clear());
        assertEquals(0, UploadHotspotDAO.count());
    }

    @Test
    public void attemptLogStopsAtAThousandRowsAndSendsTheNewestFirst() throws InterruptedException {
        emptyAttemptLog();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 1003; i++) {
            AttemptConnectionModel attempt = new AttemptConnectionModel("00:00:00:00:0" + (i % 10), "ssid", i % 2 == 0, -50f);
            attempt.setTime_stamp(now + (i * 7919L) % 1003);
            AttemptConnectionDAO.save(attempt);
        }

        assertEquals(1000, AttemptConnectionDAO.count());
        List<AttemptConnectionModel> toSend = AttemptConnectionDAO.getMaxPossible();
        assertEquals(300, toSend.size());
        for (int i = 1; i < toSend.size(); i++) {
            assertTrue(toSend.get(i - 1).getTime_stamp() > toSend.get(i).getTime_stamp());
        }
        assertTrue(AttemptConnectionDAO.existsMac("00:00:00:00:03"));
        emptyAttemptLog();
    }

    /**
     * Deletes through the DAO's own background delete, 300 rows at a time, as the log is sent.
     */
    private static void emptyAttemptLog() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        long count;
        while ((count = AttemptConnectionDAO.count()) > 0) {
            AttemptConnectionDAO.delete(AttemptConnectionDAO.getMaxPossible());
            while (AttemptConnectionDAO.count() == count) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void scanHistoryForgetsEntriesOlderThanADayWhenItIsRead() {
        long now = System.currentTimeMillis();
        ScanHistoryDAO.save(new ScanHistoryModel("aa:00:00:00:00:01", now - 2 * DAY, true, HotspotType.FREEZONE));
        ScanHistoryDAO.save(new ScanHistoryModel("aa:00:00:00:00:02", now - DAY / 2, false, HotspotType.SIGN_IN));
        assertEquals(ScanHistoryType.FREEZONE, ScanHistoryDAO.getStatus("aa:00:00:00:00:01"));

        assertEquals(ScanHistoryType.REGULAR, ScanHistoryDAO.get("aa:00:00:00:00:02").getType());

        assertEquals(ScanHistoryType.UNKNOWN, ScanHistoryDAO.getStatus("aa:00:00:00:00:01"));
        assertEquals(HotspotType.SIGN_IN, ScanHistoryDAO.get("aa:00:00:00:00:02").getHotspotType());
    }

    @Test
    public void signinReportsStayPendingUntilMarkedUploaded() {
        ReportHotspotSigninDAO.save(new ReportHotspotSigninModel("report-a", false, "SIGN_IN"));
        ReportHotspotSigninDAO.save(new ReportHotspotSigninModel("report-b", false, "CONNECTION_FAILURE"));
        List<ReportHotspotSigninModel> pending = ReportHotspotSigninDAO.getListToUpload();
        assertEquals(2, countSsids(pending, "report-"));

        ReportHotspotSigninDAO.updateListHotspotAlreadyUploaded(pending);
        ReportHotspotSigninDAO.save(new ReportHotspotSigninModel("report-a", false, "SIGN_IN"));

        assertEquals(0, countSsids(ReportHotspotSigninDAO.getListToUpload(), "report-"));
    }

    private static ScanResult scan(String bssid, String ssid) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        return result;
    }

    private static int countSsids(List<ReportHotspotSigninModel> models, String prefix) {
        int count = 0;
        for (ReportHotspotSigninModel model : models) {
            if (model.getSsid().startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }
}
