/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity (the served appcompat 25.x needs
 * support 25, which breaks ActionBarSherlock). Built on support-v4's FragmentActivity; the action bar is the
 * platform one of the activity's theme. Only the members the app calls.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

    /**
     * The platform action bar behind the appcompat type, or null when the theme has none.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
