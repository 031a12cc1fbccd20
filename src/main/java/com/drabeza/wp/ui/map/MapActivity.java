/*
 * Hosts the map screen. On a fresh start it adds either a live map or a static map, depending on
 * Google Play services, and then MapMainFragment into the same container. On each resume it may
 * show the connected-hotspot float panel. It implements MapLoading by showing or hiding the
 * loading wheel menu item, which exists only once the options menu has been built.
 */
package com.drabeza.wp.ui.map;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.main.MainActivity;
import com.drabeza.wp.ui.main.MapMainFragment;
import com.drabeza.wp.ui.speedtest.FloatHotspotConnectedFragment;
import com.drabeza.wp.wifiengine.WifiUtilities;

public class MapActivity extends MainActivity implements MapLoading {

    public static final String EXTRA_LAT = "LAT";
    public static final String EXTRA_LON = "LON";

    private MenuItem loadingMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_map);

        // set title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.app_name);
        }

        // On recreation the fragment manager restores the fragments that were already added, so
        // adding them again would duplicate them.
        if (savedInstanceState == null) {

            // Any result other than SUCCESS falls back to the static map.
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_content, resultCode == ConnectionResult.SUCCESS ? new MapFragment() : new StaticMapFragment())
                    .commit();

            // Added to the same container after the map fragment, in a separate transaction.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_content, new MapMainFragment())
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If connected to a Wi-Fi network.
        if (WifiUtilities.isConnected(this)) {

            // Show the float panel if the AB test is allowing it.
            if (PreferenceUtils.getABTestCanShowFloatSpeedTest()) {
                // Uses replace rather than add, so repeated resumes keep only one panel.
                // commitAllowingStateLoss avoids an exception if the state has already been saved.
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.float_panel_content, new FloatHotspotConnectedFragment()).commitAllowingStateLoss();
                EasyTracker.logEvent("float_panel_hotspots_connected_showed");
            } else {
                EasyTracker.logEvent("float_panel_hotspots_connected_not_showed");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from scratch on every call, so the loading item reference is
        // refreshed each time.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_map, menu);

        loadingMenuItem = menu.findItem(R.id.loading);
        // Runs after loadingMenuItem is assigned, so the wheel starts out visible whenever the
        // menu is created.
        startMapLoading();

        if (loadingMenuItem != null) {
            MenuItemCompat.setActionView(loadingMenuItem, R.layout.layout_loading_wheel);
        }

        return true;
    }

    @Override
    public void startMapLoading() {
        // Before the menu exists this does nothing, so start and stop calls made earlier are lost.
        if (null != loadingMenuItem) {
            loadingMenuItem.setVisible(true);
        }
    }

    @Override
    public void stopMapLoading() {
        if (null != loadingMenuItem) {
            loadingMenuItem.setVisible(false);
        }
    }
}
