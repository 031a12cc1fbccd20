package com.drabeza.wp.data.bean.server.from;

/**
 * A network on the server's map: where it is and how many passes it has.
 */
public class Network {

	private String mac;
	private String ssid;
	private Double lat;
	private Double lon;
	private Integer count;

	public String getMac() {
		return mac;
	}

	public String getSsid() {
		return ssid;
	}

	public Double getLat() {
		return lat;
	}

	public Double getLon() {
		return lon;
	}

	public Integer getCount() {
		return count;
	}
}
