package com.drabeza.wp.ui.main;

import com.drabeza.wp.ui.common.CommonActionBarActivity;

/**
 * Base of the home screens: the map, the tablet's scan map and the no-connection home.
 */
public abstract class MainActivity extends CommonActionBarActivity {
}
