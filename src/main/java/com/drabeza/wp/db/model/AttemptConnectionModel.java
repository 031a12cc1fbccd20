package com.drabeza.wp.db.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Each row records one connection attempt to an access point, keyed by a generated id and indexed
 * by MAC and time.
 */
@DatabaseTable(tableName = "connection_attempt_log")
public class AttemptConnectionModel implements Serializable {
    private static final long serialVersionUID = -5901468418428105208L;

    /**
     * Null until OrmLite assigns it on insert, so getId, equals and hashCode must not rely on it
     * before the row is saved.
     */
    @DatabaseField(columnName = "id", generatedId = true, unique = true, canBeNull = false)
    private Long id;

    @DatabaseField(columnName = "mac", index = true, canBeNull = false)
    private String mac;

    @DatabaseField(columnName = "ssid", canBeNull = true)
    private String ssid;

    @DatabaseField(columnName = "success", canBeNull = false)
    private Boolean success;

    @DatabaseField(columnName = "signal_strength", canBeNull = false)
    private Float signal_strength;

    @DatabaseField(columnName = "time_stamp", index = true, canBeNull = false)
    private Long time_stamp;

    /**
     * The time stamp is taken at construction, not at insert, so a delayed save keeps the
     * attempt's own time.
     */
    public AttemptConnectionModel(String mac, String ssid, boolean success, float signal_strength) {
        this.mac = mac;
        this.ssid = ssid;
        this.success = success;
        this.signal_strength = signal_strength;
        this.time_stamp = System.currentTimeMillis();
    }

    /**
     * Needed by OrmLite to build instances when reading rows; leaves every field null.
     */
    public AttemptConnectionModel() {
    }

    /**
     * Unboxing throws a NullPointerException if the object has not been persisted yet.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public float getSignal_strength() {
        return signal_strength;
    }

    public void setSignal_strength(float signal_strength) {
        this.signal_strength = signal_strength;
    }

    public long getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(long time_stamp) {
        this.time_stamp = time_stamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttemptConnectionModel that = (AttemptConnectionModel) o;

        // Identity rests on the database id alone; two unsaved attempts, both with null ids,
        // compare equal.
        if (id == null ? that.id != null : !id.equals(that.id)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its high and low halves, e.g. id 1 gives 1.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return "AttemptConnectionModel{" +
                "id=" + id +
                ", mac='" + mac + '\'' +
                ", ssid='" + ssid + '\'' +
                ", success=" + success +
                ", signal_strength=" + signal_strength +
                ", time_stamp=" + time_stamp +
                '}';
    }
}
