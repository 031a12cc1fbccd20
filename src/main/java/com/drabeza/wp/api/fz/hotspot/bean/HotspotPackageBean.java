/*
 * Serializable holder that pairs a DownloadHotspotsRequest with a list of hotspot beans of any
 * HotspotBean subtype; the count is not stored but derived from the list on each call.
 */
package com.drabeza.wp.api.fz.hotspot.bean;

import com.drabeza.wp.api.fz.hotspot.bean.request.DownloadHotspotsRequest;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Object for packaging {@link HotspotBean}s
 */
public class HotspotPackageBean implements Serializable {

	private static final long serialVersionUID = -2227482660610320937L;

	//
	// Package info
	//

	/**
	 * {@link DownloadHotspotsRequest} request corresponding to this HotspotPackageBean
	 */
	private DownloadHotspotsRequest request;

	/**
	 * Hotspots
	 */
	private List<? extends HotspotBean> hotspots;

	public HotspotPackageBean() {
		// Default constructor
	}

	/**
	 * The hotspots list stays null until setHotspots is called.
	 */
	public HotspotPackageBean(DownloadHotspotsRequest request) {
		this.request = request;
	}

	public DownloadHotspotsRequest getRequest() {
		return request;
	}

	public void setRequest(DownloadHotspotsRequest request) {
		this.request = request;
	}

	/**
	 * Returns 0 while no list has been set, so callers can count without a null check; otherwise
	 * it is the list's current size.
	 */
	public int getTotal() {
		return hotspots == null ? 0 : hotspots.size();
	}

	public List<? extends HotspotBean> getHotspots() {
		return hotspots;
	}

	public void setHotspots(List<? extends HotspotBean> hotspots) {
		this.hotspots = hotspots;
	}

	@Override
	public String toString() {
		// Built by reflection, so the whole hotspot list is printed as well as the request.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
