/*
 * Response holding a list of HotspotBean items and a total that setHotspots keeps in step with the
 * list. The class inherits from CommonBean.
 */
package com.drabeza.wp.api.fz.hotspot.bean.response;

import com.drabeza.wp.api.fz.CommonBean;
import com.drabeza.wp.api.fz.hotspot.bean.HotspotBean;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class SecurityNearbyHotspotsResponse extends CommonBean implements Serializable {
	private static final long serialVersionUID = 177905353533344483L;

	private List<HotspotBean> hotspots;
	private int total;

	public List<HotspotBean> getHotspots() {
		return hotspots;
	}

	public void setHotspots(List<HotspotBean> hotspots) {
		this.hotspots = hotspots;
		// Total is a snapshot taken when the list is set; later changes to the list do not update
		// it.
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
