/*
 * Plain mutable holder for a banner reply with nine fields: each getter returns its field and each
 * setter assigns it, with no checks, defaults or conversion. Strings not yet set read as null,
 * requestId and ms read as 0, and isSuccess reads as false.
 */
package com.drabeza.admovilesdk.bean;

public class BannerResponse {
	private String type;
	private String urlForClick;
	private String urlBanner;
	/**
	 * A primitive int, so a missing value cannot be told apart from an explicit 0.
	 */
	private int requestId;
	private String publisherAppUUID;
	private String env;
	private boolean success;
	private String redirectURL;
	/**
	 * Also a primitive int, reading 0 until setMs is called.
	 */
	private int ms;
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUrlForClick() {
		return urlForClick;
	}
	public void setUrlForClick(String urlForClick) {
		this.urlForClick = urlForClick;
	}
	public String getUrlBanner() {
		return urlBanner;
	}
	public void setUrlBanner(String urlBanner) {
		this.urlBanner = urlBanner;
	}
	public int getRequestId() {
		return requestId;
	}
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public String getPublisherAppUUID() {
		return publisherAppUUID;
	}
	public void setPublisherAppUUID(String publisherAppUUID) {
		this.publisherAppUUID = publisherAppUUID;
	}
	public String getEnv() {
		return env;
	}
	public void setEnv(String env) {
		this.env = env;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getRedirectURL() {
		return redirectURL;
	}
	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}
	public int getMs() {
		return ms;
	}
	public void setMs(int ms) {
		this.ms = ms;
	}
}
