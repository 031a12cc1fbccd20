/*
 * Outgoing record that ties a network MAC to an owner's social id and SocialType, with favorite,
 * blocked and removed flags and optional latitude, longitude and address values. Each field has a
 * plain getter and setter, and toString lists every field, quoting the string ones.
 */
package com.drabeza.wp.data.bean.server.to;

import com.drabeza.wp.data.bean.common.SocialType;

public class CollectedNetwork {

    private String owner_social_id;
    private SocialType owner_social_type;
    private String mac;
    /**
     * The three flags are primitive booleans, so they default to false and an unset flag cannot be
     * told apart from an explicit false.
     */
    private boolean is_favorite;
    private boolean is_blocked;
    private boolean is_removed;
    /**
     * The improve values are boxed and start null; nothing ties them together, so a caller can set
     * latitude without longitude or address.
     */
    private Double lat_to_improve;
    private Double lon_to_improve;
    private String address_to_improve;

    public Double getLat_to_improve() {
        return lat_to_improve;
    }

    public void setLat_to_improve(Double lat_to_improve) {
        this.lat_to_improve = lat_to_improve;
    }

    public Double getLon_to_improve() {
        return lon_to_improve;
    }

    public void setLon_to_improve(Double lon_to_improve) {
        this.lon_to_improve = lon_to_improve;
    }

    public String getAddress_to_improve() {
        return address_to_improve;
    }

    public void setAddress_to_improve(String address_to_improve) {
        this.address_to_improve = address_to_improve;
    }

    public String getOwner_social_id() {
        return owner_social_id;
    }

    public void setOwner_social_id(String owner_social_id) {
        this.owner_social_id = owner_social_id;
    }

    public SocialType getOwner_social_type() {
        return owner_social_type;
    }

    public void setOwner_social_type(SocialType owner_social_type) {
        this.owner_social_type = owner_social_type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Getter names keep the is_ prefix of the fields, giving names such as isIs_favorite.
     */
    public boolean isIs_favorite() {
        return is_favorite;
    }

    public void setIs_favorite(boolean is_favorite) {
        this.is_favorite = is_favorite;
    }

    public boolean isIs_blocked() {
        return is_blocked;
    }

    public void setIs_blocked(boolean is_blocked) {
        this.is_blocked = is_blocked;
    }

    public boolean isIs_removed() {
        return is_removed;
    }

    public void setIs_removed(boolean is_removed) {
        this.is_removed = is_removed;
    }

    @Override
    public String toString() {
        return "CollectedNetwork{" +
                "owner_social_id='" + owner_social_id + '\'' +
                ", owner_social_type=" + owner_social_type +
                ", mac='" + mac + '\'' +
                ", is_favorite=" + is_favorite +
                ", is_blocked=" + is_blocked +
                ", is_removed=" + is_removed +
                ", lat_to_improve=" + lat_to_improve +
                ", lon_to_improve=" + lon_to_improve +
                ", address_to_improve='" + address_to_improve + '\'' +
                '}';
    }
}
