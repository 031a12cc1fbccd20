package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * An installed application, one row per package name.
 */
@DatabaseTable(tableName = "installed_app")
public class InstalledAppModel implements Serializable {
    private static final long serialVersionUID = -1820443557304128736L;

    @DatabaseField(columnName = "package_name", id = true, canBeNull = false)
    private String packageName;

    public InstalledAppModel() {
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
