package com.drabeza.wp.entities;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.drabeza.wp.listeners.OnScannerListener;
import com.drabeza.wp.ui.hotspotList.HotspotFilter;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.wifiengine.ScanResultCallback;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Scans the networks in range and tests them one by one on its own thread: a Wi-Fi scan, the
 * filter, one {@link Hotspot} per network kept, each hotspot's test, then a reconnection to the
 * network that was connected before. Every step is reported to the {@link OnScannerListener}.
 */
public class Scanner {

    private static final int SCAN_TIMEOUT = 6000;

    private final Context context;
    private final HotspotFilter filter;
    private OnScannerListener listener;
    private volatile boolean interrupted;
    private volatile Hotspot current;

    public Scanner(Context context, HotspotFilter filter) {
        this.context = context;
        this.filter = filter;
    }

    public void setScannerListener(OnScannerListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        }, "Scanner").start();
    }

    public void interrupt() {
        interrupted = true;
        Hotspot hotspot = current;
        if (hotspot != null) {
            hotspot.interrupt();
        }
    }

    private void scan() {
        listener.onStartScanner();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectedInfo = wifiManager.getConnectionInfo();
        String connectedSsid = WifiUtilities.isConnected(connectedInfo) ? WifiUtilities.filterSsid(connectedInfo) : "";

        List<Hotspot> hotspots = new ArrayList<Hotspot>();
        for (ScanResult result : filter.filter(scanResults(wifiManager), connectedSsid)) {
            Hotspot hotspot = new Hotspot(context);
            hotspot.updateInfo(result);
            hotspot.setHotspotScanListener(listener);
            hotspots.add(hotspot);
        }
        listener.onScannerResultsAvailable(hotspots);

        Hotspot reconnect = null;
        for (int i = 0; i < hotspots.size() && !interrupted; i++) {
            current = hotspots.get(i);
            boolean last = i == hotspots.size() - 1;
            if (last) {
                listener.onStartLastHotspotScan(current);
            }
            current.startScan();
            if (last) {
                listener.onStopLastHotspotScan(current);
            }
            if (connectedSsid.length() > 0 && connectedSsid.equals(current.getSsidFilted())) {
                reconnect = current;
            }
        }
        current = null;
        listener.onHotspotsFinished();

        if (!interrupted && connectedSsid.length() > 0) {
            if (reconnect == null) {
                reconnect = new Hotspot(context);
                reconnect.updateInfo(WifiUtilities.findScanResultByMac(wifiManager.getScanResults(), connectedInfo.getBSSID()));
            }
            if (reconnect.hasInfo()) {
                current = reconnect;
                LogUtils.debug(this, String.format("Reconnecting to %s: %s", connectedSsid, reconnect.reconnect()));
                current = null;
            } else {
                reconnect = null;
            }
        } else {
            reconnect = null;
        }
        listener.onStopScanner(reconnect);
    }

    /**
     * The results of one Wi-Fi scan, or none when Wi-Fi is off or the scan fails.
     */
    private List<ScanResult> scanResults(WifiManager wifiManager) {
        final AtomicReference<List<ScanResult>> results = new AtomicReference<List<ScanResult>>(new ArrayList<ScanResult>(0));
        if (wifiManager.isWifiEnabled()) {
            final CountDownLatch done = new CountDownLatch(1);
            new com.drabeza.wp.wifiengine.Scanner(context).startScan(SCAN_TIMEOUT, new ScanResultCallback() {
                @Override
                public void lastScanDone(List<ScanResult> scanResults) {
                    finish(scanResults);
                }

                @Override
                public void scanTimeout(List<ScanResult> scanResults) {
                    finish(scanResults);
                }

                @Override
                public void error(String scanError) {
                    LogUtils.debug(Scanner.this, scanError);
                    done.countDown();
                }

                private void finish(List<ScanResult> scanResults) {
                    if (scanResults != null) {
                        results.set(scanResults);
                    }
                    done.countDown();
                }
            });
            try {
                done.await();
            } catch (InterruptedException e) {
                LogUtils.debug(this, "Scan wait interrupted");
            }
        }
        return results.get();
    }
}
