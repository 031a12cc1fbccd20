/*
 * Keeps at most one friend-pass retrieval running. retrievePasses starts a RetrieveFriendPasses
 * only when the inherited syncing flag flips from false to true, and abort clears that flag and
 * cancels the last task started.
 */
package com.drabeza.wp.ui.passlist.friends.friend;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.ui.ActionBar;

public class ActionBarFriend extends ActionBar {

    private RetrieveFriendPasses lastRetrieveFriendsPasses;

    public void abort() {

        final RetrieveFriendPasses sync = lastRetrieveFriendsPasses;
        syncing.set(false);
        if (sync != null) {
            sync.cancel(true);
            lastRetrieveFriendsPasses = null;
        }

    }

    public void retrievePasses(SherlockFragmentActivity activity, String fbId) {

        // A call made while another retrieval is running does nothing.
        if (syncing.compareAndSet(false, true)) {

            final RetrieveFriendPasses sync = new RetrieveFriendPasses(this, activity, fbId);
            sync.execute();
            lastRetrieveFriendsPasses = sync;

        }

    }

}
