/*
 * Orders Wi-Fi scan results strongest first. Its constructor first rewrites the caller's list in
 * place so that each BSSID appears only once.
 */
package com.drabeza.wp.ui.hotspotList;

import android.net.wifi.ScanResult;

import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LevelSignalHotspotComparator implements Comparator<ScanResult> {

    /**
     * Keeps only the strongest scan result per BSSID in the given list.
     * @param hotspots
     */
    public LevelSignalHotspotComparator(List<ScanResult> hotspots) {
        super();

        Map<String, ScanResult> bssidMap = new HashMap<>(hotspots.size());
        for (ScanResult hotspot : hotspots) {
            if(bssidMap.containsKey(hotspot.BSSID)) {
                // The strict comparison keeps the earlier result when levels are equal. The
                // rebuilt list follows HashMap order, so it has to be sorted afterwards.
                if(bssidMap.get(hotspot.BSSID).level < hotspot.level) {
                    bssidMap.put(hotspot.BSSID, hotspot);
                }
            } else {
                bssidMap.put(hotspot.BSSID, hotspot);
            }
        }

        hotspots.clear();
        hotspots.addAll(bssidMap.values());
    }

    @Override
    public int compare(ScanResult item0, ScanResult item1) {
        if(item0.level == item1.level) {
            return 0;
        }

        // Equal raw levels count as equal. Otherwise the results are ranked by
        // WifiUtilities.calculateSignalLevel, higher first, and a tie there falls back to the raw
        // dBm level, so -50 sorts before -60.
        float signal0 = WifiUtilities.calculateSignalLevel(item0);
        float signal1 = WifiUtilities.calculateSignalLevel(item1);
        if(signal0 != signal1) {
            return signal0 > signal1 ? -1 : 1;
        }

        return item0.level > item1.level ? -1 : 1;
    }
}
