/*
 * Serializable record of a saved Wi-Fi pass: network mac, ssid and name, owner id, type and name,
 * the encoded password, status flags, sharing type, location, address and icon. Most accessors are
 * plain; setLat and setLon replace null with the NO_LOCATION marker, and getName falls back to the
 * ssid when no name is set.
 */
package com.drabeza.wp.data.bean.common;

import com.drabeza.wp.data.bean.server.from.SharedType;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

public class Pass implements Serializable {

	/**
	 * Marker coordinate stored in lat or lon when a null location is given; compare with equals,
	 * since it is a boxed Double.
	 */
	public static final Double NO_LOCATION = Double.valueOf(-9999);
	private static final long serialVersionUID = 32489728937848399L;
    private boolean hidePassword = false;
	
	private String mac;
	private String name;
	private String ssid;
	private String owner_id;
	private SocialType owner_social_type;
	private String owner_name;
	private String encoded_password;
	private boolean is_removed;
	private boolean need_upload;
	private boolean is_favorite;
	private boolean is_blocked;
	private boolean need_push;
	private boolean is_owner;
	private Long last_update;
	private SharedType shared_as;
	private Double lat;
	private Double lon;
	private String group_id;
	private String address;
	private String iconUrl;

	public Pass() {
	}


    public void setHidePassword(boolean hidePassword) {
        this.hidePassword = hidePassword;
    }

    public boolean isHidePassword() {
        return hidePassword;
    }

    public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public Double getLat() {
		return lat;
	}

	/**
	 * A null latitude is stored as NO_LOCATION, so after this setter lat is never null; only its
	 * initial value before any call can be.
	 */
	public void setLat(Double lat) {
		if (lat == null) {
			this.lat = NO_LOCATION;
		}
		else {
			this.lat = lat;
		}
	}

	public Double getLon() {
		return lon;
	}

	/**
	 * Same null rule as setLat: null becomes NO_LOCATION.
	 */
	public void setLon(Double lon) {
		if (lon == null) {
			this.lon = NO_LOCATION;
		}
		else {
			this.lon = lon;
		}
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

	public String getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(String owner_id) {
		this.owner_id = owner_id;
	}

	public SocialType getOwner_social_type() {
		return owner_social_type;
	}

	public void setOwner_social_type(SocialType owner_social_type) {
		this.owner_social_type = owner_social_type;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public void setOwner_name(String owner_name) {
		this.owner_name = owner_name;
	}

	public SharedType getShared_as() {
		return shared_as;
	}

	public void setShared_as(SharedType shared_as) {
		this.shared_as = shared_as;
	}

	public boolean isIs_removed() {
		return is_removed;
	}

	public void setIs_removed(boolean is_removed) {
		this.is_removed = is_removed;
	}

	/**
	 * Returns the name, or the ssid when the name is null or empty; for example name "" and ssid
	 * "Home" gives "Home". The ssid itself may still be null.
	 */
	public String getName() {
		String ret = this.name;
		if (StringUtils.isEmpty(ret)) {
			ret = this.ssid;
		}
		return ret;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEncoded_password() {
		return encoded_password;
	}

	public void setEncoded_password(String encoded_password) {
		this.encoded_password = encoded_password;
	}

	public boolean isNeed_upload() {
		return need_upload;
	}

	public void setNeed_upload(boolean need_upload) {
		this.need_upload = need_upload;
	}

	public boolean isIs_favorite() {
		return is_favorite;
	}

	public boolean isIs_blocked() {
		return is_blocked;
	}

	public boolean isNeed_push() {
		return need_push;
	}

	public boolean isIs_owner() {
		return is_owner;
	}

	public long getLast_update() {
		return last_update;
	}

	public void setLast_update(long last_update) {
		this.last_update = last_update;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getIconUrl() {
		return iconUrl;
	}


	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	/**
	 * Includes encoded_password, but not hidePassword or the favorite, blocked, push and owner
	 * flags.
	 */
	@Override
	public String toString() {
		return "Pass{" +
				", mac='" + mac + '\'' +
				", name='" + name + '\'' +
				", ssid='" + ssid + '\'' +
				", owner_id='" + owner_id + '\'' +
				", owner_social_type=" + owner_social_type +
				", owner_name='" + owner_name + '\'' +
				", encoded_password='" + encoded_password + '\'' +
				", is_removed=" + is_removed +
				", need_upload=" + need_upload +
				", last_fb_update=" + last_update +
				", shared_as=" + shared_as +
				", lat=" + lat +
				", lon=" + lon +
				", group_id='" + group_id + '\'' +
				", address='" + address + '\'' +
				", iconUrl='" + iconUrl + '\'' +
				'}';
	}
}
