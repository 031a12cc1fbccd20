/*
 * Holds an ordered array of tutorial page fragments and an optional callback that turns the
 * current page index into the page a skip should land on. The total is fixed from the array length
 * when the config is built.
 */
package com.drabeza.wp.ui.tutorial;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class TutorialPageConfig {

    private TutorialPageFragment[] fragments;
    private int total;

    /**
     * When unset, skipping always returns total, which callers treat as the end of the tutorial.
     */
    private OnSkipCallback onSkipClickListener;

    /**
     * Returns the page index to jump to; a value equal to total means finish.
     */
    protected interface OnSkipCallback {

        public int callback(int index);
    }

    public TutorialPageConfig(TutorialPageFragment[] fragments) {
        this.fragments = fragments;
        // Taken once at construction; later changes to the array's contents do not affect it.
        this.total = fragments.length;
    }

    public int getTotal() {
        return total;
    }

    public TutorialPageFragment[] getFragments() {
        return fragments;
    }

    // SETTERS

    public void setOnSkipClickListener(OnSkipCallback onSkipClickListener) {
        this.onSkipClickListener = onSkipClickListener;
    }

    public int onSkipClick(int index) {
        int newIndex = total;

        if (onSkipClickListener != null) {
            newIndex = onSkipClickListener.callback(index);
        }

        return newIndex;
    }


    @Override
    public String toString() {
        // Builds the text by reflection over the fields, including the fragments array.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
