package com.drabeza.wp.api.fz.hotspot.bean.response;

import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.hotspot.bean.SmartHotspot;

import java.util.List;

/**
 * The hotspots of an area, with the north-east and south-west corners the server used.
 */
public class SmartAreaResponse extends CommonBean {

	private double neLat;

	private double neLon;

	private double swLat;

	private double swLon;

	private List<SmartHotspot> smartHotspots;

	public double getNeLat() {
		return neLat;
	}

	public double getNeLon() {
		return neLon;
	}

	public double getSwLat() {
		return swLat;
	}

	public double getSwLon() {
		return swLon;
	}

	public List<SmartHotspot> getSmartHotspots() {
		return smartHotspots;
	}
}
