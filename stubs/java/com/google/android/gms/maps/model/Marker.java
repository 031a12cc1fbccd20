/*
 * Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker: a marker of the
 * stand-in map, drawn as a small image view (its title is the view's content description, as the real
 * map exposes markers to accessibility).
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {

    private final MarkerOptions options;
    private final ImageView view;

    /**
     * Stand-in's own: made by GoogleMap.addMarker.
     */
    public Marker(Context context, MarkerOptions options) {
        this.options = options;
        this.view = new ImageView(context);
        if (options.icon != null) {
            view.setImageResource(options.icon.resourceId);
        }
        view.setContentDescription(options.title);
        view.setTag(this);
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Stand-in's own: the view the map shows.
     */
    public View getView() {
        return view;
    }

    /**
     * Stand-in's own: puts the marker's anchor point on the map's pixel x, y.
     */
    public void place(int x, int y) {
        int left = x - Math.round(options.anchorU * view.getMeasuredWidth());
        int top = y - Math.round(options.anchorV * view.getMeasuredHeight());
        view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
    }
}
