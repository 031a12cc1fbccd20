/*
 * Shows a WelcomeFragment full-screen with the action bar hidden, adding it only on a fresh start
 * and picking up the restored one after recreation. Lifecycle callbacks set and clear the WifiPass
 * UI-visible flag, open and close the Flurry session, and forward resume, pause and destroy to
 * HermesAPI.
 */
package com.drabeza.wp.ui.firstflow;

import android.app.ActivityManager;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.CommonActivity;

public class WelcomeActivity extends CommonActivity {

    private WelcomeFragment fragment;

    private HermesAPI hermesAPI = new HermesAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            // Add the fragment on initial activity setup
            fragment = new WelcomeFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        } else {
            // Or set the fragment from restored state info
            fragment = (WelcomeFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }

    }

    @Override
    protected void onStart() {
        // The flag is set before super.onStart and cleared before super.onStop, so it spans the
        // whole started period.
        WifiPass.setUIVisible(true);
        super.onStart();
        FlurryManager.onStartSession(this);
    }

    @Override
    protected void onStop() {
        WifiPass.setUIVisible(false);
        FlurryManager.onEndSession(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        hermesAPI.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        hermesAPI.onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // HermesAPI is given the system ActivityManager together with this activity when the
        // activity is destroyed.
        hermesAPI.onDestroy((ActivityManager) getSystemService(ACTIVITY_SERVICE), this);
    }

}
