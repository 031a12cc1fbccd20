package com.drabeza.wp.data.bean.local.notification;

/**
 * A network named in a notification: the pass name, its SSID and its MAC.
 */
public class Network {

	private String name;
	private String ssid;
	private String mac;

	public Network(String name, String ssid, String mac) {
		this.name = name;
		this.ssid = ssid;
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public String getSsid() {
		return ssid;
	}
}
