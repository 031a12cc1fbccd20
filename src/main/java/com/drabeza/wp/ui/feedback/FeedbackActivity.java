/*
 * Hosts a feedback fragment full-screen and sends the collected feedback in the background
 * whenever the user leaves by the back key or the action bar's up button. Orientation is locked by
 * device type. The fragment sits in a FrameLayout given the content id, and the action bar shows a
 * titled up arrow.
 */
package com.drabeza.wp.ui.feedback;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.drabeza.android.feedback_controller_android.fragments.FeedbackFragment;
import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.ui.common.CommonActionBarActivity;

public class FeedbackActivity extends CommonActionBarActivity {

	/**
	 * Held so that both leaving paths can call sendFeedbackInBackground; after a restore it is
	 * looked up again from the fragment manager rather than recreated.
	 */
	public FeedbackFragment feedbackFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (FreeZone.getInstance().isTablet())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final FrameLayout frame = new FrameLayout(this);
		// Giving the frame the content id lets the add and the restore lookup below find the
		// fragment by that same id.
		frame.setId(android.R.id.content);
		setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A new fragment is added only on first creation; after rotation or process restore the
		// restored fragment is reused.
		if (savedInstanceState == null) {
			feedbackFragment = new FeedbackFragment();

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(android.R.id.content, feedbackFragment).commit();
		} else {
			feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(R.string.feedback_action_bar_title);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		EasyTracker.logEvent("feedback_viewed");
	}

	@Override
	public void onBackPressed() {
		// No back-stack entry is ever added, so the default back handling finishes the activity;
		// sending still goes through the held fragment.
		super.onBackPressed();
		feedbackFragment.sendFeedbackInBackground();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		// The up arrow sends feedback and then finishes instead of navigating to a parent,
		// reporting the event as handled.
		case android.R.id.home:
			feedbackFragment.sendFeedbackInBackground();
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

}
