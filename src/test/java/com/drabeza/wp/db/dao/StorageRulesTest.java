package com.drabeza.wp.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabeza.wp.db.model.AttemptConnectionModel;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.db.model.ScanHistoryModel;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.entities.ScanHistoryType;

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
        long count;
        while ((count = AttemptConnectionDAO.count()) > 0) {
            AttemptConnectionDAO.delete(AttemptConnectionDAO.getMaxPossible());
            while (AttemptConnectionDAO.count() == count) {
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
