package com.drabeza.wifienginev49;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Receives the latest scan results, a timeout, or an error message.
 */
public interface ScanResultCallback {
    void lastScanDone(List<ScanResult> lastScanDone);
    void scanTimeout(List<ScanResult> lastScanDone);
    void error(String errorMessage);
}
