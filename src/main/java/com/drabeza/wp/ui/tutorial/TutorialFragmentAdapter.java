/*
 * Pager adapter that serves the fixed set of tutorial page fragments held by a TutorialPageConfig.
 * It also passes skip requests on to that config. The page count starts at the config's total and
 * can be changed within a bounded range.
 */
package com.drabeza.wp.ui.tutorial;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TutorialFragmentAdapter extends FragmentPagerAdapter {


    /**
     * The config's own array, so positions here match the config's page order.
     */
    private TutorialPageFragment[] fragments;
    protected int mCount;
    private Context ctx;
    private TutorialPageConfig pageConfig;

    public TutorialFragmentAdapter(FragmentManager fm, Context ctx, TutorialPageConfig pageConfig) {
        super(fm);
        this.ctx = ctx;
        this.mCount = pageConfig.getTotal();

        this.fragments = pageConfig.getFragments();

        this.pageConfig = pageConfig;
    }

    @Override
    public TutorialPageFragment getItem(int position) {
        // Returns the same pre-built instance each time. A position outside the array throws.
        TutorialPageFragment tutorialPageFragment = fragments[position];

        return tutorialPageFragment;
    }

    public int onSkipClick(int index) {
        return pageConfig.onSkipClick(index);
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: position 1 yields "Tutorial 1".
        return "Tutorial " + position;
    }

    public void setCount(int count) {
        // Counts outside 1 to 10 are ignored without effect.
        if (count > 0 && count <= 10) {
            mCount = count;
            // Tells the pager to re-query the count.
            notifyDataSetChanged();
        }
    }

}
