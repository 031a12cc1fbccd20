/*
 * Receives a Scanner run's outcome: finished results, results present when the timeout hit, or an
 * error text.
 */
package com.drabeza.wp.wifiengine;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Callback
 */
public interface ScanResultCallback {

    public void lastScanDone(final List<ScanResult> scanResults);
    public void scanTimeout(final List<ScanResult> scanResults);
    public void error(String scanError);

}
