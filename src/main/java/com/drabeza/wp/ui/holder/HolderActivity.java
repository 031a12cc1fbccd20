/*
 * Hosts a passbook list fragment and a friends list fragment in one container and switches between
 * them by a state held in a static AtomicReference shared by all instances. Tab changes, incoming
 * intents and onCreate all go through updateScreenOnTabChange. It detaches the old state's
 * fragment, stores the new state, adds or reattaches the new fragment, selects the matching tab
 * and retitles the action bar. Menu items and list clicks are dispatched by that state or by the
 * current tab tag. Lifecycle callbacks are forwarded to the Flurry session and to the HermesAPI
 * object.
 */
package com.drabeza.wp.ui.holder;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gcm.GCMRegistrar;
import com.drabeza.admovilesdk.HermesAPI;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.FriendInfoInList;
import com.drabeza.wp.data.bean.ui.PassCreator;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.SettingsActivity;
import com.drabeza.wp.ui.passdetail.PassDetailedFragment;
import com.drabeza.wp.ui.passlist.PassClickListener;
import com.drabeza.wp.ui.passlist.PassListAdapter;
import com.drabeza.wp.ui.passlist.PassUtils;
import com.drabeza.wp.ui.passlist.PassbookCommonFragment;
import com.drabeza.wp.ui.passlist.friends.FriendsListFragment;
import com.drabeza.wp.ui.passlist.passbook.PassbookFragment;
import com.drabeza.wp.util.FontUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class HolderActivity extends SherlockFragmentActivity {

	/**
	 * Static, so the chosen screen outlives one activity instance and is picked up again when a
	 * recreated activity calls updateScreenOnTabChange(NONE) in onCreate; NONE means nothing has
	 * been chosen yet.
	 */
	private static final AtomicReference<HolderActivityStates> CURRENT_STATE =
			new AtomicReference<HolderActivityStates>(HolderActivityStates.NONE);

	private TabManager tabManager = null;

	private final PassbookFragment passbookList = new PassbookFragment();
	private final FriendsListFragment friendsList = new FriendsListFragment();

	/**
	 * showFragment sets each flag the first time it adds that fragment, so later visits reattach
	 * the fragment instead of adding it to tab_content a second time.
	 */
	private final AtomicBoolean passbookListAdded = new AtomicBoolean(false);
	private final AtomicBoolean friendsListAdded = new AtomicBoolean(false);

	private HermesAPI hermesAPI = new HermesAPI();

	/**
	 * Asks for a 32-bit window surface with dithering, which reduces colour banding in gradients
	 * the window draws.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
		window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the manager restores old fragment copies into tab_content, while the
		// fields above are new, unadded instances with their flags false, so the old copies are
		// removed to avoid two lists in the container. executePendingTransactions applies each
		// removal at once; without it findFragmentById would keep returning the same fragment and
		// the loop would never end.
		if (savedInstanceState != null) {
			final FragmentManager fm = getSupportFragmentManager();
			Fragment restored;
			while ((restored = fm.findFragmentById(R.id.tab_content)) != null) {
				fm.beginTransaction().remove(restored).commit();
				fm.executePendingTransactions();
			}
		}
		setContentView(R.layout.holder_activity);

		final Intent intent = getIntent();
		if (intent != null) {
			// A state passed by the launching intent replaces the stored one before the first
			// screen update below reads it.
			final HolderActivityStates state = (HolderActivityStates) intent.getSerializableExtra("holder_activity_new_state");
			if (state != null) {
				CURRENT_STATE.set(state);
			}

			// trimToEmpty turns a missing or blank extra into an empty string, so only a real
			// notification type is logged.
			final String type = StringUtils.trimToEmpty(intent.getStringExtra("notification_type"));
			if (!"".equals(type)) {
				FlurryManager.logEvent(FlurryManager.Event.NOTIFICATION_OPENED, type);
			}
		}

		// Must come after setContentView, because TabManager looks up the TabHost in the inflated
		// layout.
		tabManager = new TabManager(this);
		tabManager.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				updateScreenOnTabChange(getStateByTabTag(tabId));
			}
		});

		// Passing NONE keeps the stored state, or falls back to the friends screen when nothing is
		// stored, and then shows that screen's fragment.
		updateScreenOnTabChange(HolderActivityStates.NONE);
		ViewGroup godfatherView = (ViewGroup) getWindow().getDecorView();
		FontUtils.setRobotoFont(this, godfatherView, FontUtils.FontFamily.ROBOTO_REGULAR);

		handleNewIntent(getIntent());

		addClickListeners(passbookList);
		addClickListeners(friendsList);
	}

	public void registerGCM() {
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);

		final String regId = GCMRegistrar.getRegistrationId(this);
		// Registers again when there is no registration id or when local data says the id has not
		// been sent yet, so an id that was never delivered is requested once more.
		if (regId == null || "".equals(regId) || !WifiPass.getInstance().getLocalData().isSentGCMRegId()) {
			LogWifiPass.debug(this, String.format("Trying to register in GCM: %s", regId));
			GCMRegistrar.register(this, getString(R.string.gcm_sender_id));
		} else {
			LogWifiPass.trace(this, String.format("Already registered in GCM: %s", regId));
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		WifiPass.setUIVisible(true);
		FlurryManager.onStartSession(this);
	}

	@Override
	public void onStop() {
		WifiPass.setUIVisible(false);
		// Both lists' action bar helpers are told to abort before the activity stops.
		passbookList.getActionBarPassbook().abort();
		friendsList.getActionBarFriends().abort();
		FlurryManager.onEndSession(this);
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		// The menu is cleared and rebuilt on each call, each list's helper is given its menu item,
		// and updateActionBar then shows the helper that matches the current state.
		menu.clear();

		inflater.inflate(R.menu.holder, menu);

		passbookList.getActionBarPassbook().addMenuItem(menu, R.id.sync_cloud);
		friendsList.getActionBarFriends().addMenuItem(menu, R.id.refresh_friends);
		updateActionBar();

		return true;
	}

	private void handleNewIntent(Intent intent) {
		if (intent != null) {
			boolean isNewLogin = intent.getBooleanExtra("XXX", false);
			if (isNewLogin) {
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNewIntent(intent);

		if (intent != null) {
			HolderActivityStates state = (HolderActivityStates) intent.getSerializableExtra("holder_activity_new_state");
			if (state != null) {
				updateScreenOnTabChange(state);
			}
		}
	}

	/**
	 * Only the settings item reports the event as handled; refresh and sync start their work but
	 * still return false, as do a null item and an unknown one.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn = false;

		if (item != null) {
			switch (item.getItemId()) {
			case R.id.refresh_friends:
				friendsList.getActionBarFriends().retrieveFriends(this, true);
				break;
			case R.id.sync_cloud:
				passbookList.getActionBarPassbook().syncPasses(this, true, null);
				break;
			case R.id.menu_settings:
				FlurryManager.logEvent(FlurryManager.Event.ACCESS_SETTINGS);
				IntentHelper.goToActivity(this, SettingsActivity.class);
				toReturn = true;
				break;
			default:
				LogWifiPass.warn(this, "onOptionsItemSelected() - Item UNKNOWN");
			}
		}
		return toReturn;
	}

	/**
	 * Any tag other than the passbook tag, including an unknown one, maps to the friends state.
	 */
	private HolderActivityStates getStateByTabTag(String tag) {
		HolderActivityStates toReturn = HolderActivityStates.CELL_PHONE_FRIENDS;
		if (TabManager.TAB_PASSBOOK.equals(tag)) {
			toReturn = HolderActivityStates.CELL_PHONE_PASSBOOK;
		} else if (TabManager.TAB_FRIENDS.equals(tag)) {
			toReturn = HolderActivityStates.CELL_PHONE_FRIENDS;
		}
		return toReturn;
	}

	/**
	 * Refreshes whichever list matches the stored state; with NONE nothing happens.
	 */
	public void updateScreen() {
		if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_PASSBOOK) {
			passbookList.updateScreen(true, false, null, null, null);
		} else if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_FRIENDS) {
			friendsList.updateScreen(true, false, null, null, null);
		}
	};

	/**
	 * Only the passbook list is refreshed here, and only when its adapter exists; in the friends
	 * state nothing happens.
	 */
	public void updateJustCurrentList() {
		if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_PASSBOOK) {
			final PassListAdapter listAdapter = passbookList.getListAdapter();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Example: on the passbook screen the user taps the friends tab, so the listener passes
	 * CELL_PHONE_FRIENDS. hideFragment detaches the passbook list, the state becomes
	 * CELL_PHONE_FRIENDS, showFragment adds the friends list on its first visit and otherwise
	 * reattaches it, and the title changes. hideFragment must run before the state is overwritten,
	 * because it detaches the fragment of the old state.
	 */
	private void updateScreenOnTabChange(HolderActivityStates state) {
		hideFragment();
		// After this branch the state is never NONE, so showFragment and updateTab always find one
		// of the two screens.
		if (CURRENT_STATE.get() == HolderActivityStates.NONE) {
			CURRENT_STATE.set(HolderActivityStates.CELL_PHONE_FRIENDS);
		} else if (state != HolderActivityStates.NONE) {
			CURRENT_STATE.set(state);
		}
		showFragment();
		// Selecting the matching tab keeps the TabHost in step when the change came from an
		// intent; if this actually switches tabs, the change listener re-enters this method with
		// the same state.
		updateTab();
		updateActionBar();
	}

	private void updateTab() {
		if (tabManager != null && tabManager.getTabHost() != null) {
			if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_PASSBOOK) {
				tabManager.getTabHost().setCurrentTabByTag(TabManager.TAB_PASSBOOK);
			} else if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_FRIENDS) {
				tabManager.getTabHost().setCurrentTabByTag(TabManager.TAB_FRIENDS);
			} else {
				LogWifiPass.warn(this, "updateTab() - This state was not IMPLEMENTED..!!!");
			}
		}
	}

	private void updateActionBar() {
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_PASSBOOK) {
				passbookList.getActionBarPassbook().show();
				friendsList.getActionBarFriends().hide();

				bar.setTitle(getString(R.string.tab_name_passbook));

				// A sync with false as its second argument starts every time the passbook screen
				// is applied, including on each menu rebuild.
				passbookList.getActionBarPassbook().syncPasses(this, false, null);
			} else if (CURRENT_STATE.get() == HolderActivityStates.CELL_PHONE_FRIENDS) {
				passbookList.getActionBarPassbook().hide();
				friendsList.getActionBarFriends().show();

				bar.setTitle(getString(R.string.tab_name_friends));
			}
		}
	}

	/**
	 * Detaches the fragment of the current, not yet replaced state; the transaction is committed
	 * only when that fragment is added, and NONE does nothing.
	 */
	private void hideFragment() {
		if (CURRENT_STATE.get() != HolderActivityStates.NONE) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			switch (CURRENT_STATE.get()) {
			case CELL_PHONE_PASSBOOK:
				if (passbookList.isAdded()) {
					ft.detach(passbookList);
					ft.commit();
				}
				break;
			case CELL_PHONE_FRIENDS:
				if (friendsList.isAdded()) {
					ft.detach(friendsList);
					ft.commit();
				}
				break;
			default:
				LogWifiPass.warn(this, "hideFragment() - HolderActivity.state UNKNOWN");
			}
		}
	}

	private void showFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

		switch (CURRENT_STATE.get()) {
		case CELL_PHONE_PASSBOOK:
			// compareAndSet lets each fragment be added only once per activity instance; a
			// fragment detached earlier by hideFragment is reattached in the same transaction.
			if (passbookListAdded.compareAndSet(false, true)) {
				ft.add(R.id.tab_content, passbookList);
			}
			if (passbookList.isDetached()) {
				ft.attach(passbookList);
			}
			ft.commit();
			break;
		case CELL_PHONE_FRIENDS:
			if (friendsListAdded.compareAndSet(false, true)) {
				ft.add(R.id.tab_content, friendsList);
			}
			if (friendsList.isDetached()) {
				ft.attach(friendsList);
			}
			ft.commit();
			break;
		default:
			LogWifiPass.warn(this, "showFragment() - HolderActivity.state UNKNOWN");
		}
	}

	/**
	 * Both lists share this listener, which acts on the current tab tag rather than on which list
	 * raised the click.
	 */
	private void addClickListeners(PassbookCommonFragment passListFragment) {
		passListFragment.setPassClickListener(new PassClickListener() {
			@Override
			public void onPassClick(VisualPass VisualPass, ScanResult currentScan) {
				// On the passbook tab a PassCreator entry calls createPassbookWifiActivityIntent
				// and any other entry opens its detail in INSPECTING state; on the friends tab
				// only FriendInfoInList entries open a friend screen.
				if (tabManager.getTabHost().getCurrentTabTag().equals(TabManager.TAB_PASSBOOK)) {
					if (VisualPass instanceof PassCreator) {
						PassUtils.createPassbookWifiActivityIntent(HolderActivity.this);
					} else {
						PassUtils.createPassDetailedActivityIntent(HolderActivity.this, VisualPass, PassDetailedFragment.State.INSPECTING, currentScan);
					}
				} else if (tabManager.getTabHost().getCurrentTabTag().equals(TabManager.TAB_FRIENDS) && VisualPass instanceof FriendInfoInList) {
					PassUtils.createFriendActivityIntent(HolderActivity.this, (FriendInfoInList) VisualPass);
				}
			}

			@Override
			public void onButtonClick(VisualPass VisualPass, ScanResult currentScan) {
				// The connect action runs only on the passbook tab and only for a pass that
				// reports itself in range.
				if (tabManager.getTabHost().getCurrentTabTag().equals(TabManager.TAB_PASSBOOK) && VisualPass.isInRange()) {
					PassUtils.executeConnectMethod(HolderActivity.this, VisualPass, currentScan);
				}
			}
		});
	}

	/**
	 * The HermesAPI object receives resume, pause and destroy in step with the activity, and on
	 * destroy it is also handed the ActivityManager.
	 */
	@Override
	public void onResume() {
		super.onResume();
		hermesAPI.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		hermesAPI.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hermesAPI.onDestroy((ActivityManager) getSystemService(ACTIVITY_SERVICE), this);
	}
}
