/*
 * Wraps a possibly null location for log messages, printing it as
 * latitude,longitude(accuracy,provider) or as a placeholder when null.
 */
package com.drabeza.wp.bo.locator;

import android.location.Location;

public class LocationFormatter {
	private final Location location;

	public LocationFormatter(Location location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return location == null ? "<no location>" : String
				.format("%s,%s(%s,%s)", location.getLatitude(), location.getLongitude(), location.getAccuracy(),
						location.getProvider());
	}
}
