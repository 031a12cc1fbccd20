/*
 * Holds shared marker anchor values and a starting zoom, and offers two map helpers: one sets a
 * normal map at FIRST_ZOOM, the other reads the visible region's corners.
 */
package com.drabeza.wp.ui.map;

import android.util.Pair;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.VisibleRegion;

public class HelperGoogleMap {

    /**
     * Anchors are fractions of the icon's width and height: (0.5, 1.0) puts the icon's bottom
     * centre on the position, and (0.5, 0.5) puts its centre there.
     */
    public final static float MY_POSITION_ANCHOR[] = new float[] { 0.5f, 1.0f };
    public final static float CLUSTER_ANCHOR[] = new float[] { 0.5f, 1.0f };
    public final static float HIGHLIGHT_PIN_ANCHOR[] = new float[] { 0.5f, 1.0f };
    public final static float PIN_ANCHOR[] = new float[] { 0.5f, 0.5f };
    public final static float FIRST_ZOOM = 14f;

    public void initMap(GoogleMap map) {

        if (map != null) {
            // general map configuration
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Changes only the zoom and leaves the camera target where it was.
            map.moveCamera(CameraUpdateFactory.zoomTo(FIRST_ZOOM));
        }
    }

    /**
     * Returns (north-east, south-west) pairs taken from the far-right and near-left corners of the
     * visible region; when there is no map or projection, every value is 0.
     */
    public Pair<Pair<Double, Double>, Pair<Double, Double>> getMapCorners(GoogleMap map) {
        if (map != null && map.getProjection() != null) {
            VisibleRegion region = map.getProjection().getVisibleRegion();
            double neLat = region.farRight.latitude;
            double neLng = region.farRight.longitude;
            double swLat = region.nearLeft.latitude;
            double swLng = region.nearLeft.longitude;
            return new Pair<Pair<Double, Double>, Pair<Double, Double>>(new Pair<Double, Double>(neLat, neLng),
                    new Pair<Double, Double>(swLat, swLng));
        }
        return new Pair<Pair<Double, Double>, Pair<Double, Double>>(new Pair<Double, Double>(0D, 0D), new Pair<Double, Double>(
                0D, 0D));
    }

}
