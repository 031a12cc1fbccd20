/*
 * Shows the Facebook login screen full-screen with the action bar hidden, hosting a
 * FacebookLoginFragment. The AFTER_LOGIN_GO_TO extra from the launch intent, and from any later
 * intent, is passed to the fragment as the activity to open after login. Lifecycle callbacks
 * bracket the WifiPass UI-visible flag and the Flurry session, and are forwarded to HermesAPI.
 */
package com.drabeza.wp.ui.firstflow;

import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.CommonActivity;

public class FacebookLoginActivity extends CommonActivity {

    /**
     * Intent extra key; its value must be a Serializable Class, which processNewIntent casts and
     * passes to the fragment as the post-login destination.
     */
    public static final String AFTER_LOGIN_GO_TO = "AFTER_LOGIN_GO_TO";

    /**
     * Either a new fragment or the one the fragment manager restored into android.R.id.content; it
     * can be null if none was restored, so processNewIntent checks it.
     */
    private FacebookLoginFragment fragment;

    private HermesAPI hermesAPI = new HermesAPI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The fragment is added only on a fresh start; after recreation the manager has already
        // restored it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // Add the fragment on initial activity setup
            fragment = new FacebookLoginFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(android.R.id.content, fragment)
                    .commit();
        } else {
            // Or set the fragment from restored state info
            fragment = (FacebookLoginFragment) getSupportFragmentManager()
                    .findFragmentById(android.R.id.content);
        }

        // Runs after the fragment field is set, because processNewIntent hands the destination to
        // that fragment.
        Intent intent = getIntent();
        if (intent != null) {
            processNewIntent(intent);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A later intent delivered to this instance replaces the destination, but only when it
        // carries the extra.
        super.onNewIntent(intent);

        if(intent != null) {
            processNewIntent(intent);
        }
    }

    /**
     * Without the extra, or without a fragment, nothing changes and the fragment keeps its current
     * destination.
     */
    private void processNewIntent(Intent intent) {
        if (intent != null
                && intent.getSerializableExtra(AFTER_LOGIN_GO_TO) != null
                && fragment != null) {
            fragment.setActivityToGoTo((Class) intent.getSerializableExtra(AFTER_LOGIN_GO_TO));
        }
    }

    @Override
    protected void onStart() {
        // The visible flag is set before super.onStart and cleared before super.onStop, so it
        // covers the whole started period.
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
        hermesAPI.onDestroy((ActivityManager) getSystemService(ACTIVITY_SERVICE), this);
    }
}
