/*
 * Shows the friends' pass list and switches it between a logged-out Facebook view (login prompt,
 * blue-cloud hint) and a logged-in view (invite button, footer hint). Every fragment lifecycle
 * call is forwarded to a Facebook UiLifecycleHelper, and session changes reach
 * onSessionStateChange through SessionStatusCallback. buildScreenState reads the cached friends
 * under "FRIENDS_FRAGMENT" into a Bundle, and renderScreen binds that list on the UI thread and
 * then picks a state from the active session. changeStateScreen stores the state, asks
 * actionBarFriends for friends when logged in with an empty list, and lets showHintIfNeeded toggle
 * the layouts. friendsListCache is shared between buildScreenState and the background task started
 * by item clicks.
 */
package com.drabeza.wp.ui.passlist.friends;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.ui.FriendInfoInList;
import com.drabeza.wp.data.bean.ui.FriendsListCache;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.facebook.FacebookHelper;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.flurry.FlurryManager.Event;
import com.drabeza.wp.io.sql.DBException;
import com.drabeza.wp.ui.passlist.PassListAdapter;
import com.drabeza.wp.ui.passlist.PassListType;
import com.drabeza.wp.ui.passlist.PassbookCommonFragment;
import com.drabeza.wp.ui.tools.ToastControl;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manage the friend's pass list fragment
 * 
 */
public class FriendsListFragment extends PassbookCommonFragment {
	/**
	 * View holder
	 */
	private final FriendsHolder viewHolder = new FriendsHolder();
	/**
	 * Current state
	 */
	private FriendsListFragmentState state;
	/**
	 * Loaded in buildScreenState and written back by the item-click background task, so it is read
	 * and changed off the UI thread.
	 */
	private FriendsListCache friendsListCache;

	/**
	 * Facebook helper
	 */
	private final FacebookHelper facebookHelper = new FacebookHelper();
	/**
	 * Facebook ui helper
	 */
	private UiLifecycleHelper uiHelper;
	/**
	 * Status callback
	 */
	private final Session.StatusCallback facebookStatusCallback = new SessionStatusCallback();
	/**
	 * State
	 */
	private final AtomicBoolean fbLoginButtonClicked = new AtomicBoolean(false);
	/**
	 * Each flag is set when our own login button is tapped and cleared with compareAndSet in
	 * onSessionStateChange, so one tap yields at most one login-result or logout-success event.
	 */
	private final AtomicBoolean fbLogoutButtonClicked = new AtomicBoolean(false);
	/**
	 * Update contacts button inside action bar
	 */
	private final ActionBarFriends actionBarFriends = new ActionBarFriends();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must exist before any other lifecycle method runs, because each one below forwards to
		// uiHelper without a null check.
		uiHelper = new UiLifecycleHelper(getSherlockActivity(),facebookStatusCallback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		Session session = Session.getActiveSession();
		// For an open or closed session this replays the state change, passing an
		// ArithmeticException as a marker. With that marker a closed session matches neither the
		// closed nor the opened branch and only logs FB_SESSION_NOT_CHECKED. An opened session
		// still logs and may clear passes, but does not switch the screen.
		if (session != null &&(session.isOpened() || session.isClosed()) ) {
			//Don't update the screen through Session state changes
			ArithmeticException arithmeticException=new ArithmeticException("hack");
			onSessionStateChange(session, session.getState(), arithmeticException);
		}
		// For scenarios where the main activity is launched and user
		// session is not null, the session state change notification
		// may not be triggered. Trigger it if it's open/closed.
		uiHelper.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Session session = Session.getActiveSession();
		if (session != null) {
			// Added in onStart and removed in onStop, so callback-driven state changes reach this
			// fragment only while it is started.
			session.addCallback(facebookStatusCallback);
		}
	}

	@Override
	public void onStop() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(facebookStatusCallback);
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The holder views bound here are used later by renderScreen, showHintIfNeeded and
		// initConfigFbLoginButton, so they must be set before the first render.
		View view = inflateFragmentList(inflater);
		//Layouts to show or hide
		viewHolder.setFbInviteLayout((FrameLayout) view
				.findViewById(R.id.fb_invite_layout));
		viewHolder.setFbInviteButtonLayout((FrameLayout) view
				.findViewById(R.id.fb_invite_button_layout));
		viewHolder.setFbInviteButton((Button) view
				.findViewById(R.id.fb_invite_button));
		viewHolder.setFbLoginLayout((FrameLayout) view
				.findViewById(R.id.fb_login_layout));
		viewHolder.setFbLoginButton((LoginButton) view
				.findViewById(R.id.fb_login_button));
		viewHolder.setFbFlurryLoginButton((Button) view
				.findViewById(R.id.fb_our_login_button));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//We don't force the update, so the screen can call onResume without problems
		updateScreen(false);
	}

	@Override
	protected Bundle buildScreenState() {
		Bundle screen = new Bundle();
		// When nothing is stored, an empty cache is used, so a null result is not expected. The
		// Bundle entry is added only when the friend list is non-null, and it is copied into an
		// ArrayList so it can be stored as Serializable.
		friendsListCache = WifiPass.getInstance().getLocalData().peekField("FRIENDS_FRAGMENT",
				FriendsListCache.class,new FriendsListCache(true,new ArrayList<FriendInfoInList>(0)));
		if(friendsListCache.getFriends()!=null){
			ArrayList<VisualPass> friends=new ArrayList<VisualPass>(friendsListCache.getFriends());
			screen.putSerializable("friendsList", friends);
		}
		return screen;
	}

	@Override
	protected void renderScreen(Bundle currentScreen) {
		@SuppressWarnings("unchecked")
		final List<FriendInfoInList> friendsList = (List<FriendInfoInList>) currentScreen
				.getSerializable("friendsList");
		final SherlockFragmentActivity activity = getSherlockActivity();
		// Nothing is rendered when the "friendsList" entry is missing or the fragment has no
		// activity. The work runs on the UI thread because it touches the adapter and views.
		if (friendsList != null && activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					setInfoList(new ArrayList<VisualPass>(friendsList));
					// The adapter is created once. The first render, while the list still has no
					// adapter, installs the adapter, the click listeners and the page-view event.
					// Later renders only call notifyDataSetChanged.
					if (listAdapter == null) {
						listAdapter = new PassListAdapter(
								FriendsListFragment.this,
								PassListType.FRIENDS);
					}
					if (getPassbookCommonHolder().getPassbookList()
							.getAdapter() != null) {
						listAdapter.notifyDataSetChanged();
					} else {
						FlurryManager.logEvent(Event.FRIENDS_PAGE_VIEW);
						getPassbookCommonHolder().getPassbookList()
								.setAdapter(listAdapter);
						getPassbookCommonHolder().getPassbookList()
								.setOnItemClickListener(
										new AdapterView.OnItemClickListener() {
											public void onItemClick(
													AdapterView<?> parent,
													View v, final int position,
													long id) {
												List<VisualPass> infoListInstance = getInfoList();
												// The position is checked against the displayed
												// list, but the background task indexes
												// friendsListCache. This relies on both lists having
												// the same order, as they do when both come from one
												// buildScreenState.
												if (infoListInstance != null
														&& position < infoListInstance
																.size()) {
													//We set the passes already seen on our provider
													new AsyncTask<Void, Void, Void>() {
														@Override
														protected Void doInBackground(
																Void... params) {
															friendsListCache.getFriends().get(
																			position).setPassesAlreadySeen(true);
															WifiPass.getInstance()
															.getLocalData().updateField("FRIENDS_FRAGMENT",friendsListCache);
															return null;
														}
													}.execute();
													getPassClickListener()
															.onPassClick(
																	getInfoList()
																			.get(position),null);
												}

											}
										});
						//Invite friends button
						viewHolder.getFbInviteButton().setOnClickListener(
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										FlurryManager
												.logEvent(Event.INVITE_BUTTON_CLICK);
										inviteFriends();
									}
								});
					}
					// After binding, the state follows the active session: an opened session gives
					// FACEBOOK_ON, anything else (including no session) gives FACEBOOK_OFF.
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						changeStateScreen(FriendsListFragmentState.FACEBOOK_ON);
					} else {
						// Runs on every logged-out render and replaces the click listener each
						// time.
						initConfigFbLoginButton();
						changeStateScreen(FriendsListFragmentState.FACEBOOK_OFF);
					}
				}
			});
		}
	}

	@Override
	public void showHintIfNeeded() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Any other value, including null before the first changeStateScreen, takes
					// the logged-in branch below.
					if (state == FriendsListFragmentState.FACEBOOK_OFF) {
						getPassbookCommonHolder().getFooterListHintLayout()
								.setVisibility(View.GONE);
						// Show blue cloud
						getPassbookCommonHolder().getPassbookListBg()
								.setVisibility(View.VISIBLE);
						getPassbookCommonHolder().getBlueCloudHintLayout()
								.setVisibility(View.VISIBLE);
						getPassbookCommonHolder()
								.getBlueCloudHintBg()
								.setImageDrawable(
										activity.getResources()
												.getDrawable(
														R.drawable.hint_no_friends_bg));
						getPassbookCommonHolder()
								.getBlueCloudHintText()
								.setText(
										Html.fromHtml(activity
												.getResources()
												.getString(
														R.string.hint_friends_list)));
						viewHolder.getFbInviteLayout().setVisibility(
								View.GONE);
						viewHolder.getFbLoginLayout().setVisibility(
								View.VISIBLE);
					} else {
						getPassbookCommonHolder().getPassbookListBg()
								.setVisibility(View.GONE);
						getPassbookCommonHolder().getBlueCloudHintLayout()
								.setVisibility(View.GONE);
						// The footer hint appears only when there are no friends. For example, an
						// empty list gives VISIBLE, and three friends give GONE.
						if (getInfoList() != null
								&& getInfoList().size() > 0) {
							getPassbookCommonHolder()
									.getFooterListHintLayout()
									.setVisibility(View.GONE);
						} else {
							getPassbookCommonHolder()
									.getFooterListHintLayout()
									.setVisibility(View.VISIBLE);
						}
						getPassbookCommonHolder()
								.getFooterListHintImage()
								.setImageDrawable(
										activity.getResources()
												.getDrawable(
														(R.drawable.hint_friends)));
						getPassbookCommonHolder()
								.getFooterListHintText()
								.setText(
										Html.fromHtml(activity
												.getResources()
												.getString(
														R.string.footer_hint_friends)));
						getPassbookCommonHolder()
								.getPassbookList().invalidate();
						viewHolder.getFbInviteLayout().setVisibility(
								View.VISIBLE);
						viewHolder.getFbLoginLayout().setVisibility(
								View.GONE);
					}
				}
			});
		}
	}
	
	/**
	 * Session status callback implementation
	 * 
	 *
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}

	}

	/**
	 * Callback for session state changes.
	 * 
	 * @param session
	 *            Session object.
	 * @param state
	 *            State of the Session.
	 * @param exception
	 *            Exception if any, otherwise null.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		final SherlockFragmentActivity activity = getSherlockActivity();
		if (activity != null) {
			// Only a real callback reaches this branch, because the onResume marker is excluded.
			// The login flag is checked first, so a logout success is logged only when no login
			// tap is pending. For example, tapping our button while logged in sets the logout
			// flag, and the next close logs FB_LOGOUT_SUCCESS and resets the flag.
			if (state.isClosed() && !(exception instanceof ArithmeticException)) {
				ToastControl.showToast(activity,
						activity.getString(R.string.facebook_login_failed),
						Style.INFO, 0);
				LogWifiPass.error(this, exception);
				FlurryManager.logEvent(Event.FB_SESSION_CLOSED,
						state.toString());
				if (fbLoginButtonClicked.compareAndSet(true, false)) {
					FlurryManager.logEvent(Event.FB_LOGIN_FAILED,
							state.toString());
				} else if (fbLogoutButtonClicked.compareAndSet(true, false)) {
					FlurryManager.logEvent(Event.FB_LOGOUT_SUCCESS,
							state.toString());
				}
				changeStateScreen(FriendsListFragmentState.FACEBOOK_OFF);
			} else if (state.isOpened()) {
				// Each link in the chain to the logged user's id is null-checked. Stored passes
				// are cleared only when that user's social type is ANDROID.
				if (WifiPass.getInstance().getLocalData() != null
						&& WifiPass.getInstance().getLocalData()
								.getLoggedUser() != null
						&& WifiPass.getInstance().getLocalData()
								.getLoggedUser().id != null) {
					final SocialType loggedUserSocialType = WifiPass
							.getInstance().getLocalData().getLoggedUser().id.type;
					if (loggedUserSocialType != null
							&& loggedUserSocialType == SocialType.ANDROID) {
						// A failed clear is only logged, and the open-session handling continues.
						try {
							WifiPass.getInstance().getLocalData().getPasses()
									.clearAll();
						} catch (DBException e) {
							LogWifiPass.error(
									this,
									String.format(
											"FacebookLoginFragment - clearAll() - %s",
											e), e);
						}
					}
				}
				FlurryManager.logEvent(Event.FB_SESSION_OPENED,
						state.toString());
				if (fbLoginButtonClicked.compareAndSet(true, false)) {
					FlurryManager.logEvent(Event.FB_LOGIN_SUCCESS,
							state.toString());
				}
				// Skipped for the onResume marker, since renderScreen sets the state itself.
				if (!(exception instanceof ArithmeticException)) {
					changeStateScreen(FriendsListFragmentState.FACEBOOK_ON);
				}
			} else {
				// Reached for states that are neither opened nor closed, and for a closed session
				// replayed from onResume.
				FlurryManager.logEvent(Event.FB_SESSION_NOT_CHECKED,
						state.toString());
			}
		}
	}

	/**
	 * Get the update contacts component
	 * 
	 * @return
	 */
	public ActionBarFriends getActionBarFriends() {
		return actionBarFriends;
	}

	/**
	 * Configure the our FB login button
	 */
	private void initConfigFbLoginButton() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		if (activity != null) {
			// Tying the LoginButton to this fragment lets the login result return through
			// onActivityResult, which forwards it to uiHelper.
			viewHolder.getFbLoginButton().setFragment(this);
			viewHolder.getFbLoginButton().setReadPermissions(
					Arrays.asList("email"));
			viewHolder.getFbFlurryLoginButton().setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Our visible button records whether the tap means login or logout,
							// from the session state at tap time, before delegating to the
							// Facebook LoginButton through performClick. onSessionStateChange
							// later reads that intent.
							Session session = Session.getActiveSession();
							if (session != null && session.isOpened()) {
								fbLogoutButtonClicked.set(true);
								FlurryManager
										.logEvent(Event.FB_LOGOUT_BUTTON);
							} else {
								fbLoginButtonClicked.set(true);
								FlurryManager
										.logEvent(Event.FB_LOGIN_BUTTON);
							}
							viewHolder.getFbLoginButton().performClick();
						}
					});

		}
	}

	/**
	 * Invite friends function.
	 */
	private void inviteFriends() {
		final SherlockFragmentActivity activity = getSherlockActivity();
		Session session = Session.getActiveSession();
		// Does nothing unless the fragment is attached and the session is open.
		if (activity != null && session != null && session.isOpened()) {
			facebookHelper.inviteFriends(activity, session);
		}
	}

	/**
	 * Configure the actionBarFriends according to the current screen
	 * 
	 * @param state
	 */
	private void changeStateScreen(FriendsListFragmentState state) {
		// The state is stored before the hint refresh because showHintIfNeeded reads it in its
		// UI-thread runnable.
		this.state=state;
		if(state==FriendsListFragmentState.FACEBOOK_ON){
			List<VisualPass> infoListInstance = getInfoList();
			// Friends are fetched only for a non-null, empty list. A null list skips the fetch,
			// and a list with entries is left alone.
			if (infoListInstance != null && infoListInstance.size() <= 0) {
				SherlockFragmentActivity activity = getSherlockActivity();
				if (activity != null) {
					actionBarFriends.retrieveFriends(activity,false);
				}
			}
		}
		this.showHintIfNeeded();
	}

	/**
	 * State of the screen
	 * 
	 *
	 */
	public enum FriendsListFragmentState {
		/**
		 * Default state. User without the FB login
		 */
		FACEBOOK_OFF,
		/**
		 * User already login in the FB
		 */
		FACEBOOK_ON
	}

	/**
	 * Friends Holder
	 * 
	 *
	 */
	private static class FriendsHolder {
		/**
		 * Each view is null until onCreateView binds it.
		 */
		private FrameLayout fbInviteLayout;
		private FrameLayout fbInviteButtonLayout;
		private Button fbInviteButton;
		private FrameLayout fbLoginLayout;
		private LoginButton fbLoginButton;
		private Button fbFlurryLoginButton;

		public FrameLayout getFbInviteLayout() {
			return fbInviteLayout;
		}

		public void setFbInviteLayout(FrameLayout fbInviteLayout) {
			this.fbInviteLayout = fbInviteLayout;
		}

		public FrameLayout getFbInviteButtonLayout() {
			return fbInviteButtonLayout;
		}

		public void setFbInviteButtonLayout(FrameLayout fbInviteButtonLayout) {
			this.fbInviteButtonLayout = fbInviteButtonLayout;
		}

		public Button getFbInviteButton() {
			return fbInviteButton;
		}

		public void setFbInviteButton(Button fbInviteButton) {
			this.fbInviteButton = fbInviteButton;
		}

		public FrameLayout getFbLoginLayout() {
			return fbLoginLayout;
		}

		public void setFbLoginLayout(FrameLayout fbLoginLayout) {
			this.fbLoginLayout = fbLoginLayout;
		}

		public LoginButton getFbLoginButton() {
			return fbLoginButton;
		}

		public void setFbLoginButton(LoginButton fbLoginButton) {
			this.fbLoginButton = fbLoginButton;
		}

		public Button getFbFlurryLoginButton() {
			return fbFlurryLoginButton;
		}

		public void setFbFlurryLoginButton(Button fbFlurryLoginButton) {
			this.fbFlurryLoginButton = fbFlurryLoginButton;
		}
	}
}
