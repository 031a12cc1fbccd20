package com.drabeza.wp.wifiengine;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Events of a test cycle: a scan, then a test of each network found.
 */
public interface WifiTestCycleResultCallback {

	public void startingSingleTest(final ScanResult scanResult);

	public void finishedSingleTest(final NetworkState networkState);

	public void finishedScan(final List<ScanResult> scanResults);

	public void finishedCycle(final CycleResultCallback cycleResultCallback, final NetworkState networkState, final List<NetworkState> networkStates);
}
