/*
 * Response holding a list of GeoHotspotBean items and a total that setHotspots keeps in step with
 * the list. The class inherits the rest of its fields from CommonBean.
 */
package com.drabeza.wp.api.fz.hotspot.bean.response;

import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.hotspot.bean.GeoHotspotBean;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Nearby hotspots response
 */
public class NearbyHotspotsResponse extends CommonBean implements Serializable {

	private static final long serialVersionUID = 177905353533344483L;

	private List<GeoHotspotBean> hotspots;

	/**
	 * Stays 0 until setHotspots is first called.
	 */
	private int total;

	public List<GeoHotspotBean> getHotspots() {
		return hotspots;
	}

	public void setHotspots(List<GeoHotspotBean> hotspots) {
		this.hotspots = hotspots;
		// Total is taken once at set time; adding to the list later, for example going from 3 to 4
		// items, leaves total at 3.
		this.total = CollectionUtils.size(hotspots);
	}

	public int getTotal() {
		return total;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
