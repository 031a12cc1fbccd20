package com.drabeza.wp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.InstallEvent;
import com.drabeza.wp.LauncherActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.db.dao.AttemptConnectionDAO;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.dao.OrwellEventDAO;
import com.drabeza.wp.db.dao.WifiConfigurationToRemoveDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.db.model.WifiConfigurationToRemoveModel;
import com.drabeza.wp.locatoronwifi.LocatorBasedOnWifi;
import com.drabeza.wp.notification.AbstractNotification;
import com.drabeza.wp.notification.AvailableNotification;
import com.drabeza.wp.notification.ConnectedAutoNotification;
import com.drabeza.wp.notification.FreezoneOpenedAroundNotification;
import com.drabeza.wp.notification.SpeedTestNotification;
import com.drabeza.wp.notification.TestHereNotification;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.map.MapActivity;
import com.drabeza.wp.ui.map.ScanMapActivity;
import com.drabeza.wp.ui.speedtest.SpeedTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The FreeZone receivers, with the broadcasts delivered as the host sends them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = app.getSystemService(WifiManager.class);

    @Test
    public void aNewPlaceByItsWifiFingerprintPostsTestHereOnce() throws Exception {
        installedDaysAgo(1);
        List<ScanResult> placeA = scans("SquareA", "aa:00:00:00:09:01", "aa:00:00:00:09:02");
        List<ScanResult> placeB = scans("SquareB", "aa:00:00:00:09:11");
        LocatorBasedOnWifi locator = new LocatorBasedOnWifi(app, true);

        locate(locator, placeA);
        assertEquals(0, posted().size());
        locate(locator, placeA);
        assertEquals(app.getString(R.string.notification_test_title), shadowOf(posted().get(0)).getContentTitle().toString());
        app.getSystemService(NotificationManager.class).cancelAll();
        locate(locator, placeA);
        assertEquals(0, posted().size());

        locate(locator, placeB);
        assertFalse(PreferenceUtils.getAlreadyNotifySomeone());
        // place A is known now: no prompt there again
        locate(locator, placeA);
        locate(locator, placeA);
        assertEquals(0, posted().size());
    }

    @Test
    public void wifiStateChangesDropTemporaryNetworksLogTheConnectionAndOfferTheWeeklySpeedTest() throws Exception {
        int before = wifi.getConfiguredNetworks().size();
        wifi.addNetwork(config("TempFree"));
        wifi.addNetwork(config("Home"));
        WifiConfigurationToRemoveDAO.save(new WifiConfigurationToRemoveModel("TempFree"));
        stateChange(NetworkInfo.State.DISCONNECTED);
        waitFor(() -> WifiConfigurationToRemoveDAO.count() == 0);
        assertEquals(before + 1, wifi.getConfiguredNetworks().size());
        assertEquals("\"Home\"", wifi.getConfiguredNetworks().get(before).SSID);

        installedDaysAgo(7);
        String mac = "aa:00:00:00:09:21";
        HotspotDAO.syncSave(new HotspotModel(mac, "cafe2026"));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(mac);
        shadowOf(info).setSSID("CafeFree");
        shadowOf(wifi).setConnectionInfo(info);
        long attempts = AttemptConnectionDAO.count();
        stateChange(NetworkInfo.State.CONNECTED);
        waitFor(() -> AttemptConnectionDAO.count() == attempts + 1);
        assertTrue(AttemptConnectionDAO.existsMac(mac));
        assertEquals(app.getString(R.string.notification_speed_test_title), shadowOf(posted().get(0)).getContentTitle().toString());

        // once a day: the next connection that day logs, and prompts no more
        app.getSystemService(NotificationManager.class).cancelAll();
        stateChange(NetworkInfo.State.CONNECTED);
        waitFor(() -> AttemptConnectionDAO.count() == attempts + 2);
        assertEquals(0, posted().size());
    }

    @Test
    public void newScanResultsClearAStaleAvailableNotificationOnly() throws Exception {
        new AvailableNotification().notifyNow();
        PreferenceUtils.setLastNotificationFreeZone("CafeFree");
        int minTime = app.getResources().getInteger(R.integer.notification_min_time_millis);

        PreferenceUtils.setLastNotificationFreeZoneTime(System.currentTimeMillis());
        scanResults(scans("Elsewhere", "aa:00:00:00:09:31"));
        Thread.sleep(300);
        assertEquals(1, posted().size());

        PreferenceUtils.setLastNotificationFreeZoneTime(System.currentTimeMillis() - minTime - 1000);
        scanResults(scans("CafeFree", "aa:00:00:00:09:32"));
        Thread.sleep(300);
        assertEquals(1, posted().size());

        scanResults(scans("Elsewhere", "aa:00:00:00:09:31"));
        waitFor(() -> !PreferenceUtils.getAlreadyNotifySomeone());
        assertEquals(0, posted().size());
        assertNull(PreferenceUtils.getLastNotificationFreeZone());
    }

    @Test
    public void tappingEachNotificationOpensItsScreenWithItsBackStack() throws Exception {
        String launcher = LauncherActivity.class.getName();
        String map = MapActivity.class.getName();
        String speedTest = SpeedTestActivity.class.getName();

        // the A/B result the first run stores
        PreferenceUtils.setABTestCanShowFloatSpeedTest(false);
        installedDaysAgo(0);
        assertEquals(launcher, tap(new AvailableNotification()));
        assertFalse(PreferenceUtils.getAlreadyClickedNotification());
        installedDaysAgo(1);
        assertEquals(launcher, tap(new FreezoneOpenedAroundNotification()));
        assertTrue(PreferenceUtils.getAlreadyClickedNotification());
        assertEquals(launcher, tap(new TestHereNotification()));
        assertEquals(map + " " + launcher + "+panel", tap(new SpeedTestNotification()));

        PreferenceUtils.setABTestCanShowFloatSpeedTest(true);
        assertEquals(map + " " + speedTest + "+panel", tap(new SpeedTestNotification()));
        assertEquals(map + " " + speedTest + "+panel", tap(new ConnectedAutoNotification()));
        RuntimeEnvironment.setQualifiers("xlarge");
        assertEquals(launcher + " " + ScanMapActivity.class.getName() + "+panel", tap(new ConnectedAutoNotification()));
    }

    /** Posts the notification, taps it, and lists the screens started, the last one's panel flag marked. */
    private String tap(AbstractNotification notification) throws Exception {
        app.getSystemService(NotificationManager.class).cancelAll();
        assertTrue(notification.notifyNow());
        posted().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // the host hands the started screens back top first
        Intent top = shadowOf(app).getNextStartedActivity();
        String started = top.getComponent().getClassName() + (top.getBooleanExtra("OPEN_PANEL", false) ? "+panel" : "");
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started = intent.getComponent().getClassName() + " " + started;
        }
        assertFalse(PreferenceUtils.getAlreadyNotifySomeone());
        return started;
    }

    private void locate(LocatorBasedOnWifi locator, List<ScanResult> scans) {
        shadowOf(wifi).setScanResults(scans);
        locator.executeLocator(new ArrayList<>(scans));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void scanResults(List<ScanResult> scans) {
        shadowOf(wifi).setScanResults(scans);
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stateChange(NetworkInfo.State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> posted() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static List<ScanResult> scans(String ssid, String... macs) {
        List<ScanResult> scans = new ArrayList<>();
        for (int i = 0; i < macs.length; i++) {
            ScanResult scan = new ScanResult();
            scan.SSID = ssid;
            scan.BSSID = macs[i];
            scan.capabilities = "[ESS]";
            scan.level = -40 - 10 * i;
            scans.add(scan);
        }
        return scans;
    }

    private static WifiConfiguration config(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        return config;
    }

    private static void installedDaysAgo(int days) throws Exception {
        OrwellEventDAO.getDao().deleteBuilder().delete();
        InstallEvent install = new InstallEvent(RuntimeEnvironment.getApplication());
        install.setDate(new DateTime().minusDays(days).minusMinutes(1).toDate());
        new Orwell().saveEvent(install);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
