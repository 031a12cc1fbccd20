package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * An open network that needs a sign-in or failed, to be reported once; one row per filtered SSID.
 * Its field names are also the names sent to the server.
 */
@DatabaseTable(tableName = "report_hotspot_signin")
public class ReportHotspotSigninModel implements Serializable {
    private static final long serialVersionUID = 5092316428671043117L;

    @DatabaseField(columnName = "ssid", id = true, canBeNull = false)
    private String ssid;

    @DatabaseField(columnName = "already_uploaded", canBeNull = false)
    private boolean alreadyUploaded;

    /**
     * The HotspotType name.
     */
    @DatabaseField(columnName = "type", canBeNull = true)
    private String type;

    public ReportHotspotSigninModel() {
    }

    public ReportHotspotSigninModel(String ssid, boolean alreadyUploaded, String type) {
        this.ssid = ssid;
        this.alreadyUploaded = alreadyUploaded;
        this.type = type;
    }

    public String getSsid() {
        return ssid;
    }

    public void setAlreadyUploaded(boolean alreadyUploaded) {
        this.alreadyUploaded = alreadyUploaded;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
