/*
 * Starts pass syncing and nearby-pass retrieval from the passbook action bar, using compareAndSet
 * on the syncing and gettingPasses flags so that a second request made while one is running is
 * dropped. Only the last sync task is kept, so abort can cancel it.
 */
package com.drabeza.wp.ui.passlist.passbook;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.LogWifiPass;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.ui.ActionBar;
import com.drabeza.wp.util.Callback;

public class ActionBarPassbook extends ActionBar {

  private SyncPasses lastSync;

  /**
   * Syncs the passes unless a sync is running; firstSync shows a progress dialog meanwhile.
   */
  public void syncPasses(SherlockFragmentActivity act, boolean firstSync, Callback<Boolean> callback) {
    if (syncing.compareAndSet(false, true)) {
      lastSync = new SyncPasses(this, act, firstSync, callback);
      lastSync.execute();
    }
  }

  public void abort() {
    final SyncPasses sync = lastSync;
    // Clearing the flag first lets a new sync start even if cancelling fails, and the task is read
    // into a local so the null check and the cancel use one reference.
    syncing.set(false);
    if (sync != null) {
      sync.cancel(true);
      lastSync = null;
    }
  }

  public void retrievePassesNearby(final SherlockFragmentActivity act) {
    if (gettingPasses.compareAndSet(false, true)) {
      final RetrievePassesNearbyAsyncTask sync = new RetrievePassesNearbyAsyncTask(this, act);
      sync.execute();
      // The login runs on its own thread alongside the task, and any exception from it is only
      // logged.
      final Thread t = new Thread(new Runnable() {

        public void run() {
          try {
            WifiPass.getInstance().getServer().makeLogin();
          } catch (Exception e) {
            LogWifiPass.error(ActionBarPassbook.this, e);
          }
        }
      });
      t.start();
    }
  }

}
