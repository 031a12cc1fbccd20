/*
 * Static helpers around Android's WifiManager and ConnectivityManager. They classify security from
 * scan capability strings or saved configurations, build new WifiConfiguration objects, test
 * connection and range by BSSID, normalise SSIDs by stripping quotes, and turn Wi-Fi on by polling
 * its state. SSID comparisons, except in removeFreezoneWifiConfigurationFromAndroid, go through
 * filterSsid so quoted configuration names equal plain ones. removeAllScheduledNetworks works on a
 * background thread under the shared semaphore: it reads pending SSIDs from a DataSource, removes
 * matching saved networks and writes back the remainder after a successful save.
 * retrieveScanResultFromConnectionAsync falls back to a Scanner run when the cached scan list
 * lacks the connected access point.
 */
package com.drabeza.wp.wifiengine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Pair;

import com.drabeza.wp.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static members, and the private constructor prevents instances. Each method gets its
 * system service from the Context or WifiManager passed in.
 */
public final class WifiUtilities {

    public static final String DEBUG_TAG = "WIFI_ENGINE_V49";

    /**
     * Number of buckets handed to WifiManager.calculateSignalLevel, and also the divisor that
     * turns the bucket index into a fraction. Being a float keeps that division from truncating.
     */
    private static final float MAX_LEVEL = 40.0f;

    /**
     * One-permit semaphore acquired for the body of each removeAllScheduledNetworks thread, so
     * those passes run one at a time.
     */
    public static final Semaphore SCHEDULE_NETWORK_TO_REMOVE_LOCK = new Semaphore(1);

    /**
     * Timeout handed to Scanner.startScan when the cached scan list does not contain the connected
     * access point.
     */
    private static final int DEFAULT_SCAN_TIMEOUT = 6000;

    private WifiUtilities() {
    }

    /**
     * Enables every saved network with disableOthers set to false, so no single one is forced. A
     * refused enable is logged and the loop moves on. Any exception ends the pass and is only
     * logged. A null configured-network list does nothing.
     */
    public static void enableAllNetworks(WifiManager wifi) {
        try {
            List<WifiConfiguration> previousConfiguration = wifi.getConfiguredNetworks();
            if (previousConfiguration != null) {
                for (WifiConfiguration netConfig : previousConfiguration) {
                    if (wifi.enableNetwork(netConfig.networkId, false)) {
                        Log.d(DEBUG_TAG, String.format("Enabling '%s'...", filterSsid(netConfig)));
                    } else {
                        Log.e(DEBUG_TAG, String.format("Error when enabling '%s'...", filterSsid(netConfig)));
                    }
                }
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, String.format("Error when trying to enable all networks: %s", e), e);
        }
    }

    /**
     * Matches by substring, and WPA is checked before WEP, so any string containing WPA, including
     * WPA2 entries such as [WPA2-PSK-CCMP], yields WPA. A null or unmatched string yields OPEN,
     * never UNKNOWN.
     */
    public static WifiSecurity getNetworkSecurity(String capabilities) {
        if (capabilities == null) {
            return WifiSecurity.OPEN;
        }
        if (capabilities.contains("WPA")) {
            return WifiSecurity.WPA;
        } else if (capabilities.contains("WEP")) {
            return WifiSecurity.WEP;
        } else {
            return WifiSecurity.OPEN;
        }
    }

    /**
     * Only this overload returns UNKNOWN, and only for a null scan result; otherwise it defers to
     * the capability-string check.
     */
    public static WifiSecurity getNetworkSecurity(ScanResult result) {
        if (result == null) {
            return WifiSecurity.UNKNOWN;
        }
        return getNetworkSecurity(result.capabilities);
    }

    /**
     * Treats every supplicant state from authentication through COMPLETED as connecting or
     * connected. States such as SCANNING, DISCONNECTED or INACTIVE return false. The state must be
     * non-null, which isConnected(WifiInfo) checks before calling.
     */
    private static boolean isConnecting(SupplicantState state) {
        switch (state) {
            case AUTHENTICATING:
            case ASSOCIATING:
            case ASSOCIATED:
            case FOUR_WAY_HANDSHAKE:
            case GROUP_HANDSHAKE:
            case COMPLETED:
                return true;
            default:
                return false;
        }
    }

    public static boolean isConnected(WifiInfo info) {
        // True only when a BSSID is reported, it is not the all-zero address, and the supplicant
        // state is one that isConnecting accepts. The checks short-circuit in order, so a null
        // info or null state never reaches the switch.
        return info != null && info.getBSSID() != null && !"00:00:00:00:00:00".equals(info.getBSSID()) && info.getSupplicantState() != null && isConnecting(info.getSupplicantState());
    }

    /**
     * Counts a Wi-Fi NetworkInfo as connected while it is CONNECTED or still CONNECTING. Mobile or
     * other types return false even when connected.
     */
    public static boolean isConnected(NetworkInfo networkInfo) {
        return networkInfo != null
                && networkInfo.getState() != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && (networkInfo.getState() == NetworkInfo.State.CONNECTED
                || networkInfo.getState() == NetworkInfo.State.CONNECTING);
    }

    /**
     * Looks only at the active network, so it returns false when that network is not Wi-Fi. No
     * active network gives null and therefore false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo myNetwork = connManager.getActiveNetworkInfo();
        return isConnected(myNetwork);
    }

    /**
     * True when getSsidConnected returns a non-empty SSID, which requires the current BSSID to
     * appear in macs and the connection to pass isConnected.
     */
    public static boolean isConnected(Context context, String... macs) {
        return !StringUtils.isEmpty(getSsidConnected(context, macs));
    }

    /**
     * Returns the ConnectivityManager type constant of the active network. It returns null when
     * there is no active network or when the lookup throws; the exception is logged at debug level
     * only.
     */
    public static Integer getWifiType(Context context) {
        Integer ret = null;
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo myNetwork = connManager.getActiveNetworkInfo();
            if (myNetwork != null) {
                ret = myNetwork.getType();
            }
        } catch (Exception e) {
            Log.d(DEBUG_TAG, e.toString());
        }
        return ret;
    }

    /**
     * Matching is exact and case-sensitive on the trimmed current BSSID, unlike
     * findScanResultByMac. No match, or a match whose connection fails isConnected, returns an
     * empty string, never null. Example: with macs aa:bb:cc:dd:ee:ff and a live connection to that
     * BSSID whose stored SSID is Home in quotes, the result is Home without quotes.
     */
    public static String getSsidConnected(Context context, String... macs) {
        String ssid = "";
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // connectionInfo is used without a null check, so the WifiManager must return a WifiInfo
        // here.
        WifiInfo connectionInfo = wifi.getConnectionInfo();

        boolean find = false;

        for (int i = 0; i < macs.length; i++) {
            if (find)
                break;

            final String mac = macs[i];

            if (StringUtils.trimToEmpty(connectionInfo.getBSSID()).equals(mac)) {
                if (isConnected(connectionInfo)) {
                    ssid = filterSsid(connectionInfo);
                }
            }
        }

        return ssid;
    }

    /**
     * Trims whitespace, then deletes every double quote. The quoted form Android stores, such as
     * "Cafe", becomes Cafe, quotes inside the name are removed too, and null becomes an empty
     * string.
     */
    public static String filterSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        return StringUtils.replace(StringUtils.trimToEmpty(ssid), "\"", "");
    }

    public static String filterSsid(WifiInfo info) {
        if (info == null) {
            return "";
        }
        return filterSsid(info.getSSID());
    }

    /**
     * A null SSID falls back to the raw BSSID. Unlike in the configuration overload, that BSSID is
     * not trimmed and may itself be null.
     */
    public static String filterSsid(ScanResult result) {
        if (result == null) {
            return "";
        }
        if (result.SSID == null) {
            return result.BSSID;
        } else {
            return filterSsid(result.SSID);
        }
    }

    /**
     * A null SSID falls back to the trimmed BSSID, or to an empty string when the BSSID is null
     * too.
     */
    public static String filterSsid(WifiConfiguration conf) {
        if (conf == null) {
            return "";
        }
        if (conf.SSID == null) {
            return StringUtils.trimToEmpty(conf.BSSID);
        }
        return filterSsid(conf.SSID);
    }

    /**
     * The checks are ordered: WPA_PSK wins, then an empty auth-algorithm set means OPEN, then NONE
     * key management with auth algorithms present means WEP. This mirrors getANewConfiguration,
     * which clears auth algorithms for open networks and sets OPEN and SHARED for WEP. Any other
     * mix, such as WPA_EAP without NONE, ends as OPEN. conf must be non-null.
     */
    public static WifiSecurity getNetworkSecurity(WifiConfiguration conf) {
        if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return WifiSecurity.WPA;
        } else if (conf.allowedAuthAlgorithms.isEmpty()) {
            return WifiSecurity.OPEN;
        } else if (conf.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
            return WifiSecurity.WEP;
        }
        return WifiSecurity.OPEN;
    }

    /**
     * Returns null when the capabilities map to WPA or WEP and the password is null; open networks
     * need no password. SSID, preSharedKey and WEP key 0 are wrapped in double quotes, the form
     * WifiConfiguration uses for text values. Example: capabilities [WPA2-PSK-CCMP], SSID Home and
     * password secret give SSID "Home", WPA_PSK key management and preSharedKey "secret".
     */
    public static WifiConfiguration getANewConfiguration(String capabilities, String SSID, String password) {
        WifiConfiguration newConf = null;
        WifiSecurity security = getNetworkSecurity(capabilities);
        if (security != WifiSecurity.UNKNOWN && (security == WifiSecurity.OPEN || password != null)) {
            newConf = new WifiConfiguration();
            newConf.SSID = String.format("\"%s\"", SSID);
            // These protocols and ciphers are set for every security type; the switch below then
            // adds the key management and secrets that belong to that type.
            newConf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            newConf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

            newConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            newConf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            // The profile starts disabled with priority 100. Nothing here adds it to WifiManager
            // or enables it.
            newConf.status = WifiConfiguration.Status.DISABLED;
            newConf.priority = 100;
            switch (security) {
                case OPEN:
                    newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    // An empty auth-algorithm set is what getNetworkSecurity(WifiConfiguration)
                    // reads back as OPEN.
                    newConf.allowedAuthAlgorithms.clear();
                    newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    break;
                case WPA:
                    newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    newConf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    newConf.preSharedKey = String.format("\"%s\"", password);
                    break;
                case WEP:
                    // NONE key management together with both the OPEN and SHARED auth algorithms
                    // is what getNetworkSecurity(WifiConfiguration) reads back as WEP.
                    newConf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    newConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    newConf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    newConf.wepTxKeyIndex = 0;
                    newConf.wepKeys[0] = String.format("\"%s\"", password);
                    break;
                case UNKNOWN:
                    break;
            }
        }
        return newConf;
    }

    public static WifiConfiguration getANewConfiguration(ScanResult result, String password) {
        // Passes the raw ScanResult SSID, which getANewConfiguration then wraps in quotes. A null
        // result yields null.
        return result == null ? null : getANewConfiguration(result.capabilities, result.SSID, password);
    }

    /**
     * Polls every 2000 ms while Wi-Fi is ENABLING or DISABLING. It returns as soon as any other
     * state is reported.
     */
    private static void waitForWifi(WifiManager wifiManager) {
        while (true) {
            int wifiState = wifiManager.getWifiState();
            boolean waiting = wifiState == WifiManager.WIFI_STATE_ENABLING || wifiState == WifiManager.WIFI_STATE_DISABLING;

            if (waiting) {
                Log.d(DEBUG_TAG, "Waiting the wifi change the state...");
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                }
            }
            if (!waiting) {
                break;
            }
        }
    }

    /**
     * Only WIFI_STATE_ENABLED counts, so a radio that is still ENABLING returns false.
     */
    public static boolean isWifiOn(Context cnt) {
        WifiManager wifiManager = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
    }

    //TODO: Deveria estar em outro lugar, e não aqui, pois liga o Wifi!
    public static boolean turnWifiOn(WifiManager wifiManager) {
        // Waits out any transition first, so a radio that was DISABLING at entry is seen as
        // DISABLED and gets re-enabled. Only DISABLED or UNKNOWN trigger setWifiEnabled(true),
        // which is followed by a second wait. The result is isWifiEnabled after those waits.
        waitForWifi(wifiManager);

        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
            wifiManager.setWifiEnabled(true);
            waitForWifi(wifiManager);
        }

        final boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (wifiEnabled) {
            Log.d(DEBUG_TAG, "Wifi is ON!");
        } else {
            Log.d(DEBUG_TAG, "Wifi is OFF or in an ERROR STATE");
        }
        return wifiEnabled;
    }

    //TODO: Deveria estar em outro lugar, e não aqui, pois liga o Wifi!
    public static boolean turnWifiOnWithout(WifiManager wifiManager) {
        // Unlike turnWifiOn there is no first wait. A radio that is ENABLING or DISABLING at entry
        // is left alone, and isWifiEnabled then reports false for it.
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_DISABLED || wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
            wifiManager.setWifiEnabled(true);
            waitForWifi(wifiManager);
        }

        final boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (wifiEnabled) {
            Log.d(DEBUG_TAG, "Wifi is ON!");
        } else {
            Log.d(DEBUG_TAG, "Wifi is OFF or in an ERROR STATE");
        }
        return wifiEnabled;
    }

    /**
     * Maps an RSSI in dBm to a fraction from 0 to 0.975. WifiManager returns a bucket index from 0
     * to 39 for 40 levels, which is divided by 40, so full strength never reaches 1.0.
     */
    public static float calculateSignalLevel(int rssi) {
        float l = 0;
        try {
            //Workaround for android bug #2555.
            l = WifiManager.calculateSignalLevel(rssi, (int) MAX_LEVEL);
        } catch (ArithmeticException e) {
            // An ArithmeticException from the platform call is logged and treated as bucket 0,
            // giving 0.0.
            Log.e(DEBUG_TAG, String.format("ANDROID BUG ISSUE#2555: Error when trying to calculate for %d ; %s", rssi, e.toString()));
            l = 0;
        }
        // A level of 20 of 40 gives 0.5; the ScanResult overload returns the same fraction.
        return l / MAX_LEVEL;
    }

    public static float calculateSignalLevel(ScanResult result) {
        // A null result yields 0, the same value as the weakest bucket.
        return result == null ? 0 : calculateSignalLevel(result.level);
    }

    /**
     * Reads only the cached scan list and starts no scan. Returns null when there is no connection
     * info, the BSSID is null, or the connected access point is absent from the cache.
     */
    public static ScanResult retrieveScanResultFromConnection(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo == null) {
            return null;
        }

        final List<ScanResult> scanResults = wifiManager.getScanResults();
        return findScanResultByMac(scanResults, connectionInfo.getBSSID());
    }

    /**
     * The callback gets null when there is no connection or BSSID, and gets the cached match on
     * the caller's thread before this method returns. Otherwise it is called later from a fresh
     * Scanner run.
     */
    public static void retrieveScanResultFromConnectionAsync(Context context, final ScanResultFromConnectionCallback callback) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        // connectionInfo is final so the anonymous scan callbacks can read its BSSID after this
        // method has returned.
        if (connectionInfo == null || connectionInfo.getBSSID() == null) {
            callback.callback(null);
        } else {
            final List<ScanResult> scanResults = wifiManager.getScanResults();
            final ScanResult scanResult = findScanResultByMac(scanResults, connectionInfo.getBSSID());
            if (scanResult != null) {
                callback.callback(scanResult);
            } else {
                // A new scan starts only when the cache misses, and it is bounded by
                // DEFAULT_SCAN_TIMEOUT.
                Scanner scanner = new Scanner(context);
                scanner.startScan(DEFAULT_SCAN_TIMEOUT, new ScanResultCallback() {

                    @Override
                    public void lastScanDone(List<ScanResult> scanResultList) {
                        ScanResult scanResult = findScanResultByMac(scanResultList, connectionInfo.getBSSID());
                        callback.callback(scanResult);
                    }

                    @Override
                    public void scanTimeout(List<ScanResult> scanResultList) {
                        ScanResult scanResult = findScanResultByMac(scanResultList, connectionInfo.getBSSID());
                        callback.callback(scanResult);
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
     * Returns the first entry whose BSSID equals mac, ignoring case. Returns null for a null list,
     * a null mac or no match.
     */
    public static ScanResult findScanResultByMac(List<ScanResult> scanResults, String mac) {
        ScanResult scanResult = null;
        if (scanResults != null && mac != null) {
            for (ScanResult sr : scanResults) {
                if (sr.BSSID != null && sr.BSSID.equalsIgnoreCase(mac)) {
                    scanResult = sr;
                    break;
                }
            }
        }
        return scanResult;
    }

    /**
     * Unlike findScanResultByMac, this check is case-sensitive and exact, and it reads only the
     * cached scan list. An empty macs array or a null scan list returns false.
     */
    public static boolean isInRange(Context context, String... macs) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        final List<ScanResult> scanResults = wifiManager.getScanResults();
        // The set gives each scan entry a constant-time lookup, and duplicate macs collapse into
        // one.
        final Set<String> macsSet = new HashSet<String>(macs.length);
        macsSet.addAll(Arrays.asList(macs));

        boolean encontrou = false;
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                if (macsSet.contains(result.BSSID)) {
                    encontrou = true;
                    break;
                }
            }
        }
        return encontrou;
    }

    /**
     * Returns at once; the work runs on a new thread. Each saved network whose filtered SSID is in
     * the DataSource's pending set is collected, skipping the current network unless eraseCurrent
     * is true, and then removed. SSIDs removed successfully are dropped from the set. A null
     * configured-network list skips removal, saving and the write-back.
     */
    public static void removeAllScheduledNetworks(final Context context, final boolean eraseCurrent, final DataSource dataSource) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(DEBUG_TAG, String.format("removing all scheduled networks... Erase current: %s", eraseCurrent));
                try {
                    // The permit is held for the whole pass and released in finally, so a runtime
                    // exception from the DataSource or WifiManager still frees it.
                    SCHEDULE_NETWORK_TO_REMOVE_LOCK.acquire();
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    Set<String> removeScheduled = dataSource.getSsidsToRemove();
                    // Each pair keeps the SSID, for logging and for dropping it from the pending
                    // set, and the network id, for removeNetwork. The LinkedHashSet keeps
                    // discovery order and drops identical pairs.
                    Collection<Pair<String, Integer>> toRemove = new LinkedHashSet<Pair<String, Integer>>(removeScheduled.size());
                    List<WifiConfiguration> previousConfiguration = wifi.getConfiguredNetworks();
                    if (previousConfiguration != null) {
                        for (WifiConfiguration conf : previousConfiguration) {
                            String ssid = filterSsid(conf);
                            if (removeScheduled.contains(ssid)) {
                                // A network counts as current by its configuration status. When
                                // that status is not CURRENT, a live connection whose filtered
                                // SSID matches also counts.
                                boolean isCurrent = conf.status == WifiConfiguration.Status.CURRENT;

                                if (!isCurrent) {
                                    WifiInfo info = wifi.getConnectionInfo();
                                    isCurrent = isConnected(info) && filterSsid(info).equals(ssid);
                                }

                                if (eraseCurrent || !isCurrent) {
                                    toRemove.add(new Pair<String, Integer>(ssid, conf.networkId));
                                    Log.d(DEBUG_TAG, String.format("Removing %s network, id: %d", conf.SSID, conf.networkId));
                                } else {
                                    Log.d(DEBUG_TAG, String.format("Will not remove %s because it is CURRENT", ssid));
                                }
                            }
                        }
                        // Removal runs as a second pass after every match has been collected. Two
                        // saved entries with the same SSID give two pairs, and that SSID leaves
                        // the pending set once either removal succeeds.
                        for (Pair<String, Integer> network : toRemove) {
                            if (wifi.removeNetwork(network.second)) {
                                Log.d(DEBUG_TAG, String.format("Remove: Removed id=%d with success, ssid=%s, because it was scheduled to remove. FreeZone has been configured this network.", network.second, network.first));
                                removeScheduled.remove(network.first);
                            } else {
                                Log.d(DEBUG_TAG, String.format("It was not possible to remove: %d, ssid: %s", network.second, network.first));
                            }
                        }

                        // The reduced set goes to updateSsidsToDelete only after a successful
                        // save. If the save fails, only an error is logged.
                        boolean hasSaved = wifi.saveConfiguration();
                        if (hasSaved) {
                            Log.d(DEBUG_TAG, "Saving new configuration without removed networks...");
                            dataSource.updateSsidsToDelete(removeScheduled);
                        } else {
                            Log.e(DEBUG_TAG, "It was not possible to save the configuration after removing");
                        }
                    }
                } catch (InterruptedException e) {
                    Log.d(DEBUG_TAG, "Interrupted when trying to remove scheduled networks");
                } finally {
                    SCHEDULE_NETWORK_TO_REMOVE_LOCK.release();
                }
            }
        }).start();
    }

    /**
     *
     * Disconnect or Remove the network from Android. If forget is true, remove from Android, otherwise, only disconnect.
     *
     * @param wifiManager
     * @param ssid
     * @param forget
     */
    public static boolean disconnectOrRemove(WifiManager wifiManager, String ssid, boolean forget) {
        // A null ssid always falls back to a plain disconnect, even when forget is true. In forget
        // mode, the first saved configuration whose filtered SSID equals ssid is removed and
        // removeNetwork's result is returned. No match returns false and does not disconnect. The
        // configured list is copied, and a null list is treated as empty.
        boolean disconnected;
        if (!forget || ssid == null) {
            disconnected = wifiManager.disconnect();
        } else {
            disconnected = false;
            List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
            List<WifiConfiguration> previousConfiguration = configuredNetworks == null
                    ? new ArrayList<WifiConfiguration>()
                    : new ArrayList<WifiConfiguration>(configuredNetworks);
            int netId = -1;
            for (WifiConfiguration config : previousConfiguration) {
                if (config.SSID != null) {
                    if (WifiUtilities.filterSsid(config).equals(ssid)) {
                        netId = config.networkId;
                        break;
                    }
                }
            }
            if (netId >= 0) {
                disconnected = wifiManager.removeNetwork(netId);
            }
        }

        return disconnected;
    }

    /**
     * Removes the first saved configuration whose unquoted SSID equals ssidToRemove. The
     * removeNetwork result is ignored and saveConfiguration is not called. A null name or no match
     * changes nothing.
     */
    public static void remove(WifiManager wifiManager, String ssidToRemove) {
        List<WifiConfiguration> previousConfiguration = wifiManager.getConfiguredNetworks();
        int netId = -1;
        if (previousConfiguration != null) {
            for (WifiConfiguration config : previousConfiguration) {
                if (config.SSID != null) {
                    if (WifiUtilities.filterSsid(config).equals(ssidToRemove)) {
                        netId = config.networkId;
                        break;
                    }
                }
            }
        }

        if (netId >= 0) {
            wifiManager.removeNetwork(netId);
        }
    }

    /**
     * True when any saved configuration's filtered SSID appears among the filtered names of the
     * given scan results. A null scan list or a null configured list returns false. Scan entries
     * without an SSID contribute their BSSID instead.
     */
    public static boolean hasConfiguredNetworkInRange(Context context, List<ScanResult> scanResult) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();

        boolean hasConfigurationInRange = false;

        if (scanResult != null && configuredNetworks != null) {
            Set<String> ssidsInRange = new HashSet<String>();
            for (ScanResult result : scanResult) {
                ssidsInRange.add(filterSsid(result));
            }

            for (WifiConfiguration network : configuredNetworks) {
                // Compares unquoted SSIDs, since a saved configuration usually has no BSSID.
                if (ssidsInRange.contains(filterSsid(network))) {
                    hasConfigurationInRange = true;
                    break;
                }
            }
        }
        return hasConfigurationInRange;
    }

    /**
     * Removes every currently saved configuration whose raw SSID, quotes included, is absent from
     * previousConfigurations. Entries found only in that snapshot are not re-added, and
     * saveConfiguration is not called. Null arguments or a null current list do nothing.
     */
    public static void removeFreezoneWifiConfigurationFromAndroid(WifiManager wifiManager, List<WifiConfiguration> previousConfigurations) {
        if (previousConfigurations != null && wifiManager != null) {
            LogUtils.debug("WifiUtilities", "Start remove WifiConfiguration");
            List<WifiConfiguration> currentConfigurations = wifiManager.getConfiguredNetworks();
            if (currentConfigurations != null) {
                // Holds raw SSID strings, so the check below matches quoted names exactly. A
                // current entry with a null SSID is kept only if the snapshot also has a null
                // SSID.
                HashSet<String> macsPrevious = new HashSet<String>();
                for (WifiConfiguration result : previousConfigurations) {
                    macsPrevious.add(result.SSID);
                }

                for (WifiConfiguration currentConf : currentConfigurations) {
                    LogUtils.debug("WifiUtilities", "Searching for wifi to remove SSID current " + currentConf.SSID);
                    if (!macsPrevious.contains(currentConf.SSID)) {
                        LogUtils.debug("WifiUtilities", "Removed " + currentConf.SSID);
                        wifiManager.removeNetwork(currentConf.networkId);
                    }
                }
            }
        }
    }

    /**
     * True when any configuration's filtered SSID equals ssidFilted, so ssidFilted must already be
     * unquoted to match. A null list or a null name returns false.
     */
    public static boolean hasConfigurationIn(List<WifiConfiguration> previousConfiguration, String ssidFilted) {
        boolean ret = false;
        if (previousConfiguration != null) {
            for (WifiConfiguration conf : previousConfiguration) {
                if (filterSsid(conf).equals(ssidFilted)) {
                    ret = true;
                }
            }
        }
        return ret;
    }


}
