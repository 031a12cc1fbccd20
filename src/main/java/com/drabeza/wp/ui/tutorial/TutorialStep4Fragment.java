/*
 * Tutorial page that shows a random hotspot count in its title and leads into the download flow.
 * onCreateView first fills the title with the count alone, then, once per fragment instance,
 * starts a background thread that finds the device location and its geocoded city and, if found,
 * rewrites the title on the UI thread with both. goToDownload, reached from the cloud button or
 * from next on the last page, opens either the download animation screen or the main screen
 * depending on a stored preference.
 */
package com.drabeza.wp.ui.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.bo.locator.DefaultBackgroundConfig;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.hotspotDownload.HotspotDownloadActivity;
import com.drabeza.wp.ui.main.RegularMainActivity;
import com.drabeza.wp.util.FontUtils;
import com.drabeza.wp.util.LogUtils;

import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

public class TutorialStep4Fragment extends TutorialPageFragment {

	public static final int INDEX_STEP_4_TUTORIAL = 2;

	private Location userLocation;
	/**
	 * Set when the location thread is started, so building the view again does not start a second
	 * lookup.
	 */
	private boolean alreadySet;

	private View viewHolder;

	/**
	 * Count shown in the title and passed to the download screen; the constructor picks it from
	 * 2300 to 3300 inclusive, since nextInt(1001) yields 0 to 1000.
	 */
	private int numberToDownload;

	public TutorialStep4Fragment() {
		this.numberToDownload = new Random().nextInt(1001) + 2300;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		this.viewHolder = inflater.inflate(R.layout.fragment_tutorial_step4, null);

		if(isAdded()) {
			FontUtils.setRobotoFont(this.activity, this.viewHolder, FontUtils.FontFamily.ROBOTO_LIGHT);
			FontUtils.setRobotoFont(this.activity, this.viewHolder.findViewById(R.id.layout_button_cloud), FontUtils.FontFamily.ROBOTO_REGULAR);

			// Draws again from the same range if the count is still zero when the view is built.
			if(this.numberToDownload == 0) {
				this.numberToDownload = new Random().nextInt(1001) + 2300;
			}

			this.viewHolder.findViewById(R.id.layout_button_cloud).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) { goToDownload(); }
			});

			((TextView) this.viewHolder.findViewById(R.id.txt_title_1)).setText(this.activity.getString(R.string.get_access_hotspots_no_location, this.numberToDownload));

			// Falls back to getActivity() when the inherited activity field is null; with neither,
			// no lookup runs and the title keeps the count-only text.
			Activity listenerActivity = (this.activity == null) ? getActivity() : this.activity;

			if(listenerActivity != null && !this.alreadySet) {
				this.alreadySet = true;

				final Activity listenerActivity2 = listenerActivity;

				// Resolve the user's city in the background and show it in the title when available
				new Thread(new Runnable() {
					@Override
					public void run() {
						// GPS may be used and the lookup gets a 5000 ms timeout (5 * 1000).
						Locator locatorToShowList = new Locator(listenerActivity2, new DefaultBackgroundConfig(listenerActivity2).itCanUseGps().setTimeoutInMillis(5 * 1000));
						userLocation = locatorToShowList.discoverCurrentLocation();

						if(userLocation != null) {
							String city = null;
							Address address = null;

							Geocoder geocoder = new Geocoder(listenerActivity2);

							try {
								List<Address> addresses = (geocoder.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 1));
								// An empty list makes get(0) throw; that, like any geocoder
								// failure, is caught below and only logged, leaving city null so
								// the title stays unchanged.
								address = addresses == null ? null : addresses.get(0);
								city = address == null ? null : address.getLocality();
							} catch (Exception e) {
								LogUtils.error(this, "Unable to retrieve address from geocoder service", e);
							}

							if(StringUtils.isNotBlank(city)) {
								final String finalCity = city;

								// Skips the UI update when the activity is already closing.
								if(!listenerActivity2.isFinishing()) {
									listenerActivity2.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											((TextView) viewHolder.findViewById(R.id.txt_title_1)).setText(listenerActivity2.getString(R.string.get_access_hotspots, "" + numberToDownload, finalCity));
										}
									});
								}
							}
						}
					}
				}).start();
			} else {
				// Reached when a lookup already ran for this fragment; the new view shows only the
				// count, because the city from the earlier lookup is not kept.
				if(listenerActivity != null) {
					((TextView) this.viewHolder.findViewById(R.id.txt_title_1)).setText(listenerActivity.getString(R.string.get_access_hotspots_no_location, this.numberToDownload));
				}
			}
		}

		return this.viewHolder;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onBind(final Button nextButton, final boolean lastPage) {
		// The label is download whether or not this is the last page.
		nextButton.setText(R.string.download);
	}

	@Override
	public void onClickNext(final boolean lastPage) {
		if(lastPage) {
			goToDownload();
		}
	}

	private void goToDownload() {
		// Does nothing when the fragment is detached, since startActivity on a fragment needs it
		// to be attached.
		if(isAdded()) {
			// While the preference says the animation still has to run, it is marked done first
			// and HotspotDownloadActivity gets the count under NUMBER_OF_HOTSPOTS_EXTRA; otherwise
			// RegularMainActivity opens. Both paths fade and finish the tutorial activity.
			if(PreferenceUtils.isDownloadAnimationNeedExecute()) {
				PreferenceUtils.setDownloadAnimationExecuted(true);

				Intent intent = new Intent(this.activity, HotspotDownloadActivity.class);
				intent.putExtra("NUMBER_OF_HOTSPOTS_EXTRA", this.numberToDownload);
				this.startActivity(intent);
				this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				this.activity.finish();
			} else {
				this.startActivity(new Intent(this.activity, RegularMainActivity.class));
				this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				activity.finish();
			}
		}
	}

}
