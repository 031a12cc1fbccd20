/*
 * Background task that refreshes the logged user's profile from Facebook when needed, runs the
 * pass controller's cloud sync, and warms the image cache with a static map for each synced pass
 * that has coordinates. onPreExecute shows the action-bar wheel and, only for a first sync, a
 * cancelable progress dialog. On completion onPostExecute toasts the outcome, refreshes a
 * HolderActivity on success and reports to the optional callback. On cancellation onCancelled
 * shows the error toast, refreshes the screen if lastResult was set and reports false. Both call
 * finish, and updateLoggedUserWithFacebookInfo is public static so RetrieveFriendPasses can reuse
 * it.
 */
package com.drabeza.wp.ui.passlist.passbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.SyncResult;
import com.drabeza.wp.data.bean.common.Pass;
import com.drabeza.wp.data.bean.common.SocialType;
import com.drabeza.wp.data.bean.local.user.UserId;
import com.drabeza.wp.data.bean.local.user.UserProfile;
import com.drabeza.wp.io.http.ConnectionException;
import com.drabeza.wp.io.wpserver.UserLocalIdentification;
import com.drabeza.wp.ui.ActionBar;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.tools.GoogleStaticMap;
import com.drabeza.wp.ui.tools.ToastControl;
import com.drabeza.wp.util.Callback;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class SyncPasses extends AsyncTask<Boolean, Void, SyncResult> {
    private final ActionBar actionBar;
    /**
     * When false, only the action-bar wheel signals the sync.
     */
    private final boolean firstSync;
    /**
     * Optional; receives true after a successful sync and false after a failure or cancellation,
     * each time with null as the second argument.
     */
    private final Callback<Boolean> callback;
    private final SherlockFragmentActivity activity;

    /**
     * Stays null unless firstSync; finish tests it for null and clears it after dismissing.
     */
    private ProgressDialog progressDialog;
    /**
     * Written on the background thread and read in onCancelled, which copies it to a local before
     * testing it.
     */
    private SyncResult lastResult;

    SyncPasses(ActionBar actionBar, SherlockFragmentActivity activity, boolean firstSync, Callback<Boolean> callback) {
        this.actionBar = actionBar;
        this.firstSync = firstSync;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        actionBar.showLoadingWheel(activity, R.id.sync_cloud);

        if (firstSync) {
            ProgressDialog progress = new ProgressDialog(activity);
            progress.setTitle(activity.getString(R.string.first_sync));
            progress.setMessage(String.format("%s\u2026", activity.getString(R.string.please_wait)));

            progress.setCancelable(true);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(final DialogInterface dialog) {
                    // cancel(false) does not interrupt doInBackground; the sync runs to its end,
                    // but AsyncTask then calls onCancelled instead of onPostExecute.
                    cancel(false);
                }
            });

            // Even when not shown, the dialog is stored below, so finish still dismisses it.
            if (!isCancelled()) {
                progress.show();
            }
            progressDialog = progress;
        }
    }

    @Override
    protected SyncResult doInBackground(Boolean... parameters) {
        UserProfile userProfile = WifiPass.getInstance().getLocalData().getLoggedUser();

        SyncResult result = null;
        lastResult = null;
        try {
            // Refresh for an ANDROID-typed user, or when the age of last_update in milliseconds
            // exceeds max_time_user_cache; e.g. with a limit of 3600000 and a profile updated two
            // hours ago, 7200000 > 3600000 triggers a refresh.
            boolean update = userProfile.id.type == SocialType.ANDROID || System.currentTimeMillis() - userProfile.last_update >
                    activity.getResources().getInteger(R.integer.max_time_user_cache);

            if (update) {
                Session session = Session.getActiveSession();
                if (session != null && session.isOpened()) {
                    updateLoggedUserWithFacebookInfo(activity, session);
                }
            }
        } catch (Exception e) { //do not stop, it's not important
            LogWifiPass.error(this, String.format("Facebook error: %s", e), e);
        }

        try {
            // A null or throwing sync is caught below and turned into a failed SyncResult with
            // null lists, so onPostExecute always gets a non-null result.
            result = WifiPass.getInstance().getPassesController().sync(activity);

            //Pre caching each static map
            if (result.isSuccess()) {
                try {
                    // Both the uploaded passes and those returned by the server are cached; an
                    // exception on any pass stops the remaining caching but keeps the successful
                    // result.
                    for (Pass currentPass : result.getPassesToUpload()) {
                        cacheMapImageStatic(activity, currentPass);
                    }
                    for (Pass currentPass : result.getPassesResult()) {
                        cacheMapImageStatic(activity, currentPass);
                    }
                } catch (Exception e) { //do not stop
                    LogWifiPass.error(activity, "Error when trying to cache map pass", e);
                }
            }

        } catch (ConnectionException ce) {
            result = new SyncResult(false, false, null, null);
            LogWifiPass.warn(activity, "Sync was not possible. Internet or server is down.", ce);
        } catch (Exception e) {
            result = new SyncResult(false, false, null, null);
            LogWifiPass.error(activity, "Error when trying to sync", e);
        }

        lastResult = result;
        return result;
    }

    private void cacheMapImageStatic(final Activity activity, final Pass pass) {
        // SmartImageView is a view, so it is built on the UI thread; each pass posts its own
        // runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes lacking latitude or longitude are skipped.
                if (activity != null && pass != null && pass.getLat() != null && pass.getLon() != null) {
                    String mapImageUrl = GoogleStaticMap.getURLImageStaticMap(activity,
                            pass.getLat(),
                            pass.getLon());

                    // The view is never added to a layout and is discarded once the URL is set.
                    SmartImageView mapImageStaticSmartImageView = new SmartImageView(activity);
                    mapImageStaticSmartImageView.setImageUrl(mapImageUrl); //cache image
                }
            }
        });
    }

    /**
     * Blocking: executeAndWait runs the Graph request on the calling thread, and both callers
     * invoke it from doInBackground. Only a reply with an id changes the profile; an error, an
     * empty reply or a missing id leaves it as it was.
     */
    public static void updateLoggedUserWithFacebookInfo(Context context, Session session) {
        UserProfile userProfile = WifiPass.getInstance().getLocalData().getLoggedUser();
        // Fallback for userProfile.email when the reply has no email field.
        String googleEmail = UserLocalIdentification.getUserId(context);

        Request fbRequest;
        Bundle parameters = new Bundle();
        StringBuilder fields = new StringBuilder("id,name,first_name,last_name,locale");
        // email is requested only when the session holds the email permission.
        if (session.getPermissions() != null && session.getPermissions().contains("email")) {
            fields.append(",email");
        }
        parameters.putString("fields", fields.toString());
        fbRequest = new Request(session, "/me", parameters, HttpMethod.GET);

        RequestBatch requestBatch = new RequestBatch(fbRequest);
        requestBatch.setTimeout(context.getResources().getInteger(R.integer.facebook_timeout));
        LogWifiPass.debug(SyncPasses.class, "Calling Facebook...");
        List<Response> responses = requestBatch.executeAndWait();

        if (responses != null && responses.size() != 0) {
            // Only the first response is read, matching the single request in the batch.
            Response response = responses.iterator().next();
            if (response != null && response.getError() != null) {
                LogWifiPass.error(SyncPasses.class, String.format("Facebook error: %s", response.getError()));
            } else if (response != null && response.getGraphObject() != null) {
                LogWifiPass.debug(SyncPasses.class, "Facebook data retrieved successfully");

                GraphObject graphObject = response.getGraphObject();
                Object fbId = graphObject.getProperty("id");

                if (fbId != null) {
                    UserId fbUserId = new UserId();
                    fbUserId.type = SocialType.FB;
                    fbUserId.id = String.valueOf(fbId);

                    // The profile becomes FB-typed here, which is the check RetrieveFriendPasses
                    // makes before querying friends.
                    userProfile.id = fbUserId;

                    //updating fields
                    Object fbEmail = graphObject.getProperty("email");
                    if (fbEmail != null) {
                        userProfile.email = String.valueOf(fbEmail);
                    } else {
                        userProfile.email = googleEmail;
                    }

                    // A property missing from the reply sets the field to null.
                    userProfile.full_name = (String) graphObject.getProperty("name");
                    userProfile.first_name = (String) graphObject.getProperty("first_name");
                    userProfile.last_name = (String) graphObject.getProperty("last_name");
                    // Restarts the max_time_user_cache window checked in doInBackground.
                    userProfile.last_update = System.currentTimeMillis();
                    userProfile.locale = (String) graphObject.getProperty("locale");

                    // Saved only inside the id branch, so a reply without an id persists nothing.
                    WifiPass.getInstance().getLocalData().updateLoggedUser(userProfile);
                }
            }
        } else {
            LogWifiPass.error(SyncPasses.class, "response is empty");
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation always shows the error toast, whatever the sync returned.
        ToastControl.showToast(activity, activity.getString(R.string.error_synchronizing_cloud_toast), Style.ALERT, Toast.LENGTH_LONG);

        // Any stored result, successful or not, triggers updatePasses.
        SyncResult lastResult = this.lastResult; //local copy to handle concurrency
        if (lastResult != null) {
            updatePasses();
        }

        finish();

        if (callback != null) {
            callback.callback(false, null);
        }
    }

    @Override
    protected void onPostExecute(SyncResult syncResult) {
        // Failure gives an alert toast and a false callback without touching the screen; success
        // gives a confirm toast, updatePasses and a true callback.
        if (!syncResult.isSuccess()) {
            ToastControl.showToast(activity, activity.getString(R.string.error_synchronizing_cloud_toast), Style.ALERT, Toast.LENGTH_LONG);

            if (callback != null) {
                callback.callback(false, null);
            }
        } else {
            ToastControl.showToast(activity, activity.getString(R.string.success_synchronizing_cloud_toast), Style.CONFIRM, Toast.LENGTH_SHORT);

            updatePasses();

            if (callback != null) {
                callback.callback(true, null);
            }
        }

        finish();
    }

    private void updatePasses() {
        // Only a HolderActivity host is refreshed and registered; a registerGCM failure is logged
        // and does not stop the screen refresh, which has already run.
        if (activity instanceof HolderActivity) {
            ((HolderActivity) activity).updateScreen();

            //register for GCM
            try {
                ((HolderActivity) activity).registerGCM();
            } catch (Exception e) { //doesn't break the app
                LogWifiPass.error(activity, "It was not possible to register GCM", e);
            }
        }
    }

    /**
     * Clears the wheel shown in onPreExecute, dismisses the first-sync dialog if any, and resets
     * the syncing flag held by the action bar.
     */
    private void finish() {
        actionBar.hideLoadingWheel(activity, R.id.sync_cloud);

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        actionBar.getSyncing().set(false);
    }
}
