/*
 * Sets a Google map's starting type and zoom, and reads the map's visible bounds as two (latitude,
 * longitude) pairs. initMap does nothing for a null map. getMapCorners returns all-zero corners
 * when there is no map or no projection.
 */
package com.drabeza.wp.ui.maps;

import android.util.Pair;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.VisibleRegion;

public class HelperGoogleMap {

    public static final int FIRST_ZOOM = 17;

    public void initMap(GoogleMap map) {
        if (map != null) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Jumps straight to zoom 17 with no animation.
            map.moveCamera(CameraUpdateFactory.zoomTo(FIRST_ZOOM));
        }
    }

    public Pair<Pair<Double, Double>, Pair<Double, Double>> getMapCorners(GoogleMap map) {
        Pair<Pair<Double, Double>, Pair<Double, Double>> cornersPair;
        if (map != null && map.getProjection() != null) {
            VisibleRegion visibleRegion = map.getProjection().getVisibleRegion();

            // farRight is the upper right corner of the visible area and nearLeft the lower left
            // one, so the pair is (upper right, lower left).
            double farRightLat = visibleRegion.farRight.latitude;
            double farRightLon = visibleRegion.farRight.longitude;
            double nearLeftLat = visibleRegion.nearLeft.latitude;
            double nearLeftLon = visibleRegion.nearLeft.longitude;
            cornersPair = new Pair<Pair<Double, Double>, Pair<Double, Double>>
                    (
                            new Pair<Double, Double> (farRightLat, farRightLon),
                            new Pair<Double, Double> (nearLeftLat, nearLeftLon)
                    );
        } else {
            cornersPair = new Pair<Pair<Double, Double>, Pair<Double, Double>>
                    (
                            new Pair<Double, Double> (0.0, 0.0),
                            new Pair<Double, Double> (0.0, 0.0)
                    );
        }
        return cornersPair;
    }

}
