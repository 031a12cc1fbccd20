/*
 * Write-only record of one connection attempt. HotspotAPI.connLog serializes it with Gson, which
 * uses these field names as the JSON keys, so renaming a field changes the payload.
 */
package com.drabeza.wp.api.fz.connlog;

public class ConnectionAttempt {
	private String  mac;
    private String  ssid;
    private Boolean success;
    private Integer seconds_ago;
    private Float signal_strength;

	public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setSeconds_ago(Integer seconds_ago) {
        this.seconds_ago = seconds_ago;
    }

    public void setSignal_strength(Float signal_strength) {
        this.signal_strength = signal_strength;
    }
}
