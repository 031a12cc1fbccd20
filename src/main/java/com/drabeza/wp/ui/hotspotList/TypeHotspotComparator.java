/*
 * Orders Wi-Fi scan results by security alone, putting networks that WifiUtilities reports as
 * secured ahead of those it reports as open; nothing else about a result affects the order.
 */
package com.drabeza.wp.ui.hotspotList;

import android.net.wifi.ScanResult;

import com.drabeza.wp.wifiengine.WifiSecurity;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.Comparator;

public class TypeHotspotComparator implements Comparator<ScanResult> {
    @Override
    public int compare(ScanResult lhs, ScanResult rhs) {


        if (WifiUtilities.getNetworkSecurity(lhs) == WifiUtilities.getNetworkSecurity(rhs)) {
            return 0;
        } else {
            // A secured result sorts before an open one; two different secured types compare as equal.
            if ((WifiUtilities.getNetworkSecurity(lhs) != WifiSecurity.OPEN && WifiUtilities.getNetworkSecurity(rhs) == WifiSecurity.OPEN)) {
                return -1;
            }
            // Reached only when the types differ and the secured-before-open case did not match,
            // so an open left side returns 1 and sorts after rhs.
            return WifiUtilities.getNetworkSecurity(lhs) == WifiSecurity.OPEN ? 1 : 0;
        }

    }
}
