package com.drabeza.wp.api.fz.hotspot.bean;

import java.io.Serializable;

/**
 * A hotspot known by its MAC, with the password that opens it.
 */
public class HotspotBean implements Serializable {

	private static final long serialVersionUID = 3470938411325872019L;

	private String mac;

	private String password;

	public HotspotBean() {
		// Default constructor
	}

	public HotspotBean(String mac, String password) {
		this.mac = mac;
		this.password = password;
	}

	public String getMac() {
		return mac;
	}

	public String getPassword() {
		return password;
	}
}
