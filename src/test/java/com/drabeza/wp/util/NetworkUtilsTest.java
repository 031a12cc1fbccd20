package com.drabeza.wp.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    @Test
    public void theConfiguredNetworkIsFoundByMacThenBySsid() {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        int cafe = wifi.addNetwork(configuration("\"Cafe\"", null));
        int office = wifi.addNetwork(configuration("\"Office\"", "00:11:22:33:44:55"));

        assertEquals(office, NetworkUtils.lookForCurrentNetworkId(app, "00:11:22:33:44:55", "Cafe"));
        assertEquals(cafe, NetworkUtils.lookForCurrentNetworkId(app, "66:77:88:99:aa:bb", "Cafe"));
        assertEquals(-1, NetworkUtils.lookForCurrentNetworkId(app, "66:77:88:99:aa:bb", "Home"));
    }

    private static WifiConfiguration configuration(String ssid, String mac) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = ssid;
        conf.BSSID = mac;
        return conf;
    }
}
