/*
 * Plays a staged download animation while a separate thread finds the device location and hands it
 * to a download service. Six key views fly toward the phone in two waves. The last key animation
 * starts a chain in which onAnimationEnd starts each next step: a checkmark with a message fade, a
 * fade of the illustration, a count message, and finally a jump to the first screen. The shared
 * Animation fields let onAnimationEnd tell which step just ended, so each is assigned before its
 * animation starts.
 */
package com.drabeza.wp.ui.hotspotDownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.bo.locator.DefaultBackgroundConfig;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.service.DownloadHotspotPackageSilenceService;
import com.drabeza.wp.ui.UtilFlowUI;
import com.drabeza.wp.ui.common.CommonFragment;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.NetworkUtils;

import java.util.Random;

public class HotspotDownloadFragment extends CommonFragment implements Animation.AnimationListener {

	/**
	 * Location lookup timeout in milliseconds, passed to the locator configuration.
	 */
	private static final int LOCATOR_TIMEOUT = 5000;

	private Activity activity;

	private View rootView;

	private Animation animationChecked;
	private Animation alphaAnimation;
	private Animation messageFadeOut;
	private Animation messageFadeIn;

	private Animation animationKeys;
	private View viewPhoneProgress;

	/**
	 * Number of key waves already scheduled; each wave is delayed by 3000 ms times this value
	 * before it is incremented.
	 */
	private int countAnimationKeys;

	/** Represents the quantity of pass */
	private int numberHotspotsToDownload;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.fragment_hotspot_download, container, false);
		this.activity = getActivity();

		if (this.activity != null) {

			if (this.activity.getIntent() != null && this.activity.getIntent().hasExtra(HotspotDownloadActivity.NUMBER_OF_HOTSPOTS_EXTRA)) {
				// The count comes only from the intent extra; if the extra is absent the field
				// stays 0 and the completion message picks a random count instead.
				this.numberHotspotsToDownload = this.activity.getIntent().getIntExtra(HotspotDownloadActivity.NUMBER_OF_HOTSPOTS_EXTRA, new Random().nextInt(1001) + 2300);
			}

			EasyTracker.logEvent("tutorial_started_download");
			// Called here, the location lookup and download request start as soon as the view is
			// built, running alongside the animation.
			startDownloadHotspotPackage(activity);

			FontUtils.setRobotoFont(activity, this.rootView, FontUtils.FontFamily.ROBOTO_LIGHT);

		}

		return this.rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Two waves: the first uses count 0, and the second starts 3000 ms later and is flagged as
		// last so its final key animation carries the listener.
		startAnimationKeys(false);
		startAnimationKeys(true);

		
		// Assigned only after the waves are scheduled, so the first wave's KeyAnimations have
		// already looked this view up themselves.
		viewPhoneProgress = rootView.findViewById(R.id.hotspot_download_phone_progress);

		Animation animationPhoneProgress = AnimationUtils.loadAnimation(activity, R.anim.hotspot_download_phone);
		animationPhoneProgress.setDuration((long) (animationPhoneProgress.getDuration() * 1d));
		animationPhoneProgress.setStartOffset(0);
		viewPhoneProgress.startAnimation(animationPhoneProgress);

	}

	/**
	 * Worked timing: with count 0, keys 1 to 3 start now with offsets 0, 500 and 1000 ms, and keys
	 * 4 to 6 start after 1500 ms; with count 1 the same groups start after 3000 and 4500 ms. Only
	 * when lastTime is set does key 6 get the listener that drives onAnimationEnd.
	 */
	private void startAnimationKeys(final boolean lastTime) {

		if (this.countAnimationKeys == 0) {
			rootView.findViewById(R.id.key_1).startAnimation(new KeyAnimation(0));
			rootView.findViewById(R.id.key_2).startAnimation(new KeyAnimation(500));
			rootView.findViewById(R.id.key_3).startAnimation(new KeyAnimation(1000));
		} else {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					rootView.findViewById(R.id.key_1).startAnimation(new KeyAnimation(0));
					rootView.findViewById(R.id.key_2).startAnimation(new KeyAnimation(500));
					rootView.findViewById(R.id.key_3).startAnimation(new KeyAnimation(1000));
				}
			}, (long) (3000d * countAnimationKeys));
		}

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				rootView.findViewById(R.id.key_4).startAnimation(new KeyAnimation(0));
				rootView.findViewById(R.id.key_5).startAnimation(new KeyAnimation(500));
				if (lastTime) {
					animationKeys = new KeyAnimation(1000);
					animationKeys.setAnimationListener(HotspotDownloadFragment.this);
					rootView.findViewById(R.id.key_6).startAnimation(animationKeys);
				} else {
					rootView.findViewById(R.id.key_6).startAnimation(new KeyAnimation(1000));

				}
			}
		}, (long) ((1.0d * ((3000 * countAnimationKeys) + 1500))));

		// Incremented after scheduling so the delays above use this wave's own index.
		countAnimationKeys++;
	}

	/**
	 * One key's flight: a vertical move and a fade from opaque to transparent, each lasting 1700
	 * ms with acceleration, run together after an optional start offset.
	 */
	private class KeyAnimation extends AnimationSet {

		public KeyAnimation(long offset) {
			super(false);
			long duration = Double.valueOf(1700d).intValue();

			int[] locations = new int[2];

			// Try transform global position in relative position
			if (viewPhoneProgress == null) {
				// Needed because the first wave is built before onViewCreated assigns this field.
				viewPhoneProgress = rootView.findViewById(R.id.hotspot_download_phone_progress);
			}

			viewPhoneProgress.getLocationOnScreen(locations);
			// The move distance is the phone view's top on screen minus its height; for example, a
			// top at 900 px and a height of 300 px moves the key 600 px down.
			final TranslateAnimation translateAnim = new TranslateAnimation(0, 0, 0, locations[1] - viewPhoneProgress.getHeight());

			translateAnim.setDuration(duration);
			translateAnim.setInterpolator(new AccelerateInterpolator());
			translateAnim.setRepeatCount(0);
			translateAnim.setStartOffset(0);

			AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(duration);
			alphaAnim.setInterpolator(new AccelerateInterpolator());
			alphaAnim.setRepeatCount(0);
			alphaAnim.setStartOffset(0);

			if (offset != 0) {
				setStartOffset(offset);
			}

			setFillBefore(false);
			// Keeping the end state leaves each key faded out at its end position instead of
			// snapping back.
			setFillAfter(true);
			setRepeatCount(0);

			addAnimation(translateAnim);
			addAnimation(alphaAnim);
		}

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// Each step field is null until its step begins, and equals with null is false, so a step
		// that has not started never matches.
		if (animation.equals(animationKeys)) {

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View viewChecked = rootView.findViewById(R.id.hotspot_download_phone_checked);

					animationChecked = AnimationUtils.loadAnimation(activity, R.anim.hotspot_download_checked);

					animationChecked.setDuration((long) (animationChecked.getDuration() * 1d));
					animationChecked.setAnimationListener(HotspotDownloadFragment.this);

					viewChecked.setVisibility(View.VISIBLE);
					viewChecked.startAnimation(animationChecked);

					messageFadeOut = AnimationUtils.loadAnimation(activity, R.anim.hotspot_download_text_fade_out);
					messageFadeOut.setDuration((long) (messageFadeOut.getDuration() * 1d));
					messageFadeOut.setAnimationListener(HotspotDownloadFragment.this);

					rootView.findViewById(R.id.message_download).startAnimation(messageFadeOut);

				}
			});

		} else if (animation.equals(messageFadeOut)) {

			messageFadeIn = AnimationUtils.loadAnimation(activity, R.anim.hotspot_download_text_fade_in);
			messageFadeIn.setDuration((long) (messageFadeIn.getDuration() * 1d));
			messageFadeIn.setAnimationListener(this);
			rootView.findViewById(R.id.message_download).startAnimation(messageFadeIn);

			// A count of 0 or less is replaced by a random value from 2300 to 3300, since
			// nextInt(1001) yields 0 to 1000.
			int qtdPass = this.numberHotspotsToDownload > 0 ? this.numberHotspotsToDownload : new Random().nextInt(1001) + 2300;

			((TextView) rootView.findViewById(R.id.message_1_download_text)).setText(getString(R.string.download_message_1_count, qtdPass));
			((TextView) rootView.findViewById(R.id.message_2_download_text)).setText(R.string.download_message_2_count);

		} else if (animation.equals(animationChecked)) {
			// One animation instance is started on six views, and its end hides all of them in the
			// branch below.
			alphaAnimation = AnimationUtils.loadAnimation(activity, R.anim.hotspot_download_alpha);
			alphaAnimation.setDuration((long) (alphaAnimation.getDuration() * 1d));
			alphaAnimation.setAnimationListener(this);

			rootView.findViewById(R.id.hotspot_download_keys).startAnimation(alphaAnimation);
			rootView.findViewById(R.id.hotspot_download_keys_2).startAnimation(alphaAnimation);
			rootView.findViewById(R.id.hotspot_download_phone).startAnimation(alphaAnimation);
			rootView.findViewById(R.id.hotspot_download_phone_checked).startAnimation(alphaAnimation);
			rootView.findViewById(R.id.hotspot_download_cloud).startAnimation(alphaAnimation);

			rootView.findViewById(R.id.phone_layout).startAnimation(alphaAnimation);

		} else if (animation.equals(alphaAnimation)) {

			rootView.findViewById(R.id.hotspot_download_keys).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.hotspot_download_keys_2).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.hotspot_download_phone).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.hotspot_download_phone_checked).setVisibility(View.INVISIBLE);
			rootView.findViewById(R.id.hotspot_download_cloud).setVisibility(View.INVISIBLE);

			rootView.findViewById(R.id.phone_layout).setVisibility(View.INVISIBLE);

		} else if (animation.equals(messageFadeIn)) {

			Animation alphaTextAnimation = AnimationUtils.loadAnimation(activity, R.anim.hotspot_download_message_alpha);
			alphaTextAnimation.setDuration((long) (alphaTextAnimation.getDuration() * 1d));
			// Holds the final message for 1000 ms before its alpha animation begins.
			alphaTextAnimation.setStartOffset(Double.valueOf(1000d).longValue());
			alphaTextAnimation.setAnimationListener(this);

			rootView.findViewById(R.id.message_download).startAnimation(alphaTextAnimation);

		} else {
			// Reached when the message alpha animation ends. After 500 ms the first screen opens
			// with a fade and this activity closes, unless the user has left it by then.
			EasyTracker.logEvent("tutorial_finished_download");
			rootView.findViewById(R.id.message_download).setVisibility(View.INVISIBLE);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isAdded()) {
						// The utility picks the first screen based on whether any network
						// connection is available at this moment.
						startActivity(UtilFlowUI.getFirstScreenIntent(activity, NetworkUtils.hasAnyConnection()));
						activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						activity.finish();
					}
				}

			}, 500);

		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	private void startDownloadHotspotPackage(final Context context) {

		// A plain thread keeps the location lookup, bounded by the 5000 ms timeout, off the UI
		// thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// Localizador
				Locator locatorToShowList = new Locator(activity, new DefaultBackgroundConfig(activity).itCanUseGps().setTimeoutInMillis(LOCATOR_TIMEOUT));

				Location userLocation = locatorToShowList.discoverCurrentLocation();

				// Without a location no download is requested.
				if (userLocation != null) {

					Intent intent = new Intent(context, DownloadHotspotPackageSilenceService.class);
					intent.putExtra("LAT", userLocation.getLatitude());
					intent.putExtra("LON", userLocation.getLongitude());

					// Stopping before starting ends any running instance, so a fresh one starts
					// with these coordinates.
					context.stopService(intent);
					context.startService(intent);

				}

			}
		}).start();

	}

}
