/*
 * Serializable request that pairs an openUdid string with an array of ReportHotspotSigninModel
 * entries. The constructor sets both values, and plain getters and setters expose them.
 */
package com.drabeza.wp.api.fz.hotspot.bean.request;

import com.drabeza.wp.db.model.ReportHotspotSigninModel;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class ScannedSigninHotspotBeanRequest implements Serializable {

	private static final long serialVersionUID = 4565472933156356290L;

	private String openUdid;
	private ReportHotspotSigninModel[] openNoFreezoneBeanRequests;

	/**
	 * Stores the caller's array reference, so later changes to that array show through this
	 * request; null is accepted unchanged.
	 */
	public ScannedSigninHotspotBeanRequest(String openUdid, ReportHotspotSigninModel[] openNoFreezoneBeanRequests) {
		super();
		this.openUdid = openUdid;
		this.openNoFreezoneBeanRequests = openNoFreezoneBeanRequests;
	}

	/**
	 * Static accessor that only exposes the serialization version constant.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getOpenUdid() {
		return openUdid;
	}

	public void setOpenUdid(String openUdid) {
		this.openUdid = openUdid;
	}

	public ReportHotspotSigninModel[] getOpenNoFreezoneBeanRequests() {
		return openNoFreezoneBeanRequests;
	}

	public void setOpenNoFreezoneBeanRequests(ReportHotspotSigninModel[] openNoFreezoneBeanRequests) {
		this.openNoFreezoneBeanRequests = openNoFreezoneBeanRequests;
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
