/*
 * Runs a pass sync off the UI thread while a loading wheel spins on the sync_cloud action item: it
 * calls uploadPasses and then retrieveNearbyPasses on the passes controller. On completion it
 * refreshes a hosting PassbookActivity, fades the content in when the result has passes, and
 * registers GCM when the sync succeeded. finish runs after both completion and cancellation,
 * hiding the wheel and resetting the action bar's getting-passes flag.
 */
package com.drabeza.wp.ui.passlist.passbook;

import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.bo.RetrieveNearbyPassesResult;
import com.drabeza.wp.ui.ActionBar;

public class RetrievePassesNearbyAsyncTask extends AsyncTask<Void, Void, RetrieveNearbyPassesResult> {

    private final ActionBar actionBar;
    protected final SherlockFragmentActivity activity;

    public RetrievePassesNearbyAsyncTask(ActionBar actionBar, SherlockFragmentActivity activity) {
        this.actionBar = actionBar;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        actionBar.showLoadingWheel(activity, R.id.sync_cloud);
    }

    @Override
    protected RetrieveNearbyPassesResult doInBackground(Void... param) {
        RetrieveNearbyPassesResult result = null;
        // Any exception, including one from a null result, produces a (false, false) result, so
        // onPostExecute never receives null.
        try {
            WifiPass.getInstance().getPassesController().uploadPasses();
            result = WifiPass.getInstance().getPassesController().retrieveNearbyPasses();
            if( ! result.isSuccess() ) {
                LogWifiPass.warn(activity, "Sync was not possible. Success not true.");
            }
        } catch (Exception e) {
            result = new RetrieveNearbyPassesResult(false, false);
            LogWifiPass.error(activity, "Error when trying to sync", e);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        finish();
    }

    @Override
    protected void onPostExecute(RetrieveNearbyPassesResult result) {
        updatePasses(result);
        finish();
    }

    private void updatePasses(RetrieveNearbyPassesResult result ) {
        if(activity instanceof PassbookActivity) {
            ((PassbookActivity) activity).updateScreen();
            if(result.hasResults()){
                Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fadein);
                activity.findViewById(android.R.id.content).startAnimation(fadeIn);
            }
            // GCM registration errors are logged and swallowed, so they cannot undo the refresh
            // already done.
            if(result.isSuccess()){
                try {
                    ((PassbookActivity) activity).registerGCM();
                } catch (Exception e) {
                    LogWifiPass.error(activity, "It was not possible to register GCM", e);
                }
            }
        }
    }

    protected void finish() {
        actionBar.hideLoadingWheel(activity, R.id.sync_cloud);
        // Clearing this flag is the last step on both the completion path and the cancellation
        // path.
        actionBar.getGettingPasses().set(false);
    }

}
