/*
 * Lists nearby Wi-Fi networks that the user has no pass for yet, sorted by signal, and opens pass
 * creation for the one tapped. buildScreenState turns lastScanResult, or the system's cached
 * results, into VisualPass rows under a separator and stores them in a Bundle under "infoList" and
 * "scanResults"; renderScreen reads that Bundle back, binds the adapter and maps taps to a
 * ScanResult by MAC. When the device is connected to a network with no cached pass and that
 * network is listed, renderScreen jumps straight to PassCreateActivity. makeNewScan first gets
 * Wi-Fi turned on if needed, then scans; its results replace lastScanResult and refresh the
 * screen, and the refresh menu item shows a wheel meanwhile.
 */
package com.drabeza.wp.ui.passlist.wifiscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.drabeza.wp.wifiengine.ScanResultCallback;
import com.drabeza.wp.wifiengine.ScanResultFromConnectionCallback;
import com.drabeza.wp.wifiengine.Scanner;
import com.drabeza.wp.wifiengine.WifiUtilities;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.PassesController;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.data.bean.ui.WifiVisualPassSignalComparator;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.passlist.PassClickListener;
import com.drabeza.wp.ui.passlist.PassListAdapter;
import com.drabeza.wp.ui.passlist.PassListType;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.ui.passlist.PassbookCommonFragment;
import com.drabeza.wp.ui.passopened.passcreate.PassCreateActivity;
import com.drabeza.wp.util.Callback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class WifiListFragment extends PassbookCommonFragment
{
/**
 * When the hosting activity's intent carries this extra, renderScreen skips opening pass creation
 * for the connected network.
 */
public static final String DO_NOT_GO_TO_PASSWORD_ACTIVITY   = "DO_NOT_GO_TO_PASSWORD_ACTIVITY";

/** The broadcast receiver that handles network state broadcasts. */
private BroadcastReceiver  networkStateReceiver;

/** The refresh menu item. */
private MenuItem           refreshMenuItem;

/**
 * Kept from onViewCreated and returned by the getView override.
 */
private View               view;
/**
 * Null until the first build or scan. Scan callbacks overwrite it before they post updateScreen to
 * the UI thread.
 */
private List<ScanResult>   lastScanResult;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	super.onCreateView(inflater, container, savedInstanceState);
	FlurryManager.logEvent(FlurryManager.Event.WIFISCAN_PAGE_VIEW);

	return inflateFragmentList(inflater);
	}

@Override
public void onViewCreated(View view, Bundle savedInstanceState)
	{
	super.onViewCreated(view, savedInstanceState);
	this.view = view;

	updateScreen(true);
	}

@Override
protected Bundle buildScreenState()
	{
	Bundle screen = new Bundle();
	SherlockFragmentActivity activity = getSherlockActivity();
	if (activity != null)
		{
		List<VisualPass> scan = new ArrayList<VisualPass>(30);
		// The fragment's own last scan is preferred over the system's cached results.
		if (lastScanResult != null)
			{
			// An scan was made and we have the previously scan result
			scan.addAll(makeVisualPassList(lastScanResult));
			}
		else
			{
			WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			// getScanResults can return null, so a null result becomes an empty list.
			List<ScanResult> lastScan = wifiManager.getScanResults();
			if (lastScan == null)
				{
				lastScan = new ArrayList<ScanResult>(0);
				}

			scan.addAll(makeVisualPassList(lastScan));
			// The list is empty when there are no results or when every network already has a
			// pass, because only passes not yet owned are kept. The screen renders empty while the
			// new scan runs.
			if (scan.size() == 0)
				{
				// the last scan is empty so we're going to make an scan right away
				makeNewScan();
				}
			// Stored even when empty, so later builds reuse it and the copy under "scanResults"
			// never receives null while the activity exists.
			lastScanResult = lastScan;
			}

		// The separator is added only when there are rows: three networks give four entries, with
		// the separator at position 0.
		List<VisualPass> newInfoList = new ArrayList<VisualPass>(0);
		if (scan.size() > 0)
			{
			PassUtils.addSeparator(activity.getString(R.string.here_separator), newInfoList);
			newInfoList.addAll(scan);
			}

		screen.putSerializable("infoList", (Serializable) newInfoList);
		// Stores every raw result, including networks filtered out of the list, so a tap can find
		// its ScanResult by MAC.
		screen.putParcelableArrayList("scanResults", new ArrayList<ScanResult>(this.lastScanResult));
		}

	return screen;
	}

@SuppressWarnings({ "unchecked", "deprecation" })
@Override
protected void renderScreen(final Bundle currentScreen)
	{
	List<VisualPass> infoList = (List<VisualPass>) currentScreen.getSerializable("infoList");
	List<ScanResult> scanResults = currentScreen.getParcelableArrayList("scanResults");

	final SherlockFragmentActivity activity = getSherlockActivity();
	// Without a list or an activity, nothing is rendered.
	if (infoList != null && activity != null)
		{
		setInfoList(infoList);
		// The adapter is created once and then reused; each render only swaps in the new scan
		// results.
		if (listAdapter == null)
			{
			listAdapter = new PassListAdapter(this, PassListType.WIFI_SCAN);
			}

		listAdapter.setScanResultList(scanResults);

		// The adapter and the click listener are attached on the first render only; later renders
		// just notify the adapter.
		if (getPassbookCommonHolder().getPassbookList().getAdapter() != null)
			{
			listAdapter.notifyDataSetChanged();
			}
		else
			{
			getPassbookCommonHolder().getPassbookList().setAdapter(listAdapter);
			getPassbookCommonHolder().getPassbookList().setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
					// The list is read at tap time, so positions index the newest rows, separator
					// included.
					List<VisualPass> passList = getInfoList();
					if (passList == null)
						{
						LogWifiPass.error(WifiListFragment.this, "Why getInfoList() is null here?");
						}
					else
						{
						if (passList.size() > 0 && position < passList.size())
							{
							VisualPass visualPass = passList.get(position);
							ScanResult scan = null;
							if (visualPass != null)
								{
								scan =
									PassUtils.searchScanResult(WifiListFragment.this.listAdapter.getScanResultList(),
										visualPass.getMacs());
								}

							PassClickListener passClickListener = getPassClickListener();
							if (passClickListener != null)
								{
								if (scan != null)
									{
									passClickListener.onPassClick(visualPass, scan);
									}
								else
									{
									// A row with no matching ScanResult is passed on with null,
									// and showDialogToConnect then returns without doing anything.
									passClickListener.onPassClick(passList.get(position), null);
									}
								}
							}
						}
					}
				});
			}

		// Check if this activity was started by a specific network. If so, don't go to
		// Password activity. Create the pass in a different way.
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		Intent intent = activity.getIntent();
		if (intent != null && intent.hasExtra(DO_NOT_GO_TO_PASSWORD_ACTIVITY))
			{
			LogWifiPass.debug(this, "Don't go to password activity");
			}
		else
			{
			if (WifiUtilities.isConnected(wifiInfo))
				{
				// Zero cached passes for the connected BSSID means the user has no pass for this
				// network yet.
				if (WifiPass.getInstance().getLocalData().getCachedPasses().getPasses(wifiInfo.getBSSID()).size() <= 0)
					{
					// Pass doesn't exists
					WifiUtilities
						.retrieveScanResultFromConnectionAsync(activity, new ScanResultFromConnectionCallback()
							{
							@Override
							public void callback(final ScanResult scanResult)
								{
								// The list is read on the UI thread, whatever thread the callback
								// arrives on.
								activity.runOnUiThread(new Runnable()
									{
									@Override
									public void run()
										{
										List<VisualPass> visualPasses = getInfoList();
										if (scanResult == null || scanResult.BSSID == null || visualPasses == null)
											{
											return;
											}

										VisualPass visualPassFound = null;
										// Linear search: the first row whose MAC array contains
										// the connected BSSID wins.
										for (VisualPass visualPass : visualPasses)
											{
											if (visualPass.getMacs() != null)
												{
												if (Arrays.asList(visualPass.getMacs()).contains(scanResult.BSSID))
													{
													visualPassFound = visualPass;
													break;
													}
												}
											}

										// Pass creation opens automatically only when the
										// connected network is among the listed rows.
										if (visualPassFound != null)
											{
											// Use the scanResult to begin the pass creation
											showDialogToConnect(scanResult, visualPassFound);
											}
										}
									});
								}
							});
					}
				}
			}
		}
	}

/**
 * Puts the scan result under "pass_scan_result" for PassCreateActivity, then finishes the hosting
 * activity so that Back does not return to this list. Returns silently if any input is null.
 */
private void showDialogToConnect(ScanResult scanResult, VisualPass visualPass)
	{
	final SherlockFragmentActivity activity = getSherlockActivity();
	if (!(activity != null && scanResult != null && visualPass != null))
		{
		return;
		}

	Intent openConnectionDialog = new Intent(activity, PassCreateActivity.class);
	openConnectionDialog.putExtra("pass_scan_result", scanResult);
	startActivity(openConnectionDialog);
	activity.finish();
	}

@Override
public void onCreate(Bundle savedInstanceState)
	{
	super.onCreate(savedInstanceState);
	setHasOptionsMenu(true);

	// Registered on the WifiPass instance in onStart and removed in onStop.
	this.networkStateReceiver = (new BroadcastReceiver()
		{
		@Override
		public void onReceive(Context con, Intent intent)
			{
			if (intent != null)
				{
				if (intent.getAction() != null)
					{
					if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction()))
						{
						}
					}
				}
			}
		});

	// A row tap and a row button click both take the same pass-creation path.
	setPassClickListener(new PassClickListener()
		{
			public void createPass(VisualPass visualPass, ScanResult scan)
			{
				showDialogToConnect(scan, visualPass);
			}
			

		@Override
		public void onPassClick(VisualPass visualPass, ScanResult scan)
			{
			createPass(visualPass, scan);
			}
		@Override
		public void onButtonClick(VisualPass visualPass, ScanResult scan)
		{
			createPass(visualPass, scan);
		}
		
		});
	}

@Override
public View getView()
	{
	return this.view;
	}

@Override
public void onStart()
	{
	super.onStart();

	IntentFilter intentFilter = new IntentFilter();
	intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	WifiPass.getInstance().registerReceiver(this.networkStateReceiver, intentFilter);
	}

@Override
public void onStop()
	{
	super.onStop();

	try
		{
		// unregisterReceiver throws if the receiver is not registered; the exception is logged so
		// onStop still completes.
		WifiPass.getInstance().unregisterReceiver(this.networkStateReceiver);
		}
	catch (Exception e)
		{
		LogWifiPass.error(this, e);
		}
	}

/**
 * Returns rows sorted by WifiVisualPassSignalComparator. The TreeSet treats entries the comparator
 * ranks equal as duplicates, and the LinkedHashSet copy keeps the sorted order. Null input, or a
 * fragment with no activity, gives an empty set.
 */
private Set<VisualPass> makeVisualPassList(List<ScanResult> scanResults)
	{
	if (scanResults == null)
		{
		return new LinkedHashSet<VisualPass>(0);
		}

	Set<VisualPass> wifiListItems = new TreeSet<VisualPass>(new WifiVisualPassSignalComparator());
	SherlockFragmentActivity activity = getSherlockActivity();
	if (activity != null)
		{
		Bundle newMapScanResultByMac = new Bundle();

		wifiListItems.addAll(WifiPass
			.getInstance()
			.getPassesController()
			.extractVisualPassesFromScanList(activity, PassesController.Filter.ONLY_PASSES_THAT_I_DONT_HAVE_YET,
				scanResults));

		for (ScanResult scanResult : scanResults)
			{
			newMapScanResultByMac.putParcelable(scanResult.BSSID, scanResult);
			}
		}

	return new LinkedHashSet<VisualPass>(wifiListItems);
	}

public void makeNewScan()
	{
	// Assumes the hosting activity is a WifiListActivity; any other activity causes a
	// ClassCastException.
	final WifiListActivity activity = (WifiListActivity) getSherlockActivity();
	if (activity != null)
		{
		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		// When the user agrees to turn Wi-Fi on, makeNewScan runs again. If Wi-Fi is still off
		// then, the user is asked again; a refusal ends the chain.
		if (!WifiUtilities.isWifiOn(activity))
			{
			// turn wifi on, after that make a new scan
			new AskToWifiOnHelper(activity).askToTurnWifiOn(wifiManager, new Callback<Boolean>()
				{
				@Override
				public void callback(Boolean result, Throwable error)
					{
					if (Boolean.TRUE.equals(result))
						{
						// user turned wifi on, lets make a new scan
						makeNewScan();
						}
					}
				});
			}
		else
			{
			showLoadingWheel();

			Scanner wifiEngine = WifiPass.getInstance().getWifiEngine();
			// The limit argument is 20000. Each of the three callbacks below hides the wheel.
			wifiEngine.startScan(20 * 1000, new ScanResultCallback()
				{
				@Override
				public void lastScanDone(List<ScanResult> scanResult)
					{
					// A null result keeps the previous lastScanResult and the current screen.
					if (scanResult != null)
						{
						lastScanResult = scanResult;
						activity.runOnUiThread(new Runnable()
							{
							@Override
							public void run()
								{
								updateScreen(true);
								}
							});
						}

					hideLoadingWheel();
					}

				@Override
				public void scanTimeout(List<ScanResult> lastScanResultIfAny)
					{
					// A timeout can still carry results; any non-null list is shown.
					if (lastScanResultIfAny != null)
						{
						lastScanResult = lastScanResultIfAny;
						activity.runOnUiThread(new Runnable()
							{
							@Override
							public void run()
								{
								updateScreen(true);
								}
							});
						}

					hideLoadingWheel();
					}

				@Override
				public void error(String message)
					{
					// Errors are only logged; the list stays as it was.
					LogWifiPass.error(WifiListFragment.this, message);
					hideLoadingWheel();
					}
				});
			}
		}
	}

@Override
public boolean onOptionsItemSelected(MenuItem item)
	{
	boolean consumed = false;
	// Refresh is handled here; any other item goes to the superclass.
	if (item.getItemId() == R.id.refresh)
		{
		makeNewScan();

		consumed = true;
		}

	if (!consumed)
		{
		consumed = super.onOptionsItemSelected(item);
		}

	return consumed;
	}

/**
 * Posts to the UI thread, so scan callbacks can call it from any thread.
 */
private void showLoadingWheel()
	{
	SherlockFragmentActivity activity = getSherlockActivity();
	if (activity != null)
		{
		activity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
				{
				// refreshMenuItem is set in onCreateOptionsMenu; a scan started before the menu
				// exists runs without the wheel.
				if (refreshMenuItem != null)
					refreshMenuItem.setActionView(R.layout.loading_wheel);
				}
			});
		}
	}

private void hideLoadingWheel()
	{
	SherlockFragmentActivity activity = getSherlockActivity();
	if (activity != null)
		{
		activity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
				{
				if (refreshMenuItem != null)
					refreshMenuItem.setActionView(null);
				}
			});
		}
	}

@Override
public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
	// Any existing refresh item is removed first, so inflating again does not add a second one.
	MenuItem menuItem = menu.findItem(R.id.refresh);
	if (menuItem != null)
		{
		menu.removeItem(menuItem.getItemId());
		}

	menuInflater.inflate(R.menu.wifi, menu);

	// Kept for the loading wheel; it stays null until the menu is created.
	this.refreshMenuItem = menu.findItem(R.id.refresh);
	}

@Override
public void showHintIfNeeded()
	{
	SherlockFragmentActivity activity = getSherlockActivity();
	final SherlockFragmentActivity activityFinal = activity;
	if (activityFinal != null)
		{
		activity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
				{
				// needToShowHint decides between hiding the footer and showing it with the scan
				// hint image and text.
				if (!needToShowHint())
					{
					getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.GONE);
					}
				else
					{
					getPassbookCommonHolder().getFooterListHintLayout().setVisibility(View.VISIBLE);
					getPassbookCommonHolder().getFooterListHintImage()
						.setImageDrawable(activityFinal.getResources().getDrawable(R.drawable.hint_scan));
					getPassbookCommonHolder().getFooterListHintText()
						.setText(activityFinal.getResources().getString(R.string.hint_scan_list));
					}
				}
			});
		}
	}
}
