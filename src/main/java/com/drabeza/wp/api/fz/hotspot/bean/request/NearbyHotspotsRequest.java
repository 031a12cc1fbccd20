package com.drabeza.wp.api.fz.hotspot.bean.request;

/**
 * Asks for at most maxResult hotspots around a position.
 */
public class NearbyHotspotsRequest {

	private double lat;

	private double lon;

	private int apk;

	private int maxResult;

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setApk(int apk) {
		this.apk = apk;
	}

	public void setMaxResult(int maxResult) {
		this.maxResult = maxResult;
	}
}
