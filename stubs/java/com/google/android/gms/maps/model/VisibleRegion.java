/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.VisibleRegion: the south-west
 * (nearLeft) and north-east (farRight) corners the stand-in map shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

    public final LatLng nearLeft;
    public final LatLng farRight;

    public VisibleRegion(LatLng nearLeft, LatLng farRight) {
        this.nearLeft = nearLeft;
        this.farRight = farRight;
    }
}
