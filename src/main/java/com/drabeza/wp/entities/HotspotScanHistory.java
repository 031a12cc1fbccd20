/*
 * Cached verdict for one MAC: whether a previous probe found free internet (type) and which
 * HotspotType it got. New instances start UNKNOWN. Hotspot.startScan reads type, and
 * executePandaResult sets the fields before calling save, which writes a timestamped row.
 */
package com.drabeza.wp.entities;

import com.drabeza.wp.db.dao.ScanHistoryDAO;
import com.drabeza.wp.db.model.ScanHistoryModel;

public class HotspotScanHistory {
    private String mac;
    private HotspotType hotspotType;
    private ScanHistoryType type;

    public HotspotScanHistory(String mac) {
        this.mac = mac;
        this.type = ScanHistoryType.UNKNOWN;
    }

    public ScanHistoryType getType() {
        // Each read asks the DAO to drop rows older than one day, so a verdict ages out after
        // about a day.
        cleanup(1);
        return type;
    }

    public void setType(ScanHistoryType type) {
        this.type = type;
    }

    public HotspotType getHotspotType() {
        return hotspotType;
    }

    public void setHotspotType(HotspotType hotspotType) {
        this.hotspotType = hotspotType;
    }

    public void save() {
        boolean freezone = false;
        if(this.type == ScanHistoryType.FREEZONE) {
            freezone = true;
        }
        // Only FREEZONE stores true; REGULAR and UNKNOWN store false.
        ScanHistoryModel model = new ScanHistoryModel(mac, System.currentTimeMillis(), freezone, hotspotType);
        ScanHistoryDAO.save(model);
    }

    private void cleanup(int daysAgo) {
        // Computed in int arithmetic: one day is 86,400,000 ms, and the product stays in int range
        // only up to 24 days.
        long ms = 1000 * 60 * 60 * 24 * daysAgo;
        long start = System.currentTimeMillis() - ms;
        ScanHistoryDAO.cleanup(start);
    }
}
