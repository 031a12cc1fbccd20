package com.drabeza.wp.wifiengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
