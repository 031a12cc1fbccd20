/*
 * List item that joins WifiCharacteristics with an owner name, a "more" count and a mutable
 * testing flag; equality and hashing depend only on the network SSID.
 */
package com.drabeza.wp.data.bean.ui;

import com.drabeza.wp.data.bean.common.WifiCharacteristics;

public class WifiListItem {

    private final WifiCharacteristics characteristics;
    private final String ownerName;
    private final int more;
    private boolean testing;

    public WifiListItem(WifiCharacteristics characteristics, String ownerName, int more) {
        this.characteristics = characteristics;
        this.ownerName = ownerName;
        this.more = more;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getMore() {
        return more;
    }

    public WifiCharacteristics getCharacteristics() {
        return characteristics;
    }

    public boolean isTesting() {
        return testing;
    }

    public void setTesting(boolean testing) {
        this.testing = testing;
    }

    @Override
    public boolean equals(Object o) {
        boolean equals = false;
        if (o instanceof WifiListItem) {
            WifiListItem them = (WifiListItem) o;
            WifiCharacteristics characteristicsThem = them.getCharacteristics();
            WifiCharacteristics characteristicsOur = this.characteristics;

            // Equal only when the other item's SSID is non-null and matches ours, so items with a
            // null SSID are never equal, not even to themselves; owner name, count and testing
            // flag are ignored. A null characteristics object on either side throws.
            if (characteristicsThem.getNetworkSsid() != null &&
                    characteristicsThem.getNetworkSsid().equals(characteristicsOur.getNetworkSsid())) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public int hashCode() {
        String ssid = this.getCharacteristics().getNetworkSsid();
        // A null SSID hashes to 0; consistent with equals, items with the same SSID share a hash
        // code.
        return ssid == null ? 0 : ssid.hashCode();
    }

    @Override
    public String toString() {
        return "WifiListItem{" +
                "characteristics=" + characteristics +
                ", ownerName='" + ownerName + '\'' +
                ", more=" + more +
                ", testing=" + testing +
                '}';
    }

}
