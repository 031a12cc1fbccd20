package com.drabeza.wifienginev49;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Connects to and disconnects from Wi-Fi networks, blocking the calling thread until the system
 * reports the outcome or a timeout passes.
 */
public class Connector {
    private static final String DEBUG_TAG = "WIFI_ENGINE_V49";
    private static final int MS_TIMEOUT_TO_CONNECT = 12000;
    private static final int MS_TO_RECHECK = 1500; // To recheck when the wifi is connected

    private final InternetValidator internetValidator;
    private final Context context;
    private final WifiManager wifiManager;

    /**
     * Static, so one connect or disconnect runs at a time across all Connector instances; a second
     * caller blocks in acquire until the first releases.
     */
    private static final Semaphore CONNECTING = new Semaphore(1);
    /**
     * Set while the CONNECTING permit is held so other code can poll isConnecting() without
     * blocking.
     */
    private static final AtomicBoolean CONNECTION_RUNNING = new AtomicBoolean(false);

    public Connector(Context context, InternetValidator internetValidator) {
        this.context = context;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        this.internetValidator = internetValidator;
    }

    /**
     * This method must be called from a background thread, to avoid blocking.
     *
     * @param networkId Valid network id. It tries to connects and waits for result.
     * @return true if it is connected to the wanted network, false if not.
     */
    boolean connectAndWait(final int networkId) {
        // Only logs; the call still proceeds and blocks the main thread for up to 12000 + 1500 ms.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(DEBUG_TAG, "Executing a long operation in main thread!");
        }
        try {
            CONNECTING.acquire();
            CONNECTION_RUNNING.set(true);

            try {
                WifiConfiguration wifiConfiguration = null;
                final List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                if (configuredNetworks != null) {
                    // No break, so if several entries share the id the last match wins.
                    for (WifiConfiguration w : configuredNetworks) {
                        if (networkId == w.networkId) {
                            wifiConfiguration = w;
                        }
                    }
                }

                final WifiInfo info = wifiManager.getConnectionInfo();

                // An unknown id logs and falls through to the finally block, and the method
                // returns false.
                if (null == wifiConfiguration) {
                    Log.e(DEBUG_TAG, String.format("wifiConfiguration not found for networkId=%d", networkId));
                } else if (WifiUtilities.isConnected(context) && WifiUtilities.isConnected(info) &&
                        WifiUtilities.filterSsid(info).equals(WifiUtilities.filterSsid(wifiConfiguration))) {
                    Log.d(DEBUG_TAG, String.format("Trying to connect to %s but it is already connected", wifiConfiguration.SSID));
                    return true;
                } else {
                    Log.d(DEBUG_TAG, String.format("Trying to connect to %s...", wifiConfiguration.SSID));
                    // Starts with zero permits, so tryAcquire waits until the receiver sees the
                    // target SSID connected or the timeout passes.
                    final Semaphore semaphoreToConnect = new Semaphore(0);
                    final WifiConfiguration wifiConfigurationFinal = wifiConfiguration;

                    // We need to register the broadcast BEFORE connecting
                    final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context con, Intent intent) {
                            if (intent != null && null != intent.getAction() && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                                final WifiInfo connectedWifi = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                                final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                // Matches by filtered SSID, not network id, so any saved network
                                // with the same SSID also releases the wait.
                                if (WifiUtilities.isConnected(info) && WifiUtilities.filterSsid(connectedWifi).equals(WifiUtilities.filterSsid(wifiConfigurationFinal))) {
                                    semaphoreToConnect.release();
                                }
                            }
                        }
                    };

                    final IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    context.registerReceiver(networkStateReceiver, intentFilter);

                    boolean connected = false;
                    if (!wifiManager.enableNetwork(networkId, true)) {
                        Log.w(DEBUG_TAG, String.format("It was not possible to enable %s. Config: %s", wifiConfiguration.SSID, wifiConfiguration.toString()));
                    } else {
                        try {
                            // The result of tryAcquire is ignored; a timeout or interrupt just
                            // moves on to the status check below.
                            semaphoreToConnect.tryAcquire(MS_TIMEOUT_TO_CONNECT, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ignored) {
                        }

                        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        // Checking again here means a missed or late broadcast does not by itself
                        // give a false result.
                        if (WifiUtilities.isConnected(wifiInfo) && WifiUtilities.filterSsid(wifiInfo).equals(WifiUtilities.filterSsid(wifiConfiguration))) {
                            Log.d(DEBUG_TAG, String.format("Connected to %s, just checking again...", wifiConfiguration.SSID));
                            try {
                                // A link can show as connected and then drop, so the state is read
                                // again after 1500 ms and both the OS-level and WifiInfo checks
                                // must pass.
                                Thread.sleep(MS_TO_RECHECK);
                            } catch (InterruptedException ignored) {
                            }
                            final WifiInfo wifiInfoCheckAgain = wifiManager.getConnectionInfo();
                            final boolean isConnectedAtOsLevel = WifiUtilities.isConnected(context);
                            final boolean isConnected = WifiUtilities.isConnected(wifiInfoCheckAgain) && WifiUtilities.filterSsid(wifiInfoCheckAgain).equals(WifiUtilities.filterSsid(wifiConfiguration));
                            connected = isConnectedAtOsLevel && isConnected;
                            Log.d(DEBUG_TAG, String.format("Connected to %s? %s", wifiConfiguration.SSID, String.valueOf(connected)));
                        } else {
                            Log.w(DEBUG_TAG, String.format("Failed to connect to %s. Connection info: %s", wifiConfiguration.SSID, String.valueOf(wifiInfo)));
                        }
                    }

                    try {
                        // Runs on both the enabled and the not-enabled paths so the receiver never
                        // outlives this call; a failure is only logged.
                        context.unregisterReceiver(networkStateReceiver);
                    } catch (Exception ex) {
                        Log.e(DEBUG_TAG, String.format("Execetion when tried unregister receiver message %s", ex.getMessage()));
                    }
                    return connected;
                }
            } finally {
                // Clears the flag before freeing the permit, so a waiting caller that then sets it
                // true is not overwritten.
                CONNECTION_RUNNING.set(false);
                CONNECTING.release();
            }
        } catch (InterruptedException ignored) {
        }

        // Reached when acquire is interrupted or the network id was not found.
        return false;
    }

    /**
     * This method must be called from a background thread, to avoid blocking.
     *
     * @return true if disconnected, false if not.
     */
    boolean disconnectAndWait() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(DEBUG_TAG, "Executing a long operation in main thread!");
        }
        try {
            CONNECTING.acquire();
            CONNECTION_RUNNING.set(true);

            try {
                final WifiInfo info = wifiManager.getConnectionInfo();
                // Only the WifiInfo check is used here, not the OS-level connectivity check used
                // when connecting.
                if (!WifiUtilities.isConnected(info)) {
                    Log.d(DEBUG_TAG, "It is already disconnected");
                    return true;
                } else {
                    Log.d(DEBUG_TAG, "Trying to disconnect...");
                    final Semaphore semaphoreToConnect = new Semaphore(0);

                    // We need to register the broadcast BEFORE disconnecting
                    final BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context con, Intent intent) {
                            if (intent != null && null != intent.getAction() && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                                final NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                                final boolean isConnected = WifiUtilities.isConnected(info);
                                // Any broadcast that reports not connected releases the wait,
                                // whatever network it refers to.
                                if (!isConnected) {
                                    semaphoreToConnect.release();
                                }
                            }
                        }
                    };

                    final IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                    context.registerReceiver(networkStateReceiver, intentFilter);

                    boolean disconnected = false;
                    if (!wifiManager.disconnect()) {
                        Log.w(DEBUG_TAG, "It was not possible to disconnect");
                    } else {
                        try {
                            // Shares the 12000 ms connect timeout; the result is confirmed by
                            // reading getConnectionInfo below.
                            semaphoreToConnect.tryAcquire(MS_TIMEOUT_TO_CONNECT, TimeUnit.MILLISECONDS);
                        } catch (InterruptedException ignored) {
                        }

                        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (WifiUtilities.isConnected(wifiInfo)) {
                            Log.w(DEBUG_TAG, "Failed to disconnect");
                        } else {
                            Log.d(DEBUG_TAG, "Disconnected!");
                            disconnected = true;
                        }
                    }

                    try {
                        context.unregisterReceiver(networkStateReceiver);
                    } catch (Exception ex) {
                        Log.e(DEBUG_TAG, String.format("Execetion when tried unregister receiver message %s", ex.getMessage()));
                    }
                    return disconnected;
                }
            } finally {
                // Here the permit is freed before the flag is cleared, so a new caller's true can
                // be reset to false by this line.
                CONNECTING.release();
                CONNECTION_RUNNING.set(false);
            }
        } catch (InterruptedException ignored) {
        }

        return false;
    }

    /**
     * @return true if the CONNECTION_RUNNING AtomicBoolean is true
     */
    public static boolean isConnecting() {
        return CONNECTION_RUNNING.get();
    }

    /**
     * This method must be called from a background thread, to avoid blocking.
     *
     * @param password   the user password
     * @param dataSource DataSource (use DebugDataSource for debug purposes)
     * @param scanResult ScanResult
     * @return the connection state
     */
    public NetworkState connect(String password, DataSource dataSource, ScanResult scanResult) {
        Log.d(DEBUG_TAG, String.format("Trying to connect direct to %s...", scanResult.SSID));
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(DEBUG_TAG, "Executing a long operation in main thread!");
        }

        // Held for the whole attempt and released in finally, even when Wi-Fi is off.
        final WifiManager.WifiLock wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_SCAN_ONLY, "WIFI_ENGINE_V49_LOCK");
        wifiLock.acquire();

        try {
            if (!wifiManager.isWifiEnabled()) {
                // Wi-Fi off returns at once with everything untested and no network id.
                return new NetworkState(password, scanResult, InstallationState.NOT_VERIFIED, InternetState.NOT_TESTED, PasswordState.NOT_TESTED, null);
            } else {
                PasswordState passwordState = PasswordState.NOT_TESTED;

                final List<WifiConfiguration> previousConfiguration = wifiManager.getConfiguredNetworks();

                // First try to connect by BSSID
                if (null != previousConfiguration) {
                    for (WifiConfiguration conf : previousConfiguration) {
                        // Saved BSSIDs are compared case-insensitively; scanResult.BSSID must be
                        // non-null or this throws.
                        if (null != conf.BSSID && conf.BSSID.toLowerCase().equals(scanResult.BSSID.toLowerCase())) {
                            Log.d(DEBUG_TAG, String.format("Found %s in configuration by bssid, trying to connect now... %s", scanResult.SSID, conf.SSID));

                            if (connectAndWait(conf.networkId)) {
                                Log.d(DEBUG_TAG, String.format("Valid password to %s", scanResult.SSID));
                                passwordState = PasswordState.VALID_PASSWORD;
                                break;
                            } else {
                                Log.d(DEBUG_TAG, String.format("Wrong password to %s", scanResult.SSID));
                                // A failure is kept unless a later matching entry succeeds, so the
                                // state reflects the last entry tried.
                                passwordState = PasswordState.WRONG_PASSWORD;
                            }
                        }
                    }

                    // Second chance: as we can have the same SSID with different BSSIDs, we can check
                    // using SSID.
                    if (passwordState != PasswordState.VALID_PASSWORD) {
                        for (WifiConfiguration conf : previousConfiguration) {
                            if (null != conf.SSID && WifiUtilities.filterSsid(conf).equals(WifiUtilities.filterSsid(scanResult))) {
                                Log.d(DEBUG_TAG, String.format("Found %s in configuration by ssid, trying to connect now... %s", scanResult.SSID, conf.SSID));
                                if (connectAndWait(conf.networkId)) {
                                    Log.d(DEBUG_TAG, String.format("Valid password to %s", scanResult.SSID));
                                    passwordState = PasswordState.VALID_PASSWORD;
                                    break;
                                } else {
                                    Log.d(DEBUG_TAG, String.format("Wrong password to %s", scanResult.SSID));
                                    passwordState = PasswordState.WRONG_PASSWORD;
                                }
                            }
                        }
                    }
                }

                final WifiSecurity security = WifiUtilities.getNetworkSecurity(scanResult);

                InstallationState installationState;
                Integer newNetworkId;

                if (passwordState == PasswordState.VALID_PASSWORD) {
                    newNetworkId = null;
                    installationState = InstallationState.PREVIOUS_INSTALLED;
                } else if (!(security == WifiSecurity.OPEN || password != null)) {
                    newNetworkId = null;
                    // A saved config that failed counts as installed with a wrong password; with
                    // no saved match it becomes NO_PASSWORD and NOT_INSTALLED.
                    if (passwordState == PasswordState.WRONG_PASSWORD) {
                        installationState = InstallationState.PREVIOUS_INSTALLED;
                        // Connecting by id with disableOthers=true leaves other networks disabled,
                        // so they are enabled again here.
                        WifiUtilities.enableAllNetworks(wifiManager);
                    } else {
                        passwordState = PasswordState.NO_PASSWORD;
                        installationState = InstallationState.NOT_INSTALLED;
                    }
                } else {
                    final WifiConfiguration wifiConfiguration = WifiUtilities.getANewConfiguration(scanResult, password);
                    // addNetwork returns -1 on failure, and connectAndWait then finds no config
                    // and returns false.
                    newNetworkId = wifiManager.addNetwork(wifiConfiguration);
                    Log.d(DEBUG_TAG, String.format("Not found before %s, installing... newConfiguration: %s", scanResult.SSID, wifiConfiguration.SSID));

                    if (connectAndWait(newNetworkId)) {
                        passwordState = PasswordState.VALID_PASSWORD;
                        installationState = InstallationState.NEW_INSTALLED;
                        // The new config is kept, and the data source is asked to remove it once
                        // the network disconnects.
                        dataSource.addToRemoveAsSoonItDisconnects(WifiUtilities.filterSsid(scanResult));
                        Log.d(DEBUG_TAG, String.format("Connected to %s, keeping new config...", scanResult.SSID));
                    } else {
                        passwordState = PasswordState.WRONG_PASSWORD;
                        installationState = InstallationState.NOT_INSTALLED;
                        // A failed new config is removed and its id cleared so the returned state
                        // never points at a deleted network.
                        wifiManager.removeNetwork(newNetworkId);
                        newNetworkId = null;
                        Log.d(DEBUG_TAG, String.format("Not connected to %s, removing new config...", scanResult.SSID));
                        // Connecting by id with disableOthers=true leaves other networks disabled,
                        // so they are enabled again here.
                        WifiUtilities.enableAllNetworks(wifiManager);
                    }
                }

                InternetState internetState = InternetState.NOT_TESTED;
                // Internet is only tested after a valid password, otherwise it stays NOT_TESTED.
                if (passwordState == PasswordState.VALID_PASSWORD) {
                    internetState = internetValidator.checkInternet(scanResult.SSID);
                    Log.d(DEBUG_TAG, String.format("Connected to %s with valid Internet? %s", scanResult.SSID, internetState.toString()));
                }

                // Blacklist is cleared on valid Internet and only incremented for OPEN wifis
                if (internetState == InternetState.VALID_INTERNET) {
                    Log.d(DEBUG_TAG, String.format("Removing from blacklist: %s; %s", scanResult.SSID, scanResult.BSSID));
                    dataSource.removeFromBlacklist(scanResult.BSSID);
                } else if (WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN &&
                        (passwordState == PasswordState.WRONG_PASSWORD || internetState == InternetState.BAD_INTERNET)) {
                    Log.d(DEBUG_TAG, String.format("Adding to blacklist: %s; %s", scanResult.SSID, scanResult.BSSID));
                    dataSource.incBlacklist(scanResult.BSSID);
                }

                return new NetworkState(password, scanResult, installationState, internetState, passwordState, newNetworkId);
            }
        } finally {
            try {
                wifiLock.release();
            } catch (Throwable ignored) {
                // Any error on release is logged, not rethrown, so it cannot replace the result
                // being returned.
                Log.e(DEBUG_TAG, String.format("Error when releasing wifi: %s", ignored), ignored);
            }
        }
    }
}
