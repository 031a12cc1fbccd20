/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.UiSettings: the stand-in map has no
 * gestures or controls, so it only keeps the settings.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    boolean myLocationButtonEnabled;
    boolean rotateGesturesEnabled = true;
    boolean zoomControlsEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean scrollGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
