package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabeza.wp.entities.HotspotType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Last scan state per access point, keyed by MAC, so each scan overwrites the previous entry for
 * that MAC.
 */
@DatabaseTable(tableName = "scan_history")
public class ScanHistoryModel implements Serializable {
    private static final long serialVersionUID = 968180791468826068L;

    @DatabaseField(columnName = "mac", id = true, canBeNull = false)
    private String mac;

    /**
     * Holds the last access time as a long, with no default applied by the constructor.
     */
    @DatabaseField(columnName = "last_access", canBeNull = false)
    private long lastAccess;

    @DatabaseField(columnName = "status", canBeNull = false)
    private boolean status;

    /**
     * The column name is used as spelled; changing it would break access to existing rows.
     */
    @DatabaseField(columnName = "hotspot_tyoe", canBeNull = true)
    private HotspotType hotspotType;

    /**
     * Required by OrmLite for loading rows; fields stay at default values until it fills them.
     */
    public ScanHistoryModel() {
    }

    public ScanHistoryModel(final String mac, final long lastAccess,
                            final boolean status, final HotspotType hotspotType) {
        this.mac = mac;
        this.lastAccess = lastAccess;
        this.status = status;
        this.hotspotType = hotspotType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void setLastAccess(long lastAccess) {
        this.lastAccess = lastAccess;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public HotspotType getHotspotType() {
        return hotspotType;
    }

    public void setHotspotType(HotspotType hotspotType) {
        this.hotspotType = hotspotType;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
    }

}
