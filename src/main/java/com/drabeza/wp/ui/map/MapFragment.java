/*
 * Configures the Google map, creates a MapPinAdapter that loads pins for the visible area, and
 * moves the camera to a start position. That position is the intent's coordinates, then the
 * current location, then the last known location, and finally the default coordinates from
 * resources. A camera-change listener rounds the zoom to one decimal and refreshes pins only once
 * the zoom is already rounded. mMap is set in onCreateView and is read by every later lifecycle
 * step.
 */
package com.drabeza.wp.ui.map;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.util.MapUtils;

public class MapFragment extends SupportMapFragment {

    public final static int DEFAULT_ZOOM = 14;

    private View mOriginalContentView;
    MapPinAdapter mapPinAdapter;
    GoogleMap mMap;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mOriginalContentView = super.onCreateView(inflater, container, savedInstanceState);

        // Every later step checks mMap for null before configuring the map or moving the camera.
        mMap = getMap();

        if (mMap != null) {
            // general map configuration
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setRotateGesturesEnabled(false);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setZoomGesturesEnabled(true);
            mMap.getUiSettings().setScrollGesturesEnabled(true);

            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));
            mMap.setMyLocationEnabled(true);
        }

        // Created after the map is configured. initiLoader starts the pin loader and runs a first
        // refresh for the current view.
        mapPinAdapter = new MapPinAdapter(this, mMap);
        mapPinAdapter.initiLoader();
        return mOriginalContentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Final local copy so the anonymous listeners below can capture the map.
        final GoogleMap map = mMap;

        if (map != null) {

            startMapInUserPosition();

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition position) {
                    // Rounds to one decimal place. For example, 14.37 gives Math.round(143.7) =
                    // 144 and then 14.4. Because that differs, the camera animates to 14.4, and
                    // the next change event, now already rounded, refreshes the pins.
                    float zoom = map.getCameraPosition().zoom;
                    float roundZoom = Math.round(zoom * 10) / 10f;
                    if (zoom != roundZoom) {
                        map.animateCamera(CameraUpdateFactory.zoomTo(roundZoom));
                    } else {
                        mapPinAdapter.refreshPins();
                    }
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    EasyTracker.logEvent("map_pin_clicked");
                    // Returning false keeps the map's default marker behaviour, which shows the
                    // info window and moves the camera to the marker.
                    return false;
                }
            });

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    EasyTracker.logEvent("map_pin_info_clicked");
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume while the map is ready, so the camera returns to the start position
        // each time the screen comes back.
        if (mMap != null) {
            startMapInUserPosition();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the loading indicator when the fragment stops.
        if(mapPinAdapter != null) {
            mapPinAdapter.onStop(); 
        }
        
    }

    /**
     * Needs an attached activity, since it reads the activity's intent and string resources.
     */
    private void startMapInUserPosition() {
        final Activity activity = getActivity();
        Bundle extras = activity.getIntent().getExtras();

        Double lat = null;
        Double lon = null;

        // Intent coordinates are used only when both keys are present; either one alone is
        // ignored.
        if (extras != null && extras.containsKey(MapActivity.EXTRA_LAT) && extras.containsKey(MapActivity.EXTRA_LON)) {
            lat = extras.getDouble(MapActivity.EXTRA_LAT);
            lon = extras.getDouble(MapActivity.EXTRA_LON);
        } else {
            Location myLocation = null;

            // Prefers the map's own location layer, then the last known location from Locator. An
            // invalid result becomes null and leaves lat and lon unset.
            if (mMap != null && MapUtils.isValidLocation(mMap.getMyLocation())) {
                myLocation = mMap.getMyLocation();
            } else {
                Locator locator = new Locator(activity);
                myLocation = locator.getLastKnownLocation();

                if (!MapUtils.isValidLocation(myLocation)) {
                    myLocation = null;
                }
            }

            if (MapUtils.isValidLocation(myLocation)) {
                lat = myLocation.getLatitude();
                lon = myLocation.getLongitude();
            }
        }

        if (lat == null || lon == null) {
            // Default coordinates are parsed from string resources; Double.valueOf throws if they
            // are not numeric.
            lat = Double.valueOf(activity.getString(R.string.map_default_lat));
            lon = Double.valueOf(activity.getString(R.string.map_default_lon));
        }

        final LatLng latLng = new LatLng(lat, lon);

        // Posts the camera move to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
            }
        });
    }
}
