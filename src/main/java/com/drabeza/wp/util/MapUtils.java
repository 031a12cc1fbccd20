/*
 * Turns a GoogleMap's visible area into a MapCorners box and checks locations and boxes for
 * nonzero coordinates.
 */
package com.drabeza.wp.util;

import android.location.Location;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.VisibleRegion;
import com.drabeza.wp.entities.MapCorners;

public class MapUtils {

	public static MapCorners createCorners(final GoogleMap gMap) {
		final MapCorners mapCorners;

		if (gMap != null && gMap.getProjection() != null) {
			final VisibleRegion visibleRegion = gMap.getProjection().getVisibleRegion();

			// farRight is the top-right corner of the visible region and nearLeft the bottom-left,
			// giving the box passed to MapCorners.
			final double topRightLat = visibleRegion.farRight.latitude;
			final double topRightLon = visibleRegion.farRight.longitude;
			final double bottomLeftLat = visibleRegion.nearLeft.latitude;
			final double bottomLeftLon = visibleRegion.nearLeft.longitude;

			mapCorners = new MapCorners(topRightLat, topRightLon, bottomLeftLat, bottomLeftLon);

		} else {
			// Without a map or projection the result comes from the no-argument MapCorners
			// constructor.
			mapCorners = new MapCorners();
		}

		return mapCorners;
	}
	
	public static boolean isValidLocation(Location location) {
		// A latitude or a longitude of exactly 0 makes the location invalid, even if the other is
		// nonzero.
		return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
	}
	
	public static boolean isValidMapCorners(MapCorners mapCorners) {
		// Valid as soon as any one of the four coordinates is nonzero.
		return mapCorners != null && (mapCorners.getTopRightLat() != 0 ||
				mapCorners.getTopRightLon() != 0 || mapCorners.getBottomLeftLat() != 0 || 
				mapCorners.getBottomLeftLon() != 0);
	}
	
}
