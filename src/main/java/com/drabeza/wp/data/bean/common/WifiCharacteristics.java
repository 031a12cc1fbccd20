/*
 * Serializable snapshot of one Wi-Fi network as the app sees it: identity (mac, ssid, nickname),
 * link speed, signal level, and its connection, security, quality and cloud-save states.
 * getNetworkName picks the label to show from the nickname, ssid or mac, and toString includes
 * that derived name.
 */
package com.drabeza.wp.data.bean.common;

import java.io.Serializable;

public class WifiCharacteristics implements Serializable {

	private static final long serialVersionUID = 1167141954248353486L;

	private Integer linkSpeedInMbps;
	private String mac;
	private String networkNickname;
	private String networkSsid;
	private Float signalLevel;
	private WifiConnectionState wifiConnectionState;
	private WifiQuality wifiQuality;
	private WifiSecurity wifiSecurity;
	private WifiStateInCloud wifiStateInCloud;


	public Integer getLinkSpeedInMbps() {
		return linkSpeedInMbps;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setLinkSpeedInMbps(Integer linkSpeedInMbps) {
		this.linkSpeedInMbps = linkSpeedInMbps;
	}

	/**
	 * Returns 0 when no signal level has been set, so callers never get null.
	 */
	public Float getSignalLevel() {
		return signalLevel == null ? 0 : signalLevel;
	}

	/**
	 * Takes a primitive, so the level can be set but never cleared back to null.
	 */
	public void setSignalLevel(float signalLevel) {
		this.signalLevel = signalLevel;
	}

	public String getNetworkSsid() {
		return networkSsid;
	}

	public void setNetworkSsid(String networkSsid) {
		this.networkSsid = networkSsid;
	}

	public String getNetworkNickname() {
		return networkNickname;
	}

	public void setNetworkNickname(String networkNickname) {
		this.networkNickname = networkNickname;
	}

	public WifiSecurity getWifiSecurity() {
		return wifiSecurity;
	}

	public void setWifiSecurity(WifiSecurity wifiSecurity) {
		this.wifiSecurity = wifiSecurity;
	}

	public WifiConnectionState getWifiConnectionState() {
		return wifiConnectionState;
	}

	public void setWifiConnectionState(WifiConnectionState wifiConnectionState) {
		this.wifiConnectionState = wifiConnectionState;
	}

	public WifiStateInCloud getWifiStateInCloud() {
		return wifiStateInCloud;
	}

	public void setWifiStateInCloud(WifiStateInCloud wifiStateInCloud) {
		this.wifiStateInCloud = wifiStateInCloud;
	}

	public WifiQuality getWifiQuality() {
		return wifiQuality;
	}

	public void setWifiQuality(WifiQuality wifiQuality) {
		this.wifiQuality = wifiQuality;
	}

	/**
	 * Picks the first usable label: nickname if not null (even when empty), else ssid if neither
	 * null nor empty, else mac. For example nickname null, ssid "" and mac "00:11" gives "00:11".
	 */
	public String getNetworkName() {
		String ret = null;

		if (this.networkNickname != null) {
			ret = this.getNetworkNickname();
		}
		else if ((this.networkSsid != null) && (!"".equals(this.networkSsid))) {
			ret = this.networkSsid;
		}
		else {
			ret = this.mac;
		}
		return ret;
	}

	@Override
	public String toString() {
		return "WifiCharacteristics{" +
				"linkSpeedInMbps=" + linkSpeedInMbps +
				", mac='" + mac + '\'' +
				", networkName='" + getNetworkName() + '\'' +
				", networkNickname='" + networkNickname + '\'' +
				", networkSsid='" + networkSsid + '\'' +
				", signalLevel=" + signalLevel +
				", wifiConnectionState=" + wifiConnectionState +
				", wifiQuality=" + wifiQuality +
				", wifiSecurity=" + wifiSecurity +
				", wifiStateInCloud=" + wifiStateInCloud +
				'}';
	}
}
