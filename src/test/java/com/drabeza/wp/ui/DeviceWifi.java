package com.drabeza.wp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the device's Wi-Fi. The networks in range are set with {@link #inRange}; enabling a
 * saved network joins it when its key is the network's password, as the radio would.
 */
@Implements(WifiManager.class)
public class DeviceWifi extends ShadowWifiManager {

    /** The password of each network in range, by SSID. */
    private static final Map<String, String> PASSWORDS = new HashMap<>();
    private static final Map<String, String> BSSIDS = new HashMap<>();

    public static ScanResult network(String ssid, String bssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = -50;
        result.frequency = 2437;
        return result;
    }

    /** Puts the networks in range, each with its password (null for an open one). */
    public static void inRange(Object... ssidPasswordAndResult) {
        PASSWORDS.clear();
        ScanResult[] results = new ScanResult[ssidPasswordAndResult.length / 2];
        for (int i = 0; i < results.length; i++) {
            results[i] = (ScanResult) ssidPasswordAndResult[2 * i];
            PASSWORDS.put(results[i].SSID, (String) ssidPasswordAndResult[2 * i + 1]);
            BSSIDS.put(results[i].SSID, results[i].BSSID);
        }
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
    }

    /** The device is already on the network, as after joining it outside the app. */
    public static void connectedTo(String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        ((DeviceWifi) org.robolectric.shadow.api.Shadow.extract(wifi)).join(ssid);
    }

    @Implementation
    protected boolean enableNetwork(int netId, boolean attemptConnect) {
        boolean enabled = super.enableNetwork(netId, attemptConnect);
        for (WifiConfiguration configuration : getConfiguredNetworks()) {
            String ssid = unquote(configuration.SSID);
            String key = configuration.preSharedKey != null ? configuration.preSharedKey : configuration.wepKeys[0];
            if (configuration.networkId == netId && PASSWORDS.containsKey(ssid)
                    && String.valueOf(PASSWORDS.get(ssid)).equals(String.valueOf(unquote(key)))) {
                join(ssid);
            }
        }
        return enabled;
    }

    private void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setSSID(ssid);
        shadowInfo.setBSSID(BSSIDS.get(ssid));
        shadowInfo.setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        setConnectionInfo(info);
        Context context = RuntimeEnvironment.getApplication();
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_WIFI_INFO, info);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, network);
        context.sendBroadcast(changed);
    }

    private static String unquote(String text) {
        return text == null ? null : text.replaceAll("^\"|\"$", "");
    }

    /** The host knows a fresh network position, so that the screens' position discovery ends at once. */
    public static void knowPosition(double lat, double lon) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    public static void until(int seconds, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
