/*
 * Shows a list of Wi-Fi hotspots that fills in while a background scan runs. The fragment starts
 * the scanner service and listens to two sources: the service's progress broadcasts and the
 * system's Wi-Fi broadcasts. Scanned hotspots arrive through a loader and are added to an adapter
 * one at a time. Filtered SSIDs wait in a queue, with unconnected freezone ones pushed to the
 * front, and are looked up in hotspotMap. Each finish animation pulls the next entry, so the
 * adapter's callbacks set the pace. The progress bar advances twice per hotspot, once on add and
 * once on finish. When the queue drains after the stop broadcast, closure() unlocks the UI and may
 * show a one-time dialog.
 */
package com.drabeza.wp.ui.hotspotList;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.R;
import com.drabeza.wp.api.generic.Clients3GoogleAPI;
import com.drabeza.wp.api.generic.bean.CheckHttpTestResult;
import com.drabeza.wp.bo.EasyTracker;
import com.drabeza.wp.bo.locator.Locator;
import com.drabeza.wp.db.dao.HotspotProcessedDAO;
import com.drabeza.wp.db.model.HotspotProcessedModel;
import com.drabeza.wp.entities.Hotspot;
import com.drabeza.wp.entities.HotspotType;
import com.drabeza.wp.listeners.DialogQuestionListener;
import com.drabeza.wp.preference.PreferenceUtils;
import com.drabeza.wp.ui.common.CommonActionBarActivity;
import com.drabeza.wp.ui.common.CommonFragment;
import com.drabeza.wp.ui.dialog.FreeZoneDialog;
import com.drabeza.wp.ui.dialog.InputDialog;
import com.drabeza.wp.ui.dialog.NoFreezoneDialog;
import com.drabeza.wp.ui.hotspotList.tablet.HotspotScrollForTabletAdapter;
import com.drabeza.wp.ui.hotspotList.tablet.OnHotspotSelect;
import com.drabeza.wp.util.LogUtils;
import com.drabeza.wp.util.MapBuilder;
import com.drabeza.wp.util.NetworkUtils;
import com.drabeza.wp.util.PasswordTools;
import com.drabeza.wp.view.ToastView;
import com.drabeza.wp.wifiengine.WifiUtilities;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Receives the adapter's animation and click callbacks and the loader callbacks. The queue is read
 * and written inside synchronized blocks in onLoadFinished and onAnimationEnd.
 */
public class HotspotListFragment extends CommonFragment implements HotspotAdapterListener,
		LoaderManager.LoaderCallbacks<List<Hotspot>> {

	/**
	 * Implemented by the host activity and picked up in onAttach. The fragment's own
	 * onClickRestarTest forwards to it.
	 */
	interface OnRestartTest {

		void onClickRestarTest();
	}

	/**
	 * Set only when the attached activity implements OnRestartTest.
	 */
	private OnRestartTest onRestartTest;

	/**
	 * Host callback for showing a selected hotspot. It is null when the activity doesn't implement
	 * OnHotspotSelect, and then onClickHotspot does nothing.
	 */
	private OnHotspotSelect onHotspotSelect;

	private HotspotListActivity activity;

	private WifiManager wifiManager;

	/**
	 * Captured on each CONNECTED broadcast and at the matching stop broadcast. It is set to null
	 * on DISCONNECTED, which keeps updateListWithNewNetworkConnected out of its connect branch.
	 */
	private WifiInfo wifiInfoConnected;

	/**
	 * Phones get the adapter in onCreateView, but tablets get it only at the first global layout,
	 * which is why several methods check it for null.
	 */
	private HotspotScrollAdapter adapter;

	/**
	 * Filtered SSIDs still to be added to the list, in display order. Each one is a key into
	 * hotspotMap.
	 */
	private final LinkedList<String> queue = new LinkedList<String>();

	/**
	 * Newest Hotspot per filtered SSID. An empty map marks the first call to onLoadFinished.
	 */
	private final HashMap<String, Hotspot> hotspotMap = new HashMap<String, Hotspot>();

	/**
	 * SSID whose start animation ended before its test result was known. A later load or the stop
	 * broadcast finishes it once it is tested.
	 */
	private String waitingHotspot;

	/**
	 * Set by the stop broadcast. After that, a finish animation that finds the queue empty ends
	 * the scan through closure().
	 */
	private boolean scannerFinished;

	/**
	 * Hotspot named by the last START_LAST or STOP_LAST broadcast, or rebuilt from stored records
	 * at stop. Its finish is held back until the scanner stops.
	 */
	private Hotspot lastHotspotTested;

	/**
	 * Progress steps done so far. It is bumped once when an entry is added and once when it
	 * finishes.
	 */
	private int mHotspotProgress;

	/**
	 * Two steps per hotspot. It takes the larger of the broadcast total and the loaded list size,
	 * times two, and processHiddenHotspot adds two more.
	 */
	private int maxHotspotProgress;

	private Handler handler = new Handler();

	/**
	 * Set by onConnectClick. Once true, closure() no longer offers the no-freezone dialog.
	 */
	private AtomicBoolean userPressedSomeButton = new AtomicBoolean(false);

	private ScrollView scrollView;

	private FrameLayout blanketScrollListView;

	/**
	 * Stays false until closure(). It is shared with the tablet adapter and the connector, and it
	 * gates network-change updates and hotspot selection.
	 */
	private AtomicBoolean canInteractUI = new AtomicBoolean(false);

	/**
	 * Created on the first browser failure and reused for later ones.
	 */
	private ToastView toastOpenBrowserError;

	private ToastView toastWaitFinishScan;

	private View rootView;

	/**
	 * Set by every network broadcast and cleared only when a connected hotspot is matched. This
	 * lets onResume replay a change the screen couldn't show yet.
	 */
	private boolean needUpdateScreen;

	/**
	 * State of the last network broadcast: true after DISCONNECTED, false after CONNECTED.
	 */
	private boolean disconnected;

	/**
	 * True between onResume and onStop. While it is false, connect updates are held back.
	 */
	private boolean activityVisibly;

	/**
	 * When this is non-null at closure(), the connect action runs for it with viewToConnect, and
	 * both fields are then cleared.
	 */
	private Hotspot hotspotToConnect;

	private View viewToConnect;

	/**
	 * Holds the scan start time in milliseconds from the first load. closure() then overwrites it
	 * with the elapsed seconds.
	 */
	private long elapsedTime = 0;

	/**
	 * Both receivers are registered in onViewCreated and unregistered in onDestroy.
	 */
	private BroadcastReceiver scannerIntentReceiver = null;

	private BroadcastReceiver changeNetworkConnectedReceiver = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the first activity seen. The cast fails if the host is not a HotspotListActivity.
		this.activity = (this.activity == null) ? (HotspotListActivity) activity : this.activity;
		if (activity instanceof OnRestartTest) {
			onRestartTest = (OnRestartTest) activity;
		}

		if (activity instanceof OnHotspotSelect) {
			onHotspotSelect = (OnHotspotSelect) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// onAttach normally fills this already; the fallback covers a null field.
		activity = (this.activity == null) ? (HotspotListActivity) getActivity() : this.activity;
		rootView = inflater.inflate(R.layout.fragment_hotspot_list, container, false);
		if (rootView != null) {
			scrollView = (ScrollView) rootView.findViewById(R.id.list_main_scroll_view);
			blanketScrollListView = (FrameLayout) rootView.findViewById(R.id.blanket_scroll_list_view);
			// The blanket stays visible over the list until the scan ends, when onAnimationEnd
			// fades it out.
			if (PreferenceUtils.isTestingInvisibleListAnimation()) {
				blanketScrollListView.setVisibility(View.VISIBLE);
			}
			if (FreeZone.getInstance().isTablet()) {
				// The tablet adapter needs the measured width of the root view
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The layout callback fires on every layout pass, so the null check builds
						// the adapter only once.
						if (adapter == null) {
							adapter = new HotspotScrollForTabletAdapter(rootView,
									R.id.hotspot_scroll_view,
									activity,
									HotspotListFragment.this,
									rootView.getWidth(),
									canInteractUI,
									toastWaitFinishScan);
						}
					}
				});
			} else {
				// The phone adapter doesn't need a measured width, so it is created straight away.
				adapter = new HotspotScrollForCelAdapter(rootView, R.id.hotspot_scroll_view, activity, this);
			}
		}
		return (rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		activityVisibly = true;
		// A network change came in while the screen was stopped or locked, so it is replayed with
		// the stored disconnected flag.
		if (needUpdateScreen) {
			updateListWithNewNetworkConnected(disconnected);
		} else {
			checkNeedUpdatePanelHotspotSign();
		}
	}

	/**
	 * For a connected SIGN_IN or FREEZONE_WHITELIST hotspot not yet marked as having access, runs
	 * an HTTP check off the main thread. On success it marks the hotspot, closes the connected
	 * panel after 500 ms and reopens it 1000 ms after that.
	 */
	private void checkNeedUpdatePanelHotspotSign() {
		Hotspot hotspotConnected = null;

		if (adapter != null) {
			hotspotConnected = adapter.getHotspotConnected();
		}

		if (hotspotConnected != null) {
			if ((hotspotConnected.getType() == HotspotType.SIGN_IN || hotspotConnected.getType() == HotspotType.FREEZONE_WHITELIST)
					&& !hotspotConnected.isSignHaveAccess()) {
				final Hotspot hotspot = hotspotConnected;
				new AsyncTask<Void, Void, CheckHttpTestResult>() {

					@Override
					protected CheckHttpTestResult doInBackground(Void... voids) {
						// Runs on the AsyncTask worker thread; onPostExecute then runs on the main
						// thread.
						return Clients3GoogleAPI.checkHttpConnection();
					}

					@Override
					protected void onPostExecute(CheckHttpTestResult checkHttpTestResult) {
						// A null result or a failed check leaves the hotspot's access flag
						// unchanged.
						if (checkHttpTestResult != null) {
							boolean internetOkay = checkHttpTestResult.isInternetOk();
							if (internetOkay) {
								hotspot.setSignHaveAccess(true);

								Handler handler = new Handler();
								handler.postDelayed(new Runnable() {

									@Override
									public void run() {
										adapter.closePanelHotspotConnected();
										new Handler().postDelayed(new Runnable() {

											@Override
											public void run() {
												adapter.openPanelHotspotConnected();
											}
										}, 1000);
									}
								}, 500);
							}
						}
					}
				}.execute();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Needed by both receivers, for connection info and scan results.
		this.wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// Handles three system Wi-Fi actions: network state, scan results and Wi-Fi enable state.
		changeNetworkConnectedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					if (StringUtils.equals(intent.getAction(), WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
						NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
						if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
							// Reads fresh connection info so updateListWithNewNetworkConnected can
							// look up its SSID in hotspotMap.
							wifiInfoConnected = wifiManager.getConnectionInfo();

							// needUpdateScreen stays set if the update below can't match a hotspot
							// now, for example while the UI is locked or hidden, so onResume
							// retries it.
							needUpdateScreen = true;
							disconnected = false;

							updateListWithNewNetworkConnected(disconnected);

						} else if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {

							// Clearing the info sends updateListWithNewNetworkConnected to its
							// disconnect branch.
							wifiInfoConnected = null;

							needUpdateScreen = true;
							disconnected = true;

							updateListWithNewNetworkConnected(disconnected);
						}
					} else if (adapter != null
							&& StringUtils.equals(intent.getAction(), WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
						// New scan results only refresh signal levels. The adapter null check
						// covers the time before the tablet adapter exists.
						adapter.updateSignals(wifiManager.getScanResults(), null);
					} else if (StringUtils.equals(intent.getAction(), WifiManager.WIFI_STATE_CHANGED_ACTION)) {
						int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
						// Only WIFI_STATE_DISABLING is handled; it resets every signal to the
						// zero-signal icon.
						switch (wifiState) {
						case WifiManager.WIFI_STATE_DISABLING:
							adapter.updateSignals(null, R.drawable.hotspot_list_icon_signal_00);
							break;
						}
					}
				}
			}
		};

		final IntentFilter intentFilterChangeHotspot = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilterChangeHotspot.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilterChangeHotspot.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		activity.registerReceiver(changeNetworkConnectedReceiver, intentFilterChangeHotspot);

		this.scannerIntentReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// isAdded() drops broadcasts that arrive when the fragment is no longer attached.
				if (intent != null && isAdded()) {
					final String action = intent.getAction();
					if (StringUtils.equals(action, "com.drabeza.wp.action.SCAN_PROCESS_TOTAL_HOTSPOTS_ACTION")) {
						int total = intent.getIntExtra("TOTAL_HOTSPOT_EXTRA", 0);
						// The bar's maximum is one above the step count, so the bar reaches its
						// end only at closure()'s final call. For example, 5 hotspots give 10
						// steps and a bar maximum of 11.
						maxHotspotProgress = total * 2;
						activity.setHotspotProgress(0);
						activity.setMaxHotspotProgress(maxHotspotProgress + 1);
					} else if (StringUtils.equals(action, "com.drabeza.wp.action.SCAN_PROCESS_STOP_ACTION")) {
						scannerFinished = true;
						// No START_LAST or STOP_LAST broadcast was seen, so the last record
						// returned by HotspotProcessedDAO.getAll() stands in for the last tested
						// hotspot.
						if (lastHotspotTested == null) {
							LogUtils.debug(this, String.format("[Last Hotspot Tested (%s)] Empty!", action));
							List<HotspotProcessedModel> processedModels = HotspotProcessedDAO.getAll();
							if (CollectionUtils.isNotEmpty(processedModels)) {
								lastHotspotTested = processedModels.get(processedModels.size() - 1).toHotspot(activity);
								lastHotspotTested.setStatus(Hotspot.TESTED);
								hotspotMap.put(lastHotspotTested.getSsidFilted(), lastHotspotTested);
							}
						} else {
							// The result is marked tested now either way. If the list isn't yet
							// waiting on this SSID, onAnimationEnd's START branch finishes it
							// later.
							lastHotspotTested.setStatus(Hotspot.TESTED);

							if (!StringUtils.equals(lastHotspotTested.getSsidFilted(), waitingHotspot)) {
								LogUtils.debug(this, String.format("[Last Hotspot Tested (%s)] It isn't like \"Waiting Hotspot\"!", action));
							} else {
								LogUtils.debug(this, String.format("[Last Hotspot Tested (%s)] It's like \"Waiting Hotspot\"!", action));
								hotspotMap.put(lastHotspotTested.getSsidFilted(), lastHotspotTested);

								// Connection info is re-read here because the test may have
								// changed the connected network.
								wifiInfoConnected = wifiManager.getConnectionInfo();
								String ssidFilted = WifiUtilities.filterSsid(wifiInfoConnected);
								if (lastHotspotTested.getSsidFilted().equals(ssidFilted)) {
									lastHotspotTested.setConnected(true);
								} else {
									lastHotspotTested.setConnected(false);
								}
								activity.setHotspotProgress(++mHotspotProgress);

								adapter.finish(lastHotspotTested);
							}
						}

					} else if (StringUtils.equals(action, "com.drabeza.wp.action.SCAN_PROCESS_START_ACTION")) {
						// initLoader reuses an existing loader with id 1 instead of creating a
						// second one, so repeated start broadcasts don't duplicate loading.
						getLoaderManager().initLoader(1, null, HotspotListFragment.this);
					} else if (StringUtils.equals(action, "com.drabeza.wp.action.SCAN_PROCESS_START_LAST_ACTION")
							|| StringUtils.equals(action, "com.drabeza.wp.action.SCAN_PROCESS_STOP_LAST_ACTION")) {
						// Both the start and the stop of the last hotspot overwrite the field, and
						// either can carry a null extra.
						lastHotspotTested = intent.getParcelableExtra("HOTSPOT_EXTRA");
						LogUtils.debug(this, String.format("[Last Hotspot Tested (%s)] Updated %s", action, lastHotspotTested));
					} else if (StringUtils.equals(action, "com.drabeza.wp.action.SCAN_PROCESS_RECONNECTED_ACTION")) {
						Hotspot hotspot = intent.getParcelableExtra("HOTSPOT_EXTRA");
						// Only hotspots already in the map get their connected flag updated;
						// unknown SSIDs are ignored.
						if (hotspot != null && hotspotMap.containsKey(hotspot.getSsidFilted())) {
							hotspotMap.get(hotspot.getSsidFilted()).setConnected(hotspot.getConnected());
						}
					}
				}
			}
		};
		IntentFilter scanProcessFilter = new IntentFilter("com.drabeza.wp.action.SCAN_PROCESS_STOP_ACTION");
		scanProcessFilter.addAction("com.drabeza.wp.action.SCAN_PROCESS_START_ACTION");
		scanProcessFilter.addAction("com.drabeza.wp.action.SCAN_PROCESS_START_LAST_ACTION");
		scanProcessFilter.addAction("com.drabeza.wp.action.SCAN_PROCESS_STOP_LAST_ACTION");
		scanProcessFilter.addAction("com.drabeza.wp.action.SCAN_PROCESS_RECONNECTED_ACTION");
		scanProcessFilter.addAction("com.drabeza.wp.action.SCAN_PROCESS_TOTAL_HOTSPOTS_ACTION");
		activity.registerReceiver(scannerIntentReceiver, scanProcessFilter);

		// Scanning begins only after both receivers are registered, so no early broadcast is
		// missed.
		final Intent intent = new Intent("com.drabeza.wp.action.SCANNER_START_ACTION");
		// A service is started only by an explicit intent since Android 5: the package makes it so.
		intent.setPackage(activity.getPackageName());
		activity.startService(intent);
	}

	/**
	 * Has two branches. When the UI is unlocked and visible and the connected SSID maps to a shown
	 * hotspot, it marks that hotspot connecting and then connected, and opens the connected panel
	 * one second later. When the UI is unlocked and the last broadcast was a disconnect, it tells
	 * the adapter. The parameter shadows the field of the same name.
	 */
	private void updateListWithNewNetworkConnected(boolean disconnected) {
		String ssid = WifiUtilities.filterSsid(wifiInfoConnected);

		if (canInteractUI.get() && wifiInfoConnected != null
				&& StringUtils.isNotBlank(ssid) && activityVisibly) {
			final Hotspot hotspot = hotspotMap.get(ssid);
			if (hotspot != null && adapter.exists(hotspot)) {

				// Cleared only on a match, so onResume won't replay this change.
				needUpdateScreen = false;

				adapter.connecting(hotspot);

				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						hotspot.setConnected(true);
						adapter.connected(hotspot);
						adapter.openPanelHotspotConnected();
						// The runnable runs one second later, so attachment is checked again. On
						// tablets the detail pane is refreshed only if it shows the hotspot that
						// just connected.
						if (isAdded() && FreeZone.getInstance().isTablet() && adapter != null) {
							adapter.updateHotspot(hotspot);
							HotspotScrollForTabletAdapter tabletAdapter = (HotspotScrollForTabletAdapter) adapter;
							Hotspot hotspotSelected = tabletAdapter.getSelectedHotspot();
							if (onHotspotSelect != null && hotspotSelected != null
									&& hotspot.getSsidFilted().equals(hotspotSelected.getSsidFilted())) {
								onHotspotSelect.onHotspotSelected(hotspot);
							}
						}
					}
				}, 1000);
				// adapter.connected runs now, and again in the delayed runnable after the hotspot
				// is flagged connected.
				adapter.connected(hotspot);
				return;
			}
		} else if (canInteractUI.get() && disconnected) {

			// On tablets, the connected hotspot is read before adapter.disconnected() runs, so the
			// detail pane can be refreshed when it shows that hotspot.
			if (FreeZone.getInstance().isTablet()) {
				Hotspot connectedHotspot = adapter.getHotspotConnected();
				HotspotScrollForTabletAdapter tabletAdapter = (HotspotScrollForTabletAdapter) adapter;
				Hotspot hotspotSelected = tabletAdapter.getSelectedHotspot();
				if (connectedHotspot != null && onHotspotSelect != null && hotspotSelected != null
						&& connectedHotspot.getSsidFilted().equals(hotspotSelected.getSsidFilted())) {
					onHotspotSelect.onHotspotSelected(connectedHotspot);
				}
			}

			adapter.disconnected();
			return;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// From here until onResume, network changes are only recorded, not shown.
		activityVisibly = false;
	}

	@Override
	public void onDestroy() {
		// The fields are nulled after unregistering so a second onDestroy doesn't unregister
		// twice.
		if (this.scannerIntentReceiver != null) {
			this.activity.unregisterReceiver(this.scannerIntentReceiver);
			this.scannerIntentReceiver = null;
		}

		if (this.changeNetworkConnectedReceiver != null) {
			this.activity.unregisterReceiver(this.changeNetworkConnectedReceiver);
			changeNetworkConnectedReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public Loader<List<Hotspot>> onCreateLoader(int id, Bundle args) {
		return new HotspotLoader(this.activity);
	}

	@Override
	public void onLoadFinished(Loader<List<Hotspot>> loader, List<Hotspot> hotspots) {
		// On the first load only: hides the spinner, records the start time and logs the start
		// event.
		if (hotspotMap.size() == 0) {
			rootView.findViewById(R.id.progress).setVisibility(View.GONE);
			this.elapsedTime = System.currentTimeMillis();
			EasyTracker.logEvent("hotspots_started_scan");
		}
		// Keeps the larger maximum. For example, a broadcast total of 4 gives 8, a loaded list of
		// 5 gives 10, and 10 wins.
		int maxProgress = hotspots.size() * 2;
		maxHotspotProgress = (maxHotspotProgress >= maxProgress) ? maxHotspotProgress : maxProgress;
		activity.setMaxHotspotProgress(maxHotspotProgress);

		for (Hotspot hotspot : hotspots) {
			String ssid = hotspot.getSsidFilted();
			// New SSIDs are queued, and unconnected freezone ones jump ahead. For example, queue
			// [A, B] plus freezone F gives [F, A, B].
			if (!hotspotMap.containsKey(ssid)) {
				synchronized (queue) {
					if (hotspot.isFreezone() && !hotspot.getConnected()) {
						queue.addFirst(ssid);
					} else {
						queue.addLast(ssid);
					}
				}
			} else {
				// After the scanner has stopped, the tested copy kept in lastHotspotTested
				// replaces the freshly loaded one.
				if (scannerFinished && lastHotspotTested != null
						&& hotspot.getSsidFilted().equals(lastHotspotTested.getSsidFilted())) {
					hotspot = lastHotspotTested;
				}
			}
			hotspotMap.put(ssid, hotspot);

			// Finishes the waiting hotspot once it is tested, except for lastHotspotTested, whose
			// finish belongs to the stop broadcast.
			if (TextUtils.equals(ssid, waitingHotspot)
					&& hotspot.getStatus() == Hotspot.TESTED
					&& (lastHotspotTested == null || !StringUtils.equals(lastHotspotTested.getSsidFilted(), hotspot.getSsidFilted()))) {
				activity.setHotspotProgress(++mHotspotProgress);
				adapter.finish(hotspot);
			} else {
				if (lastHotspotTested != null
						&& StringUtils.equals(lastHotspotTested.getSsidFilted(), hotspot.getSsidFilted())
						&& hotspot.getStatus() == Hotspot.TESTED) {
					LogUtils.debug(this, String.format("[Last Hotspot Tested] It's skipping the last hotspot (%s)!", lastHotspotTested));

					// The preference flag limits the hidden-hotspot step to a single run.
					if (PreferenceUtils.isFakeHotspotNeedExecute()) {
						processHiddenHotspot();
						PreferenceUtils.setFakeHotspotExecuted(true);
					}
				}
			}
		}

		synchronized (queue) {
			// Only the first entry is started here, and only when the adapter is empty. Each later
			// entry comes from a finish animation in onAnimationEnd.
			if (queue.size() > 0) {
				if (adapter.getSize() == 0) {
					this.activity.setHotspotProgress(++mHotspotProgress);
					this.adapter.addStart(this.hotspotMap.get(this.queue.poll()));
				}
			}
		}
	}

	// Adds a fake freezone hotspot to the list when no usable open network was found
	private void processHiddenHotspot() {

		boolean hasOpenValidWifi = false;

		// Any freezone or SIGN_IN hotspot counts as usable and ends the search.
		for (Hotspot hotspot : hotspotMap.values()) {
			if (hotspot.isFreezone() || hotspot.getType() == HotspotType.SIGN_IN) {
				hasOpenValidWifi = true;
				break;
			}
		}

		if (!hasOpenValidWifi && PreferenceUtils.canUserSeeFakeHotspot()) {

			// The added entry needs its own two progress steps.
			maxHotspotProgress += 2;
			activity.setMaxHotspotProgress(maxHotspotProgress);

			// Arrays.asList is fixed-size but allows shuffle, so the first element after shuffling
			// is a random SSID from the resource array.
			List<String> fakeSsidList = Arrays.asList(activity.getResources().getStringArray(R.array.fake_ssid_array));
			Collections.shuffle(fakeSsidList);
			String randomSsid = fakeSsidList.iterator().next();

			// Only this NO_TESTED copy's SSID is used, as a queue key. The map holds the TESTED
			// copy, so onAnimationEnd's START branch can finish the entry right away.
			Hotspot fakeHotspotScanning = new Hotspot(activity);
			fakeHotspotScanning.setSsid(randomSsid);
			fakeHotspotScanning.setType(HotspotType.FREEZONE);
			fakeHotspotScanning.setConnected(false);
			fakeHotspotScanning.setFreezone(true);
			fakeHotspotScanning.setCapabilities("WPA");
			fakeHotspotScanning.setLevel(-499);
			fakeHotspotScanning.setMac(randomSsid);
			fakeHotspotScanning.setPassword("");
			fakeHotspotScanning.setStatus(Hotspot.NO_TESTED);
			fakeHotspotScanning.setFake(true);

			Hotspot fakeHotspotScanned = new Hotspot(activity);
			fakeHotspotScanned.setSsid(randomSsid);
			fakeHotspotScanned.setType(HotspotType.FREEZONE);
			fakeHotspotScanned.setConnected(false);
			fakeHotspotScanned.setFreezone(true);
			fakeHotspotScanned.setCapabilities("WPA");
			fakeHotspotScanned.setLevel(-499);
			fakeHotspotScanned.setMac(randomSsid);
			fakeHotspotScanned.setPassword("");
			fakeHotspotScanned.setStatus(Hotspot.TESTED);
			fakeHotspotScanned.setFake(true);

			adapter.setContainsFakeHotspot(true);
			// The entry is queued at the back, so it appears after every real hotspot.
			queue.addLast(fakeHotspotScanning.getSsidFilted());
			hotspotMap.put(fakeHotspotScanned.getSsidFilted(), fakeHotspotScanned);
			EasyTracker.logEvent("hotspots_showed_fake_green");
		}
	}

	@Override
	public void onLoaderReset(Loader<List<Hotspot>> arg0) {
	}

	@Override
	public void onAnimationEnd(String ssid, int type) {
		// A finish animation pulls the next queued SSID under the lock; the UI calls are posted to
		// the handler.
		if (type == FINISH_TYPE) {
			Hotspot toAdd = null;
			synchronized (queue) {
				if (queue.size() != 0) {
					toAdd = hotspotMap.get(queue.poll());
				}
			}
			if (toAdd != null) {
				final Hotspot addStartHotspot = toAdd;
				this.handler.post(new Runnable() {

					@Override
					public void run() {
						activity.setHotspotProgress(++mHotspotProgress);
						adapter.addStart(addStartHotspot);
					}
				});
			} else if (this.scannerFinished) {
				this.handler.post(new Runnable() {

					@Override
					public void run() {
						if (PreferenceUtils.isTestingInvisibleListAnimation()) {
							Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
							if (anim != null) {
								anim.setAnimationListener(new Animation.AnimationListener() {

									@Override
									public void onAnimationStart(Animation animation) {
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										blanketScrollListView.setVisibility(View.GONE);
										closure();
									}
								});
								blanketScrollListView.startAnimation(anim);
							} else {
								blanketScrollListView.setVisibility(View.GONE);
								closure();
							}
						} else {
							closure();
						}
					}
				});
			}
		}
		// A start animation finishes the entry at once if it is already tested. The exception is
		// lastHotspotTested while the scanner is still running; that one waits in waitingHotspot.
		if (type == START_TYPE) {
			final Hotspot mappedHotspot = hotspotMap.get(ssid);
			if (mappedHotspot.getStatus() == Hotspot.TESTED
					&& (scannerFinished || lastHotspotTested == null
							|| !StringUtils.equals(lastHotspotTested.getSsidFilted(), mappedHotspot.getSsidFilted()))) {
				this.handler.post(new Runnable() {

					@Override
					public void run() {
						activity.setHotspotProgress(++mHotspotProgress);
						adapter.finish(mappedHotspot);
					}
				});
			} else {
				this.waitingHotspot = ssid;
			}
		}
	}

	@Override
	public void onConnectClick(View view, Hotspot selectedHotspot) {
		// Recording the press keeps closure() from showing the no-freezone dialog later.
		userPressedSomeButton.set(true);
		new HotspotListConnector(selectedHotspot, adapter, activity,
				canInteractUI, view, toastWaitFinishScan, elapsedTime)
				.hotspotSelectedToConnect();
	}

	@Override
	public void onClickBrowse(Hotspot selectedHotspot) {
		// Resolves the browse intent first. An empty activity list means no browser, while a null
		// list still tries startActivity and relies on the ActivityNotFoundException catch.
		boolean useActivity = true;
		boolean hasError = false;
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.open_browser_url)));
		PackageManager packageManager = activity.getPackageManager();
		if (packageManager != null) {
			List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfos != null && resolveInfos.size() <= 0) {
				useActivity = false;
			}
		}
		if (useActivity) {
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				LogUtils.error(this, e);
				hasError = true;
			}
		} else {
			hasError = true;
		}
		if (hasError) {
			if (toastOpenBrowserError == null) {
				toastOpenBrowserError = new ToastView(activity, R.string.no_browser, 0);
			}
			toastOpenBrowserError.show();
		}
	}

	@Override
	public void onClickUnlock(final Hotspot selectedHotspot) {

		InputDialog.show(this.activity, selectedHotspot, new DialogQuestionListener() {

			@Override
			public void onClickPositiveButton(String message) {

				// The typed password is stored encoded before the connector uses the hotspot.
				selectedHotspot.setPassword(PasswordTools.encode(message));

				// This connector gets no view, no wait toast and zero elapsed time, unlike the one
				// in onConnectClick.
				new HotspotListConnector(selectedHotspot, adapter, activity,
						canInteractUI, null, null, 0)
						.hotspotSelectedToConnect();
			}

			@Override
			public void onClickNegativeButton(String message) {

			}

			@Override
			public void onDismiss() {

			}
		});
	}

	@Override
	public void onClickDisconnectButton(Hotspot selectedHotspot) {
		WifiUtilities.disconnectOrRemove(this.wifiManager, selectedHotspot.getSsidFilted(), false);
		// The adapter is told at once rather than waiting for the DISCONNECTED broadcast.
		this.adapter.disconnected();
	}

	@Override
	public void onClickRestarTest() {
		// Forwards to the host activity found in onAttach.
		this.onRestartTest.onClickRestarTest();
	}

	@Override
	public void onClickHotspot(View view, Hotspot freezoneHotspot) {
		if (onHotspotSelect != null) {
			// Until the scan finishes, a tap only shows the wait toast, created once and reused.
			if (canInteractUI.get()) {
				onHotspotSelect.onHotspotSelected(freezoneHotspot);
			} else {
				if (toastWaitFinishScan == null) {
					toastWaitFinishScan = new ToastView(activity, R.string.wait_finish_scan, 0);
				}
				toastWaitFinishScan.show();
			}
		}
	}

	private void closure() {
		// Ends the scan. The progress bar is set to full, and the analytics events are posted to
		// the handler.
		activity.setHotspotProgress(maxHotspotProgress);
		this.handler.post(new Runnable() {

			@Override
			public void run() {
				// Turns the start time into elapsed seconds. For example, a start at 1,000,000 ms
				// and an end at 1,045,000 ms give 45.
				elapsedTime = (System.currentTimeMillis() - elapsedTime) / 1000;

				EasyTracker
						.logEvent(
								"hotspots_scanned_one_blue",
								(new MapBuilder())
										.put("total time spent",
												String.valueOf(adapter.getBlueScannedCount()))
										.build());
				EasyTracker
						.logEvent(
								"hotspots_finished_scan",
								(new MapBuilder())
										.put("total time spent",
												String.valueOf(elapsedTime))
										.build());

			}
		});

		// The UI is unlocked before any dialog, so the updates run on dialog dismiss pass the
		// canInteractUI check.
		this.canInteractUI.set(true);
		// Only the first matching case runs. First the one-time no-freezone dialog on phones, when
		// there is no freezone and no button was pressed. Then a pending connect. Then the
		// freezone popup. Otherwise a plain network update.
		if (activity != null && !activity.isFinishing() && PreferenceUtils.isNoFreeZonePopupNeedExecute() && adapter.countFreezoneHotspots() == 0 && !this.userPressedSomeButton.get()
				&& !FreeZone.getInstance().isTablet()) {

			PreferenceUtils.setNoFreeZonePopupExecuted(true);

			Locator locator = new Locator(activity);
			Location location = locator.getLastKnownLocation();

			NoFreezoneDialog.show(this.activity,
					NetworkUtils.hasAnyConnection(),
					location,
					new DialogQuestionListener() {

						@Override
						public void onClickPositiveButton(String message) {
						}

						@Override
						public void onClickNegativeButton(String message) {
						}

						@Override
						public void onDismiss() {
							updateListWithNewNetworkConnected(disconnected);
						}
					});
		} else if (activity != null && !activity.isFinishing() && hotspotToConnect != null) {
			onConnectClick(viewToConnect, hotspotToConnect);

			viewToConnect = null;
			hotspotToConnect = null;
		} else if (activity != null && !activity.isFinishing() && PreferenceUtils.isFreeZonePopupNeedExecute() && adapter.countFreezoneHotspots() > 0
				&& !FreeZone.getInstance().isTablet()) {

			// Scrolls to the top before reading the item's top and bottom. These go to the dialog
			// shifted by the action bar height.
			scrollView.scrollTo(0, 0);

			final View freezoneItem = adapter.getFreezoneItem();

			if (freezoneItem != null) {
				int space = this.getActionBarHeight();

				final View buttonSignal = freezoneItem.findViewById(R.id.wifi_bt_action);
				FreeZoneDialog freeZoneDialog = FreeZoneDialog.show(this.activity, freezoneItem.getTop() + space, freezoneItem.getBottom() + space, space);
				if (freeZoneDialog != null) {
					freeZoneDialog.setDialogListener(new FreeZoneDialog.DialogListener() {

						@Override
						public void onDismiss() {
							updateListWithNewNetworkConnected(disconnected);
						}

						@Override
						public void onActionClick() {
							// The popup flag is set only on the action click; a plain dismiss
							// leaves it unset.
							PreferenceUtils.setFreeZonePopupExecuted(true);
							buttonSignal.performClick();
						}
					});
				}
			} else if (!FreeZone.getInstance().isTablet()) {
				adapter.openPanelHotspotConnected();
			}
		} else {
			updateListWithNewNetworkConnected(disconnected);
		}

		// On tablets, the top hotspot is always selected at the end of a scan.
		if (FreeZone.getInstance().isTablet()) {
			onHotspotSelect.onHotspotSelected(adapter.getTopHotspot());
			((HotspotScrollForTabletAdapter) adapter).setTopHotspot();
		}
		// Matches the bar maximum of steps plus one. For example, 10 steps end with the bar at 11.
		activity.setHotspotProgress(maxHotspotProgress + 1);
	}

	private int getActionBarHeight() {
		int space = 0;
		TypedValue tv = new TypedValue();
		// Uses the theme's actionBarSize converted to pixels. Otherwise it falls back to the
		// support action bar, which requires a CommonActionBarActivity host.
		if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			space = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		} else {
			space = ((CommonActionBarActivity) getActivity()).getSupportActionBar().getHeight();
		}
		return space;
	}

	public void updateHotspot(Hotspot hotspot) {
		// Does nothing until the adapter exists, which on tablets is only after the first layout.
		if (adapter != null) {
			adapter.updateHotspot(hotspot);
		}
	}

	public void updateListToDisconnect() {
		// Does nothing until the adapter exists, which on tablets is only after the first layout.
		if (adapter != null) {
			adapter.disconnected();
		}
	}

}
