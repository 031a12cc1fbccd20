/*
 * Read-only record of one network pass as the server sends it: owner, MAC, network name and SSID,
 * an encoded password, sharing type, icon, coordinates and address. Every field is a boxed or
 * reference type, so any value absent from the data stays null, and the class offers getters only.
 */
package com.drabeza.wp.data.bean.server.from;

public class PassResult {
	private Boolean hide_password;
	private String owner_uuid;
	private String mac;
	private Long last_update;
	private Boolean removed;
	private String owner_name;
	private String group_id;
	private String network_name;
	private String network_ssid;
	/**
	 * Kept in encoded form; nothing in this class decodes it.
	 */
	private String encoded_password;
	private SharedType shared_type;
	private String icon;
	private Double lat;
	private Double lon;
	private String address;

	public Boolean getHide_password() {
		return hide_password;
	}

	public String getOwner_uuid() {
		return owner_uuid;
	}

	public String getMac() {
		return mac;
	}

	public Long getLast_update() {
		return last_update;
	}

	public Boolean getRemoved() {
		return removed;
	}

	public String getOwner_name() {
		return owner_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getNetwork_name() {
		return network_name;
	}

	public String getNetwork_ssid() {
		return network_ssid;
	}

	public String getEncoded_password() {
		return encoded_password;
	}

	public SharedType getShared_type() {
		return shared_type;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public String getAddress() {
		return address;
	}

	public String getIcon() {
		return icon;
	}
}
