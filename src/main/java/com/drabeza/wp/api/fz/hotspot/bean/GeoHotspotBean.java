package com.drabeza.wp.api.fz.hotspot.bean;

/**
 * A hotspot with its network name, position and security.
 */
public class GeoHotspotBean extends HotspotBean {

	private static final long serialVersionUID = -4270745125604771165L;

	private String ssid;

	private double lat;

	private double lon;

	private HotspotSecurityType type;

	public GeoHotspotBean() {
		// Default constructor
	}

	public GeoHotspotBean(String mac, String password) {
		super(mac, password);
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setType(HotspotSecurityType type) {
		this.type = type;
	}
}
