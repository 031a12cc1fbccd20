/*
 * Adds scanner-wide events to the per-hotspot callbacks: scanner start, stop with the hotspot that
 * failed, completion, the last hotspot's scan, and the result list.
 */
package com.drabeza.wp.listeners;

import com.drabeza.wp.entities.Hotspot;

import java.util.List;

public interface OnScannerListener extends OnHotspotScanListener {

	
	public void onStartScanner();
	public void onStopScanner(Hotspot failedHotspot);
	public void onHotspotsFinished();
	public void onStartLastHotspotScan(Hotspot hotspot);
	public void onStopLastHotspotScan(Hotspot hotspot);
	public void onScannerResultsAvailable(List<Hotspot> results);

}
