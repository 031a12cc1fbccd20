package com.drabeza.wp.ui.hotspotList;

import android.net.wifi.ScanResult;
import android.view.View;

import com.drabeza.wp.entities.Hotspot;

import java.util.List;

/**
 * Adapter for the scrolling list of hotspots.
 */
public abstract class HotspotScrollAdapter {

    /**
     * Gets the size.
     *
     * @return the size
     */
    public abstract int getSize();

    /**
     * Fake hotspot
     * @return boolean
     */
    public abstract boolean isContainsFakeHotspot();

    /**
     * Fake hotspot
     * @param containsFakeHotspot
     */
    public abstract void setContainsFakeHotspot(boolean containsFakeHotspot);


    /**
     * Add a hotspot instance to list on starter time.
     */
    public abstract void addStart(Hotspot hotspot);

    /**
     * Called with a hotspot once it is done.
     */
    public abstract void finish(Hotspot hotspot);

    /**
     * Checks whether the hotspot is already in the list.
     */
    public abstract boolean exists(Hotspot hotspot);

    /**
     * Update signal level.
     */
    public abstract void updateSignals(List<ScanResult> hotspots, Integer signalLevel);

    /**
     * Count the number of freezone hotspots.
     */
    public abstract int countFreezoneHotspots();

    public abstract int getBlueScannedCount();

    /**
     * gets freezone item
     */
    public abstract View getFreezoneItem();

    /**
     * Gets the top hotspot.
     */
    public abstract Hotspot getTopHotspot();

    /**
     * Gets the connected hotspot, if any.
     */
    public abstract Hotspot getHotspotConnected();

    /**
     * Redraws the row of a hotspot whose state has changed, for example after it becomes a
     * freezone.
     */
    public abstract void updateHotspot(Hotspot newHotspot);

    /**
     * connecting, connected and disconnected move a row through the connect states driven by
     * HotspotListConnector.
     */
    public abstract void connecting(Hotspot newHotspot);

    public abstract void connected(Hotspot newHotspot);

    public abstract void disconnected(Hotspot newHotspot);

    public abstract void disconnected();

    public abstract void openPanelHotspotConnected();

    public abstract void closePanelHotspotConnected();

}
