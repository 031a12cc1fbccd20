package com.drabeza.wp.entities;

/**
 * Where the last hotspot package was asked for, and the time before which no new one is asked;
 * kept in LocalCache as JSON.
 */
public class PackageUpdate {

	private double lat;
	private double lon;
	private long lastUpdate;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
}
