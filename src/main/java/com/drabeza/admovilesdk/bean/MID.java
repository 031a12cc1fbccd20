/*
 * Mutable holder for device and app details, saved and loaded as one object by JsonParser. Several
 * fields are boxed types (Boolean, Long, Integer) while their accessors take or return primitives,
 * so setters auto-box and getters unbox. getSdkVersion passes its Integer through unchanged. The
 * accessor names use camel case even where the field names use underscores.
 */
package com.drabeza.admovilesdk.bean;

import java.util.Map;

public class MID {
	private String openUDID;
	private String app_version;
	private String country;
	private String IMEI;
	private Boolean homolog;
	private String language;
	private String device;
	private Long nanotime;
	private Integer sdk_version;
	private String system_name;
	private Integer system_version;
	private String timezone;
	private String web_view_user_agent;
	private String manufacturer;
	/**
	 * A raw Map; setUserDetails keeps the very reference the caller passes, without copying or
	 * checking its contents.
	 */
	private Map userDetails;
	
	public Map getUserDetails() {
		return userDetails;
	}
	public void setUserDetails(Map userDetails) {
		this.userDetails = userDetails;
	}
	public String getManufacturer() {
		return manufacturer;
	}
	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public void setOpenUDID(String openUDID) {
		this.openUDID = openUDID;
	}
	public String getOpenUDID() {
		return openUDID;
	}
	public String getAppVersion() {
		return app_version;
	}
	public void setAppVersion(String app_version) {
		this.app_version = app_version;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getIMEI() {
		return IMEI;
	}
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	/**
	 * Unboxes homolog, so it throws NullPointerException if called before setHomolog.
	 */
	public boolean isHomolog() {
		return homolog;
	}
	public void setHomolog(boolean homolog) {
		this.homolog = homolog;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	/**
	 * Same unboxing rule: setNanotime must run before this.
	 */
	public long getNanotime() {
		return nanotime;
	}
	public void setNanotime(long nanotime) {
		this.nanotime = nanotime;
	}
	/**
	 * Returns the boxed value, so the result is null when it was never set.
	 */
	public Integer getSdkVersion() {
		return sdk_version;
	}
	public void setSdkVersion(Integer sdk_version) {
		this.sdk_version = sdk_version;
	}
	public String getSystemName() {
		return system_name;
	}
	public void setSystemName(String system_name) {
		this.system_name = system_name;
	}
	/**
	 * Same unboxing rule as isHomolog: setSystemVersion must run before this.
	 */
	public int getSystemVersion() {
		return system_version;
	}
	public void setSystemVersion(int system_version) {
		this.system_version = system_version;
	}
	public String getTimezone() {
		return timezone;
	}
	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	public String getWebViewUserAgent() {
		return web_view_user_agent;
	}
	public void setWebViewUserAgent(String web_view_user_agent) {
		this.web_view_user_agent = web_view_user_agent;
	}
}
