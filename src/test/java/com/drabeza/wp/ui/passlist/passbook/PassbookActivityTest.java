package com.drabeza.wp.ui.passlist.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drabeza.wp.R;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class PassbookActivityTest {

    private static final String ANA = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && adapter.getItem(i).getClass() == VisualPass.class) {
                names.add(((VisualPass) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void showsTheSavedAndNearbyPassesByTheFilterAndTheSyncItemFetchesThemAgain() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // the last good position, as the app saves it, is beside the server's passes
        preferences.edit().putLong("LAST_GOOD_POSITION_LAT", -22905000L).putLong("LAST_GOOD_POSITION_LON", -47060000L).commit();
        DeviceWifi.inRange(DeviceWifi.network("CafeCentral", "00:1a:2b:3c:4d:5e", "[WPA2-PSK-CCMP][ESS]"), "cafe2013");

        ActivityController<PassbookActivity> controller = Robolectric.buildActivity(PassbookActivity.class).setup();
        try {
            showsAndSyncs(controller.get(), preferences);
        } finally {
            // a stopped screen no longer counts as visible UI for the background jobs
            controller.pause().stop().destroy();
        }
    }

    private static void showsAndSyncs(PassbookActivity activity, SharedPreferences preferences) throws Exception {
        ListView list = (ListView) activity.findViewById(R.id.passbook_list);
        DeviceWifi.until(60, () -> names(list).contains("Biblioteca"));
        // the pass in range comes before the others; a private pass of another user is not sent
        assertEquals("Cafe Central", names(list).get(0));
        assertFalse(names(list).contains("Casa da Ana"));

        // "My passes" keeps only the user's own passes: none yet
        activity.getSupportActionBar().setSelectedNavigationItem(PassesFilter.MY_PASSES.ordinal());
        DeviceWifi.until(60, () -> names(list).isEmpty());
        assertEquals("MY_PASSES", preferences.getString("PASSES_FILTER_SELECTED", null));

        // a pass created meanwhile on the server comes with the sync item
        post("/wifipass/passes/create_or_update", "user_uuid=" + ANA + "&passes=" + URLEncoder.encode(
                "[{\"mac\":\"00:1a:2b:3c:4d:61\",\"owner_id\":\"" + ANA + "\",\"owner_name\":\"Ana Souza\",\"group_id\":\"00:1a:2b:3c:4d:61\",\"name\":\"Padaria\","
                        + "\"ssid\":\"PadariaWiFi\",\"shared_as\":\"PUBLIC\",\"lat\":-22.9052,\"lon\":-47.0602}]", "UTF-8"));
        activity.getSupportActionBar().setSelectedNavigationItem(PassesFilter.ALL.ordinal());
        shadowOf(activity).clickMenuItem(R.id.sync_cloud);
        DeviceWifi.until(60, () -> names(list).contains("Padaria"));
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.URL + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
