package com.drabeza.wp.entities;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * The visible area of a map, by its top-right and bottom-left corners; all 0 when unknown.
 */
public class MapCorners {

	private final double topRightLat;
	private final double topRightLon;
	private final double bottomLeftLat;
	private final double bottomLeftLon;

	public MapCorners() {
		this(0, 0, 0, 0);
	}

	public MapCorners(double topRightLat, double topRightLon, double bottomLeftLat, double bottomLeftLon) {
		this.topRightLat = topRightLat;
		this.topRightLon = topRightLon;
		this.bottomLeftLat = bottomLeftLat;
		this.bottomLeftLon = bottomLeftLon;
	}

	public double getTopRightLat() {
		return topRightLat;
	}

	public double getTopRightLon() {
		return topRightLon;
	}

	public double getBottomLeftLat() {
		return bottomLeftLat;
	}

	public double getBottomLeftLon() {
		return bottomLeftLon;
	}

	/**
	 * Latitude of the area's centre.
	 */
	public double getLat() {
		return (topRightLat + bottomLeftLat) / 2;
	}

	/**
	 * Longitude of the area's centre.
	 */
	public double getLon() {
		return (topRightLon + bottomLeftLon) / 2;
	}

	public double getLatLength() {
		return topRightLat - bottomLeftLat;
	}

	public double getLonLength() {
		return topRightLon - bottomLeftLon;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
