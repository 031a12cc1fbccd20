/*
 * Fragment-activity base that opens a tracking session and starts location discovery in onStart,
 * and closes the session in onStop. It keeps a destroyed flag so that isDestroyed also answers
 * below API 17.
 */
package com.drabeza.wp.ui.common;

import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.bo.EasyTracker;

public class CommonFragmentActivity extends FragmentActivity {

	protected boolean destroyed;
	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.onStartSession(this);
		FreeZone.startDiscoverBestLocation(this);
	}

	@Override
	public boolean isDestroyed() {
		return (Build.VERSION.SDK_INT < 17) ? destroyed : super.isDestroyed();
	}
	
	@Override
	protected void onDestroy() {
		this.destroyed = true;
		super.onDestroy();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.onStopSession(this);
	}
	 
}
