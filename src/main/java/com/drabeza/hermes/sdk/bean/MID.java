package com.drabeza.hermes.sdk.bean;

import java.util.Map;

/**
 * Device information sent as the mid parameter; plain Gson, so the field names are the wire names.
 */
public class MID {
	private String openUDID;
	private String app_version;
	private String country;
	private String IMEI;
	private boolean homolog;
	private String language;
	private String device;
	private long nanotime;
	private String sdk_version;
	private String system_name;
	private String system_version;
	private String timezone;
	private String manufacturer;
	private String web_view_user_agent;
	private Map<String, String> userDetails;
	private String email;
	private String msisdn;
	private String carrier;
	private String odin1;
	private String referrer;
	private Boolean receive_push;

	public String getOpenUDID() {
		return openUDID;
	}

	public void setOpenUDID(String openUDID) {
		this.openUDID = openUDID;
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

	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}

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

	public long getNanotime() {
		return nanotime;
	}

	public void setNanotime(long nanotime) {
		this.nanotime = nanotime;
	}

	public String getSdkVersion() {
		return sdk_version;
	}

	public void setSdkVersion(String sdk_version) {
		this.sdk_version = sdk_version;
	}

	public String getSystemName() {
		return system_name;
	}

	public void setSystemName(String system_name) {
		this.system_name = system_name;
	}

	public String getSystemVersion() {
		return system_version;
	}

	public void setSystemVersion(String system_version) {
		this.system_version = system_version;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getWebViewUserAgent() {
		return web_view_user_agent;
	}

	public void setWebViewUserAgent(String web_view_user_agent) {
		this.web_view_user_agent = web_view_user_agent;
	}

	public Map<String, String> getUserDetails() {
		return userDetails;
	}

	public void setUserDetails(Map<String, String> userDetails) {
		this.userDetails = userDetails;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getOdin1() {
		return odin1;
	}

	public void setOdin1(String odin1) {
		this.odin1 = odin1;
	}

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	public Boolean getReceive_push() {
		return receive_push;
	}

}
