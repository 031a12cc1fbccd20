/*
 * Runs one wifi scan at a time across the whole process and hands its results to a
 * ScanResultCallback on a background thread. startScan returns at once after starting a worker
 * thread. That worker waits for the static SCAN_RUNNING flag, starts a timeout thread, asks
 * WifiManager to scan and registers a broadcast receiver for the results. The receiver and the
 * timeout thread race to clear the flag with compareAndSet, and only the winner unregisters the
 * receiver and calls back: lastScanDone with a list sorted by signal, or scanTimeout with the
 * system's current results. Clearing the flag lets the next waiting worker begin.
 */
package com.drabeza.wp.wifiengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs wifi scans one at a time and reports the results through a {@link ScanResultCallback}.
 */
public class Scanner {

    public static final String DEBUG_TAG = "WIFI_ENGINE_V49";
    /**
     * Static, so every Scanner instance in the process shares it: true from when a worker claims a
     * scan until that scan's receiver or timeout thread releases it.
     */
    private static final AtomicBoolean SCAN_RUNNING = new AtomicBoolean(false);
    private final WifiManager wifiManager;
    private final Context context;

    public Scanner(final Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean startScan(final int timeoutInMillis, final ScanResultCallback scanResultCallback) {
        final AtomicBoolean startScanResult = new AtomicBoolean();
        // With wifi off, no threads start, no callback is ever made and false is returned.
        if (!wifiManager.isWifiEnabled()) {
            Log.w(DEBUG_TAG, "It was not possible to start scan because wifi is off");
            startScanResult.set(false);
        } else {
            // The receiver is built before the timeout thread exists, so it reaches that thread
            // through this reference in order to interrupt it.
            final AtomicReference<Thread> checkTimeout = new AtomicReference<>();
            final BroadcastReceiver currentScanReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context c, Intent intent) {
                    final String action = intent.getAction();
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        // Stop timeout checker
                        final Thread t = checkTimeout.get();
                        if (t != null) {
                            // The interrupt wakes the sleeping timeout thread with
                            // InterruptedException, so it exits without reporting; the flag check
                            // below still covers the case where the timeout fired first.
                            t.interrupt();
                        }

                        // Getting results as soon as possible
                        final List<ScanResult> scanResultList = wifiManager.getScanResults();

                        // Consuming and executing callback
                        if (SCAN_RUNNING.compareAndSet(true, false)) {
                            try {
                                // The receiver unregisters itself so that later scan broadcasts no
                                // longer reach it.
                                c.unregisterReceiver(this);
                            }catch (Exception e) {
                                Log.e(DEBUG_TAG, "Error on unregisterReceiver", e);
                            }
                            // Process and call callback in another worker
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // A null list from WifiManager is reported as an empty list,
                                    // so lastScanDone never receives null.
                                    if (scanResultList == null) {
                                        Log.d(DEBUG_TAG, "Scan result received is null");
                                        scanResultCallback.lastScanDone(new ArrayList<ScanResult>(0));
                                    } else {
                                        Log.d(DEBUG_TAG, String.format("Scan result received: %d", scanResultList.size()));

                                        // Sort by signal
                                        Collections.sort(scanResultList, new Comparator<ScanResult>() {
                                            @Override
                                            public int compare(final ScanResult scanLeft, final ScanResult scanRight) {
                                                if (scanLeft == null || scanRight == null) {
                                                    return scanLeft == scanRight ? 0 : 1;
                                                }

                                                // Sorts by signal in descending order on a ten-step
                                                // scale: a network at -50 dBm maps to a higher step
                                                // than one at -80 dBm, so it comes first. Networks
                                                // in the same step compare equal and keep their
                                                // order, because Collections.sort is stable.
                                                return Integer.valueOf(WifiManager.calculateSignalLevel(scanRight.level, 10)).
                                                        compareTo(WifiManager.calculateSignalLevel(scanLeft.level, 10));
                                            }
                                        });

                                        // Execute callback for scan done
                                        scanResultCallback.lastScanDone(scanResultList);
                                    }
                                }

                            }).start();
                        }
                    }
                }

            };

            // Attention, timeout checker thread
            checkTimeout.set(new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A timeout of 0 returns from sleep at once, so the timeout path usually
                        // wins before any broadcast arrives.
                        Thread.sleep(timeoutInMillis);

                        // Reports only if the receiver has not already consumed this scan;
                        // scanTimeout runs on this thread with whatever results the system holds
                        // now, which may come from an earlier scan.
                        if (SCAN_RUNNING.compareAndSet(true, false)) {
                            try {
                                context.unregisterReceiver(currentScanReceiver);
                            }catch (Exception e) {
                                Log.e(DEBUG_TAG, "Error on unregisterReceiver", e);
                            }

                            // Timed out
                            scanResultCallback.scanTimeout(wifiManager.getScanResults());
                            Log.w(DEBUG_TAG, "Scan timed out!");
                        }
                    } catch (InterruptedException e) {
                        // Everything is fine, scan was done before timeout
                    }
                }

            }));
            // Starting scan in another thread
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Start new scan just if no one is running
                    while (!SCAN_RUNNING.compareAndSet(false, true)) {
                        // Polls once a second until the previous scan's receiver or timeout clears
                        // the flag; an interrupt during the sleep is ignored and the loop keeps
                        // waiting.
                        Log.d(DEBUG_TAG, "Scan is already running, waiting it finished... +1 sec");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }

                    // The timeout clock starts once this scan holds the flag, so time spent waiting
                    // for another scan does not count against the timeout.
                    checkTimeout.get().start();

                    Log.d(DEBUG_TAG, "Starting scan...");
                    // If WifiManager refuses the scan, no receiver is registered. The timeout
                    // thread still frees the flag after the timeout and calls scanTimeout, and its
                    // unregister attempt fails and is only logged.
                    startScanResult.set(wifiManager.startScan());
                    if (startScanResult.get()) {
                        // Registering a BroadCastReceiver to receive scan result in callback way
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                        try {
                            // A failed registration is only logged, and the scan then ends through
                            // the timeout path.
                            context.registerReceiver(currentScanReceiver, intentFilter);
                        } catch (Exception e) {
                            Log.d(DEBUG_TAG, "Error to register BroadCastReceiver..." + e.getMessage());
                        }
                    }
                }

            }).start();
        }

        return startScanResult.get();
    }

}
