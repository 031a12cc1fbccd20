package com.drabeza.wp.api.fz.hotspot.bean.request;

/**
 * Asks for the hotspots inside the box given by its lower left and upper right corners.
 */
public class SmartAreaRequest {

	private double lowerLeftLat;

	private double lowerLeftLon;

	private double upperRightLat;

	private double upperRightLon;

	private int apk;

	public void setLowerLeftLat(double lowerLeftLat) {
		this.lowerLeftLat = lowerLeftLat;
	}

	public void setLowerLeftLon(double lowerLeftLon) {
		this.lowerLeftLon = lowerLeftLon;
	}

	public void setUpperRightLat(double upperRightLat) {
		this.upperRightLat = upperRightLat;
	}

	public void setUpperRightLon(double upperRightLon) {
		this.upperRightLon = upperRightLon;
	}

	public void setApk(int apk) {
		this.apk = apk;
	}
}
