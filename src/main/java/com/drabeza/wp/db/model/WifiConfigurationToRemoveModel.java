package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A Wi-Fi configuration that the app added and must remove later, one row per filtered SSID.
 */
@DatabaseTable(tableName = "wifi_configuration_to_remove")
public class WifiConfigurationToRemoveModel implements Serializable {
    private static final long serialVersionUID = 7713069457820981364L;

    @DatabaseField(columnName = "ssid", id = true, canBeNull = false)
    private String ssid;

    public WifiConfigurationToRemoveModel() {
    }

    public WifiConfigurationToRemoveModel(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
