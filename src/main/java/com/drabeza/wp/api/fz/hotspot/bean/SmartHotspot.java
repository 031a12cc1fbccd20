package com.drabeza.wp.api.fz.hotspot.bean;

/**
 * A hotspot of a smart area, shown as a pin on the map.
 */
public class SmartHotspot extends GeoHotspotBean {

	private static final long serialVersionUID = 8735013224412585512L;
}
