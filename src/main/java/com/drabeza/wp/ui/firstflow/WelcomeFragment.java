/*
 * Shows a welcome screen after Facebook login with up to four friend profile pictures and the
 * total number of passes those friends have shared, then forwards to HolderActivity. When
 * rendering, updateViewHolder checks that a Facebook session is open, wires the continue button
 * and starts GetFriendsInfoTask. That task fetches friend ids and their pass totals off the main
 * thread behind a cancellable progress dialog. An empty, failed or zero-pass result, or the user
 * cancelling the dialog, cancels the task and goes straight to HolderActivity, so the screen is
 * filled in onPostExecute only when there is something to show. WelcomeHolder keeps the view
 * references between inflation and rendering.
 */
package com.drabeza.wp.ui.firstflow;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.facebook.widget.ProfilePictureView;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.data.bean.server.from.FriendsPassesResultBean;
import com.drabeza.wp.io.facebook.FacebookHelper;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.ui.CommonFragment;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.holder.HolderActivity;

import java.util.List;

public class WelcomeFragment extends CommonFragment {

	/**
	 * Number of friend pictures drawn; friends beyond this count are summarised instead, e.g. 7
	 * friends give 4 pictures and the remaining 3 are passed to the and_more_friends string.
	 */
	private static final int MAX_FRIENDS = 4;

	/**
	 * Filled once in onCreateView and read later by the click listener and task callbacks, so
	 * rendering has to happen after the view is inflated.
	 */
	private final WelcomeHolder viewHolder = new WelcomeHolder();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each view found here is stored in the holder; an id missing from welcome_fragment would
		// make findViewById return null and the matching getter return null later.
		View view = inflater.inflate(R.layout.welcome_fragment, container, false);
		viewHolder.setFriendsImagesLayout((LinearLayout) view.findViewById(R.id.welcome_friends_images_layout));
		viewHolder.setMoreFriends((TextView) view.findViewById(R.id.welcome_more_friends));
		viewHolder.setTotalShareTopText((TextView) view.findViewById(R.id.welcome_total_shared_top_text));
		viewHolder.setTotalShareNumber((TextView) view.findViewById(R.id.welcome_total_shared_number));
		viewHolder.setTotalShareBottomText((TextView) view.findViewById(R.id.welcome_total_shared_bottom_text));
		viewHolder.setContinueButton((Button) view.findViewById(R.id.welcome_continue_button));
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Called after onCreateView has filled the holder, so any rendering it drives finds the
		// views already set.
		updateScreen(false);
	}


	@Override
	protected Bundle buildScreenState() {
		return new Bundle();
	}

	@Override
	protected void renderScreen(Bundle currentScreen) {
		updateViewHolder();
	}

	/**
	 * Without an open Facebook session nothing is wired or fetched, so the screen stays as
	 * inflated and the continue button has no listener.
	 */
	private void updateViewHolder() {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			LogWifiPass.error(this, "It is expected here the Facebook session was open, but it is not.Skipping this screen...");
			return;
		}
		final SherlockFragmentActivity activity = getSherlockActivity();
		// The activity is captured as final so the click listener can finish it; if the fragment
		// is detached, no listener is set and no task is started.
		if (activity != null) {
			viewHolder.getContinueButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryManager.extractAndSetUserId();
					FlurryManager.logEvent(FlurryManager.Event.WELCOME_CONTINUE_BUTTON);
					// Opening the holder and then finishing this activity takes the welcome screen
					// off the back stack.
					IntentHelper.goToActivity(activity, HolderActivity.class);
					activity.finish();
				}
			});
			// The dialog is only created here; the task configures and shows it in onPreExecute.
			ProgressDialog progressDialog = new ProgressDialog(activity);
			new GetFriendsInfoTask(progressDialog, session).execute();
		}
	}


	private static class WelcomeHolder {

		private LinearLayout friendsImagesLayout;

		private TextView moreFriends;

		private TextView totalShareTopText;

		private TextView totalShareNumber;

		private TextView totalShareBottomText;

		private Button continueButton;

		public LinearLayout getFriendsImagesLayout() {
			return friendsImagesLayout;
		}

		public void setFriendsImagesLayout(LinearLayout friendsImagesLayout) {
			this.friendsImagesLayout = friendsImagesLayout;
		}

		public TextView getMoreFriends() {
			return moreFriends;
		}

		public void setMoreFriends(TextView moreFriends) {
			this.moreFriends = moreFriends;
		}

		public TextView getTotalShareTopText() {
			return totalShareTopText;
		}

		public void setTotalShareTopText(TextView totalShareTopText) {
			this.totalShareTopText = totalShareTopText;
		}

		public TextView getTotalShareNumber() {
			return totalShareNumber;
		}

		public void setTotalShareNumber(TextView totalShareNumber) {
			this.totalShareNumber = totalShareNumber;
		}

		public TextView getTotalShareBottomText() {
			return totalShareBottomText;
		}

		public void setTotalShareBottomText(TextView totalShareBottomText) {
			this.totalShareBottomText = totalShareBottomText;
		}

		public Button getContinueButton() {
			return continueButton;
		}

		public void setContinueButton(Button continueButton) {
			this.continueButton = continueButton;
		}

	}

	/**
	 * The result pairs the server's pass info with the Facebook friend ids; the bean half stays
	 * null when there are no friends or the request fails.
	 */
	private class GetFriendsInfoTask extends AsyncTask<Void, Void, Pair<FriendsPassesResultBean, List<String>>> {

		private final ProgressDialog progressDialog;

		private final Session session;

		GetFriendsInfoTask(ProgressDialog progressDialog, Session session) {
			this.progressDialog = progressDialog;
			this.session = session;
		}

		/**
		 * Shared exit path for the empty, failed and user-cancelled cases. It cancels first so
		 * AsyncTask never calls onPostExecute, then closes the dialog, logs the cancellation event
		 * and moves on to the holder. It is called both from the dialog's cancel listener and from
		 * doInBackground.
		 */
		private void goToHolderAndCancelTask(boolean mayInterruptIfRunning) {
			cancel(mayInterruptIfRunning);
			progressDialog.dismiss();
			final SherlockFragmentActivity activity = getSherlockActivity();
			if (activity != null) {
				FlurryManager.extractAndSetUserId();
				FlurryManager.logEvent(FlurryManager.Event.WELCOME_GET_FRIENDS_CANCELLED);
				IntentHelper.goToActivity(activity, HolderActivity.class);
				activity.finish();
			}
		}

		@Override
		protected void onPreExecute() {
			final SherlockFragmentActivity activity = getSherlockActivity();
			if (activity != null) {
				progressDialog.setTitle(activity.getString(R.string.please_wait));
				progressDialog.setMessage(activity.getString(R.string.verifying_friend_passes));
				// A back press cancels the dialog, which leads into the same exit as a failed
				// lookup and asks AsyncTask to interrupt the running work.
				progressDialog.setCancelable(true);
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						goToHolderAndCancelTask(true);
					}
				});
				progressDialog.show();
			}
		}

		@Override
		protected Pair<FriendsPassesResultBean, List<String>> doInBackground(Void... params) {
			SherlockFragmentActivity activity = getSherlockActivity();
			FriendsPassesResultBean friendsPassesResultBean = null;
			FacebookHelper facebookHelper = new FacebookHelper();
			// With no friends there is nothing to show, so the task exits to the holder and
			// returns a pair whose bean is null.
			final List<String> friends = facebookHelper.getIdFriends(activity, session, true);
			if (friends.size() == 0) {
				goToHolderAndCancelTask(false);
			} else {
				UserProfile loggedUser = WifiPass.getInstance().getLocalData().getLoggedUser();
				try {
					// The logged user's own id is sent only when it is a Facebook id; otherwise
					// the literal "all" is passed as the external id.
					friendsPassesResultBean = WifiPass.getInstance().getServer()
							.getFriendsInfo((loggedUser.id != null && loggedUser.id.type == SocialType.FB) ? loggedUser.id.id : "all", // externalId
							friends);
				} catch (ConnectionException e) {
					LogWifiPass.error(WelcomeFragment.this, e);
					goToHolderAndCancelTask(false);
				}
				// After a ConnectionException the task is already cancelled and the holder already
				// opened, so it is not opened a second time.
				if (!isCancelled() && (friendsPassesResultBean == null || !friendsPassesResultBean.isSuccess()
						|| friendsPassesResultBean.getTotalPasses() == 0)) {
					goToHolderAndCancelTask(false);
				}
			}
			// Returned on every branch; after goToHolderAndCancelTask the pair goes to
			// onCancelled, so a null bean never reaches onPostExecute.
			return new Pair<FriendsPassesResultBean, List<String>>(friendsPassesResultBean, friends);
		}

		/**
		 * Both cancel callbacks are overridden empty because navigation has already happened in
		 * goToHolderAndCancelTask.
		 */
		@Override
		protected void onCancelled(Pair<FriendsPassesResultBean, List<String>> result) {
			// nothing to do
		}

		@Override
		protected void onCancelled() {
			// nothing to do
		}

		@Override
		protected void onPostExecute(Pair<FriendsPassesResultBean, List<String>> result) {
			// Reached only when the task was not cancelled, which doInBackground allows only for a
			// non-null, successful bean with a non-zero total, so result.first is read below
			// without a null check.
			final SherlockFragmentActivity activity = getSherlockActivity();
			if (activity != null) {
				progressDialog.dismiss();
				// Puts the friends images, if there are more than 4, shows "n more friends"
				List<String> second = result.second;
				// Each friend adds a picture followed by a spacer image, so four friends add eight
				// child views to the layout; a failure for one friend is logged and skipped so the
				// others still show.
				for (int i = 0; i < second.size() && i < MAX_FRIENDS; i++) {
					try {
						String friendId = second.get(i);
						ProfilePictureView friendImage = new ProfilePictureView(activity);
						friendImage.setPresetSize(-2);
						friendImage.setProfileId(friendId);
						viewHolder.getFriendsImagesLayout().addView(friendImage);
						ImageView space = new ImageView(activity);
						space.setImageDrawable(activity.getResources().getDrawable(R.drawable.space));
						viewHolder.getFriendsImagesLayout().addView(space);
					} catch (Exception e) {
						LogWifiPass.debug(WelcomeFragment.this, String.format("Ignoring error: %s", e), e);
					}
				}
				// Only counts above MAX_FRIENDS show the extra text, e.g. 6 friends pass 2 to
				// and_more_friends; otherwise the view keeps the visibility set in the layout.
				if (result.second.size() > MAX_FRIENDS) {
					viewHolder.getMoreFriends().setText(activity.getString(R.string.and_more_friends, result.second.size() - MAX_FRIENDS));
					viewHolder.getMoreFriends().setVisibility(View.VISIBLE);
				}
				// fill the passes
				viewHolder.getTotalShareNumber().setText(String.valueOf(result.first.getTotalPasses()));
			}
		}
	}
}
