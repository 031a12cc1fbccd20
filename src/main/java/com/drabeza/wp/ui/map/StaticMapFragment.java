/*
 * Shows a static map image with nearby hotspots, used when Play Services is unavailable. Half a
 * second after the activity is created, plotPins reads LAT and LON from the activity's intent and
 * fetches up to 50 nearby hotspots on a background thread. getStaticMapImage then builds the
 * marker strings and downloads the rendered bitmap, and the image or an error toast is posted back
 * to the UI thread. The host's loading indicator is driven through its MapLoading callbacks.
 */
package com.drabeza.wp.ui.map;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.HotspotAPI;
import com.drabeza.wp.api.fz.hotspot.bean.GeoHotspotBean;
import com.drabeza.wp.api.fz.hotspot.bean.request.NearbyHotspotsRequest;
import com.drabeza.wp.api.fz.hotspot.bean.response.NearbyHotspotsResponse;
import com.drabeza.wp.api.maps.staticMap.StaticMapAPI;
import com.drabeza.wp.ui.common.CommonFragment;
import com.drabeza.wp.util.ImageUtils;
import com.drabeza.wp.util.LogUtils;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit.client.Response;

public class StaticMapFragment extends CommonFragment {

    /**
     * Margin in dp subtracted from each side of the screen width when sizing the requested map.
     */
    private static final int LOCATION_MAP_LAYOUT_MARGIN = 35;
    private static final int LOCATION_MAP_LAYOUT_MAX_HEIGHT = 320;
    private static final int MAX_NEARBY_API_RESULT = 50;

    /**
     * Overwritten on every getStaticMapImage call from the display density: 16 below high density,
     * 18 otherwise.
     */
    private static int DEFAULT_ZOOM = 18; // Default: 18

    private Activity activity;
    private MapLoading loading;

    private ImageView imageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;

        if (activity instanceof MapLoading) {
            this.loading = (MapLoading) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_static_map, container, false);

        if (activity == null) {
            // Falls back to getActivity() when onAttach has not set the field.
            activity = getActivity();
        }

        if (rootview != null) {
            imageView = (ImageView) rootview.findViewById(R.id.static_map_image);
        }
        return rootview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // plotPins starts 500 ms after the activity is created, posted on the main thread, and
        // then moves its work to a new thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                plotPins();
            }
        }, 500);
    }

    private void plotPins() {
        // Network requests and bitmap decoding run on this worker thread; every view and toast
        // change goes through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without a bundle holding both LAT and LON nothing below runs, and the loading
                // indicator is never started.
                final Bundle bundle = activity.getIntent().getExtras();

                // Use the position passed in the intent as the base for the hotspot request.
                if (bundle != null && bundle.containsKey("LAT") && bundle.containsKey("LON")) {
                    Double lat = bundle.getDouble("LAT");
                    Double lon = bundle.getDouble("LON");

                    if (lat == null || lon == null) {
                        // If lat or lon is null, use the default position.
                        lat = Double.valueOf(activity.getString(R.string.map_default_lat));
                        lon = Double.valueOf(activity.getString(R.string.map_default_lon));
                    }

                    final LatLng latLng = new LatLng(lat, lon);

                    // Show the loading state
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.startMapLoading();
                        }
                    });

                    // Start HotspotAPI
                    final NearbyHotspotsRequest request = new NearbyHotspotsRequest();
                    request.setLat(lat);
                    request.setLon(lon);
                    request.setApk(FreeZone.getInstance().getVersionCode());
                    // At most 50 hotspots are requested, which bounds the number of markers added
                    // to the map request.
                    request.setMaxResult(MAX_NEARBY_API_RESULT);

                    NearbyHotspotsResponse response = HotspotAPI.geoNearby(request);
                    if (response != null && response.isSuccess()) {
                        final List<GeoHotspotBean> hotspots = response.getHotspots();
                        // Built on this worker thread, since it waits for the static map download.
                        final Bitmap map = getStaticMapImage(activity,
                                latLng.latitude,
                                latLng.longitude,
                                "http://cdn.example/pins/ico_pin_map-mini.png",
                                hotspots);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null bitmap means the static map call returned no response or
                                // its body could not be decoded.
                                if (map != null) {
                                    imageView.setImageBitmap(map);
                                } else {
                                    // web service error
                                    Toast.makeText(activity, R.string.static_maps_dialog_bitmap_error, Toast.LENGTH_LONG).show();
                                }
                                // stopMapLoading is called in both branches, so the indicator is
                                // hidden whether or not an image arrived.
                                loading.stopMapLoading();
                            }
                        });
                    } else {
                        // web service error
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, R.string.static_maps_dialog_connection_error, Toast.LENGTH_LONG).show();
                                loading.stopMapLoading();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Builds the static map parameters and downloads the image, returning null when there is no
     * response or decoding fails; it blocks on the network, so plotPins calls it from its worker
     * thread.
     */
    public static Bitmap getStaticMapImage(Activity activity, double latCenterValue, double lonCenterValue, String iconPinHotspot, List<GeoHotspotBean> hotspots) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screens below high density get a wider view at zoom 16; others get 18.
        if (metrics.densityDpi < DisplayMetrics.DENSITY_HIGH) {
            DEFAULT_ZOOM = 16;
        } else {
            DEFAULT_ZOOM = 18;
        }

        Bitmap bitMap = null;
        String iconPinOrigin = "http://cdn.example/pins/map_screen_pin.png";
        String iconMe = "http://cdn.example/pins/map_current_position.png";

        // Width is the screen width minus the 35 dp margin twice, e.g. 1080 px at density 3.0
        // gives 1080 - 105 - 105 = 870 px; height is the full screen height.
        int width = (activity.getResources().getDisplayMetrics().widthPixels) - (int) ImageUtils.dpToPx(activity, LOCATION_MAP_LAYOUT_MARGIN) - (int) ImageUtils.dpToPx(activity, LOCATION_MAP_LAYOUT_MARGIN);
        int height = activity.getResources().getDisplayMetrics().heightPixels;


        // creates the marker parameters
        Integer defaultZoom = DEFAULT_ZOOM;

        StringBuilder markersHotspot = new StringBuilder();

        boolean hotspotHasCustomIcon = false;
        if (!StringUtils.isEmpty(iconPinOrigin)) {
            hotspotHasCustomIcon = true;
        }

        if (hotspotHasCustomIcon) {
            // The hotspot marker string starts with its style, here a custom icon at mid size.
            markersHotspot.append("icon:").append(iconPinOrigin).append("|size:mid");
        } else {
            markersHotspot.append("color:").append("green");
        }

        for (GeoHotspotBean hotspot : hotspots) {
            // Each hotspot adds a "|lat,lon" point to the same marker group, so all hotspots share
            // one style.
            markersHotspot.append("|").append(hotspot.getLat()).append(",").append(hotspot.getLon());
        }

        StringBuilder markerMe = new StringBuilder();
        // A second marker group with its own icon, placed at the centre position passed in.
        markerMe.append("icon:").append(iconMe).append("|size:mid").append("|").append(latCenterValue).append(",").append(lonCenterValue);

        Response response = StaticMapAPI.staticMap(latCenterValue, lonCenterValue, width, height, defaultZoom, 2, markersHotspot.toString(), markerMe.toString(), false);

        if (response != null) {
            try {
                // The response body stream is decoded directly; an IOException is logged and
                // leaves the result null.
                bitMap = BitmapFactory.decodeStream(response.getBody().in());
            } catch (IOException e) {
                LogUtils.error(activity, e);
            }
        }
        return bitMap;
    }
}
