/*
 * Runs Wi-Fi scans on the intent service's worker thread, either as a foreground scan that reports
 * progress by broadcast or as a background scan that looks for free-zone hotspots and notifies the
 * user. onHandleIntent maps four incoming actions onto a CommandHandler, which starts a
 * ScanCommand or a BackgroundScanCommand and returns an id kept in scanCommandId or
 * backgroundScanCommandId. Each command creates a Scanner and registers itself as its listener, so
 * the Scanner's callbacks drive the broadcasts, the HotspotProcessedDAO writes and, for background
 * scans, the location lookup and notifications once scanning stops. Starting a foreground scan
 * cancels any background scan first.
 */
package com.drabeza.wp.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.drabeza.orwell.Orwell;
import com.drabeza.orwell.event.FreeZoneBackgroundEvent;
import com.drabeza.wp.command.Command;
import com.drabeza.wp.command.CommandHandler;
import com.drabeza.wp.db.dao.HotspotProcessedDAO;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.Scanner;
import com.drabeza.wp.listeners.OnScannerListener;
import com.drabeza.wp.locatoronwifi.LocatorBasedOnWifi;
import com.drabeza.wp.locatoronwifi.LocatorBundle;
import com.drabeza.wp.notification.AvailableNotification;
import com.drabeza.wp.notification.ConnectedAutoNotification;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.hotspotList.DefaultFilterHotspot;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

public class WifiScannerService extends AbstractIntentService {

    /**
     * Passed to the superclass constructor and to the CommandHandler as their names.
     */
    private static final String SERVICE_NAME = "SCANNER_SERVICE";
    private static final String HANDLER_NAME = "SCANNER_HANDLER";

    /**
     * One static instance shared by every service instance; only used to record free-zone events
     * from background scans.
     */
    private static final Orwell ORWELL = new Orwell();

    /**
     * Actions this service accepts in onHandleIntent; any other action is ignored.
     */
    public static final String SCANNER_START_ACTION = "com.drabeza.wp.action.SCANNER_START_ACTION";
    public static final String SCANNER_CANCEL_ACTION = "com.drabeza.wp.action.SCANNER_CANCEL_ACTION";
    public static final String BACKGROUND_SCANNER_STOP_ACTION = "com.drabeza.wp.action.BACKGROUND_SCANNER_STOP_ACTION";
    public static final String BACKGROUND_SCANNER_START_ACTION = "com.drabeza.wp.action.BACKGROUND_SCANNER_START_ACTION";

    /**
     * Actions broadcast during a foreground scan; receivers must match these exact strings.
     */
    public static final String SCAN_PROCESS_TOTAL_HOTSPOTS_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_TOTAL_HOTSPOTS_ACTION";
    public static final String SCAN_PROCESS_START_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_START_ACTION";
    public static final String SCAN_PROCESS_START_LAST_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_START_LAST_ACTION";
    public static final String SCAN_PROCESS_RECONNECTED_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_RECONNECTED_ACTION";
    public static final String SCAN_PROCESS_HOTSPOTS_FINISHED_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_HOTSPOTS_FINISHED_ACTION";
    public static final String SCAN_PROCESS_STOP_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_STOP_ACTION";
    public static final String SCAN_PROCESS_STOP_LAST_ACTION = "com.drabeza.wp.action.SCAN_PROCESS_STOP_LAST_ACTION";

    /**
     * TOTAL_HOTSPOT_EXTRA carries an int count; HOTSPOT_EXTRA carries a Hotspot object.
     */
    public static final String TOTAL_HOTSPOT_EXTRA = "TOTAL_HOTSPOT_EXTRA";
    public static final String HOTSPOT_EXTRA = "HOTSPOT_EXTRA";

    /**
     * Stays null until onCreate, so no intent can be handled before then.
     */
    private CommandHandler commandHandler = null;
    /**
     * Ids returned by CommandHandler.start. Both stay 0 until their first start, and the isRunning
     * and cancel calls pass them regardless.
     */
    private int backgroundScanCommandId;
    private int scanCommandId;

    public WifiScannerService() {
        super(SERVICE_NAME);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, where the service can act as a Context, and paired with release in
        // onDestroy.
        this.commandHandler = new CommandHandler(this, HANDLER_NAME);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent or an action matching none of the four branches does nothing.
        if (intent != null) {
            if (TextUtils.equals(intent.getAction(), SCANNER_START_ACTION)) {
                // When no foreground scan is running, the background scan is cancelled first so
                // two scanners do not run side by side. When one is already running, the start
                // broadcast is sent again instead of starting a second scan.
                if (!this.commandHandler.isRunning(this.scanCommandId)) {
                    commandHandler.cancel(backgroundScanCommandId);
                    this.scanCommandId = this.commandHandler.start(new ScanCommand(), 0);
                } else {
                    notifyStartScanner();
                }
            } else if (TextUtils.equals(intent.getAction(), BACKGROUND_SCANNER_STOP_ACTION)) {
                this.commandHandler.cancel(backgroundScanCommandId);
            } else if (TextUtils.equals(intent.getAction(), BACKGROUND_SCANNER_START_ACTION)) {
                // A second background start while one is running is ignored. This branch does not
                // look at scanCommandId.
                if (!this.commandHandler.isRunning(backgroundScanCommandId)) {
                    backgroundScanCommandId = this.commandHandler.start(new BackgroundScanCommand(), 0);
                }
            } else if (TextUtils.equals(intent.getAction(), SCANNER_CANCEL_ACTION)) {
                // Each command's cancel interrupts its Scanner only if execute has already created
                // one.
                commandHandler.cancel(backgroundScanCommandId);
                commandHandler.cancel(scanCommandId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.commandHandler.release();
    }

    /**
     * Sends the same action as ScanCommand.onStartScanner, so receivers cannot tell a repeated
     * request from a fresh start.
     */
    public void notifyStartScanner() {
        Intent intent = new Intent(SCAN_PROCESS_START_ACTION);
        sendBroadcast(intent);
    }

    /**
     * Foreground scan. It clears stored results, runs one Scanner capped at MAX_SCANNER_HOTSPOT,
     * persists each hotspot's status as it is tested and broadcasts each stage.
     */
    public class ScanCommand extends Command implements OnScannerListener {

        private Scanner scanner;
        private static final int MAX_SCANNER_HOTSPOT = 10;

        @Override
        public boolean execute(Context context) {
            // Repeated execute calls on the same command do nothing more. Results stored by
            // earlier scans are cleared only when a new Scanner is created.
            if (this.scanner == null) {
                HotspotProcessedDAO.clear();
                // Defaults to false, so weak networks are also tested unless the preference is
                // set.
                Boolean onlyStrongWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_TEST_ONLY_STRONG_SIGNAL", false);
                this.scanner = new Scanner(context, new DefaultFilterHotspot(MAX_SCANNER_HOTSPOT, onlyStrongWifi, context));
                this.scanner.setScannerListener(this);
                this.scanner.start();
            }
            return true;
        }

        @Override
        public void cancel() {
            LogUtils.debug(this, "cancel");
            // A cancel that arrives before execute finds no scanner and only logs.
            if (this.scanner != null) {
                this.scanner.interrupt();
            }
        }

        @Override
        public void onScannerResultsAvailable(List<Hotspot> hotspotsAvailable) {
            LogUtils.debug(this, "onScannerResultsAvailable");
            Intent intent = new Intent(SCAN_PROCESS_TOTAL_HOTSPOTS_ACTION);
            intent.putExtra(TOTAL_HOTSPOT_EXTRA, hotspotsAvailable.size());
            // Saved before the broadcast, so a receiver reacting to the total can already read
            // these hotspots from the DAO.
            HotspotProcessedDAO.saveAll(hotspotsAvailable);
            sendBroadcast(intent);
        }

        @Override
        public void onStartScanner() {
            LogUtils.debug(this, "onStartScanner");
            Intent intent = new Intent(SCAN_PROCESS_START_ACTION);
            sendBroadcast(intent);
        }

        @Override
        public void onStopScanner(Hotspot reconnect) {
            LogUtils.debug(this, "onStopScanner");
            // A non-null reconnect hotspot is saved and broadcast before the stop broadcast.
            // Receivers therefore get RECONNECTED, then STOP.
            if (reconnect != null) {
                HotspotProcessedDAO.save(reconnect);
                Intent intent = new Intent(SCAN_PROCESS_RECONNECTED_ACTION);
                intent.putExtra(HOTSPOT_EXTRA, reconnect);
                sendBroadcast(intent);
            }
            Intent intent = new Intent(SCAN_PROCESS_STOP_ACTION);
            sendBroadcast(intent);
            // The service stops itself only when the handler no longer reports this scan as
            // running.
            if (!commandHandler.isRunning(scanCommandId)) {
                stopSelf();
            }
        }

        @Override
        public void onHotspotsFinished() {
            LogUtils.debug(this, "onHotspotsFinished");
            Intent intent = new Intent(SCAN_PROCESS_HOTSPOTS_FINISHED_ACTION);
            sendBroadcast(intent);
        }

        @Override
        public void onStartLastHotspotScan(Hotspot scannedHotspot) {
            // scannedHotspot must not be null; calling toString on it here would throw.
            LogUtils.debug(this, String.format("onStartLastHotspotScan %s", scannedHotspot.toString()));
            Intent intent = new Intent(SCAN_PROCESS_START_LAST_ACTION);
            intent.putExtra(HOTSPOT_EXTRA, scannedHotspot);
            sendBroadcast(intent);

        }

        @Override
        public void onStopLastHotspotScan(Hotspot scannedHotspot) {
            LogUtils.debug(this, String.format("onStopLastHotspotScan %s", scannedHotspot.toString()));
            Intent intent = new Intent(SCAN_PROCESS_STOP_LAST_ACTION);
            intent.putExtra(HOTSPOT_EXTRA, scannedHotspot);
            sendBroadcast(intent);
        }

        @Override
        public void onHotspotScanStart(Hotspot scannedHotspot) {
            LogUtils.debug(this, String.format("onHotspotScanStart %s", scannedHotspot.toString()));
            // Status moves from TESTING here to TESTED in onHotspotScanStop, and each change is
            // written to the DAO so stored state follows the scan's progress.
            scannedHotspot.setStatus(Hotspot.TESTING);
            HotspotProcessedDAO.save(scannedHotspot);
        }

        @Override
        public void onHotspotScanStop(Hotspot scannedHotspot) {
            LogUtils.debug(this, String.format("onHotspotScanStop %s", scannedHotspot.toString()));
            scannedHotspot.setStatus(Hotspot.TESTED);
            HotspotProcessedDAO.save(scannedHotspot);
        }
    }

    /**
     * Background scan. It runs only while Wi-Fi is not connected, collects free-zone hotspots
     * during the scan, and at stop resolves the location, notifies and may turn Wi-Fi off again.
     */
    public class BackgroundScanCommand extends Command implements OnScannerListener {

        private Scanner scanner;
        private List<Hotspot> hotspotList;
        private WifiManager myWiFiManager;
        /**
         * Decided in execute after the pause; onStopScanner uses it to turn Wi-Fi back off.
         */
        private Boolean needPowerOfWifiAfterScan = false;
        private Context context;
        /**
         * Free-zone hotspots seen in this run. HashSet removes duplicates according to Hotspot's
         * equals and hashCode.
         */
        private Set<Hotspot> freezoneToNotify;

        @Override
        public boolean execute(Context context) {
            boolean dontTurnOnWifi;
            this.context = context;
            // Defaults to false, meaning the scan may proceed with Wi-Fi off.
            dontTurnOnWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_NOT_TURN_ON_WIFI", false);
            myWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // The scan goes ahead unless Wi-Fi is off and the user forbids turning it on. With
            // Wi-Fi off and the preference true, it only logs and returns true.
            if (myWiFiManager.isWifiEnabled() || !dontTurnOnWifi) {
                ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // While Wi-Fi is connected or connecting, nothing is scanned and execute just
                // returns true.
                if (mWifi == null || !mWifi.isConnectedOrConnecting()) {
                    myWiFiManager.startScan();
                    // Do a pause between scanning and processing the data
                    try {
                        // wait needs this object's monitor. With no notify on it, the thread
                        // blocks about 3000 ms. An interrupt is printed and execution continues.
                        synchronized (this) {
                            this.wait(3000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The synchronized wrapper makes each add in onHotspotScanStop and the clear
                    // in onStopScanner atomic on its own.
                    hotspotList = Collections.synchronizedList(new ArrayList<Hotspot>());
                    // Read after the pause: if wifi is off now, it is switched off again once the
                    // scanner has stopped (onStopScanner).
                    this.needPowerOfWifiAfterScan = !myWiFiManager.isWifiEnabled();
                    this.freezoneToNotify = new HashSet<Hotspot>();
                    Boolean onlyStrongWifi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("PREF_TEST_ONLY_STRONG_SIGNAL", false);
                    // Caps this run at 60 hotspots, against 10 for the foreground scan.
                    this.scanner = new Scanner(context, new DefaultFilterHotspot(60, onlyStrongWifi, context));
                    if (this.scanner != null) {
                        this.scanner.setScannerListener(this);
                        this.scanner.start();
                    }
                }
            } else {
                LogUtils.debug(this, "Wifi off, not allow turn on");
            }
            return true;
        }

        @Override
        public void cancel() {
            LogUtils.debug(this, "cancel");
            if (this.scanner != null) {
                this.scanner.interrupt();
            }
        }

        @Override
        public void onScannerResultsAvailable(List<Hotspot> hotspotsAvailable) {

        }

        @Override
        public void onStartScanner() {
            LogUtils.debug(this, "Background: onStartScanner");
        }

        @Override
        public void onStopScanner(Hotspot reconnect) {
            LogUtils.debug(this, "Background: onStopScanner");
            // Order at stop: record the scan time, resolve the location, handle free zones using
            // the latest scan results, clear the list, then restore the Wi-Fi state.
            PreferenceUtils.setLastTimeScan(System.currentTimeMillis());
            LocatorBundle locatorBundle = discoverLocationByWifi();
            notifyIfHaveFreezone(locatorBundle);
            hotspotList.clear();
            // Turns Wi-Fi off only if it was found disabled after the pause in execute.
            if (this.needPowerOfWifiAfterScan) {
                LogUtils.debug(this, "Background: power off wifi after test");
                myWiFiManager.setWifiEnabled(false);
            }
        }

        @Override
        public void onHotspotsFinished() {
            LogUtils.debug(this, "Background: onHotspotsFinished");

        }

        @Override
        public void onStartLastHotspotScan(Hotspot scannedHotspot) {
            LogUtils.debug(this, String.format("onStartLastHotspotScan %s", scannedHotspot.toString()));

        }

        @Override
        public void onStopLastHotspotScan(Hotspot scannedHotspot) {
            LogUtils.debug(this, String.format("onStopLastHotspotScan %s", scannedHotspot.toString()));

        }

        @Override
        public void onHotspotScanStart(Hotspot scannedHotspot) {
            LogUtils.debug(this, String.format("onHotspotScanStart %s", scannedHotspot.toString()));
        }

        @Override
        public void onHotspotScanStop(Hotspot scannedHotspot) {
            // Once one free zone has been seen, every later callback saves another event. For
            // example, free hotspot A followed by ordinary hotspot B saves two events.
            hotspotList.add(scannedHotspot);
            if (scannedHotspot.isFreezone()) {
                freezoneToNotify.add(scannedHotspot);
            }
            if (CollectionUtils.isNotEmpty(freezoneToNotify)) {
                ORWELL.saveEvent(new FreeZoneBackgroundEvent(WifiScannerService.this));
            }
            LogUtils.debug(this, String.format("onHotspotScanStop %s", scannedHotspot.toString()));
        }

        /**
         * Returns null when the manager, the context or the scan results are null; otherwise it
         * returns the locator's bundle. A bundle that is not the same place clears the
         * already-notified flag, so a notification can fire again at a new place.
         */
        private LocatorBundle discoverLocationByWifi() {
            LocatorBundle locatorBundle = null;
            List<ScanResult> scanResults;
            if (myWiFiManager != null) {
                if (context != null) {
                    scanResults = myWiFiManager.getScanResults();
                    if (scanResults != null) {
                        LocatorBasedOnWifi locator = new LocatorBasedOnWifi(context, false);
                        locatorBundle = locator.executeLocator(scanResults);
                        if (!locatorBundle.isSameLocal()) {
                            PreferenceUtils.setAlreadyNotifyFreezone(false);
                        }
                    }
                }
            }
            return locatorBundle;
        }

        /**
         * Does nothing for free zones if none were seen. Otherwise it matches their filtered SSIDs
         * against the SSIDs in the current scan results and acts on the first match only. A
         * location bundle, if any, is broadcast either way.
         */
        private void notifyIfHaveFreezone(LocatorBundle locatorBundle) {
            if (CollectionUtils.isNotEmpty(freezoneToNotify)) {
                // Filtered SSIDs of what is in range now. They are compared with getSsidFilted so
                // both sides go through the same filtering.
                Set<String> wifiAvailable = new HashSet<String>(freezoneToNotify.size());
                if (myWiFiManager != null) {
                    List<ScanResult> scanResults = myWiFiManager.getScanResults();
                    if (scanResults != null) {
                        if (CollectionUtils.isNotEmpty(scanResults)) {
                            for (ScanResult result : scanResults) {
                                wifiAvailable.add(WifiUtilities.filterSsid(result));
                            }
                        }
                        // Only the first freezone still in range is handled
                        for (Hotspot hotspot : freezoneToNotify) {
                            if (wifiAvailable.contains(hotspot.getSsidFilted())) {
                                boolean connected = false;
                                boolean autoConnect = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                                                "PREF_CONNECT_AUTOMATIC", false);
                                // Auto-connect is tried only when the preference is on. When the
                                // connect succeeds, the connected notification is shown and the
                                // available notification is skipped.
                                if (autoConnect && hotspot.connect()) {
                                    connected = true;
                                    LogUtils.debug(this, "Background: Notify freezone connected auto");
                                    new ConnectedAutoNotification().notifyNow();
                                }

                                // The available notification is shown only if no auto-connect
                                // happened and the flag cleared in discoverLocationByWifi is
                                // false. The time and SSID are recorded only when notifyNow
                                // reports success.
                                if (!connected && !PreferenceUtils.getAlreadyNotifyFreezone()) {
                                    LogUtils.debug(this, "Background: Notify freezone found");
                                    boolean notificationPropagateStatus = new AvailableNotification().notifyNow();
                                    if (notificationPropagateStatus) {
                                        PreferenceUtils.setLastNotificationFreeZoneTime(System.currentTimeMillis());
                                        PreferenceUtils.setLastNotificationFreeZone(hotspot.getSsidFilted());
                                    }
                                }

                                break;
                            }
                        }
                    }
                }
            }
            // Sent whenever the locator produced a bundle, even when no free zone was found.
            if (locatorBundle != null) {
                LocatorBasedOnWifi.sendBroadCast(context, locatorBundle);
            }
        }

    }
}
