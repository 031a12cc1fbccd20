/*
 * Shows open Wi-Fi networks on a Google map that follows the device location. onActivityCreated
 * sets up the map, its listeners and two main-thread loops on one Handler: timer recenters the
 * camera every two seconds while following is on, and zoomChecker polls the zoom every second.
 * Camera changes, zoom changes and onStart call populateNetworksInThread, which cancels any
 * running PopulateMapInThread and starts a new one. That worker fetches the networks inside the
 * visible corners over HTTP and posts marker updates back to the UI thread into MapOverlaySet.
 * Touches, map clicks and onStop turn following off, and onStart turns it back on.
 */
package com.drabeza.wp.ui.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockMapFragment;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.server.from.Network;
import com.drabeza.wp.data.bean.server.from.NetworkResultBean;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.http.HttpHelper;
import com.drabeza.wp.io.http.HttpMethod;
import com.drabeza.wp.io.http.PairParam;
import com.drabeza.wp.util.Sleeper;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class MapFragmentV2 extends SherlockMapFragment {
    /**
     * Min zoom level.
     */
    public static final int MIN_ZOOM = 17;

    /**
     * Max zoom level.
     */
    public static final int MAX_ZOOM = 20;

    /**
     * Zoom level above which the satellite map is shown.
     */
    public static final int START_ZOOM = 19;
    /**
     * Interval between request for locations updates.
     */
    private static final int DELAY_MILLIS_UPDATE_LOCATION = 2000;
    /**
     * Time showing networks sequentially.
     */
    private static final int MILLIS_TOTAL_TO_SHOW_NETWORKS = 500;
    /**
     * Network count reported by the server when there are too many networks to show.
     */
    private static final int SERVER_MAX_NETWORKS = 50000;
    /**
     * Period in milliseconds between zoomChecker polls of the camera zoom.
     */
    private static final int ZOOM_CHECKING_DELAY_MS = 1000;
    /**
     * Only to show the message once in the initial use.
     */
    private static final AtomicBoolean FIRST_TIME = new AtomicBoolean(true);
    /**
     * Avoid running many times PopulateMapInThread concurrently.
     */
    private static final Semaphore POPULATE_LOCK = new Semaphore(1);
    /**
     * Contains the methods to help the map to be initialized.
     */
    private final HelperGoogleMap helperMap = new HelperGoogleMap();
    /**
     * Last zoom level seen, used to zoom in on a click on a cluster.
     */
    private int zoomLevelBefore = -1;
    /**
     * grupo de networks
     */
    private MapOverlaySet networksOverlaySet;
    /**
     * Used to never allow one super populating to run
     */
    private PopulateMapInThread lastTask;
    /**
     * The loading wheel
     */
    private MenuItem refreshMenuItem;
    /**
     * The Google map.
     */
    private GoogleMap mMap;
    /**
     * True while the camera should follow the device location. onStart sets it; map clicks,
     * touched camera changes and onStop clear it. timer ends its loop once it is false.
     */
    private boolean repositionWhenLocationUpdated;
    /**
     * Schedules the location updates and zoom checks.
     */
    private final Handler handler = new Handler();
    /**
     * Makes the first fix jump the camera with moveToPosition; later fixes animate.
     */
    private boolean firstRequestLocation = true;
    /**
     * Visible map corners: top right and bottom left.
     */
    private Pair<Pair<Double, Double>, Pair<Double, Double>> mapCorners;
    /**
     * View that already embeds a default implementation of SupportMapFragment.
     */
    private View mOriginalContentView;
    /**
     * Wrapper that onCreateView returns around the map view; the camera listener reads its
     * mMapIsTouched flag.
     */
    private TouchableWrapper mTouchView;
    /**
     * Main-thread loop that recenters the camera on the device location every
     * DELAY_MILLIS_UPDATE_LOCATION ms, and ends by not posting itself again.
     */
    private final Runnable timer = new Runnable() {
        public void run() {
            if (!repositionWhenLocationUpdated) {
                // This branch posts nothing more, so the loop stays stopped until onStart posts
                // timer again.
                handler.removeCallbacks(this);
            } else {
                // calculate if marker need repositioning
                Location location = mMap.getMyLocation();
                // The map's own location can be null before its first fix, so fall back to the
                // last known network fix, then to the last GPS fix.
                if (location == null) {
                    SherlockFragmentActivity activity = getSherlockActivity();
                    if (activity != null) {
                        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location == null) {
                            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        }
                    }
                }
                if (location != null) {
                    MarkerOptions lastMarkerLocal = lastMarker;
                    boolean changeLocation = true;
                    if (lastMarkerLocal != null) {
                        // Counts as moved only when both latitude and longitude differ from the
                        // last recentered position; a new fix that changes only the latitude
                        // leaves the camera in place.
                        changeLocation = Math.abs(location.getLatitude()
                                - lastMarkerLocal.getPosition().latitude) > 0
                                && Math.abs(location.getLongitude()
                                - lastMarkerLocal.getPosition()
                                .longitude) > 0;
                    }
                    if (changeLocation) {
                        LatLng myPosition = new LatLng(
                                location.getLatitude(),
                                location.getLongitude());
                        // The first fix jumps straight to the position; later ones animate from
                        // the current view.
                        if (!firstRequestLocation) {
                            animateToPosition(myPosition);
                        } else {
                            moveToPosition(myPosition);
                            firstRequestLocation = false;
                        }
                        // Kept only for the next tick's comparison; it is never added to the map.
                        lastMarker = new MarkerOptions().position(myPosition);
                    }
                }
                handler.postDelayed(this, DELAY_MILLIS_UPDATE_LOCATION);
            }
        }
    };
    /**
     * Used to check if it is necessary to add networks again when long touched the zoom control..
     */
    private float oldZoomLevel;
    /**
     * Null until onActivityCreated has set up the map, which onStart uses to tell whether the
     * loops can be restarted.
     */
    private Runnable zoomChecker;
    /**
     * Position timer last moved the camera to.
     */
    private MarkerOptions lastMarker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, container,
                savedInstanceState);
        // Taken once here; onActivityCreated skips all setup when it is null.
        mMap = getMap();
        SherlockFragmentActivity activity = getSherlockActivity();
        if (activity != null) {
            // Wraps the map view so touches can be seen; without an activity nothing is wrapped.
            mTouchView = new TouchableWrapper(activity);
            mTouchView.addView(mOriginalContentView);
            mTouchView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        return mTouchView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final GoogleMap map = mMap;
        final SherlockFragmentActivity activity = getSherlockActivity();
        if (map != null && activity != null) {
            NativeSettingsLocalizationDialog localizeSettings = new NativeSettingsLocalizationDialog();
            // Shows a dialog offering the system location settings when the network or GPS
            // provider is present but disabled.
            localizeSettings.checkIfWeCanRunLocalization(getSherlockActivity());

            helperMap.initMap(map);
            // Its constructor clears every marker already on the map.
            networksOverlaySet = new MapOverlaySet(map, activity);

            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Every camera move refetches networks for the new corners;
                    // populateNetworksInThread cancels the previous download first.
                    populateNetworksInThread();

                    // A camera change made while the user touches the map stops the camera from
                    // following the location.
                    if (mTouchView.mMapIsTouched) {
                        repositionWhenLocationUpdated = false;
                    }

                    // Zoom is truncated: 19.7 gives 19, which keeps the normal map, and satellite
                    // starts at 20.
                    int zoomLevel = (int) map.getCameraPosition().zoom;
                    if (zoomLevel > MapFragmentV2.START_ZOOM) {
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    } else {
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                    // Clamps to MAX_ZOOM; because of the truncation, 20.9 counts as 20 and is not
                    // clamped.
                    if (zoomLevel > MapFragmentV2.MAX_ZOOM) {
                        map.moveCamera(CameraUpdateFactory.zoomTo(MapFragmentV2.MAX_ZOOM));
                        Toast.makeText(
                                activity,
                                activity.getString(R.string.zoom_max_toast),
                                Toast.LENGTH_SHORT).show();
                    } else if (zoomLevel < MapFragmentV2.MIN_ZOOM) {
                        //not used
                        if (zoomLevel != zoomLevelBefore) {
                        }
                    }
                    // Read by the marker click below, which zooms one level past it.
                    zoomLevelBefore = zoomLevel;
                }
            });
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                public void onMapClick(LatLng virtualP) {
                    repositionWhenLocationUpdated = false;
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                public boolean onMarkerClick(Marker marker) {
                    // addMarkerCluster sets no title, so untitled markers are clusters; a click
                    // zooms in one level on the cluster, e.g. from 18 to 19.
                    if (marker.getTitle() == null || "".equals(marker.getTitle())) {
                        //Zoom in.
                        LatLng clusterPosition = marker.getPosition();
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                clusterPosition, zoomLevelBefore + 1));
                    } else {
                        marker.showInfoWindow();
                    }
                    // Returning true consumes the click, so the map's default marker handling does
                    // not run.
                    return true;
                }
            });

            // Polls the zoom once per ZOOM_CHECKING_DELAY_MS and refetches networks whenever the
            // value has changed since the last poll.
            zoomChecker = new Runnable() {
                public void run() {
                    float newZoomLevel = map.getCameraPosition().zoom;
                    if (oldZoomLevel != newZoomLevel) {
                        oldZoomLevel = newZoomLevel;
                        populateNetworksInThread();
                    }
                    // Clears any pending post first so repeated runs, such as the one onStart
                    // posts, keep a single loop going.
                    handler.removeCallbacks(zoomChecker);
                    handler.postDelayed(zoomChecker, ZOOM_CHECKING_DELAY_MS);
                }
            };
            // Runs the first check now, which also schedules the next one.
            zoomChecker.run();

            map.setMyLocationEnabled(true);

            // onStart has not run yet, so repositionWhenLocationUpdated is still false and this
            // first run just ends; onStart then posts timer again.
            handler.post(timer);
            map.setInfoWindowAdapter(new WifiPassInfoWindowAdapter(activity));
        }
    }

    @Override
    public View getView() {
        // Returns the map's own view rather than the TouchableWrapper that onCreateView returned.
        return mOriginalContentView;
    }

    public void animateToPosition(LatLng latLong) {
        mMap.animateCamera(CameraUpdateFactory.newLatLng(latLong));
    }

    public void moveToPosition(LatLng latLong) {
        mMap.moveCamera(
                CameraUpdateFactory.newLatLng(latLong)
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        WifiPass.setUIVisible(true);

        SherlockFragmentActivity activity = getSherlockActivity();
        //Start for first time.
        if (activity != null && FIRST_TIME.compareAndSet(true, false)) {
            Toast.makeText(
                    activity,
                    activity.getString(R.string.loading_map),
                    Toast.LENGTH_SHORT
            ).show();
        }

        // Resumes following the location and restarts the timer and zoomChecker loops once the
        // map has been initialized.
        this.repositionWhenLocationUpdated = true;
        // Removing pending posts before posting again keeps a single copy of each loop running.
        if (zoomChecker != null) {
            handler.removeCallbacks(timer);
            handler.post(timer);
            handler.removeCallbacks(zoomChecker);
            handler.post(zoomChecker);
        }
        // Fetches networks for the current view each time the fragment becomes visible.
        populateNetworksInThread();
    }

    @Override
    public void onStop() {
        WifiPass.setUIVisible(false);
        // Clearing the flag and both callbacks stops the two loops until the next onStart.
        repositionWhenLocationUpdated = false;
        handler.removeCallbacks(timer);
        handler.removeCallbacks(zoomChecker);
        super.onStop();
    }

    @Override
    public void onPause() {
        // Cancels a download still running, so it adds no more markers while the fragment is
        // paused.
        if (lastTask != null && !lastTask.itWasFinished()) {
            lastTask.finish();
        }
        super.onPause();
    }

    private void hideLoadingWheel() {
        if (refreshMenuItem != null) {
            // A null action view puts the plain menu item back in place of the wheel.
            refreshMenuItem.setActionView(null);
        }
    }

    private void showLoadingWheel() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.loading_wheel);
        }
    }

    public void populateNetworksInThread() {
        // Called off the main thread it only logs an error and goes on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            LogWifiPass.error(this, "This function populateNetworksInThread must be called in main thread");
        }
        //Get last task before changing it.
        PopulateMapInThread oldTask = lastTask;
        // finish sets the old task's end flag and interrupts its thread, so the task stops adding
        // markers and leaves the loading wheel alone.
        if (oldTask != null && !oldTask.itWasFinished()) {
            LogWifiPass.debug(this, "there is already a map download in progress. Interrupting it...");
            oldTask.finish();
        }

        //Set new task before starting it.
        PopulateMapInThread newTask = new PopulateMapInThread();
        // Stored before starting so that onPause and the next call can cancel it.
        lastTask = newTask;

        LogWifiPass.debug(this, "starting new networks download...");
        // The corners are read here on the main thread; the worker reads this field when it builds
        // its request.
        mapCorners = helperMap.getMapCorners(mMap);
        newTask.start();
    }

    public interface MapFragmentCreationListener {

        /**
         * Flag with loading wheel.
         * Fired when the Map Fragment is created.
         *
         * @return refresh menu item (loading wheel)
         */
        MenuItem onCreateMapFragment();
    }

    /**
     * One network download on its own thread; populateNetworksInThread creates and starts it, and
     * finish cancels it.
     */
    private class PopulateMapInThread implements Runnable {

        /**
         * Control the result of the networks loading.
         */
        private final AtomicBoolean end = new AtomicBoolean(false);

        /**
         * Each task owns exactly one thread, so a task can be started at most once.
         */
        private final Thread thread = new Thread(this);

        public void finish() {
            end.set(true);
            // The interrupt wakes the thread if it is waiting on POPULATE_LOCK, and run then ends
            // through InterruptedException.
            thread.interrupt();
        }

        public void run() {
            try {
                // Lets only one download run at a time; a newer task waits here until the older
                // one releases the lock.
                POPULATE_LOCK.acquire();

                try {
                    final SherlockFragmentActivity activity = getSherlockActivity();
                    // With no attached activity the task fetches and draws nothing.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                showLoadingWheel();
                            }
                        });

                        final String errorMessage = "Error when getting open networks";
                        try {
                            final int maxResults = activity.getResources()
                                    .getInteger(R.integer.wp_api_get_networks_max_results);
                            // Requests the networks inside the visible box, upper right corner
                            // first and lower left second, with the current time sent as ts.
                            String json = HttpHelper.makeAnHttpCallToString(
                                    activity.getString(R.string.wp_api_map,
                                            activity.getString(R.string.wp_api_base)),
                                    HttpMethod.GET,
                                    activity.getResources()
                                            .getInteger(R.integer.conn_timeout_millis_map),
                                    activity.getResources()
                                            .getInteger(R.integer.socket_timeout_millis_map),
                                    activity.getResources()
                                            .getInteger(R.integer.max_attempts_map),
                                    new PairParam("upper_right_lat",
                                            String.valueOf(mapCorners.first.first)
                                    ),
                                    new PairParam("upper_right_lon",
                                            String.valueOf(mapCorners.first.second)
                                    ),
                                    new PairParam("lower_left_lat",
                                            String.valueOf(mapCorners.second.first)
                                    ),
                                    new PairParam("lower_left_lon",
                                            String.valueOf(mapCorners.second.second)
                                    ),
                                    new PairParam("max_results",
                                            String.valueOf(maxResults)
                                    ),
                                    new PairParam("type", "OPEN"),
                                    new PairParam("ts", String.valueOf(System.currentTimeMillis()))
                            );
                            NetworkResultBean networkResultBean = new Gson().fromJson(json,
                                    NetworkResultBean.class);
                            // A count equal to SERVER_MAX_NETWORKS, or a missing list, shows the
                            // too-many toast; a list that is present is still drawn below.
                            boolean tooManyNetworks = networkResultBean.getNumber_of_networks()
                                    .intValue() == MapFragmentV2.SERVER_MAX_NETWORKS;
                            if (networkResultBean.getNetworks() == null || tooManyNetworks) {
                                activity.runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                Toast.makeText(
                                                        activity,
                                                        getString(R.string.too_many_networks,
                                                                MapFragmentV2.SERVER_MAX_NETWORKS),
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        }
                                );
                            }
                            final MapOverlaySet overlaySet
                                    = MapFragmentV2.this.networksOverlaySet;
                            if (networkResultBean.getNetworks() != null && overlaySet != null) {
                                final Network[] networks = networkResultBean.getNetworks();
                                if (networks.length > 0) {
                                    // 50 networks give 10 ms each, while 200 give 2 ms, raised to
                                    // 5 by the max below, so drawing them takes about one second.
                                    int sleepTime = MILLIS_TOTAL_TO_SHOW_NETWORKS / networks.length;
                                    // runOnUiThread from this worker posts in order, so this clear
                                    // runs before any marker added below.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            overlaySet.removeAllClusters();
                                        }
                                    });
                                    // Checked on every pass, so a cancelled task stops adding
                                    // markers.
                                    for (int index = 0; index < networks.length && !end.get(); index++) {
                                        final Network network = networks[index];
                                        // The coordinates are narrowed to float before the
                                        // position is built.
                                        LatLng point = new LatLng(network.getLat()
                                                .floatValue(),
                                                network.getLon().floatValue());
                                        final MarkerOptions netWorkPin = new MarkerOptions()
                                                .position(point);
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // A count above one becomes a numbered cluster icon;
                                                // a single network becomes a flag titled with its
                                                // SSID, or with its MAC when the SSID is null or
                                                // empty.
                                                if (network.getCount().intValue() > 1) {
                                                    overlaySet.addMarkerCluster(maxResults,
                                                            netWorkPin, network.getCount());
                                                } else {
                                                    overlaySet.addMarker(
                                                            maxResults,
                                                            netWorkPin,
                                                            network.getSsid() == null
                                                                    || "".equals(network.getSsid())
                                                                    ? network.getMac()
                                                                    : network.getSsid());
                                                }
                                            }
                                        });
                                        //Spread the markers over the total showing time.
                                        Sleeper.sleep(Math.max(5, sleepTime));
                                    }
                                }
                            }
                        } catch (ConnectionException e) {
                            LogWifiPass.warn(this, errorMessage, e);
                        } catch (JsonSyntaxException e) {
                            LogWifiPass.error(this, errorMessage, e);
                        } catch (JsonParseException e) {
                            LogWifiPass.error(this, errorMessage, e);
                        } catch (Exception e) {
                            LogWifiPass.error(this, errorMessage, e);
                        }
                        // A cancelled task leaves the wheel to the task that replaced it.
                        if (!end.get()) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    hideLoadingWheel();
                                }
                            });
                        }
                        // Marks the task done, so later calls do not try to cancel it.
                        end.set(true);
                    }
                } finally {
                    // Released in finally so that a failed download cannot block the ones after
                    // it.
                    POPULATE_LOCK.release();
                }

            } catch (InterruptedException e) {
            } //ignore.
        }

        public boolean itWasFinished() {
            return end.get();
        }

        public void start() {
            // A task cancelled before it was started never launches its thread.
            if (!end.get()) {
                thread.start();
            }
        }
    }
}
