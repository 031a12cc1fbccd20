/*
 * Single-method callback that receives one ScanResult.
 */
package com.drabeza.wp.wifiengine;

import android.net.wifi.ScanResult;

public interface ScanResultFromConnectionCallback {

    void callback(ScanResult scanResult);

}
