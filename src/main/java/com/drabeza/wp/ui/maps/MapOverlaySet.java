/*
 * Holds the markers on a Google map in two bounded first-in, first-out groups, single networks and
 * numbered clusters. Each group has a set of Point keys, one per marker position, so a position
 * already shown in that group is skipped. When a group reaches maxNetworks, its oldest marker is
 * taken off the map before a new one is added. The fragment calls these methods through
 * runOnUiThread, because markers are added to and removed from the map directly.
 */
package com.drabeza.wp.ui.maps;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.tools.ImageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MapOverlaySet {
    /**
     * Starting capacity of the lists and sets; it places no limit on them, since maxNetworks
     * bounds each group.
     */
    private static final int CAPACITY = 130;

    /**
     * Ordered oldest first, so index 0 is the next marker to be evicted.
     */
    private List<Marker> markers;
    private List<Marker> markersCluster;

    /**
     * Position keys of the markers now shown, always built with count 1 so that only latitude and
     * longitude decide a match.
     */
    private Set<Point> usedPoints;
    private Set<Point> usedPointsCluster;

    private GoogleMap mMap;
    private Context context;

    public MapOverlaySet(GoogleMap mMap, Context context) {
        this.markers = Collections
                .synchronizedList(new ArrayList<Marker>(CAPACITY));
        this.markersCluster = Collections
                .synchronizedList(new ArrayList<Marker>(CAPACITY));

        this.usedPoints = Collections.synchronizedSet(new HashSet<Point>(
                CAPACITY));
        this.usedPointsCluster = Collections
                .synchronizedSet(new HashSet<Point>(CAPACITY));
        this.context = context;
        this.mMap = mMap;
        // Removes everything already on the map, not only markers from this set.
        mMap.clear();
    }

    public void addMarker(int maxNetworks, MarkerOptions imageOverlayPush,
                          String name) {
        imageOverlayPush.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.map_flag));
        imageOverlayPush.title(name);
        Point point = new Point(imageOverlayPush.getPosition().latitude,
                imageOverlayPush.getPosition().longitude, 1);
        // A second network at exactly the same position is dropped, and the caller's options are
        // left unused.
        if (!usedPoints.contains(point)) {
            LogWifiPass.trace(this, String.format("markers.size = %d maxNetWorks = %d",
                    markers.size(), maxNetworks));
            // With maxNetworks 100 and 100 markers shown, the oldest marker and its key are
            // removed before the 101st is added.
            if (markers.size() >= maxNetworks) {
                Marker overlay = markers.get(0);
                usedPoints.remove(new Point(overlay.getPosition().latitude,
                        overlay.getPosition().longitude, 1));
                overlay.remove();
                markers.remove(0);
            }
            usedPoints.add(point);
            Marker imgOverlay = mMap
                    .addMarker(imageOverlayPush);
            markers.add(imgOverlay);
        }
    }

    public void addMarkerCluster(int maxNetworks,
                                 MarkerOptions imageOverlayPush, int count) {
        Bitmap bm = null;
        // Counts below 100 are drawn on the small icon; e.g. 42 shows "42", 150 shows "150" on the
        // larger icon, and 999 or more shows "+999".
        if (count < 100) {
            bm = ImageUtils.writeOnDrawable(context,
                    R.drawable.map_icon_cluster2, String.valueOf(count));
        } else {
            bm = ImageUtils.writeOnDrawable(
                    context,
                    R.drawable.map_icon_cluster4,
                    (count >= 999 ? "+999" : String
                            .valueOf(count)));
        }
        imageOverlayPush.icon(BitmapDescriptorFactory.fromBitmap(bm));
        Point point = new Point(imageOverlayPush.getPosition().latitude,
                imageOverlayPush.getPosition().longitude, 1);
        // Cluster keys live in their own set, so a cluster and a single network can share a
        // position.
        if (!usedPointsCluster.contains(point)) {
            LogWifiPass.trace(this, String.format("markers.size = %d maxNetWorks = %d",
                    markers.size(), maxNetworks));
            if (markersCluster.size() >= maxNetworks) {
                Marker overlay = markersCluster.get(0);
                usedPointsCluster.remove(new Point(overlay.getPosition().latitude,
                        overlay.getPosition().longitude, 1));
                overlay.remove();
                markersCluster.remove(0);
            }
            usedPointsCluster.add(point);
            Marker imgOverlay = mMap
                    .addMarker(imageOverlayPush);
            markersCluster.add(imgOverlay);
        }
    }

    /**
     * Counts single-network markers only, not clusters.
     */
    public int size() {
        return markers.size();
    }

    /**
     * Removes the markers of both groups from the map and replaces the lists and sets with new
     * empty ones.
     */
    public void removeAllClusters() {
        for (Marker overlay : markersCluster) {
            overlay.remove();
        }
        markersCluster = Collections.synchronizedList(new ArrayList<Marker>(
                CAPACITY));
        usedPointsCluster = Collections.synchronizedSet(new HashSet<Point>(
                CAPACITY));
        for (Marker overlay : markers) {
            overlay.remove();
        }
        markers = Collections.synchronizedList(new ArrayList<Marker>(CAPACITY));
        usedPoints = Collections
                .synchronizedSet(new HashSet<Point>(CAPACITY));
    }
}
