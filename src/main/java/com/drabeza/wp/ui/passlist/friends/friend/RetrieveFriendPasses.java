/*
 * Background task that fetches the passes of one Facebook friend and hands them to FriendActivity.
 * onPreExecute shows the action-bar wheel and a cancelable progress dialog. doInBackground needs
 * an open Facebook session: it refreshes the logged user from Facebook when the stored id is not
 * Facebook-typed, runs a full pass sync, then asks the server for that friend's passes. Without an
 * open session it posts a login-required dialog to the UI thread instead. Both onPostExecute and
 * onCancelled end in finish, which clears the wheel, resets the action bar's syncing flag and
 * dismisses the dialog.
 */
package com.drabeza.wp.ui.passlist.friends.friend;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.Session;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.SyncResult;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.data.bean.server.from.PassesFromFriendsResultBean;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.ui.ActionBar;
import com.drabeza.wp.ui.IntentHelper;
import com.drabeza.wp.ui.firstflow.FacebookLoginActivity;
import com.drabeza.wp.ui.passlist.passbook.SyncPasses;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class RetrieveFriendPasses extends AsyncTask<Void, Void, FriendPassesResult> {
    private final ActionBar actionBar;
    /**
     * A null or empty id leaves the friend list sent to the server empty.
     */
    private final String friendFbId;
    private final SherlockFragmentActivity activity;
    /**
     * Created in onPreExecute and dismissed by finish and by the login-prompt runnable.
     */
    private ProgressDialog progressDialog;

    RetrieveFriendPasses(ActionBar actionBar, SherlockFragmentActivity activity, String friendFbId) {
        this.actionBar = actionBar;
        this.activity = activity;
        this.friendFbId = friendFbId;
    }

    @Override
    protected void onPreExecute() {
        // Uses the same id that finish passes to hideLoadingWheel, so the wheel shown here is the
        // one cleared at the end.
        actionBar.showLoadingWheel(activity, R.id.refresh_friends);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.getting_friend_passes));
        progressDialog.setMessage(String.format("%s\u2026", activity.getString(R.string.please_wait)));
        progressDialog.setCancelable(true);
        // cancel(true) may interrupt doInBackground, and AsyncTask then calls onCancelled instead
        // of onPostExecute, so finish still runs.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                cancel(true);
            }
        });
        // If the task is already cancelled, the dialog is built but never shown.
        if (!isCancelled()) {
            progressDialog.show();
        }
    }

    @Override
    protected FriendPassesResult doInBackground(Void... params) {
        FriendPassesResult result;

        // A missing or closed session skips all network work and leads to the login prompt.
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            UserProfile userProfile = WifiPass.getInstance().getLocalData().getLoggedUser();

            // The /me call replaces the stored id with a Facebook id when the reply carries one.
            if (userProfile.id.type != SocialType.FB) {
                SyncPasses.updateLoggedUserWithFacebookInfo(activity, session);
            }

            // Read from userProfile as fetched above; a type other than FB gives null and a
            // failure result with no server call.
            String loggedFbId = userProfile.id.type != SocialType.FB ? null : userProfile.id.id;
            if (loggedFbId == null) {
                result = new FriendPassesResult(false, false, null);
            } else {
                try {
                    // A pass sync must succeed first; a null or failed SyncResult gives a failure
                    // result and a warning.
                    SyncResult syncResult = WifiPass.getInstance().getPassesController().sync(activity);
                    if (syncResult != null && syncResult.isSuccess()) {
                        // Capacity 1 because at most the single friend id is added.
                        List<String> friendsId = new ArrayList<String>(1);
                        if (friendFbId != null && !"".equals(friendFbId)) {
                            friendsId.add(friendFbId);
                        }
                        PassesFromFriendsResultBean friendsResultBean = WifiPass.getInstance().getServer().getPassesFromFriends(loggedFbId, friendsId);

                        // LinkedHashSet drops entries equal under VisualPass's equals while
                        // keeping server order, e.g. a converted list [A, B, A] becomes [A, B].
                        Set<VisualPass> infoList;
                        // A null bean or null pass array gives an empty set rather than null.
                        if (friendsResultBean == null || friendsResultBean.getPasses() == null) {
                            infoList = new LinkedHashSet<VisualPass>(0);
                        } else {
                            List<VisualPass> visualPasses = WifiPass.getInstance().getPassesController().convertPassesIntoVisualPasses(friendsResultBean.getPasses());
                            infoList = new LinkedHashSet<VisualPass>(visualPasses.size());
                            infoList.addAll(visualPasses);
                        }

                        // hasResults is true only for a non-null, non-empty pass array, so a
                        // successful reply with no passes gives success true, hasResults false and
                        // an empty list.
                        result = new FriendPassesResult(friendsResultBean != null && friendsResultBean.isSuccess(), friendsResultBean != null && friendsResultBean.getPasses() != null && friendsResultBean.getPasses().length > 0, new ArrayList<VisualPass>(infoList));
                    } else {
                        result = new FriendPassesResult(false, false, null);
                        LogWifiPass.warn(activity, "Sync was not possible before retrieve friends passes, aborting...");
                    }
                } catch (ConnectionException ce) {
                    // Every path assigns result, so onPostExecute never receives null; network
                    // failures log a warning, anything else an error.
                    result = new FriendPassesResult(false, false, null);
                    LogWifiPass.warn(activity, "Retrieve passes was not possible. Internet or server is down.", ce);
                } catch (Exception e) {
                    result = new FriendPassesResult(false, false, null);
                    LogWifiPass.error(activity, "Error when trying to retrieve friends passes", e);
                }
            }
        } else {
            result = new FriendPassesResult(false, false, null);

            // The dialog is built on the UI thread through runOnUiThread, while doInBackground
            // returns the failure result at once.
            activity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Removes the progress dialog so the login prompt is not shown behind
                            // it.
                            progressDialog.dismiss();

                            AlertDialog alertDialog = new AlertDialog.Builder(activity).setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //go to fb login
                                    Intent intent = IntentHelper.getBasicIntent(activity, FacebookLoginActivity.class);
                                    // Extras name the activity class and the friend id to open
                                    // after login.
                                    intent.putExtra("AFTER_LOGIN_GO_TO", FriendActivity.class);
                                    intent.putExtra("fb_id_to_open", friendFbId);
                                    activity.startActivity(intent);

                                    dialog.dismiss();
                                }
                            }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).setTitle(activity.getString(R.string.login_required)).setMessage(activity.getString(R.string.login_required_friends_body)).create();

                            alertDialog.show();
                        }
                    });
        }

        return result;
    }

    /**
     * Runs in place of onPostExecute after cancel, so only the UI cleanup happens.
     */
    @Override
    protected void onCancelled() {
        finish();
    }

    @Override protected void onPostExecute(FriendPassesResult passesResult) {
        // The list changes only when the lookup succeeded, found passes, and the host is a
        // FriendActivity; otherwise the screen stays as it was.
        if (passesResult.isSuccess() && passesResult.isHasResults() && activity instanceof FriendActivity) {
            ((FriendActivity) activity).updateFriendList(passesResult);
        }
        finish();
    }

    /**
     * Shared cleanup for both outcomes; the syncing flag it clears is the same one SyncPasses
     * clears in its own finish.
     */
    private void finish() {
        actionBar.hideLoadingWheel(activity, R.id.refresh_friends);
        actionBar.getSyncing().set(false);

        progressDialog.dismiss();
    }


}
