/*
 * Drives the actions on a pass's detail screen: saving edits, removing it after confirmation, and
 * connecting to its access point with the stored password, with results reported through dialogs,
 * toasts and analytics events. An edit without a fragment stores the passes at once and notifies
 * friends as CREATED. An edit with a fragment first tries the new password on a matching scanned
 * access point in a worker thread, and stores only when the password proves valid. Successful
 * edits and connections both call updateLocationPass, which waits for a position fix, geocodes it
 * and writes coordinates and address onto every original pass. Shared application state is reached
 * through the WifiPass singleton.
 */
package com.drabeza.wp.ui.passdetail;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.wifiengine.Connector;
import com.drabeza.wp.wifiengine.NetworkState;
import com.drabeza.wp.wifiengine.PasswordState;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.data.bean.server.to.Action;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.data.bean.yahoo.Result;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.geolocation.LocationRetriever;
import com.drabeza.wp.io.internet.SimpleInternetValidatorOverWifi;
import com.drabeza.wp.io.yahoo.YahooAPI;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.tools.GoogleStaticMap;
import com.drabeza.wp.ui.tools.ToastControl;
import com.drabeza.wp.util.Callback;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;

/**
 * Common actions to use in {@link PassDetailedActivity} and {@link PassDetailedFragment}
 * 
 */
public class PassActionManager {

	/**
	 * Edit a {@link Pass}
	 * 
	 * @param activity
	 *            The current {@link SherlockFragmentActivity}
	 * 
	 * @param visualPass
	 *            The current {@link VisualPass}
	 */
	public void editPass(final SherlockFragmentActivity activity,
			final VisualPass visualPass) {
		// Passing a null password and a null fragment selects the branch of the private editPass
		// that stores without testing any connection.
		editPass(activity, null, null, visualPass);
	}

	/**
	 * Connect with the new password and, if succeeded, edit the pass
	 * 
	 * @param activity
	 *            The current {@link SherlockFragmentActivity}
	 * 
	 * @param password
	 *            The new password
	 * 
	 * @param passDetailedFragment
	 *            The current {@link PassDetailedFragment}
	 * 
	 * @param visualPass
	 *            The current {@link VisualPass}
	 */
	public void connectAndEditPass(final SherlockFragmentActivity activity,
			final String password, final PassDetailedFragment passDetailedFragment,
			final VisualPass visualPass) {
		// A non-null fragment selects the branch that tests the password first; with a null
		// fragment this call would store without connecting.
		editPass(activity, password, passDetailedFragment, visualPass);
	}

	/**
	 * The fragment argument chooses the path: null stores immediately, while non-null (with a
	 * non-null activity) connects first. A null visualPass does nothing at all.
	 */
	private void editPass(final SherlockFragmentActivity activity,
			final String password, final PassDetailedFragment passDetailedFragment,
			final VisualPass visualPass) {

		if (visualPass != null) {

			// Arrays.asList returns a fixed-size list backed by the array, so updatePasses and the
			// later refill receive the same Pass objects that visualPass holds.
			final List<Pass> passesNeedUpdate = Arrays.asList(visualPass
					.getOriginalPasses());

			if (passDetailedFragment == null) {

				if (passesNeedUpdate != null) {
					WifiPass.getInstance().getPassesController()
							.updatePasses(passesNeedUpdate);

					// This branch reports Action.CREATED, while a successful connect-and-edit
					// reports Action.UPDATED.
					WifiPass.getInstance()
							.getPassesController()
							.notifyFriendsInThread(activity,
									visualPass.getName(), Action.CREATED,
									visualPass.getMacs());
				}
			} else if (activity != null) {

				// The dialog is built on the calling thread but shown from the worker through
				// runOnUiThread, so it appears before the blocking connect starts.
				final ProgressDialog progressDialog = new ProgressDialog(
						activity);
				progressDialog
						.setTitle(activity.getString(R.string.connecting_in_title));
				progressDialog.setMessage(activity.getString(
						R.string.connecting_in_body, visualPass.getName()));

				final Thread connectThread = new Thread(new Runnable() {

					// Carries the connection outcome from the worker thread to the runnable posted
					// back to the UI thread.
					private final AtomicBoolean successConnect = new AtomicBoolean();

					@Override
					public void run() {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.show();
							}
						});

						final WifiManager wifiManager = (WifiManager) activity
								.getSystemService(Context.WIFI_SERVICE);
						// Only the last cached scan is used and no new scan is started, so an
						// access point missing from it counts as out of range.
						final List<ScanResult> lastScan = wifiManager
								.getScanResults();

						final Connector connector = new Connector(activity,
								new SimpleInternetValidatorOverWifi(activity));

						ScanResult scanResult = null;

						if (passesNeedUpdate != null && lastScan != null) {
							// Every scan entry is compared with every pass MAC, and later matches
							// overwrite earlier ones. For example, with passes for MACs A and B
							// and a scan listing B then A, the result for A is kept. The
							// comparison is exact and case-sensitive after trimming the BSSID.
							for (ScanResult result : lastScan) {
								for (Pass passScan : passesNeedUpdate) {
									if (StringUtils.trimToEmpty(result.BSSID)
											.equals(passScan.getMac())) {
										scanResult = result;
									}
								}
							}
						}

						successConnect.set(false);

						// Without a match no connection is tried and the outcome stays false, so
						// out of range and wrong password end in the same dialog.
						if (scanResult != null) {
							// The connect call blocks this worker thread until it returns a state,
							// and only VALID_PASSWORD counts as success.
							NetworkState networkState = connector.connect(
									password, WifiPass.getInstance()
											.getLocalData(), scanResult);

							if (networkState.getPasswordState() == PasswordState.VALID_PASSWORD) {
								successConnect.set(true);
							}
						}

						// All UI work after the connection attempt is posted back, because views
						// and dialogs must be touched on the UI thread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								progressDialog.dismiss();

								// On success: store the passes, refill the fragment from the same
								// objects, switch it to INSPECTING, confirm with a toast, start
								// the location refresh and notify friends of the update.
								if (successConnect.get()) {
									if (passesNeedUpdate != null) {
										WifiPass.getInstance()
												.getPassesController()
												.updatePasses(passesNeedUpdate);

										passDetailedFragment
												.fillPassInfoWithPassBean(visualPass
														.getOriginalPasses());

										passDetailedFragment
												.setStateAndUpdateScreen(PassDetailedFragment.State.INSPECTING);

										ToastControl
												.showToast(
														activity,
														activity.getString(R.string.pass_detailed_pass_updated),
														Style.CONFIRM, 0);

										updateLocationPass(activity, visualPass);

										WifiPass.getInstance()
												.getPassesController()
												.notifyFriendsInThread(
														activity,
														visualPass.getName(),
														Action.UPDATED,
														visualPass.getMacs());
									}
								} else {
									// On failure the edits are not stored; the event is logged and
									// a cancelable dialog with a single OK button explains.
									FlurryManager
											.logEvent(FlurryManager.Event.SAVE_PASS_CHANGES_NOT_RANGE_OR_WRONG_PASSWORD);

									final AlertDialog.Builder builder = new AlertDialog.Builder(
											activity);

									builder.setTitle(activity
											.getString(R.string.pass_detailed_wrong_pass_not_range_updated_title));

									builder.setMessage(activity
											.getString(R.string.pass_detailed_wrong_pass_not_range_updated));

									builder.setCancelable(true);

									builder.setNeutralButton(
											activity.getString(R.string.ok),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});

									final AlertDialog dialog = builder.create();
									dialog.show();
								}
							}
						});

					}
				});

				// The method returns as soon as the thread starts; all results arrive later
				// through the posted runnables.
				connectThread.start();
			}
		}
	}

	/**
	 * Remove a {@link Pass} after user confirmation
	 * 
	 * @param activity
	 *            The current {@link SherlockFragmentActivity}
	 * 
	 * @param visualPass
	 *            The current {@link VisualPass}
	 */
	public void removePass(final SherlockFragmentActivity activity,
			final VisualPass visualPass) {
		// With a null activity no dialog is shown and nothing is removed.
		if (activity != null) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);

			alertDialogBuilder
					.setTitle(activity
							.getString(R.string.pass_detailed_dialog_title_remove_pass));

			alertDialogBuilder.setMessage(activity.getString(
					R.string.pass_detailed_dialog_message_remove_pass,
					visualPass.getName()));

			alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton(
							activity.getString(R.string.pass_detailed_dialog_button_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										final DialogInterface dialog, final int id) {
									dialog.dismiss();
									final Pass[] passes = visualPass
											.getOriginalPasses();

									// Removal happens only after "yes". The passes are flagged as
									// removed through markRemovedPass rather than deleted here,
									// and the user is then sent to HolderActivity.
									WifiPass.getInstance()
											.getPassesController()
											.markRemovedPass(true, passes);

									IntentHelper.goToActivity(activity,
											HolderActivity.class);
								}
							})
					.setNegativeButton(
							activity.getString(R.string.pass_detailed_dialog_button_no),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									dialog.dismiss();
								}
							});

			final AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}
	}

	/**
	 * Execute connect with the stored pass password. On success update the
	 * pass position and may ask the user to rate the app
	 * 
	 * @param activity
	 *            The current {@link SherlockFragmentActivity}
	 * 
	 * @param visualPass
	 *            The current {@link VisualPass}
	 * 
	 * @param scanResult
	 *            Scanned data about current access point
	 */
	public void executeConnect(final SherlockFragmentActivity activity,
			final VisualPass visualPass, final ScanResult scanResult) {
		// Without an activity no connection is attempted; only a not-executed event is logged,
		// tagged with the ownership label.
		if (activity == null) {
			FlurryManager
					.logEvent(FlurryManager.Event.CONNECTION_NOT_EXECUTED,
							isOwner(visualPass));
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(activity);

			// The dialog cannot be cancelled, so the user stays blocked until onPostExecute
			// dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.setTitle(R.string.connecting_in_title);
			progressDialog.setMessage(activity.getString(
					R.string.connecting_in_body, visualPass.getName()));

			(new AsyncTask<Void, Void, NetworkState>() {
				@Override
				protected void onPreExecute() {
					progressDialog.show();
				}

				@Override
				protected NetworkState doInBackground(Void... params) {
					final WifiPass applicationController = WifiPass
							.getInstance();
					final Connector connector = new Connector(activity,
							new SimpleInternetValidatorOverWifi(activity));

					return connector.connect(visualPass.getPassword(),
							applicationController.getLocalData(), scanResult);
				}

				@Override
				protected void onPostExecute(NetworkState networkState) {
					progressDialog.dismiss();

					// A valid password leads to a toast, the location refresh, a success event and
					// possibly the rating prompt; any other state leads to a toast and a failure
					// event.
					if (networkState.getPasswordState() == PasswordState.VALID_PASSWORD) {

						ToastControl.showToast(activity, activity.getString(
								R.string.connected_in, visualPass.getName()),
								Style.INFO, 0);

						updateLocationPass(activity, visualPass);
						FlurryManager.logEvent(
								FlurryManager.Event.CONNECTION_SUCCESS,
								isOwner(visualPass));

						final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

						final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
						// The prompt shows when the app is not yet marked rated and more
						// milliseconds than the integer resource have passed since the last "no".
						// With no stored timestamp, lastAsk is 0, so the difference equals the
						// current epoch time, which exceeds any int value, and the first check
						// passes.
						final boolean alreadyRated = sharedPref.getBoolean("already_rated", false);
						final long lastAsk = sharedPref.getLong("last_ask_rate", 0);

						final long now = System.currentTimeMillis();

						if (!alreadyRated
								&& now - lastAsk > activity.getResources().getInteger(R.integer.min_interval_to_ask_rate_again)) {
							builder.setTitle(R.string.rate_title)
									.setMessage(R.string.rate_message)
									.setCancelable(true)
									.setPositiveButton(R.string.dialog_rate_yes,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int id) {
													final Intent intent = new Intent();
													final Uri uri = Uri.parse(activity.getString(R.string.android_market));

													intent.setData(uri);
													intent.setAction(Intent.ACTION_VIEW);

													activity.startActivity(intent);

													// "Yes" opens the store link and sets already_rated,
													// so the prompt never returns; dismissing with back
													// stores nothing, so it can show again after the
													// next success.
													sharedPref.edit().putBoolean("already_rated", true).commit();
												}
											})
									.setNegativeButton(R.string.dialog_rate_no,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// "No" stores the moment of this success, restarting
													// the waiting interval.
													sharedPref.edit().putLong("last_ask_rate", now).commit();
													dialog.dismiss();
												}
											});

							final AlertDialog alertDialog = builder.create();
							alertDialog.show();
						}
					} else {
						ToastControl
								.showToast(
										activity,
										activity.getString(
												R.string.pass_detailed_wrong_pass_toast,
												visualPass.getName()),
										Style.INFO, 0);
						FlurryManager
								.logEvent(
										FlurryManager.Event.CONNECTION_NOT_RANGE_OR_WRONG_PASSWORD,
										isOwner(visualPass));
					}

					// The holder screen is refreshed whatever the outcome.
					if (activity instanceof HolderActivity) {
						((HolderActivity) activity).updateScreen();
						((HolderActivity) activity).updateJustCurrentList();
					}

				}
			}).execute();
		}
	}

	/**
	 * Asks LocationRetriever for a fix with the background timeout. A null location ends the work
	 * silently, and a fix goes to a worker thread for the age check and geocoding.
	 */
	private void updateLocationPass(final SherlockFragmentActivity activity,
			final VisualPass visualPass) {
		final WifiPass controller = WifiPass.getInstance();
		new LocationRetriever(
				controller, activity.getResources().getInteger(
						R.integer.retrieve_location_timeout_background), new Callback<Location>() {
			@Override
			public void callback(final Location location, Throwable exception) {
				if (location != null) {
					final Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							final long diffTime = System.currentTimeMillis()
									- location.getTime();
							// Age is in whole minutes, truncated: 150000 ms gives 2. A fix older
							// than the configured maximum is dropped and the passes stay
							// unchanged.
							final int diffTimeMinutes = (int) (diffTime / 60000);

							if (diffTimeMinutes <= activity.getResources()
									.getInteger(
											R.integer.max_minutes_passed_scan_location)) {
								StringBuilder fullAddress = null;
								final YahooAPI yahooAPI = new YahooAPI(activity);
								final Result result = yahooAPI.retrievePlace(
										location.getLatitude(),
										location.getLongitude());
								if (result != null) {
									// The address is street, then ", city", then "/state" only
									// when a city exists, then ", country". With street S, city C,
									// empty state and country K it reads "S, C, K". A null street
									// becomes empty, so the text can begin with ", ".
									fullAddress = new StringBuilder(
											StringUtils.trimToEmpty(result.street));
									if (result.city != null
											&& !"".equals(result.city)) {
										fullAddress.append(", ").append(
												result.city);

										if (result.state != null
												&& !"".equals(result.state)) {
											fullAddress.append("/").append(
													result.state);
										}
									}
									if (result.country != null
											&& !"".equals(result.country)) {
										fullAddress.append(", ").append(
												result.country);
									}
								}
								// The map URL is built from the coordinates already in visualPass,
								// not from the new fix.
								final String url = GoogleStaticMap
										.getURLImageStaticMap(activity,
												visualPass.getLat(),
												visualPass.getLon());

								final StringBuilder finalFullAddress = fullAddress;

								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// This view is never added to a layout; only its
										// setImageUrl load of the map URL has an effect.
										final SmartImageView cacheMapImageView = new SmartImageView(
												activity);
										cacheMapImageView.setImageUrl(url);

										final List<Pass> passesNeedUpdate = Arrays
												.asList(visualPass
														.getOriginalPasses());

										// Each original pass gets the new coordinates. The address
										// is overwritten only when geocoding returned a result, so
										// earlier addresses survive a failed lookup.
										for (Pass pass : passesNeedUpdate) {
											pass.setLat(location.getLatitude());
											pass.setLon(location.getLongitude());

											if (finalFullAddress != null) {
												pass.setAddress(finalFullAddress
														.toString());
											}
										}

										// Stores the changed passes from the UI thread, after all
										// of them are modified.
										WifiPass.getInstance()
												.getPassesController()
												.updatePasses(passesNeedUpdate);
									}
								});
							}
						}
					});
					thread.start();
				}
			}
		}).startRetrievingPosition();
	}

	/**
	 * Builds the analytics label: UNKNOWN_PASS when the logged user has no id, CREATED_PASS when
	 * both id and social type match the pass owner, otherwise COLLECTED_PASS.
	 */
	private String isOwner(VisualPass visualPass) {
		String isOwner = "UNKNOWN_PASS";

		final UserProfile loggedUser = WifiPass.getInstance().getLocalData()
				.getLoggedUser();
		if (loggedUser.id != null) {
			if (loggedUser.id.id.equals(visualPass.getOwnerId())
					&& loggedUser.id.type == visualPass.getOwnerSocialType()) {
				isOwner = "CREATED_PASS";
			} else {
				isOwner = "COLLECTED_PASS";
			}
		}
		return isOwner;
	}
}
