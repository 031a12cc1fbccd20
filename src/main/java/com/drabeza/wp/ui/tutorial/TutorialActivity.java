/*
 * Runs the first-use tutorial as swipeable pages in a ViewPager with an underline indicator. A
 * launch extra chooses the page set: the three-page set with download or the two-page set without.
 * Skip asks the page config which index to go to; an index equal to the page count leaves for the
 * first screen. On each page change the activity logs analytics on a background thread, shows Skip
 * at the download step, and rebinds Next to the current page fragment. On the last page that
 * fragment ends the tutorial.
 */
package com.drabeza.wp.ui.tutorial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.ui.UtilFlowUI;
import com.drabeza.wp.ui.common.CommonFragmentActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.MapBuilder;
import com.drabeza.wp.util.NetworkUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

public class TutorialActivity extends CommonFragmentActivity {

    protected ViewPager mPager;

    private TutorialFragmentAdapter mAdapter;

    public static final String EXTRA_HAS_ANY_CONNECTION = "EXTRA_HAS_ANY_CONNECTION";

    private long startedTutorial;
    protected Button btNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // Tablets are locked to landscape and phones to portrait.
        if (FreeZone.getInstance().isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // A missing extra defaults to true, so the download tutorial is the default.
        if (intent != null && intent.getBooleanExtra(EXTRA_HAS_ANY_CONNECTION, Boolean.TRUE)) {
            mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager(), this,
                    TutorialPageFactory.createTutorialWithDownload());
        } else {
            mAdapter = new TutorialFragmentAdapter(getSupportFragmentManager(), this,
                    TutorialPageFactory.createTutorialWithoutDownload());
        }

        // Start time used later to report how long the user took to reach the download step.
        startedTutorial = System.currentTimeMillis();

        mPager = (ViewPager) findViewById(R.id.pager);

        mPager.setAdapter(mAdapter);

        btNext = (Button) findViewById(R.id.bt_next);

        FontUtils.setRobotoFont(this, btNext, FontUtils.FontFamily.ROBOTO_LIGHT);
        FontUtils.setRobotoFont(this, findViewById(R.id.bt_skip), FontUtils.FontFamily.ROBOTO_LIGHT);

        final Button btSkip = (Button) findViewById(R.id.bt_skip);

        final UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(mPager);
        indicator.setFades(false);

        btSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The config decides the target. Any index at or past the page count means the
                // tutorial is over.
                int newIndex = mAdapter.onSkipClick(mPager.getCurrentItem());
                if (newIndex >= mAdapter.getCount()) {
                    startActivity(UtilFlowUI.getFirstScreenIntent(TutorialActivity.this, NetworkUtils.hasAnyConnection()));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    TutorialActivity.this.finish();
                } else {
                    mPager.setCurrentItem(newIndex, true);
                }
            }
        });


        // Initial handler for the first page. ViewPager does not report the starting page as
        // selected, so onPageSelected never replaces it for page 0 until a page change happens.
        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });

        // The listener is set on the indicator, which is attached to the pager and passes page
        // events on to it.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {

                // Analytics calls run on a separate thread to keep them off the UI thread.
                new Thread() {
                    public void run() {
                        if (position == TutorialStep2Fragment.INDEX_STEP_2_TUTORIAL) {
                            EasyTracker.logEvent("tutorial_viewed_open_hotspots");
                        } else if (position == TutorialStep4Fragment.INDEX_STEP_4_TUTORIAL) {
                            // The field now holds elapsed seconds instead of a start time.
                            // Example: reaching the step 45000 ms after start logs "45".
                            startedTutorial = ((System.currentTimeMillis() - startedTutorial) / 1000);
                            EasyTracker.logEvent("tutorial_viewed_download_passwords", new MapBuilder().put("time_elapsed", String.valueOf(startedTutorial)).build());
                        }

                    }
                }.start();

                if (position == TutorialStep4Fragment.INDEX_STEP_4_TUTORIAL) {
                    // Skip is only made visible here; nothing in this class hides it again.
                    btSkip.setVisibility(android.view.View.VISIBLE);
                }

                // Example: with 3 pages, position 2 is the last.
                boolean isLast = (mAdapter.getCount() - 1) == position;
                final TutorialPageFragment tutorialPageFragment = mAdapter.getItem(position);

                // Lets the page set up the Next button, for example its label.
                tutorialPageFragment.onBind(btNext, isLast);

                // Replaces the Next handler each time so it refers to the current page and whether
                // it is the last one.
                btNext.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        tutorialPageFragment.onClickNext(isLast);

                        if (!isLast) {
                            // On the last page the pager does not advance; the page fragment's
                            // onClickNext handles leaving instead.
                            mPager.setCurrentItem(position + 1, true);
                        }
                    }
                });
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }
}
