/*
 * Serializable holder for two flags from an HTTP check, one for the HTTP result and one for
 * internet reachability, set by the constructor and changeable through setters.
 */
package com.drabeza.wp.api.generic.bean;

import java.io.Serializable;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class CheckHttpTestResult implements Serializable {

	private static final long serialVersionUID = 6184481271123559982L;
	
	boolean httpOk;
	boolean internetOk;
	
	public CheckHttpTestResult(boolean httpOk, boolean internetOk) {
		this.httpOk = httpOk;
		this.internetOk = internetOk;
	}

	public boolean isHttpOk() {
		return httpOk;
	}

	public void setHttpOk(boolean httpOk) {
		this.httpOk = httpOk;
	}

	public boolean isInternetOk() {
		return internetOk;
	}

	public void setInternetOk(boolean internetOk) {
		this.internetOk = internetOk;
	}
	
	@Override
	public String toString() {
		// Reflection reads the fields at call time, so a field added later shows up in the output
		// without changing this method.
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
