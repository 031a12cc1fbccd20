/*
 * Callbacks fired when the scan of a single hotspot starts and when it stops.
 */
package com.drabeza.wp.listeners;

import com.drabeza.wp.entities.Hotspot;

public interface OnHotspotScanListener {

	public void onHotspotScanStart(Hotspot hotspot);
	public void onHotspotScanStop(Hotspot hotspot);

	
}
