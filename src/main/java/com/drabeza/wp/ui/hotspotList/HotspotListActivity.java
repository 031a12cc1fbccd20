/*
 * Hosts the hotspot list fragment and, on tablets, a detail pane beside it, locking orientation by
 * device type. It forwards selection, update and disconnect events between the detail pane and the
 * list fragment. The list reports scan progress to the activity, which shows it on a progress bar.
 * On tablets the activity finishes itself after it has stayed in the background for a delay set in
 * resources.
 */
package com.drabeza.wp.ui.hotspotList;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.hotspotList.tablet.HotspotContentDetailFragment;
import com.drabeza.wp.ui.hotspotList.tablet.LoadingFragment;
import com.drabeza.wp.ui.hotspotList.tablet.OnHotspotSelect;

/**
 * An activity representing a list of Hotspots. On tablets, the activity
 * presents the list and the selected hotspot's details side-by-side.
 */
public class HotspotListActivity extends CommonActionBarActivity implements
        HotspotListFragment.OnRestartTest, OnHotspotSelect {
    /**
     * Used as a pair: the runnable finishes the activity, onStop posts it on tablets, and onResume
     * cancels it.
     */
    private Handler handlerToKillActivity;
    private Runnable threadToKillActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any onStop or onResume can run, so both always find a handler.
        handlerToKillActivity = new Handler();
        threadToKillActivity = new Runnable() {

            @Override
            public void run() {
                finish();
            }
        };

        setContentView(R.layout.activity_hotspot_list);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }

        mProgressBar = (ProgressBar) findViewById(R.id.activity_bar);

        // On tablets the screen is forced to landscape and the detail pane starts with a
        // LoadingFragment until a hotspot is selected. Phones are forced to portrait and get no
        // detail fragment.
        if (FreeZone.getInstance().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FragmentManager fmanager = getSupportFragmentManager();
            Fragment fragment = new LoadingFragment();
            fmanager.beginTransaction()
                    .replace(R.id.activity_hotspot_list_fragment_hotspot_detail, fragment).commit();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return super.onOptionsItemSelected(item);
        }
        final int itemId = item.getItemId();
        switch (itemId) {
            // The Up/home button simply finishes the activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Set in onCreate; setMaxHotspotProgress and setHotspotProgress need onCreate to have run
     * first.
     */
    private ProgressBar mProgressBar;

    public void setMaxHotspotProgress(int value) {
        mProgressBar.setMax(value);
    }

    public void setHotspotProgress(int value) {
        // A value at or below the max counts as progress and shows the bar, on phones only. A
        // value above the max marks completion: progress resets to 0 and the bar fades out and is
        // hidden. For example, with max 5, a value of 5 shows a full bar and 6 starts the fade.
        if (value <= mProgressBar.getMax()) {
            if (mProgressBar.getVisibility() != View.VISIBLE && !FreeZone.getInstance().isTablet()) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else {
            value = 0;
            final Animation animation = AnimationUtils.loadAnimation(
                    HotspotListActivity.this, android.R.anim.fade_out);
            if (animation != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
                mProgressBar.startAnimation(animation);
            } else {
                // Without an animation, the bar is hidden at once.
                mProgressBar.setVisibility(View.GONE);
            }

        }
        mProgressBar.setProgress(value);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (FreeZone.getInstance().isTablet()) {
            // The finishing runnable is scheduled only on tablets. If the user comes back before
            // the delay ends, onResume removes it.
            handlerToKillActivity.postDelayed(threadToKillActivity, getResources().getInteger(R.integer.miliseconds_list_live_in_background));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing a runnable that was never posted does nothing, so this also works on phones.
        handlerToKillActivity.removeCallbacks(threadToKillActivity);
    }

    @Override
    public void onClickRestarTest() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fm.beginTransaction();
        // A new list fragment replaces the current one to start the test over.
        // commitAllowingStateLoss lets this run even after the state has been saved.
        Fragment mFragment = new HotspotListFragment();
        mFragmentTransaction.replace(R.id.container_hotspot_list, mFragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onHotspotSelected(Hotspot hotspot) {
        FragmentManager fm = getSupportFragmentManager();

        FragmentTransaction mFragmentTransaction = fm.beginTransaction();

        Fragment mFragment = HotspotContentDetailFragment.getHotspotDetailFragment(hotspot);
        mFragmentTransaction.replace(R.id.activity_hotspot_list_fragment_hotspot_detail, mFragment);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onHotspotUpdate(Hotspot hotspot) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = fm.beginTransaction();
        // The detail pane is rebuilt from the updated hotspot rather than edited in place.
        Fragment mFragment = HotspotContentDetailFragment.getHotspotDetailFragment(hotspot);
        mFragmentTransaction.replace(R.id.activity_hotspot_list_fragment_hotspot_detail, mFragment);
        mFragmentTransaction.commitAllowingStateLoss();

        // The list fragment may be missing from the layout, hence the null check before passing it
        // the updated hotspot.
        HotspotListFragment mHotspotListFragment = (HotspotListFragment) fm.findFragmentById(R.id.activity_hotspot_list_fragment_hotspot_list);
        if (mHotspotListFragment != null) {
            mHotspotListFragment.updateHotspot(hotspot);
        }
    }

    @Override
    public void onHotspotDisconnect() {
        FragmentManager fm = getSupportFragmentManager();

        HotspotListFragment mHotspotListFragment = (HotspotListFragment) fm.findFragmentById(R.id.activity_hotspot_list_fragment_hotspot_list);
        if (mHotspotListFragment != null) {

            // Only the list is refreshed on disconnect; the detail pane stays as it is.
            mHotspotListFragment.updateListToDisconnect();
        }

    }

}
