/*
 * Drives the pass name field of the pass viewer. When the pass is in range, it fetches nearby
 * venues from the Foursquare API on a background task, fills a shared tip list and offers the tips
 * through a NameDropdownAdapter as autocomplete suggestions. Picking a suggestion, or the first
 * result for a pass not yet created, copies that venue's name, formatted address and icon URL into
 * the fragment's VisualPass. The hint text, the loading state and a down arrow are toggled from
 * the tip list's size, along with the field's right margin. startGettingFoursquareTips begins this
 * flow, and stopGettingFoursquareTips cancels the fetch and clears the busy flag.
 */
package com.drabeza.wp.ui.passopened.passviewer.dropdown;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.fsqr.Location;
import com.drabeza.wp.data.bean.fsqr.Venue;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.fsqr.FoursquareAPI;
import com.drabeza.wp.ui.passlist.PassCaches;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.ui.passopened.passviewer.PassViewerFragment;
import com.drabeza.wp.util.ImageUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

public class FoursquareSpotHelper {

	/**
	 * Fixed at construction. When false, no venue fetch is started, the location field is made
	 * non-touchable and both the loading hint and the arrow stay hidden.
	 */
	private final boolean inRange;
	private final View view;
	private final PassViewerFragment passViewerFragment;

	public FoursquareSpotHelper(boolean inRange, LayoutInflater layoutInflater,
			View view, PassViewerFragment passViewerFragment) {
		this.inRange = inRange;
		this.layoutInflater = layoutInflater;
		this.view = view;
		this.passViewerFragment = passViewerFragment;
	}

	/**
	 * Shows the pass's current icon and name, then either wires the dropdown and starts the fetch
	 * (in range) or hides the indicators. Nothing happens if the fragment has no activity. The
	 * typeface is set last so that it matches the text just put into the field.
	 */
	public void startGettingFoursquareTips() {
		final SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			
			// The URL passed is the pass's own, so setPassIconUrl only acts when that URL is null
			// or blank: it stores "" and shows the default icon.
			this.setPassIconUrl(StringUtils.trimToEmpty(passViewerFragment.getVisualPass().getIconUrl()));
			((TextView) view.findViewById(R.id.pass_name)).setText(passViewerFragment.getVisualPass().getName());
			
			if (inRange) {
				buildingNameTips();
			} else {
				passViewerFragment.setFieldLocationTouchable(false);
				adjustNameTipLoading();
			}

			setNameTypeface(((TextView) view.findViewById(R.id.pass_name)).getText());
			
		}
	}

	/**
	 * Listeners are attached only while nameDropdownAdapter is still null, so repeated calls do
	 * not stack duplicate watchers. The location field is made touchable only in range.
	 */
	private void buildingNameTips() {
		final SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			
			if (nameDropdownAdapter == null) {

				// The adapter keeps this helper so it can read the tip list and the layout
				// inflater.
				nameDropdownAdapter = new NameDropdownAdapter(this);

				final AutoCompleteTextView name = (AutoCompleteTextView) view.findViewById(R.id.pass_name);
				name.setAdapter(nameDropdownAdapter);

				name.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Hides the keyboard once a venue is chosen, so the dropdown result is
						// visible.
						InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(name.getWindowToken(), 0);

						// position indexes the filter's published list, not nameDropdownTips,
						// because the dropdown shows only the filtered rows.
						NameDropdownTip tip = nameDropdownAdapter.getFilter().getTips().get(position);
						if (tip != null) {
							setPassInfoAddressUsingTip(tip);
							setPassIconUrl(tip.getIconUrl());
						}

					}
				});

				((TextView) view.findViewById(R.id.pass_name)).addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						setNameTypeface(s);
						
						// Any text other than the stored name (trimmed, ignoring case) clears the
						// icon URL, so an edited name no longer shows a venue icon.
						if (!StringUtils.trimToEmpty(passViewerFragment.getVisualPass().getName()).equalsIgnoreCase(s.toString())) {
							setPassIconUrl("");
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						// An empty constraint makes the filter return every tip, so clearing the
						// field reopens the full list.
						if (s.length() == 0) {
							showAllNamesTips("");
						}
					}
				});

				view.findViewById(R.id.pass_name).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showAllNamesTips("");
					}
				});
			}
			
			if (!inRange) {

				passViewerFragment.setFieldLocationTouchable(false);

			} else {
				
				// A fetch needs a stored position: a null latitude or Pass.NO_LOCATION means the
				// pass has none.
				if (passViewerFragment.getVisualPass().getLat() != null && !Pass.NO_LOCATION.equals(passViewerFragment.getVisualPass().getLat())) {
					startToGetLocationsAround(passViewerFragment.getVisualPass().getLat(), passViewerFragment.getVisualPass().getLon());
				}

				passViewerFragment.setFieldLocationTouchable(true);
			}

		}
	}

	/**
	 * Any text is shown bold; an empty field is italic, so its hint shows in italics.
	 */
	private void setNameTypeface(CharSequence s) {
		if (s.length() > 0) {
			((TextView) view.findViewById(R.id.pass_name)).setTypeface(null, Typeface.BOLD);
		} else {
			((TextView) view.findViewById(R.id.pass_name)).setTypeface(null, Typeface.ITALIC);
		}
	}

	/**
	 * cancel(true) lets the background loop skip its remaining venues at the next isCancelled
	 * check. Calling hideNameTipLoading after adjustNameTipLoading forces the normal hint even if
	 * adjust just showed the loading one. Resetting the flag lets a later
	 * startToGetLocationsAround run again.
	 */
	public void stopGettingFoursquareTips() {
		if (getPlacesAroundAsyncTask != null) {
			getPlacesAroundAsyncTask.cancel(true);
		}

		adjustNameTipLoading();
		hideNameTipLoading();

		gettingPlacesAround.set(false);
	}

	/**
	 * With tips the down arrow is shown, with none the loading hint, and out of range neither.
	 * Each show or hide also rewrites the right margin, so the last call in a sequence decides it.
	 */
	private void adjustNameTipLoading() {
		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			
			if (inRange) {
				if (nameDropdownTips.size() > 0) {
					hideNameTipLoading();
					showNameTipDownArrow();
				} else {
					hideNameTipDownArrow();
					showNameTipLoading();
				}
			} else {
				hideNameTipLoading();
				hideNameTipDownArrow();
			}
			
		}
	}

	private void showNameTipDownArrow() {
		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			
			view.findViewById(R.id.pass_detailed_name_tip_down_arrow_layout).setVisibility(View.VISIBLE);
			// 56 dp equals PASS_NAME_MARGIN_RIGHT plus 16, the value of
			// PASS_NAME_MARGIN_RIGHT_WITH_DOWN_ARROW, which leaves room for the arrow.
			setNameTipDownArrowMarginRight(activity, 56);

			ImageView imageView = (ImageView) view.findViewById(R.id.pass_detailed_name_tip_down_arrow_image);
			
			// A pass not yet created gets the ghost version of the arrow.
			if (!passViewerFragment.getVisualPass().isCreated()) {
				imageView.setImageDrawable(PassCaches.getPassDetailedTipNameDownArrowGhostDrawable(activity.getResources()));
			} else {
				imageView.setImageDrawable(PassCaches.getPassDetailedTipNameDownArrowDrawable(activity.getResources()));
			}
			
		}
	}

	/**
	 * Rewrites left, top and right margins from the dp constants through ImageUtils.dpToPx; the
	 * bottom margin is always 0. The cast requires the name field's parent to use
	 * FrameLayout.LayoutParams.
	 */
	private void setNameTipDownArrowMarginRight(SherlockFragmentActivity activity, int dp) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.findViewById(R.id.pass_name).getLayoutParams();

		int left = (int) ImageUtils.dpToPx(activity.getApplicationContext(), PASS_NAME_MARGIN_LEFT);
		int right = (int) ImageUtils.dpToPx(activity.getApplicationContext(), dp);
		int top = (int) ImageUtils.dpToPx(activity.getApplicationContext(), PASS_NAME_MARGIN_TOP);

		layoutParams.setMargins(left, top, right, 0);

		view.findViewById(R.id.pass_name).setLayoutParams(layoutParams);
	}

	private void hideNameTipDownArrow() {
		view.findViewById(R.id.pass_detailed_name_tip_down_arrow_layout).setVisibility(View.GONE);

		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			setNameTipDownArrowMarginRight(activity, PASS_NAME_MARGIN_RIGHT);
		}
	}

	private void showNameTipLoading() {
		((TextView) view.findViewById(R.id.pass_name)).setHint(R.string.pass_detailed_name_dropdown_hint_loading);

		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			// 70 dp, that is 40 plus 30, leaves room for the loading state.
			setNameTipDownArrowMarginRight(activity, PASS_NAME_MARGIN_RIGHT_WITH_LOADING);
		}
	}

	private void hideNameTipLoading() {
		((TextView) view.findViewById(R.id.pass_name)).setHint(R.string.pass_detailed_name_dropdown_hint);

		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			setNameTipDownArrowMarginRight(activity, PASS_NAME_MARGIN_RIGHT);
		}
	}

	private void startToGetLocationsAround(double lat, double lon) {
		// compareAndSet lets only one caller proceed while the flag is set; onPostExecute and
		// stopGettingFoursquareTips clear it. If tips were already loaded, only the indicators are
		// refreshed.
		if (gettingPlacesAround.compareAndSet(false, true)) {

			if (nameDropdownTips.size() > 0) {
				adjustNameTipLoading();
			} else {
				// The task fills its own list off the UI thread. That list is copied into
				// nameDropdownTips only in onPostExecute, on the UI thread.
				List<NameDropdownTip> tips = new ArrayList<NameDropdownTip>(30);
				// Runs while the list is still empty, so it shows the loading hint.
				adjustNameTipLoading();
				getPlacesAroundAsyncTask = new FoursquareApiAsyncTask(lat, lon, tips);
				getPlacesAroundAsyncTask.execute();
			}

		}
	}

	/**
	 * A read-only view backed by the live list, so later changes show through it. The adapter's
	 * filter reads it.
	 */
	public List<NameDropdownTip> getNameDropdownTips() {
		return Collections.unmodifiableList(nameDropdownTips);
	}

	public LayoutInflater getLayoutInflater() {
		return layoutInflater;
	}

	/**
	 * Wraps one tip so the shared location logic can be reused. A tip without a location gives an
	 * empty list, which clears the address.
	 */
	private void setPassInfoAddressUsingTip(NameDropdownTip tip) {
		List<NameDropdownTip> tips = new ArrayList<NameDropdownTip>();
		tips.add(tip);

		List<Location> locations = new ArrayList<Location>();
		for (NameDropdownTip listTip : tips) {
			if (listTip.getLocation() != null) {
				locations.add(listTip.getLocation());
			}
		}

		setPassInfoAddressUsingLocations(locations);
	}

	/**
	 * Keeps the location with a non-empty address and the smallest distance, then formats it.
	 * Example: address "A", city "B", state "C", country "D" gives "A, B/C, D". The state is added
	 * only when a city is present, and empty parts are left out.
	 */
	private void setPassInfoAddressUsingLocations(List<Location> locations) {
		Location ll = null;

		for (Location l : locations) {
			if (l.address != null && !"".equals(l.address)) {
				if (ll == null || l.distance < ll.distance) {
					ll = l;
				}
			}
		}

		// The address is cleared first, so when no location qualifies it ends up empty instead of
		// keeping the old value.
		passViewerFragment.getVisualPass().setAddress("");
		if (ll != null) {
			StringBuilder sb = new StringBuilder(ll.address);

			if (ll.city != null && !"".equals(ll.city)) {
				sb.append(", ").append(ll.city);

				if (ll.state != null && !"".equals(ll.state))
					sb.append("/").append(ll.state);
			}

			if (ll.country != null && !"".equals(ll.country))
				sb.append(", ").append(ll.country);

			passViewerFragment.getVisualPass().setAddress(sb.toString());
		}
	}

	/**
	 * "" is always stored and shown. Any other URL is stored and shown only when it differs,
	 * ignoring case, from the pass's trimmed current URL.
	 */
	private void setPassIconUrl(String url) {
		VisualPass visualPass = passViewerFragment.getVisualPass();
		
		if ("".equals(url) || !StringUtils.trimToEmpty(visualPass.getIconUrl()).equalsIgnoreCase(url)) {
			visualPass.setIconUrl(url);
			showPassIcon();
		}
	}

	private void showPassIcon() {
		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			
			// The venue icon takes the place of the wifi signal view.
			view.findViewById(R.id.pass_wifi_signal_layout).setVisibility(View.GONE);
			view.findViewById(R.id.pass_detailed_icon_layout).setVisibility(View.VISIBLE);

			SmartImageView smartImageView = (SmartImageView) view.findViewById(R.id.pass_detailed_icon);
			// The stored URL goes through PassUtils.convert4SqrUrlToS3Url, with pass_icon_default
			// as the fallback drawable.
			smartImageView.setImageUrl(PassUtils.convert4SqrUrlToS3Url(passViewerFragment.getVisualPass().getIconUrl()), R.drawable.pass_icon_default);
		
		}
	}

	private void showAllNamesTips(final String filter) {
		SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
		if (activity != null) {
			// Filter.filter runs performFiltering on a worker thread and publishResults back on
			// the UI thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					nameDropdownAdapter.getFilter().filter(filter);
				}
			});
		}

	}

	/**
	 * Fetches venues around a point and turns each into a tip, downloading a small category icon
	 * for the dropdown row on the background thread.
	 */
	private class FoursquareApiAsyncTask extends AsyncTask<Void, Void, Void> {

		private final double lat;
		private final double lon;
		private final List<NameDropdownTip> tips;

		FoursquareApiAsyncTask(double lat, double lon, List<NameDropdownTip> tips) {
			super();
			this.lat = lat;
			this.lon = lon;
			this.tips = tips;
		}

		@Override
		protected Void doInBackground(Void... params) {
			SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
			if (activity != null) {

				FoursquareAPI foursquare = WifiPass.getInstance().getFoursquare();

				Venue[] venues = foursquare.retrievePlaces(lat, lon);
				// isCancelled is checked once per venue, so after cancellation the remaining
				// venues are skipped without any downloads.
				for (Venue v : venues) {
					
					if (!isCancelled()) {
						InputStream inputStream = null;
						Drawable icon = null;
						URL url = null;
						String passIconUrl = "";

						if (v.categories.length > 0) {
							// Each URL is prefix + size + name. The row icon uses the first listed
							// size, and the pass keeps the third.
							String size = String.format("%s%d%s", v.categories[0].icon.prefix, v.categories[0].icon.sizes[0], v.categories[0].icon.name);
							String sizeToPass = String.format("%s%d%s", v.categories[0].icon.prefix, v.categories[0].icon.sizes[2], v.categories[0].icon.name);
							passIconUrl = sizeToPass;

							try {
								url = new URL(size);

								// Image FillIn from URL
								inputStream = url.openStream();
								icon = Drawable.createFromStream(inputStream, "foursquare_place_icon");
							} catch (Exception e) {
								LogWifiPass.error(this, e);
							}
						}

						// A venue with no categories gets an empty icon URL and a null icon.
						tips.add(new NameDropdownTip(v.name, icon, passIconUrl, v.location));
					}

				}
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			finish();
		}

		@Override
		protected void onPostExecute(Void res) {
			SherlockFragmentActivity activity = passViewerFragment.getSherlockActivity();
			if (activity != null) {
				
				// The contents are replaced instead of reassigning the field, because
				// getNameDropdownTips hands out a view of this same list object.
				nameDropdownTips.clear();
				for (NameDropdownTip tip : tips) {
					nameDropdownTips.add(tip);
				}

				// For a pass not yet created, the first venue is pre-filled as its name, address
				// and icon.
				if (!passViewerFragment.getVisualPass().isCreated()) {
					
					final AutoCompleteTextView name = (AutoCompleteTextView) view.findViewById(R.id.pass_name);
	
					if (name.getText().length() > 0) {
						showAllNamesTips(name.getText().toString());
					}
	
					if (tips.size() > 0) {
						// setText fires the TextWatcher, which clears the icon URL when the text
						// differs from the stored name. The icon is therefore set afterwards,
						// further down, and is kept.
						name.setText(tips.get(0).getName());
	
						showAllNamesTips("xyz");
						setPassInfoAddressUsingTip(tips.get(0));
						setPassIconUrl(tips.get(0).getIconUrl());
					}
					
				}
				
			}

			// Clearing the flag lets a later startToGetLocationsAround fetch again.
			gettingPlacesAround.set(false);
			finish();
		}

		private void finish() {
			adjustNameTipLoading();
		}

	}

	/**
	 * Margins are in dp and are converted to pixels in setNameTipDownArrowMarginRight.
	 */
	public static final int PASS_NAME_MARGIN_LEFT = 102;
	public static final int PASS_NAME_MARGIN_TOP = 20;
	public static final int PASS_NAME_MARGIN_RIGHT = 40;
	public static final int PASS_NAME_MARGIN_RIGHT_WITH_DOWN_ARROW = PASS_NAME_MARGIN_RIGHT + 16;
	public static final int PASS_NAME_MARGIN_RIGHT_WITH_LOADING = PASS_NAME_MARGIN_RIGHT + 30;

	/**
	 * Set by startToGetLocationsAround; cleared when a fetch completes or is stopped.
	 */
	private final AtomicBoolean gettingPlacesAround = new AtomicBoolean(false);
	/**
	 * The venue tips read by the adapter's filter. They are replaced only in onPostExecute.
	 */
	private final List<NameDropdownTip> nameDropdownTips = new ArrayList<NameDropdownTip>(20);

	private AsyncTask<Void, Void, Void> getPlacesAroundAsyncTask;
	private NameDropdownAdapter nameDropdownAdapter;
	private LayoutInflater layoutInflater;
}
