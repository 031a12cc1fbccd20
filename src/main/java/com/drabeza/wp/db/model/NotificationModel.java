package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabeza.wp.entities.Hotspot;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * When a network was last notified, one row per filtered SSID.
 */
@DatabaseTable(tableName = "notification")
public class NotificationModel implements Serializable {
    private static final long serialVersionUID = -3317208516318742051L;

    @DatabaseField(columnName = "ssid", id = true, canBeNull = false)
    private String ssid;

    @DatabaseField(columnName = "last_notification", canBeNull = false)
    private Date lastNotification;

    public NotificationModel() {
    }

    /**
     * The hotspot's network, notified now.
     */
    public NotificationModel(Hotspot hotspot) {
        this.ssid = hotspot.getSsidFilted();
        this.lastNotification = new Date();
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
