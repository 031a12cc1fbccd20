package com.drabeza.wp.ui.passlist.wifiscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.passopened.passcreate.PassCreateActivity;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class WifiListActivityTest {

    private static final String MAC = "00:aa:bb:cc:dd:11";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    private static int rowOf(ListView list, String ssid) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && item.getClass() == VisualPass.class && ssid.equals(((VisualPass) item).getNetworkSSID())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsTheNetworksInRangeAndTheChosenOneBecomesASavedAndUploadedPass() throws Exception {
        ScanResult home = DeviceWifi.network("HomeNet", MAC, "[WPA2-PSK-CCMP][ESS]");
        DeviceWifi.inRange(home, "secret123");

        ActivityController<WifiListActivity> scan = Robolectric.buildActivity(WifiListActivity.class).setup();
        ListView list = (ListView) scan.get().findViewById(R.id.passbook_list);
        DeviceWifi.until(60, () -> rowOf(list, "HomeNet") >= 0);
        int row = rowOf(list, "HomeNet");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent create = shadowOf(scan.get()).getNextStartedActivity();
        assertEquals(PassCreateActivity.class.getName(), create.getComponent().getClassName());
        assertTrue(scan.get().isFinishing());
        scan.pause().stop().destroy();

        ActivityController<PassCreateActivity> creator = Robolectric.buildActivity(PassCreateActivity.class, create).setup();
        PassCreateActivity activity = creator.get();
        // a wrong password on a secured network asks for a new one
        ((TextView) activity.findViewById(R.id.pass_create_password_text)).setText("wrong");
        activity.findViewById(R.id.pass_create_password_image_view_button).performClick();
        DeviceWifi.until(60, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_password_text) != null);
        Dialog askAgain = ShadowDialog.getLatestDialog();
        askAgain.findViewById(R.id.dialog_negative_button).performClick();

        // the right one connects and opens the new pass
        ((TextView) activity.findViewById(R.id.pass_create_password_text)).setText("secret123");
        activity.findViewById(R.id.pass_create_password_image_view_button).performClick();
        DeviceWifi.until(60, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PassViewerActivity.class.getName(), viewerIntent.getComponent().getClassName());
        creator.pause().stop().destroy();

        // creating it saves the pass and uploads it to the server
        ActivityController<PassViewerActivity> viewer = Robolectric.buildActivity(PassViewerActivity.class, viewerIntent).setup();
        viewer.get().findViewById(R.id.pass_detailed_button).performClick();
        assertEquals(1, WifiPass.getInstance().getLocalData().getCachedPasses().getPasses(MAC).size());
        String user = WifiPass.getInstance().getUserController().getLoggedUser().getId();
        DeviceWifi.until(60, () -> ownPasses(user).contains(MAC));
        viewer.pause().stop().destroy();
    }

    @Test
    public void withNoNetworkInRangeItSurvivesItsFirstScanAndThenListsANetworkThatComesIntoRange() throws Exception {
        DeviceWifi.inRange();
        ActivityController<WifiListActivity> scan = Robolectric.buildActivity(WifiListActivity.class).setup();
        ListView list = (ListView) scan.get().findViewById(R.id.passbook_list);
        shadowOf(Looper.getMainLooper()).idle();

        DeviceWifi.inRange(DeviceWifi.network("Corner", "00:aa:bb:cc:dd:22", "[ESS]"), null);
        shadowOf(scan.get()).clickMenuItem(R.id.refresh);
        DeviceWifi.until(60, () -> rowOf(list, "Corner") >= 0);
        scan.pause().stop().destroy();
    }

    private static String ownPasses(String user) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(LocalServer.URL + "/wifipass/passes/nearby").openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("user_uuid=" + user + "&lat=-9999&lon=-9999").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream(); Scanner text = new Scanner(in, "UTF-8")) {
                return text.useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
