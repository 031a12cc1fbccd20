/*
 * Static helpers around Android's WifiManager and ConnectivityManager: they classify network
 * security from scan results or saved configurations, test whether the device is connected
 * (optionally to given BSSIDs), strip quotes from SSIDs, build a WifiConfiguration for a scan
 * result, turn Wi-Fi on while polling its state, scale signal strength to a fraction, and match
 * the current connection to a scan result either from cached results or through a Scanner
 * callback. The class holds only constants, so there is no shared mutable state. Each method
 * fetches the system service it needs from the Context or WifiManager passed in.
 */
package com.drabeza.wifienginev49;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class WifiUtilities {

    /**
     * Tag used by every log call in this class.
     */
    public final static String DEBUG_TAG = "WIFI_ENGINE_V49";

    /**
     * Used both as the bucket count passed to WifiManager.calculateSignalLevel, which yields 0 to
     * 39, and as the divisor, so calculateSignalLevel returns a fraction from 0 to 0.975.
     */
    private static final float MAX_LEVEL = 40F;

    /**
     * Timeout handed to Scanner.startScan when the connected network is not among the cached scan
     * results.
     */
    private static final int DEFAULT_SCAN_TIMEOUT = 6000;

    private WifiUtilities() {
    }

    /**
     * Marks every configured network as enabled again and saves the configuration.
     */
    public static void enableAllNetworks(WifiManager wifiManager) {
        // Any exception thrown while listing, updating or saving is logged below and never reaches
        // the caller.
        try {
            android.util.Log.d(DEBUG_TAG, "Will enable all networks again...");
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration configuration : configurations) {
                // Status is set on each returned configuration, then saveConfiguration is called
                // once for all of them.
                configuration.status = WifiConfiguration.Status.ENABLED;
            }
            wifiManager.saveConfiguration();
        } catch (Exception e) {
            android.util.Log
                    .e(DEBUG_TAG, String.format("Error when trying to enable all networks: %s", e),
                            e);
        }
    }

    /**
     * WPA is checked before WEP, so capabilities such as "[WPA2-PSK-CCMP][ESS]" give WPA; a null
     * result gives UNKNOWN, and null capabilities or ones naming neither, such as "[ESS]", give
     * OPEN.
     */
    public static WifiSecurity getNetworkSecurity(ScanResult result) {
        WifiSecurity security;
        if (result == null) {
            security = WifiSecurity.UNKNOWN;
        } else if (result.capabilities == null) {
            security = WifiSecurity.OPEN;
        } else if (result.capabilities.contains("WPA")) {
            security = WifiSecurity.WPA;
        } else if (result.capabilities.contains("WEP")) {
            security = WifiSecurity.WEP;
        } else {
            security = WifiSecurity.OPEN;
        }
        return security;
    }

    /**
     * Every supplicant state from authenticating through COMPLETED counts as connecting, and all
     * other states give false; the state must not be null, which isConnected(WifiInfo) checks
     * before calling.
     */
    private static boolean isConnecting(SupplicantState state) {
        boolean connecting;
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                connecting = true;
                break;
            default:
                connecting = false;
                break;
        }
        return connecting;
    }

    public static boolean isConnected(WifiInfo wifiInfo) {
        // True only when the BSSID is non-null and not the all-zero address, and the supplicant
        // state is non-null and in the connecting set.
        return wifiInfo != null && wifiInfo.getBSSID() != null && !"00:00:00:00:00:00"
                .equals(wifiInfo.getBSSID()) && wifiInfo.getSupplicantState() != null
                && isConnecting(wifiInfo.getSupplicantState());
    }

    public static boolean isConnected(NetworkInfo networkInfo) {
        // Accepts Wi-Fi or WiMAX network types in either the CONNECTED or CONNECTING state, so a
        // link still being set up already counts as connected.
        return networkInfo != null && networkInfo.getState() != null && (
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                        || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)
                && networkInfo.getState() != null && (
                networkInfo.getState() == NetworkInfo.State.CONNECTED
                        || networkInfo.getState() == NetworkInfo.State.CONNECTING);
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // ConnectivityManager returns null here when there is no active network, and the null
        // check in isConnected(NetworkInfo) then yields false.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        return isConnected(networkInfo);
    }

    /**
     * True only if the current BSSID exactly equals one of the given values and
     * isConnected(WifiInfo) holds; with no arguments the loop never runs and the result is false.
     */
    public static boolean isConnected(Context context, String... bssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        boolean onRange = false;
        // The loop stops once a match is confirmed connected; for arguments "aa…" and "bb…" while
        // connected to "bb…", it returns true on the second pass.
        for (int x = 0; x < bssid.length && !onRange; x++) {
            String b = bssid[x];
            if (StringUtils.trimToEmpty(wifiInfo.getBSSID()).equals(b)) {
                onRange = isConnected(wifiInfo);
            }
        }

        return onRange;
    }

    /**
     * Uses the same matching as isConnected(Context, String...) but returns the unquoted SSID of
     * the matched connection, or an empty string when nothing matches or the link is not
     * connected.
     */
    public static String getSsidConnected(Context context, String... bssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        boolean onRange = false;
        String s = "";
        for (int x = 0; x < bssid.length && !onRange; x++) {
            String b = bssid[x];
            if (StringUtils.trimToEmpty(wifiInfo.getBSSID()).equals(b)) {
                onRange = isConnected(wifiInfo);
                if (onRange) {
                    s = filterSsid(wifiInfo.getSSID());
                }
            }
        }

        return s;
    }

    private static String filterSsid(String ssid) {
        String filtered;
        if (ssid == null) {
            filtered = "";
        } else {
            // Trims the SSID and removes every double quote, so the quoted form "\"Home\"" becomes
            // "Home"; quotes inside the name are removed too.
            filtered = StringUtils.replace(StringUtils.trimToEmpty(ssid), "\"", "");
        }
        return filtered;
    }

    public static String filterSsid(WifiInfo wifiInfo) {
        String filtered;
        if (wifiInfo == null) {
            filtered = "";
        } else {
            filtered = filterSsid(wifiInfo.getSSID());
        }
        return filtered;
    }

    public static String filterSsid(ScanResult scanResult) {
        String filtered;
        if (scanResult == null) {
            filtered = "";
        } else if (scanResult.SSID == null) {
            // Without an SSID the raw BSSID is returned untrimmed, unlike the WifiConfiguration
            // variant below, which trims it.
            filtered = scanResult.BSSID;
        } else {
            filtered = filterSsid(scanResult.SSID);
        }
        return filtered;
    }

    public static String filterSsid(WifiConfiguration wifiConfiguration) {
        String filtered;
        if (wifiConfiguration == null) {
            filtered = "";
        } else if (wifiConfiguration.SSID == null) {
            filtered = StringUtils.trimToEmpty(wifiConfiguration.BSSID);
        } else {
            filtered = filterSsid(wifiConfiguration.SSID);
        }
        return filtered;
    }

    /**
     * Precedence: WPA_PSK key management gives WPA; otherwise an empty auth-algorithm set gives
     * OPEN; otherwise NONE key management gives WEP. A null configuration is not handled.
     */
    public static WifiSecurity getNetworkSecurity(WifiConfiguration configuration) {
        WifiSecurity security;
        // Configurations built by getANewConfiguration map back to the type they were built for:
        // WPA sets WPA_PSK, OPEN clears the auth algorithms, and WEP sets NONE with the OPEN and
        // SHARED auth algorithms.
        if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            security = WifiSecurity.WPA;
        } else if (configuration.allowedAuthAlgorithms.isEmpty()) {
            security = WifiSecurity.OPEN;
        } else if (configuration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            security = WifiSecurity.WEP;
        } else {
            security = WifiSecurity.OPEN;
        }
        return security;
    }

    public static WifiConfiguration getANewConfiguration(ScanResult scanResult,
            String password) {
        WifiSecurity security = getNetworkSecurity(scanResult);
        WifiConfiguration wifiConfiguration = null;
        // Returns null for an UNKNOWN security type (a null scan result) or for a WPA or WEP
        // network given no password; open networks ignore the password.
        if (security != WifiSecurity.UNKNOWN && (security
                == WifiSecurity.OPEN || password != null)) {
            wifiConfiguration = new WifiConfiguration();
            // The SSID is wrapped in double quotes, the form WifiConfiguration uses for a text
            // SSID.
            wifiConfiguration.SSID = String.format("\"%s\"", scanResult.SSID);

            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            // The WEP group ciphers are set for every security type; the OPEN and WPA branches
            // below add CCMP and TKIP as well.
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            // The new entry starts disabled with priority 100; the caller must add and enable it
            // through WifiManager.
            wifiConfiguration.status = WifiConfiguration.Status.DISABLED;
            wifiConfiguration.priority = 100;

            switch (security) {
                case OPEN:
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfiguration.allowedAuthAlgorithms.clear();
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    break;
                case WPA:
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    // The quotes make the password a text passphrase rather than a hex key.
                    wifiConfiguration.preSharedKey = String.format("\"%s\"", password);
                    break;
                case WEP:
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiConfiguration
                            .allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    wifiConfiguration.wepTxKeyIndex = 0;
                    // A single WEP key goes into slot 0, which wepTxKeyIndex selects for sending.
                    wifiConfiguration.wepKeys[0] = String.format("\"%s\"", password);
                    break;
                default:
                    break;
            }
        }

        return wifiConfiguration;
    }

    private static void waitForWifi(WifiManager wifiManager) {
        // Blocks the calling thread, polling every 2000 ms until the state leaves ENABLING or
        // DISABLING; an interrupt is ignored and polling goes on.
        while (true) {
            int wifiState = wifiManager.getWifiState();
            boolean waitABit = wifiState == WifiManager.WIFI_STATE_ENABLING
                    || wifiState == WifiManager.WIFI_STATE_DISABLING;
            if (waitABit) {
                android.util.Log.d(DEBUG_TAG, "Waiting the wifi change the state...");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e1) {
                    // do nothing, just continue
                }
            } else {
                break;
            }
        }
    }

    public static boolean isWifiOn(WifiManager wifiManager) {
        return wifiManager.isWifiEnabled();
    }

    public static boolean turnWifiOn(WifiManager wifiManager) {
        // Waiting first lets an ongoing transition settle, so a device that is disabling is not
        // asked to enable until it reaches DISABLED.
        waitForWifi(wifiManager);
        int wifiState = wifiManager.getWifiState();
        // Enabling is requested only from DISABLED or UNKNOWN; an already ENABLED radio skips
        // straight to the final check.
        if (wifiState == WifiManager.WIFI_STATE_DISABLED
                || wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
            wifiManager.setWifiEnabled(true);
            waitForWifi(wifiManager);
        }
        boolean isWifiOn = wifiManager.isWifiEnabled();
        if (isWifiOn) {
            android.util.Log.d(DEBUG_TAG, "Wifi is ON!");
        } else {
            android.util.Log.d(DEBUG_TAG, "Wifi is OFF or in an ERROR STATE");
        }

        return isWifiOn;
    }

    public static float calculateSignalLevel(ScanResult scanResult) {
        float level;

        if (scanResult == null) {
            level = 0;
        } else {
            try {
                // With a null scan result or a caught exception the level is 0; for example, a
                // bucket of 39 returns 39 / 40 = 0.975.
                level = WifiManager.calculateSignalLevel(scanResult.level, (int) MAX_LEVEL);
            } catch (java.lang.ArithmeticException e) {
                // Android bug, issue 2555
                level = 0;
                Log.e(DEBUG_TAG, String.format(
                        "ANDROID BUG ISSUE#2555: Error when trying to calculate for %d ; %s",
                        scanResult.level, e.toString()));
            }
        }

        return level / MAX_LEVEL;
    }

    /**
     * Search for the right scan result to match with the wifi info connection.
     */
    public static ScanResult retrieveScanResultFromConnection(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        ScanResult connectedScanResult;
        if (wifiInfo == null) {
            connectedScanResult = null;
        } else {
            // Only the cached scan results are searched and no scan is started, so a missing match
            // gives null.
            List<ScanResult> scanResults = wifiManager.getScanResults();
            connectedScanResult = findScanResult(scanResults, wifiInfo.getBSSID());
        }

        return connectedScanResult;
    }

    /**
     * Search for the right scan result to match with the wifi info connection. If the latest scan
     * results don't contain it, a new scan is started and the callback gets the match, if any.
     *
     * @param context  to use the Wifi System Service
     * @param wifiInfo the information about the connection
     * @param callback a callback for when done
     */
    public static void retrieveScanResultFromConnectionAsync(Context context, final WifiInfo wifiInfo,
            final ScanResultFromConnectionCallback callback) {
        // Without a connection BSSID the callback runs at once on the caller's thread with null.
        if (wifiInfo == null || wifiInfo.getBSSID() == null) {
            callback.callback(null);
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scanResults = wifiManager.getScanResults();
            ScanResult connectedScanResult = findScanResult(scanResults, wifiInfo.getBSSID());

            // A match in the cached results is also delivered at once on the caller's thread.
            if (connectedScanResult != null) {
                callback.callback(connectedScanResult);
            } else {
                // Otherwise a new scan is started, and each of the three handlers below passes the
                // match found, or null, to the callback.
                Scanner scanner = new Scanner(context);
                scanner.startScan(DEFAULT_SCAN_TIMEOUT, new ScanResultCallback() {
                    @Override
                    public void lastScanDone(List<ScanResult> scanResults) {
                        ScanResult sr = findScanResult(scanResults, wifiInfo.getBSSID());
                        callback.callback(sr);
                    }

                    @Override
                    public void scanTimeout(List<ScanResult> lastScanResultIfAny) {
                        ScanResult sr = findScanResult(lastScanResultIfAny, wifiInfo.getBSSID());
                        callback.callback(sr);
                    }

                    @Override
                    public void error(String error) {
                        Log.e(DEBUG_TAG, String.format("Error on scan: %s", error));
                        callback.callback(null);
                    }
                });
            }
        }
    }

    /**
     * The loop does not break, so with duplicate BSSIDs the last match wins; a null list or a null
     * bssid gives null, and each scan result's BSSID must be non-null.
     */
    public static ScanResult findScanResult(List<ScanResult> scanResults, String bssid) {
        ScanResult result = null;
        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.BSSID.equals(bssid)) {
                    result = scanResult;
                }
            }
        }

        return result;
    }

    public static boolean isInRange(Context context, String... bssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // A set of the given BSSIDs gives quick lookups; the loop stops at the first cached scan
        // result whose BSSID is in it, and no scan is started.
        Set<String> bssidSet = new HashSet<String>(bssid.length);
        bssidSet.addAll(Arrays.asList(bssid));
        boolean onRange = false;
        if (scanResults != null) {
            for (ScanResult r : scanResults) {
                if (bssidSet.contains(r.BSSID)) {
                    onRange = true;
                    break;
                }
            }
        }
        return onRange;
    }

}
