package com.drabeza.wp.ui.holder;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Test helper: the platform's own TabHost in place of Robolectric's shadow, whose
 * setCurrentTabByTag tells the listener even when the tab stays the same.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The platform's own tab spec, which the platform's TabHost reads. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
