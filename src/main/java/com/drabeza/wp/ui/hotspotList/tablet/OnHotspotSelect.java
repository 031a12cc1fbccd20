/*
 * Callbacks a host implements to hear when a hotspot is selected, disconnected or updated.
 */
package com.drabeza.wp.ui.hotspotList.tablet;

import com.drabeza.wp.entities.Hotspot;

public interface OnHotspotSelect {
	
	public void onHotspotSelected(Hotspot hotspot);

	public void onHotspotDisconnect();

	public void onHotspotUpdate(Hotspot hotspot);
}
