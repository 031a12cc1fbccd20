package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A shared hotspot waiting to be uploaded, one row per MAC; the request is kept as its JSON.
 */
@DatabaseTable(tableName = "upload_hotspot")
public class UploadHotspotModel implements Serializable {
    private static final long serialVersionUID = -6473150838272307409L;

    @DatabaseField(columnName = "mac", id = true, canBeNull = false)
    private String mac;

    @DatabaseField(columnName = "bean", canBeNull = false)
    private String bean;

    public UploadHotspotModel() {
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
