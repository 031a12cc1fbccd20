/*
 * Connects the pin loader and area cache to the map's markers. refreshPins checks the visible area
 * and the zoom and starts a load when needed. onLoadFinished caches each result and adds one
 * marker per MAC, counting how often that MAC is loaded. onRemove lowers those counts and deletes
 * a marker when its count reaches zero. The constructor must be followed by initiLoader before
 * refreshPins can start loads, because mapPinLoader is set there.
 */
package com.drabeza.wp.ui.map;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabeza.wp.R;
import com.drabeza.wp.api.fz.hotspot.bean.GeoHotspotBean;
import com.drabeza.wp.api.fz.hotspot.bean.SmartHotspot;
import com.drabeza.wp.api.fz.hotspot.bean.response.SmartAreaResponse;
import com.drabeza.wp.entities.MapCorners;
import com.drabeza.wp.util.MapUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapPinAdapter implements LoaderManager.LoaderCallbacks<SmartAreaResponse>, MapPinCache.OnRemoveListener {

    public final static float DRAGGABLE_PIN_ANCHOR[] = new float[] { 0.5f, 1.0f };

    /**
     * Keyed by MAC, so one marker is kept per access point even when several loaded areas contain
     * it.
     */
    private final Map<String, PinMarker> pinMarkerMap = new HashMap<String, PinMarker>();

    private final GoogleMap map;
    private final HelperGoogleMap helperMap = new HelperGoogleMap();
    private final SupportMapFragment fragment;

    private MapPinLoader mapPinLoader;
    private MapPinCache cache;
    /**
     * Last seen zoom. It starts at 0, so the first refresh with valid corners counts as a zoom
     * change.
     */
    private float zoom;
    /**
     * Set on a zoom change and cleared in onLoadFinished after the map is wiped.
     */
    private boolean clearMap;
    /**
     * Assigned only when the host activity implements MapLoading.
     */
    private MapLoading loading;

    public MapPinAdapter(SupportMapFragment fragment, GoogleMap map) {
        this.fragment = fragment;
        this.map = map;
        this.helperMap.initMap(map);

        Activity activity = fragment.getActivity();
        if (activity instanceof MapLoading) {
            loading = (MapLoading) activity;
        }
    }

    public void initiLoader() {
        // Loader id 1. The cast depends on onCreateLoader returning a MapPinLoader.
        mapPinLoader = (MapPinLoader) fragment.getLoaderManager().initLoader(1, null, this);
        refreshPins();
    }

    public void onStop() {
        loading.stopMapLoading();
    }

    public void refreshPins() {
        MapCorners corners = MapUtils.createCorners(map);
        // With invalid corners, only a fresh cache is made and no load starts.
        if (!MapUtils.isValidMapCorners(corners)) {
            cache = new MapPinCache(corners, this);
            return;
        }
        // check zoom change
        if (this.zoom != map.getCameraPosition().zoom) {
            this.zoom = map.getCameraPosition().zoom;
            // Always sets the flag, so the next finished load clears the markers from the old
            // zoom.
            clearMap = this.clearMap | true;
            // A fresh cache on zoom change means areas cached at the old zoom are not reused.
            cache = new MapPinCache(corners, this);
        }
        // check if is necessary restart load task
        if (clearMap || cache.get(corners) == null) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                loading.startMapLoading();
                // Hands the cache's rounded version of the current visible area to the loader.
                mapPinLoader.setCorners(cache.roundArea(MapUtils.createCorners(map)));
            }
        }
    }

    @Override
    public Loader<SmartAreaResponse> onCreateLoader(int id, Bundle args) {
        return new MapPinLoader(fragment.getActivity());
    }

    @Override
    public void onLoadFinished(Loader<SmartAreaResponse> loader, SmartAreaResponse response) {
        // Hides the indicator for every result, including a null or failed one.
        loading.stopMapLoading();
        if (response != null && response.isSuccess()) {

            // The cache key uses the area reported in the response, not the area that was
            // requested.
            MapCorners mapCorners = new MapCorners(
                    response.getNeLat(),
                    response.getNeLon(),
                    response.getSwLat(),
                    response.getSwLon());

            List<SmartHotspot> hotspots = (List) response.getSmartHotspots();
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(R.drawable.map_screen_pin);

            // clear?
            if (clearMap) {
                // Runs before any markers are added, so only this response's pins survive a zoom
                // change.
                map.clear();
                pinMarkerMap.clear();
                clearMap = false;
            }

            cache.put(mapCorners, hotspots);

            // add the new markers to map, if necessary
            for (GeoHotspotBean hotspot : hotspots) {

                // Reuses the existing marker for a known MAC, so each appearance only raises the
                // count. For example, a MAC that appears in two loaded areas ends up with count 2.
                PinMarker pinMarker = pinMarkerMap.get(hotspot.getMac());
                if(pinMarker == null) {
                    // create
                    MarkerOptions options = new MarkerOptions().position(new LatLng(hotspot.getLat(), hotspot.getLon()))
                            .anchor(DRAGGABLE_PIN_ANCHOR[0], DRAGGABLE_PIN_ANCHOR[1]).icon(descriptor)
                            .title(hotspot.getSsid());
                    pinMarker = new PinMarker();
                    pinMarker.marker = map.addMarker(options);
                    pinMarkerMap.put(hotspot.getMac(), pinMarker);
                }

                // increment count
                pinMarker.count++;
            }

        }

    }

    @Override
    public void onLoaderReset(Loader<SmartAreaResponse> loader) {

    }

    @Override
    public void onRemove(List<SmartHotspot> hotspots) {

        for (GeoHotspotBean hotspot : hotspots) {
            PinMarker marker = pinMarkerMap.get(hotspot.getMac());

            if (marker != null) {
                // decrement count
                marker.count--;
                // if counter is zero remove marker reference & marker from map
                if (marker.count <= 0) {
                    marker.marker.remove();
                    pinMarkerMap.remove(hotspot.getMac());
                }
            }
        }
    }

    /**
     * Pairs a map marker with the number of loaded hotspot entries still holding its MAC.
     */
    public class PinMarker {
        int count;
        Marker marker;
    }
}
