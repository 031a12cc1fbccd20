/*
 * Serializable upload request that carries an array of SaveHotspotBeanRequest items together with
 * an apk int. The constructor sets both values, and getters and setters expose them.
 */
package com.drabeza.wp.api.fz.hotspot.bean.request;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class UploadHotspotBeanRequest implements Serializable {

	private static final long serialVersionUID = 4565472933156356290L;

	private SaveHotspotBeanRequest[] saveHotspotBeanRequests;
	private int apk;

	/**
	 * The array reference is stored as given, so a null or empty array is kept as it is and later
	 * edits by the caller show through.
	 */
	public UploadHotspotBeanRequest(SaveHotspotBeanRequest[] saveHotspotBeanRequests, int apk) {
		this.saveHotspotBeanRequests = saveHotspotBeanRequests;
		this.apk = apk;
	}

	public SaveHotspotBeanRequest[] getSaveHotspotBeanRequests() {
		return saveHotspotBeanRequests;
	}

	public void setSaveHotspotBeanRequests(SaveHotspotBeanRequest[] saveHotspotBeanRequests) {
		this.saveHotspotBeanRequests = saveHotspotBeanRequests;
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
