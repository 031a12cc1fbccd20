package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Records when a MAC was last used for location lookup, one row per MAC.
 */
@DatabaseTable(tableName = "locator_wifi")
public class LocationByMacModel implements Serializable {
    private static final long serialVersionUID = -4629068305711728879L;

    @DatabaseField(columnName = "mac", id = true, canBeNull = false)
    private String mac;

    @DatabaseField(columnName = "time", canBeNull = false)
    private long time;

    public LocationByMacModel() {
    }

    public LocationByMacModel(String mac, long time) {
        // MACs are lowercased on every write so lookups by id match regardless of the case the
        // scanner reported; a null MAC throws here.
        this.mac = mac.toLowerCase();
        this.time = time;
    }

    /**
     * Lowercased again on read for rows stored without going through the setter.
     */
    public String getMac() {
        return mac.toLowerCase();
    }

    public void setMac(String mac) {
        this.mac = mac.toLowerCase();
    }

    public long getTime() {
        return time;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
