package com.drabeza.wp.db.model;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * One row per access point, keyed by MAC, holding the processed view of a scanned hotspot.
 */
@DatabaseTable(tableName = "hotspot_processed")
public class HotspotProcessedModel implements Serializable {
    private static final long serialVersionUID = -5983416317209898901L;

    /**
     * The MAC is the primary key, so saving a second hotspot with the same MAC replaces the first
     * row when written with createOrUpdate.
     */
    @DatabaseField(columnName = "mac", id = true, canBeNull = false)
    private String mac;

    @DatabaseField(columnName = "ssid", canBeNull = true)
    private String ssid;

    @DatabaseField(columnName = "ssid_filted", canBeNull = true)
    private String ssidFilted;

    @DatabaseField(columnName = "password", canBeNull = true)
    private String password;

    @DatabaseField(columnName = "capabilities", canBeNull = true)
    private String capabilities;

    /**
     * Primitive fields never read back as null; a null column loads as 0 or false despite
     * canBeNull.
     */
    @DatabaseField(columnName = "level", canBeNull = true)
    private int level;

    @DatabaseField(columnName = "connected", canBeNull = true)
    private boolean connected;

    @DatabaseField(columnName = "is_freezone", canBeNull = true)
    private boolean isFreezone;

    @DatabaseField(columnName = "status", canBeNull = true)
    private int status;

    /**
     * OrmLite stores the enum by its name, so renaming a HotspotType constant leaves older rows
     * unreadable.
     */
    @DatabaseField(columnName = "type", canBeNull = true)
    private HotspotType type;

    public HotspotProcessedModel() {
    }

    /**
     * Copies every stored field from the hotspot; ssidFilted is included here but is not carried
     * back by toHotspot.
     */
    public HotspotProcessedModel(Hotspot hotspot) {
        this.mac = hotspot.getMac();
        this.ssid = hotspot.getSsid();
        this.ssidFilted = hotspot.getSsidFilted();
        this.password = hotspot.getPassword();
        this.capabilities = hotspot.getCapabilities();
        this.level = hotspot.getLevel();
        this.connected = hotspot.getConnected();
        this.isFreezone = hotspot.isFreezone();
        this.status = hotspot.getStatus();
        this.type = hotspot.getType();
    }

    public String getMac() {
        return mac;
    }

    public String getSsid() {
        return ssid;
    }

    public String getSsidFilted() {
        return ssidFilted;
    }

    public String getPassword() {
        return password;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public int getLevel() {
        return level;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isFreezone() {
        return isFreezone;
    }

    public int getStatus() {
        return status;
    }

    public HotspotType getType() {
        return type;
    }

    /**
     * Builds a new Hotspot from the stored columns; ssidFilted is left to whatever Hotspot sets by
     * itself.
     */
    public Hotspot toHotspot(Context context) {
        Hotspot hotspot = new Hotspot(context);
        hotspot.setMac(this.mac);
        hotspot.setSsid(this.ssid);
        hotspot.setPassword(this.password);
        hotspot.setCapabilities(this.capabilities);
        hotspot.setLevel(this.level);
        hotspot.setConnected(this.connected);
        hotspot.setFreezone(this.isFreezone);
        hotspot.setStatus(this.status);
        hotspot.setType(this.type);
        return hotspot;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this,
                ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
