package com.drabeza.wp.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.hotspotList.HotspotListActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiManager;

@RunWith(RobolectricTestRunner.class)
public class RegularMainActivityTest {

    @Test
    public void countsTheNetworksInRangeAndItsButtonOpensTheHotspotList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        RegularMainActivity activity = Robolectric.buildActivity(RegularMainActivity.class).setup().visible().get();

        // a scan finds two access points of one network, one of another and a hidden one
        ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
        // a fresh, changeable list, as the platform's
        wifi.setScanResults(new ArrayList<ScanResult>(Arrays.asList(result("Cafe", "00:00:00:00:00:01"), result("Cafe", "00:00:00:00:00:02"),
                result("Home", "00:00:00:00:00:03"), result("", "00:00:00:00:00:04"))));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        TextView count = (TextView) activity.findViewById(R.id.txtQtdHotspots);
        for (int i = 0; i < 100 && !"2".contentEquals(count.getText()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2", count.getText().toString());

        activity.findViewById(R.id.btnStartScan).performClick();
        assertEquals(HotspotListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static ScanResult result(String ssid, String mac) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = mac;
        result.capabilities = "[ESS]";
        return result;
    }
}
