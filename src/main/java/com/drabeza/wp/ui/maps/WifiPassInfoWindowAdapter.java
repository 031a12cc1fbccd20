/*
 * Supplies Google Maps with its own info window for a marker: each call inflates a fresh view from
 * the marker layout and puts the marker's title in it.
 */
package com.drabeza.wp.ui.maps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.drabeza.wp.R;

public class WifiPassInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    Context context;

    public WifiPassInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View v  = LayoutInflater.from(context).inflate(R.layout.marker_mapv2_wifi, null);
        TextView wifiname = (TextView) v.findViewById(R.id.markerWifiName);
        wifiname.setText(marker.getTitle());

        return v;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // The map asks for contents only when getInfoWindow returns null, which it never does
        // here, so this null has no effect.
        return null;
    }
}
