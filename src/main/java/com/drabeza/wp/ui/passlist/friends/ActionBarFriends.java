/*
 * Decides whether to start a background load of the friends list or keep the cached one, and can
 * cancel a load in progress. The cache list and its timestamp are read from local app data. The
 * inherited syncing flag lets only one load run at a time, and abort resets it.
 */
package com.drabeza.wp.ui.passlist.friends;

import android.text.format.DateUtils;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.FriendsListCache;
import com.drabeza.wp.ui.ActionBar;

import java.util.ArrayList;

public class ActionBarFriends extends ActionBar
{
  private RetrieveFriendsList lastRetrieveFriendsPasses;

  public void abort()
  {
    // The task is copied to a local before the flag is reset, so the task that was running is the
    // one cancelled.
    final RetrieveFriendsList sync = lastRetrieveFriendsPasses;
    syncing.set(false);
    if (sync != null)
    {
      sync.cancel(true);
      lastRetrieveFriendsPasses = null;
    }
  }

  public void retrieveFriends(SherlockFragmentActivity activity, boolean forceToGetApi)
  {
    boolean isValidCache = false;
    FriendsListCache friendsListCache =
      WifiPass
        .getInstance()
        .getLocalData()
        .peekField("FRIENDS_FRAGMENT", FriendsListCache.class,
          new FriendsListCache(true, new ArrayList<>(0)));

    // An empty list counts as no cache, so a load is started.
    if(friendsListCache.getFriends().size() > 0)
    {
      final Long time =
        WifiPass.getInstance().getLocalData().peekField("CLOCK_FRIEND", Long.class, 0L);

      // Whole hours, rounded down; 150 minutes gives 2.
      int diffTimeHours = (int) ((System.currentTimeMillis() - time) / DateUtils.HOUR_IN_MILLIS);

      // With no activity the interval resource can't be read, so any non-empty cache is kept.
      if(activity == null)
      {
        isValidCache = true;
      }
      else
      {
        int hoursToCache = activity.getResources().getInteger(R.integer.interval_cache_friends);
        // Strictly greater: with a 24-hour interval, a 24-hour-old cache is still valid. An
        // expired cache is replaced with an empty one.
        if(diffTimeHours > hoursToCache)
        {
          WifiPass.getInstance().getLocalData()
            .updateField("FRIENDS_FRAGMENT", new FriendsListCache(true, new ArrayList<>(0)));
        }
        else
        {
          isValidCache = true;
        }
      }

    }

    if(!isValidCache || forceToGetApi)
    {
      // If a load is already running, the request is dropped, even when forceToGetApi is true.
      if (syncing.compareAndSet(false, true))
      {
        final RetrieveFriendsList sync = new RetrieveFriendsList(this, activity);
        sync.execute();
        lastRetrieveFriendsPasses = sync;
      }
    }

  }

}
