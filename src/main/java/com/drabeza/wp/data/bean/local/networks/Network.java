/*
 * Mutable record of one saved network: its MAC, credential, pass type, privacy level, ownership
 * and activity state, with creation and update times in epoch milliseconds. Both times are set
 * when the object is built. Only setUpdatedTime advances updated_time, and no setter here calls
 * it, so callers refresh it themselves after a change. setActive records when the network became
 * active.
 */
package com.drabeza.wp.data.bean.local.networks;

import com.drabeza.wp.data.bean.common.WifiCharacteristics;

import java.util.LinkedHashSet;
import java.util.Set;

public class Network {

    private String address;
    private String category_id;
    private Long created_time = System.currentTimeMillis();
    private Long updated_time = System.currentTimeMillis();
    /**
     * The getter returns this same instance, so callers change the characteristics in place.
     */
    private WifiCharacteristics characteristics = new WifiCharacteristics();
    private String mac;
    private String thumb_key;
    private PasswordInTime password;
    private PrivacyLevel privacy_level;
    private Long activation_time;
    /**
     * Defaults to false; as a Boolean it can also hold null through setActive.
     */
    private Boolean active = false;
    /**
     * Insertion order is kept and duplicate ids collapse to one.
     */
    private Set<String> sent_by = new LinkedHashSet<String>(1);
    private Set<String> sent_to = new LinkedHashSet<String>(0);
    private boolean ownership = false;
    private PassType passType;

    public PasswordInTime getPassword() {
        return password;
    }

    public void setPassword(final PasswordInTime passwordInTime) {
        this.password = passwordInTime;
    }

    public boolean isOwnership() {
        return ownership;
    }

    public void setOwnership(final boolean ownership) {
        this.ownership = ownership;
    }

    /**
     * sets the types of credential this network needs
     *
     * @param passType passport or password,
     */
    public void setPassType(final PassType passType) {
        this.passType = passType;
    }

    /**
     * gets the types of credential this network needs
     *
     * @return type of pass, passport or password
     */
    public PassType getPassType() {
        return passType;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(final String mac) {
        this.mac = mac;
    }

    public PrivacyLevel getPrivacy_level() {
        return privacy_level;
    }

    public Long getUpdated_time() {
        return updated_time;
    }

    /**
     * Takes no argument and always stamps the current time.
     */
    public void setUpdatedTime() {
        this.updated_time = System.currentTimeMillis();
    }

    public WifiCharacteristics getCharacteristics() {
        return characteristics;
    }

    public Boolean getActive() {
        return active;
    }

    /**
     * activation_time is stamped only when the new value is TRUE; setting false or null leaves the
     * earlier activation_time as it was.
     */
    public void setActive(final Boolean active) {
        this.active = active;
        if (Boolean.TRUE.equals(this.active)) {
            this.activation_time = System.currentTimeMillis();
        }
    }

    public void setPrivacy_level(final PrivacyLevel privacy_level) {
        this.privacy_level = privacy_level;
    }

    /**
     * Lists every field of the record.
     */
    @Override
    public String toString() {
        return "Network{"
                + ", activation_time=" + activation_time
                + ", active=" + active
                + ", address='" + address + '\''
                + ", category_id='" + category_id + '\''
                + ", characteristics=" + characteristics
                + ", created_time=" + created_time
                + ", mac='" + mac + '\''
                + ", ownership=" + ownership
                + ", passType=" + passType
                + ", password=" + password
                + ", privacy_level=" + privacy_level
                + ", sent_by=" + sent_by
                + ", sent_to=" + sent_to
                + ", thumb_key='" + thumb_key + '\''
                + ", updated_time=" + updated_time
                + '}';
    }
}
