package com.drabeza.wp.ui.hotspotList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.db.dao.AttemptConnectionDAO;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.dao.ReportHotspotSigninDAO;
import com.drabeza.wp.db.model.HotspotModel;
import com.drabeza.wp.service.WifiScannerService;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.util.PasswordTools;

import java.time.Duration;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The hotspot list's job: scan the networks in range, test each, list them with their state. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class HotspotListJobTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<HotspotListActivity> screen;
    private ServiceController<WifiScannerService> scanner;
    private HotspotListActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void knowARecentPosition() {
        DeviceWifi.knowPosition(-23.55, -46.63);
    }

    @Test
    public void theNetworksInRangeAreListedAndTheOpenOneConnects() throws Exception {
        DeviceWifi.inRange(DeviceWifi.network("Cafe", "00:00:00:00:00:11", "[ESS]"), null,
                DeviceWifi.network("Office", "00:00:00:00:00:12", "[WPA2-PSK-CCMP][ESS]"), "secret");
        scan();
        until(() -> row("Cafe") != null && row("Office") != null && row("Cafe").findViewById(R.id.wifi_connected).isShown());

        assertEquals(app.getString(R.string.free_internet), text(row("Cafe"), R.id.wifi_description_text));
        assertEquals("\"Cafe\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
        assertEquals(app.getString(R.string.type_password), text(row("Office"), R.id.wifi_bt_action));
        assertFalse(row("Office").findViewById(R.id.wifi_connected).isShown());
    }

    @After
    public void closeTheScreenAndItsService() {
        screen.pause().stop().destroy();
        scanner.destroy();
        // the attempts that the test's connections logged stay in the shared database: they go
        AttemptConnectionDAO.delete(AttemptConnectionDAO.getMaxPossible());
        long deadline = System.currentTimeMillis() + 5000;
        while (AttemptConnectionDAO.count() > 0 && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
    }

    @Test
    public void aSecuredNetworkConnectsWithTheTypedPasswordWhichIsShared() throws Exception {
        typeThePasswordOfTheOffice("secret");
        until(() -> row("Office").findViewById(R.id.wifi_connected).isShown());
        assertEquals("\"Office\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());

        // asked to make it public, the user agrees: the server then knows its password
        until(() -> dialog(R.id.btnDialogYes) != null);
        dialog(R.id.btnDialogYes).performClick();
        until(() -> nearbyPasswords().contains("00:00:00:00:00:12"));
    }

    @Test
    public void aNetworkWhosePasswordTheAppHoldsConnectsWithIt() throws Exception {
        HotspotDAO.syncSave(new HotspotModel("00:00:00:00:00:14", PasswordTools.encode("downloaded")));
        DeviceWifi.inRange(DeviceWifi.network("Home", "00:00:00:00:00:14", "[WPA2-PSK-CCMP][ESS]"), "downloaded");
        scan();
        // the scan ends pointing at it, and the pointer's action connects it
        until(() -> dialog(R.id.background_bottom) != null);
        dialog(R.id.background_bottom).performClick();
        until(() -> row("Home").findViewById(R.id.wifi_connected).isShown());
        assertEquals("\"Home\"", ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getSSID());
    }

    @Test
    public void aWrongPasswordEndsInTheFailureMessage() throws Exception {
        typeThePasswordOfTheOffice("guess");
        until(() -> app.getString(R.string.fail_connect).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(row("Office").findViewById(R.id.wifi_connected).isShown());
    }

    @Test
    public void aSignInNetworkIsReported() throws Exception {
        // the network's portal answers a page where the 204 is expected
        Settings.Secure.putString(app.getContentResolver(), "wifi_watchdog_walled_garden_url", LocalServer.URL + "/zonagratis/conn2.txt");
        try {
            DeviceWifi.inRange(DeviceWifi.network("Lobby", "00:00:00:00:00:13", "[ESS]"), null);
            scan();
            until(() -> ReportHotspotSigninDAO.getListToUpload().toString().contains("ssid=Lobby,alreadyUploaded=false,type=SIGN_IN"));
            until(() -> text(row("Lobby"), R.id.wifi_bt_action).equals(app.getString(R.string.signin)));
        } finally {
            Settings.Secure.putString(app.getContentResolver(), "wifi_watchdog_walled_garden_url", null);
        }
    }

    /** Scans the office's secured network, whose password is "secret", and types the given one in its dialog. */
    private void typeThePasswordOfTheOffice(String password) throws InterruptedException {
        DeviceWifi.inRange(DeviceWifi.network("Office", "00:00:00:00:00:12", "[WPA2-PSK-CCMP][ESS]"), "secret");
        scan();
        until(() -> row("Office") != null && text(row("Office"), R.id.wifi_bt_action).equals(app.getString(R.string.type_password)));
        until(() -> {
            row("Office").findViewById(R.id.wifi_bt_action).performClick();
            return dialog(R.id.unlock_hotspot_ed_password) != null;
        });
        ((TextView) dialog(R.id.unlock_hotspot_ed_password)).setText(password);
        dialog(R.id.btnUnlockInput).performClick();
    }

    private static String nearbyPasswords() {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    "http://localhost:8089/api/hotspot/security/nearby").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("{\"lat\":-23.55,\"lon\":-46.63,\"maxResult\":50}".getBytes("UTF-8"));
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    /** The view of the dialog shown over the list, or null. */
    private View dialog(int id) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && f.getView() != null && f.getView().findViewById(id) != null) {
                return f.getView().findViewById(id);
            }
        }
        return null;
    }

    /** Opens the list and runs the scanner service it starts, as the system would. */
    private void scan() {
        screen = Robolectric.buildActivity(HotspotListActivity.class).setup();
        activity = screen.get();
        Intent start = shadowOf(activity).getNextStartedService();
        scanner = Robolectric.buildService(WifiScannerService.class, start).create();
        scanner.get().onStartCommand(start, 0, 1);
    }

    /** Lets the host announce its scans and the screen's animations run until the condition holds. */
    private void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        DeviceWifi.until(60, () -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    /** The list's row of the network, or null. */
    private View row(String ssid) {
        return row(activity.getWindow().getDecorView(), ssid);
    }

    private static View row(View view, String ssid) {
        if (view instanceof TextView && view.getId() == R.id.wifi_name && ssid.equals(((TextView) view).getText().toString())) {
            // up to the row: the nearest parent that holds the row's button, with this name first
            View row = view;
            while (row.findViewById(R.id.wifi_bt_action) == null) {
                row = (View) row.getParent();
            }
            return row.findViewById(R.id.wifi_name) == view ? row : null;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), ssid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
