/*
 * Turns a raw Wi-Fi scan and the connected SSID into a display list.
 */
package com.drabeza.wp.ui.hotspotList;

import android.net.wifi.ScanResult;

import java.util.List;

public interface HotspotFilter {
    List<ScanResult> filter(final List<ScanResult> hotspots, final String ssidConnected);
}
