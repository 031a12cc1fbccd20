/*
 * Hosts the hotspot map screen, switching container_map between a map fragment, an offline view
 * and a hotspot detail panel as connectivity and user actions change. onCreate builds the first
 * screen only on a fresh start. onResume and the Wi-Fi receiver, registered only between onStart
 * and onStop, both lead into update, which reconciles the floating panel, the map fragment and the
 * offline view with the current connection. The two panel callbacks swap the map and detail
 * fragments, and the loading menu item is shown or hidden through the MapLoading callbacks.
 */
package com.drabeza.wp.ui.map;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.main.MainActivity;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.NetworkUtils;

public class ScanMapActivity extends MainActivity implements MapLoading,
        HotspotDetailFragment.OnCloseFullPanelDetail,
        FloatHotspotFragment.OnOpenFullPanelDetail {

    private MenuItem loadingMenuItem;

    /**
     * Either a MapFragment or a StaticMapFragment once set; null when created offline or after
     * recreation, until update looks it up.
     */
    private Fragment mapFragment;
    /**
     * Non-null only while the offline layout is attached to container_map.
     */
    private View offlineView;

    /**
     * Replaced by a fresh instance each time update shows the floating panel; the panel callbacks
     * use whichever instance is current.
     */
    private FloatHotspotFragment floatHotspotFragment = new FloatHotspotFragment();
    private HotspotDetailFragment hotspotDetailFragment = new HotspotDetailFragment();

    private WifiReceiver wifiReceiver = new WifiReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_map);

        // Set Toolbar with name application.
        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
        }

        // On recreation the fragment manager restores added fragments itself, so adding here again
        // would add a second map; the offline view is not restored, and update rebuilds it.
        if (savedInstanceState == null) {
            if (NetworkUtils.hasAnyConnection()) {
                // Check if device has google play services.
                int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                // Any result other than SUCCESS, such as a missing or outdated Play Services
                // install, falls back to the static image map.
                if (checkResult == ConnectionResult.SUCCESS) {
                    // If has google play services, show MapFragment.
                    mapFragment = new MapFragment();
                } else {
                    // If not, show StaticMapFragment.
                    mapFragment = new StaticMapFragment();
                }

                FragmentManager fragmentManager = getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .add(R.id.container_map, mapFragment)
                        .commit();
            } else {
                // If is offline, show offline view.
                offlineView = LayoutInflater.from(this).inflate(R.layout.fragment_offline_map, null);

                FrameLayout container = (FrameLayout) findViewById(R.id.container_map);
                container.addView(offlineView);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Registration errors are only logged so the screen still opens; the receiver is then
            // simply not active.
            registerReceiver(wifiReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        } catch (Exception e) {
            LogUtils.error(this, e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, e.g. when registration in onStart failed, so the error is logged instead
            // of crashing.
            unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            LogUtils.error(this, e);
        }
    }

    /**
     * Brings the screen in line with the current connection; runs from onResume and from the Wi-Fi
     * receiver's delayed callback, and does nothing once the activity is finishing or destroyed.
     */
    private void update() {
        if (!isFinishing() && !isDestroyed()) {
            // While the detail panel occupies container_map, neither the floating panel nor the
            // map fragment is added back, so the detail view is not covered.
            boolean detailOpen = getSupportFragmentManager().findFragmentById(R.id.container_map) instanceof HotspotDetailFragment;
            // float panel fragment
            if (NetworkUtils.hasAnyConnection() && !detailOpen) {
                // The floating panel is shown only when this preference allows it; both outcomes
                // are logged as events.
                if (PreferenceUtils.getABTestCanShowFloatSpeedTest()) {
                    EasyTracker.logEvent("float_panel_hotspots_connected_showed");
                    floatHotspotFragment = new FloatHotspotFragment();
                    // commitAllowingStateLoss lets this run from the delayed Wi-Fi callback even
                    // after state has been saved, where commit would throw IllegalStateException.
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.float_panel_content, floatHotspotFragment)
                            .commitAllowingStateLoss();
                } else {
                    EasyTracker.logEvent("float_panel_hotspots_connected_not_showed");
                }
            } else {
                // Offline, or with the detail panel open, any floating panel that is added is
                // taken away.
                if (floatHotspotFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .remove(floatHotspotFragment)
                            .commitAllowingStateLoss();
                }
            }

            // container_map
            if (NetworkUtils.hasAnyConnection()) {
                // reuse a map fragment restored by the fragment manager
                if (mapFragment == null) {
                    // After recreation mapFragment is null but the manager may already hold the
                    // restored map; reusing it avoids adding a second one.
                    Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container_map);
                    if (restored instanceof MapFragment || restored instanceof StaticMapFragment) {
                        mapFragment = restored;
                    }
                }
                // check if the fragment is null
                if (mapFragment == null) {
                    // check if device has google play services
                    int checkResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
                    if (checkResult == ConnectionResult.SUCCESS) {
                        mapFragment = new MapFragment();
                    } else {
                        mapFragment = new StaticMapFragment();
                    }
                }
                // check if the fragmnet is added
                if (!mapFragment.isAdded() && !detailOpen) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .add(R.id.container_map, mapFragment)
                            .commitAllowingStateLoss();
                }
                // remove offline view
                if (offlineView != null) {
                    FrameLayout container = (FrameLayout) findViewById(R.id.container_map);
                    container.removeView(offlineView);
                    offlineView = null;
                }
            } else {
                // remove MapFragment
                if (mapFragment != null && mapFragment.isAdded()) {
                    getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .remove(mapFragment)
                            .commitAllowingStateLoss();
                }
                // add offline view
                if (offlineView == null) {
                    // The offline view is inflated without a parent and attached by hand, since it
                    // is a plain view rather than a fragment.
                    offlineView = LayoutInflater.from(this).inflate(R.layout.fragment_offline_map, null);
                    FrameLayout container = (FrameLayout) findViewById(R.id.container_map);
                    container.addView(offlineView);
                }
            }

            // The extra is cleared once handled, so the panel open is scheduled only once, after
            // 3 seconds.
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getBoolean("OPEN_PANEL")) {
                getIntent().removeExtra("OPEN_PANEL");
                // Chama o metodo assim que a activity for carregada
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScanMapActivity.this.onClickOpenPanel();
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.update();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps menu_map from being inflated twice when the menu is rebuilt.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_map, menu);
        loadingMenuItem = menu.findItem(R.id.loading);
        // The loading item starts visible; a map fragment hides it through stopMapLoading when its
        // load ends.
        startMapLoading();
        if (loadingMenuItem != null && NetworkUtils.hasAnyConnection()) {
            // The spinning wheel is attached only when online; offline the item has no action
            // view.
            MenuItemCompat.setActionView(loadingMenuItem, R.layout.layout_loading_wheel);
        }
        return true;
    }

    @Override
    public void startMapLoading() {
        if (loadingMenuItem != null) {
            loadingMenuItem.setVisible(true);
        }
    }

    @Override
    public void stopMapLoading() {
        if (loadingMenuItem != null) {
            loadingMenuItem.setVisible(false);
        }
    }

    @Override
    public void onClickClosePanel() {
        // Puts the map fragment back into container_map and re-adds the current floating panel,
        // undoing onClickOpenPanel.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_map, mapFragment)
                .add(R.id.float_panel_content, floatHotspotFragment)
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClickOpenPanel() {
        // Replacing container_map takes the map fragment out and the floating panel is dropped, so
        // update's detail check keeps both away until onClickClosePanel.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.container_map, hotspotDetailFragment)
                .remove(floatHotspotFragment)
                .commitAllowingStateLoss();
    }

    class WifiReceiver extends BroadcastReceiver {
        private final Handler handler = new Handler();
        private final int delayedInMillis;

        WifiReceiver() {
            // Delay in milliseconds before update runs after a Wi-Fi state change.
            this.delayedInMillis = 2000;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // refresh the screen when wifi was enabled/disabled
                switch (state) {
                    // Only the settled enabled and disabled states trigger a refresh; enabling,
                    // disabling and unknown states are ignored.
                    case WifiManager.WIFI_STATE_ENABLED:
                    case WifiManager.WIFI_STATE_DISABLED:
                        // The handler was created with the activity, on the main thread, so the
                        // posted update runs on the UI thread.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScanMapActivity.this.update();
                            }
                        }, this.delayedInMillis);
                        break;
                }
            }
        }
    }
}
