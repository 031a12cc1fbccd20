/*
 * Request form of a GeoHotspotBean that adds no fields of its own; the constructor passes mac and
 * password straight to the parent.
 */
package com.drabeza.wp.api.fz.hotspot.bean.request;

import com.drabeza.wp.api.fz.hotspot.bean.GeoHotspotBean;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SaveHotspotBeanRequest extends GeoHotspotBean implements Serializable {

	private static final long serialVersionUID = -5844834923714557513L;

	@Override
	public String toString() {
		// Reflection also prints the fields inherited from GeoHotspotBean.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

	public SaveHotspotBeanRequest(String mac, String password) {
		super(mac, password);
	}
}
