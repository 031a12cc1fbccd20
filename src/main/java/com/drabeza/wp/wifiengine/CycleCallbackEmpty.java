package com.drabeza.wp.wifiengine;

import android.net.wifi.ScanResult;

import java.util.List;

/**
 * Empty implementation of the callback, allowing the developer to implement
 * one or more methods without worrying about the others. 
 *
 */
public class CycleCallbackEmpty implements WifiTestCycleResultCallback {

	/**
	 * Every callback does nothing, so a subclass overrides only the events it needs.
	 */
	@Override
	public void startingSingleTest(final ScanResult scanResult) {
	}

	@Override
	public void finishedSingleTest(final NetworkState networkState) {
	}

	@Override
	public void finishedScan(final List<ScanResult> scanResults) {
	}

	@Override
	public void finishedCycle(final CycleResultCallback cycleResultCallback, final NetworkState networkState, final List<NetworkState> networkStates) {
	}
}
