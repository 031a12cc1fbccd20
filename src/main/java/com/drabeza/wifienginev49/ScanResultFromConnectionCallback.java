package com.drabeza.wifienginev49;

import android.net.wifi.ScanResult;

/**
 * Receives the ScanResult tied to a connection.
 */
public interface ScanResultFromConnectionCallback {
    void callback(final ScanResult scanResult);
}
