package com.drabeza.wp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotBean;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotSecurityType;
import com.drabeza.wp.api.fz.hotspot.bean.request.SaveHotspotBeanRequest;
import com.drabeza.wp.api.fz.hotspot.bean.request.SecurityNearbyHotspotsRequest;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.dao.ReportHotspotSigninDAO;
import com.drabeza.wp.db.dao.UploadHotspotDAO;
import com.drabeza.wp.db.model.ReportHotspotSigninModel;
import com.drabeza.wp.db.model.UploadHotspotModel;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import localserver.FreeZoneRoutes;
import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The account sync, run as the host runs it: onPerformSync on a thread of its own, here in Porto
 * Alegre, with a hotspot and a sign-in report waiting to be sent and a Hermes user id stored.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void pendingWorkInPortoAlegre() {
        Context app = FreeZone.getInstance();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-30.03);
        fix.setLongitude(-51.22);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        app.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putString("userId", "user-1").commit();
        UploadHotspotDAO.clear();
        SaveHotspotBeanRequest shared = new SaveHotspotBeanRequest("dd:00:00:00:00:01", "orla2014");
        shared.setSsid("Orla");
        shared.setLat(-30.04);
        shared.setLon(-51.23);
        shared.setType(HotspotSecurityType.SECURED);
        UploadHotspotDAO.syncSave(new UploadHotspotModel(shared));
    }

    @Test
    public void syncDownloadsThePackageAndSendsWhatWaits() throws Exception {
        ReportHotspotSigninDAO.save(new ReportHotspotSigninModel("sync-signin-sent", false, "SIGN_IN"));
        sync();

        assertEquals("guaiba2014", HotspotDAO.getPassword("00:1a:2b:3c:4d:10"));
        assertEquals(0, UploadHotspotDAO.count());
        assertEquals("orla2014", passwordsAround(-30.04, -51.23).get("dd:00:00:00:00:01"));
        assertFalse(pending().contains("sync-signin-sent"));
    }

    @Test
    public void aFailingServerKeepsWhatWaits() throws Exception {
        ReportHotspotSigninDAO.save(new ReportHotspotSigninModel("sync-signin-kept", false, "SIGN_IN"));
        FreeZoneRoutes.setTemporarilyDown(true);
        try {
            sync();
        } finally {
            FreeZoneRoutes.setTemporarilyDown(false);
        }

        assertEquals(1, UploadHotspotDAO.count());
        assertTrue(pending().contains("sync-signin-kept"));
    }

    @Test
    public void theLauncherAddsTheAccountThatSyncsPeriodicallyThroughTheAuthoritysProvider() {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        Account[] accounts = AccountManager.get(FreeZone.getInstance()).getAccountsByType("com.drabeza.wp");
        assertEquals(1, accounts.length);
        assertTrue(ContentResolver.getSyncAutomatically(accounts[0], "com.drabeza.wp"));
        assertEquals(1, ContentResolver.getPeriodicSyncs(accounts[0], "com.drabeza.wp").size());
        ContentProviderClient provider = FreeZone.getInstance().getContentResolver().acquireContentProviderClient("com.drabeza.wp");
        assertNotNull(provider);
        provider.close();
    }

    /** onPerformSync on its own thread, then the end of the upload thread it starts. */
    private static void sync() throws InterruptedException {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Thread host = new Thread(() -> new SyncService.SyncAdapter(FreeZone.getInstance(), true).onPerformSync(
                new Account("user", "com.drabeza.wp"), new Bundle(), "com.drabeza.wp", null, new SyncResult()), "sync");
        host.start();
        host.join(30000);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(10000);
            }
        }
    }

    private static java.util.List<String> pending() {
        java.util.List<String> ssids = new java.util.ArrayList<>();
        for (ReportHotspotSigninModel report : ReportHotspotSigninDAO.getListToUpload()) {
            ssids.add(report.getSsid());
        }
        return ssids;
    }

    private static Map<String, String> passwordsAround(double lat, double lon) {
        SecurityNearbyHotspotsRequest request = new SecurityNearbyHotspotsRequest();
        request.setLat(lat);
        request.setLon(lon);
        request.setMaxResult(10);
        Map<String, String> passwords = new HashMap<>();
        for (HotspotBean hotspot : HotspotAPI.securityNearby(request).getHotspots()) {
            passwords.put(hotspot.getMac(), hotspot.getPassword());
        }
        return passwords;
    }
}
