package com.drabeza.wp.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.io.flurry.FlurryManager;

/**
 * Base of the WifiPass screens: while one is started, the UI counts as visible and the analytics
 * session is open.
 */
public abstract class CommonActivity extends SherlockFragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		WifiPass.setUIVisible(true);
		FlurryManager.onStartSession(this);
	}

	@Override
	protected void onStop() {
		WifiPass.setUIVisible(false);
		FlurryManager.onEndSession(this);
		super.onStop();
	}
}
