/*
 * Turns a raw Wi-Fi scan into the ordered list the hotspot screen shows. It drops blank SSIDs and
 * keeps one result per SSID, pulls out the connected network, and splits open networks from
 * secured ones. Results matched by HotspotDAO, by ScanHistoryDAO and by CheckerSsidWifi are put
 * into password, free-zone and sign groups. Only the secured group is sorted and capped at max.
 * The final order is password matches, free-zone matches, secured networks in reversed sort order,
 * sign matches, open networks, and the connected network last. Each call to filter overwrites
 * ssidConnected.
 */
package com.drabeza.wp.ui.hotspotList;

import android.content.Context;
import android.net.wifi.ScanResult;

import com.drabeza.wp.bo.CheckerSsidWifi;
import com.drabeza.wp.db.dao.HotspotDAO;
import com.drabeza.wp.db.dao.ScanHistoryDAO;
import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DefaultFilterHotspot implements HotspotFilter {
    public static final int MAX_DEFAULT = 10;

    private final int max;

    public final boolean removeWeakOpenWifies;

    public String ssidConnected;

    private CheckerSsidWifi checkerSsidWifi;

    public DefaultFilterHotspot(final int max, final boolean removeWeakOpenWifies, final Context context) {
        this.max = max;
        this.removeWeakOpenWifies = removeWeakOpenWifies;
        checkerSsidWifi = new CheckerSsidWifi(context);
    }

    @Override
    public List<ScanResult> filter(final List<ScanResult> hotspots, final String ssidConnected) {
        this.ssidConnected = ssidConnected;
        List<ScanResult> mOpenWifi = new ArrayList<ScanResult>();
        // Keyed by the raw SSID, so when several results share an SSID the last one in the scan
        // wins.
        Map<String, ScanResult> filteredMapHotspots = new HashMap<String, ScanResult>(hotspots.size());
        ScanResult scanConnected = null;

        if (StringUtils.isNotBlank(ssidConnected)) {
            // Compares the filtered SSID, not the raw one; if several results match, the last one
            // becomes scanConnected.
            for (ScanResult scan : hotspots) {
                String ssid = WifiUtilities.filterSsid(scan);
                if (ssid.equals(ssidConnected)) {
                    scanConnected = scan;
                }
            }
        }

        // Remove SSIDs duplicados e vazios
        for (ScanResult scanResult : hotspots) {
            if (StringUtils.isNotBlank(scanResult.SSID)) {
                filteredMapHotspots.put(scanResult.SSID, scanResult);
            }
        }

        if (scanConnected != null) {
            // Taken out here and appended at the very end, so the connected network never competes
            // for the max slots.
            filteredMapHotspots.remove(scanConnected.SSID);
        }

        List<ScanResult> filteredHotspots = new ArrayList<ScanResult>(filteredMapHotspots.size());
        filteredHotspots.addAll(filteredMapHotspots.values());

        // The three lookups run before open networks are split off, so they see open and secured
        // results alike; the later null checks guard their results.
        List<ScanResult> passwordFreezoneWifies = HotspotDAO.filterScanResult(filteredHotspots);

        List<ScanResult> freeZoneWifies = ScanHistoryDAO.filterScanResult(filteredHotspots, true);
        List<ScanResult> signWifies = ScanHistoryDAO.filterScanResult(filteredHotspots, false);

        // Move as redes abertas para uma lista separada, descartando as de sinal fraco se pedido
        for (Iterator<ScanResult> iterator = filteredHotspots.iterator(); iterator.hasNext(); ) {
            ScanResult scanResult = iterator.next();
            if (WifiUtilities.getNetworkSecurity(scanResult) == WifiSecurity.OPEN) {
                boolean addToOpen = true;
                if (removeWeakOpenWifies) {
                    float barWifiPercent = WifiUtilities.calculateSignalLevel(scanResult.level);
                    // Maps the signal to 0..4 bars. For example 0.3 gives round(1.2) = 1 and is
                    // dropped, while 0.4 gives round(1.6) = 2 and is kept.
                    Integer barWifiRounded = Integer.valueOf(Math.min(4, Math.max(0, Math.round(4 * barWifiPercent))));
                    addToOpen = barWifiRounded > 1;
                }
                if (addToOpen) {
                    mOpenWifi.add(scanResult);
                }
                // Every open network leaves the secured list, including weak ones that were not
                // kept, so weak open networks vanish entirely.
                iterator.remove();
            }
        }

        // Open networks already found in the sign history are dropped here so they appear only
        // once, in the sign group.
        if (signWifies != null) {
            for (ScanResult cache : signWifies) {
                for (Iterator<ScanResult> iterator = mOpenWifi.iterator(); iterator.hasNext(); ) {
                    ScanResult scan = iterator.next();
                    if (WifiUtilities.filterSsid(cache).equals(
                            WifiUtilities.filterSsid(scan))) {
                        iterator.remove();
                    }
                }
            }
        }

        for (Iterator<ScanResult> iterator = mOpenWifi.iterator(); iterator.hasNext(); ) {
            ScanResult scan = iterator.next();
            // Open networks the checker marks as free zone move into the free-zone group.
            if (checkerSsidWifi.isFreeZone(WifiUtilities.filterSsid(scan))) {
                iterator.remove();
                freeZoneWifies.add(scan);
            }
        }

        for (Iterator<ScanResult> iterator = mOpenWifi.iterator(); iterator.hasNext(); ) {
            ScanResult scan = iterator.next();
            // Moves open networks the checker marks as sign into the sign group, but only when the
            // sign lookup returned a list.
            if (signWifies != null && checkerSsidWifi.isSign(WifiUtilities.filterSsid(scan))) {
                iterator.remove();
                signWifies.add(scan);
            }
        }

        Collections.sort(mOpenWifi, new LevelSignalHotspotComparator(mOpenWifi));

        Collections.sort(filteredHotspots, new LevelSignalHotspotComparator(filteredHotspots));

        int hotspotListSize = filteredHotspots.size();

        // The cap applies after sorting, so it keeps the first max entries by the comparator's
        // order. For example, with max 10 and 14 secured networks, entries 10 to 13 are cleared.
        // Groups added later are not capped.
        if (hotspotListSize > max) {
            filteredHotspots.subList(max, hotspotListSize).clear();
        }

        // The kept entries are then shown in the opposite order to the comparator.
        Collections.reverse(filteredHotspots);

        /*
         * Remove das redes de FreeZone as que já estão no cache de senhas.
         */
        if (passwordFreezoneWifies != null && freeZoneWifies != null) {
            // A free-zone entry is dropped only when both the filtered SSID and the security type
            // match a password-cache entry.
            for (ScanResult cache : passwordFreezoneWifies) {
                for (Iterator<ScanResult> iterator = freeZoneWifies.iterator(); iterator.hasNext(); ) {
                    ScanResult scan = iterator.next();
                    if (WifiUtilities.filterSsid(cache).equals(WifiUtilities.filterSsid(scan))
                            && (WifiUtilities.getNetworkSecurity(cache) == WifiUtilities.getNetworkSecurity(scan))) {
                        iterator.remove();
                    }

                }
            }
        }

		/*
		 * Filtra as redes abertas das redes de FreeZone.
		 */

        if (freeZoneWifies != null) {
            for (ScanResult cache : freeZoneWifies) {
                for (Iterator<ScanResult> iterator = mOpenWifi.iterator(); iterator.hasNext(); ) {
                    ScanResult scan = iterator.next();
                    if (WifiUtilities.filterSsid(cache).equals(WifiUtilities.filterSsid(scan))
                            && (WifiUtilities.getNetworkSecurity(cache) == WifiUtilities.getNetworkSecurity(scan))) {
                        iterator.remove();
                    }
                }
            }
        }
        /**
         * Filtra as redes duplicadas em redes do cache de Freezone.
         */
        if (freeZoneWifies != null) {
            // This match is by SSID alone, so a secured network sharing a free-zone SSID is
            // removed whatever its security.
            for (ScanResult cache : freeZoneWifies) {
                for (Iterator<ScanResult> iterator = filteredHotspots.iterator(); iterator.hasNext(); ) {
                    ScanResult scan = iterator.next();
                    if (WifiUtilities.filterSsid(cache).equals(WifiUtilities.filterSsid(scan))) {
                        iterator.remove();
                    }
                }
            }
            // Prepends the free-zone group, keeping its order.
            filteredHotspots.addAll(0, freeZoneWifies);
        }
        /**
         * Acrescenta as redes do cache de senhas no início da lista.
         */

        if (passwordFreezoneWifies != null) {
            for (ScanResult passwordCache : passwordFreezoneWifies) {
                // This list now also holds the free-zone entries, so a free-zone entry whose SSID
                // matches a password-cache entry is removed here even when the security differs.
                for (Iterator<ScanResult> iterator = filteredHotspots.iterator(); iterator.hasNext(); ) {
                    ScanResult scan = iterator.next();
                    if (WifiUtilities.filterSsid(passwordCache).equals(WifiUtilities.filterSsid(scan))) {
                        iterator.remove();
                    }
                }
            }
            // Prepended last, so password-cache matches head the list.
            filteredHotspots.addAll(0, passwordFreezoneWifies);
        }
        /**
         * Acrescenta as redes Sign, as abertas e, por último, a conectada.
         */
        filteredHotspots.addAll(signWifies);
        filteredHotspots.addAll(mOpenWifi);
        if (scanConnected != null) {
            filteredHotspots.add(scanConnected);
        }
        return filteredHotspots;
    }


}
