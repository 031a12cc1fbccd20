package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabeza.wp.api.fz.hotspot.bean.request.SaveHotspotBeanRequest;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A shared hotspot waiting to be uploaded, one row per MAC, with the serialized request.
 */
@DatabaseTable(tableName = "upload_hotspot")
public class UploadHotspotModel implements Serializable {
    private static final long serialVersionUID = -6473150838272307409L;

    @DatabaseField(columnName = "mac", id = true, canBeNull = false)
    private String mac;

    @DatabaseField(columnName = "bean", dataType = DataType.SERIALIZABLE, canBeNull = false)
    private SaveHotspotBeanRequest beanToUpload;

    public UploadHotspotModel() {
    }

    public UploadHotspotModel(SaveHotspotBeanRequest beanToUpload) {
        this.mac = beanToUpload.getMac();
        this.beanToUpload = beanToUpload;
    }

    public SaveHotspotBeanRequest getBeanToUpload() {
        return beanToUpload;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
