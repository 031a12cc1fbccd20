/*
 * Records when a pass for an ssid was shown; equality and hash use only ssid, so a set keeps one
 * entry per ssid whatever its time.
 */
package com.drabeza.wp.data.bean.common;

public class PassShowed {

	public long time_showed;
	public String ssid;

	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		PassShowed that = (PassShowed) o;

		if (!ssid.equals(that.ssid)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return ssid.hashCode();
	}
}
