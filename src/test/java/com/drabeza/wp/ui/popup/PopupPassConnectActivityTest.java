package com.drabeza.wp.ui.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.ui.DeviceWifi;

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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class PopupPassConnectActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void offersASavedPassInRangeAndConnectsWithIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong("LAST_GOOD_POSITION_LAT", -22905000L).putLong("LAST_GOOD_POSITION_LON", -47060000L).commit();
        // the server's public pass nearby is saved, as the passbook's sync saves it
        WifiPass.getInstance().getPassesController().retrieveNearbyPasses();
        VisualPass cafe = null;
        for (VisualPass pass : WifiPass.getInstance().getPassesController().getAllPasses()) {
            cafe = "CafeCentral".equals(pass.getNetworkSSID()) ? pass : cafe;
        }
        ScanResult inRange = DeviceWifi.network("CafeCentral", "00:1a:2b:3c:4d:5e", "[WPA2-PSK-CCMP][ESS]");
        DeviceWifi.inRange(inRange, "cafe2013");

        Intent offer = new Intent(app, PopupPassConnectActivity.class)
                .putExtra(PopupPassConnectActivity.VISUAL_PASS_POPUP, cafe).putExtra(PopupPassConnectActivity.SCAN_PASS_POPUP, inRange);
        ActivityController<PopupPassConnectActivity> popup = Robolectric.buildActivity(PopupPassConnectActivity.class, offer).setup();
        assertEquals("Cafe Central", ((TextView) popup.get().findViewById(R.id.popup_pass_connect_pass_name)).getText().toString());
        popup.get().findViewById(R.id.popup_pass_connect_positive_button).performClick();
        DeviceWifi.until(60, () -> popup.get().isFinishing());
        assertEquals(app.getString(R.string.connected_in, "Cafe Central"), ShadowToast.getTextOfLatestToast());
        popup.pause().stop().destroy();
    }
}
