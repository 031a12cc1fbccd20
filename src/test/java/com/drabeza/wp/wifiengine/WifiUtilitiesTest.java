package com.drabeza.wp.wifiengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilitiesTest {

    @Test
    public void filterSsidStripsQuotesAndFallsBackToTheBssid() {
        assertEquals("Home", WifiUtilities.filterSsid(" \"Home\" "));
        assertEquals("", WifiUtilities.filterSsid((String) null));
        ScanResult hidden = new ScanResult();
        hidden.BSSID = "00:11:22:33:44:55";
        assertEquals("00:11:22:33:44:55", WifiUtilities.filterSsid(hidden));
    }

    @Test
    public void securityIsReadFromTheCapabilities() {
        assertEquals(WifiSecurity.WPA, WifiUtilities.getNetworkSecurity("[WPA2-PSK-CCMP][WEP][ESS]"));
        assertEquals(WifiSecurity.WEP, WifiUtilities.getNetworkSecurity("[WEP][ESS]"));
        assertEquals(WifiSecurity.OPEN, WifiUtilities.getNetworkSecurity("[ESS]"));
        assertEquals(WifiSecurity.UNKNOWN, WifiUtilities.getNetworkSecurity((ScanResult) null));
    }

    @Test
    public void newConfigurationKeepsItsSecurityAndNeedsAPasswordWhenSecured() {
        assertNull(WifiUtilities.getANewConfiguration("[WPA-PSK]", "Home", null));
        WifiConfiguration wpa = WifiUtilities.getANewConfiguration("[WPA-PSK]", "Home", "secret");
        assertEquals("\"Home\"", wpa.SSID);
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertEquals(WifiSecurity.WPA, WifiUtilities.getNetworkSecurity(wpa));
        assertEquals(WifiSecurity.WEP, WifiUtilities.getNetworkSecurity(WifiUtilities.getANewConfiguration("[WEP]", "Cafe", "key")));
        assertEquals(WifiSecurity.OPEN, WifiUtilities.getNetworkSecurity(WifiUtilities.getANewConfiguration("[ESS]", "Free", null)));
    }

    @Test
    public void aScanResultsSignalIsTheFractionOfItsLevel() {
        ScanResult strong = new ScanResult();
        strong.level = -50;
        assertEquals(WifiUtilities.calculateSignalLevel(-50), WifiUtilities.calculateSignalLevel(strong), 0);
        assertTrue(WifiUtilities.calculateSignalLevel(strong) > 0.5f);
    }

    @Test
    public void aSavedNetworkWithoutBssidIsFoundInRangeByItsSsid() {
        Context context = RuntimeEnvironment.getApplication();
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).addNetwork(saved);
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.BSSID = "00:11:22:33:44:55";
        assertTrue(WifiUtilities.hasConfiguredNetworkInRange(context, Collections.singletonList(home)));
    }
}
