/*
 * Holds a success flag, false until set, and a click URL, null until set, each behind a plain
 * getter and setter.
 */
package com.drabeza.admovilesdk.bean;

public class ClickResponse {
	
	private boolean success;
	private String urlForClick;
	
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getUrlForClick() {
		return urlForClick;
	}
	public void setUrlForClick(String urlForClick) {
		this.urlForClick = urlForClick;
	}
}
