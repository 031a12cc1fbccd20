package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotBean;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * A known password, one row per access point MAC.
 */
@DatabaseTable(tableName = "hotspot")
public class HotspotModel implements Serializable {
    private static final long serialVersionUID = 2301742968436652871L;

    @DatabaseField(columnName = "mac", id = true, canBeNull = false)
    private String mac;

    @DatabaseField(columnName = "password", canBeNull = true)
    private String password;

    public HotspotModel() {
    }

    public HotspotModel(String mac, String password) {
        this.mac = mac;
        this.password = password;
    }

    public HotspotModel(HotspotBean hotspotBean) {
        this(hotspotBean.getMac(), hotspotBean.getPassword());
    }

    public String getMac() {
        return mac;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
