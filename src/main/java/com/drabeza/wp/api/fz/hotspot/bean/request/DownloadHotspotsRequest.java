package com.drabeza.wp.api.fz.hotspot.bean.request;

import java.io.Serializable;
import java.util.UUID;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Hotspot download request
 */
public class DownloadHotspotsRequest implements Serializable {

	private static final long serialVersionUID = -9211873664541690209L;

	//
	// Target coords
	//
	private double lat;

	private double lon;

	//
	// Quadrant
	//

	/* Upper right */
	private Double upperRightLat;

	private Double upperRightLon;

	/* Lower left */
	private Double lowerLeftLat;

	private Double lowerLeftLon;

	/**
	 * Device UUID (optional)
	 */
	private UUID uuid;

	private int apk;

	public DownloadHotspotsRequest() {
		// Empty default constructor
	}

	/**
	 * The quadrant is left unset here; call createQuadrant to fill the corners.
	 */
	public DownloadHotspotsRequest(double lat, double lon, int apk) {
		this.lat = lat;
		this.lon = lon;
		this.apk = apk;
	}

	/**
	 * Creates the quadrant based on one additional value (in decimal degrees)
	 * @param quadrantAditional the offset added to and subtracted from the target coords to make up
	 *            the quadrant
	 */
	public void createQuadrant(double quadrantAditional) {
		// Builds a square box around lat/lon; an offset of 0.5 at lat 10, lon 20 gives upper right
		// 10.5/20.5 and lower left 9.5/19.5.
		upperRightLat = lat + quadrantAditional;
		upperRightLon = lon + quadrantAditional;
		lowerLeftLat = lat - quadrantAditional;
		lowerLeftLon = lon - quadrantAditional;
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

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	/**
	 * The corners are Double and null until createQuadrant runs, so these unboxing getters throw
	 * NullPointerException before that.
	 */
	public double getLowerLeftLon() {
		return lowerLeftLon;
	}

	public double getLowerLeftLat() {
		return lowerLeftLat;
	}

	public double getUpperRightLon() {
		return upperRightLon;
	}

	public double getUpperRightLat() {
		return upperRightLat;
	}

	public int getApk() {
		return apk;
	}

	public void setApk(int apk) {
		this.apk = apk;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
