package com.drabeza.admovilesdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;

import com.drabeza.admovilesdk.api.Hermes;
import com.drabeza.admovilesdk.api.VisibilityControl;
import com.drabeza.admovilesdk.dao.JsonParser;

import java.util.List;

/**
 * Lifecycle helper of the Ad Drabeza SDK: each screen calls it from onResume, onPause and onDestroy.
 * It keeps the foreground state in {@link VisibilityControl} and sends the "open" event to Hermes when
 * the app comes to the front with no screen of it followed yet (first start, or after its task closed).
 */
public class HermesAPI {

	public void onResume(final Activity activity) {
		// Before AdDrabezaSDK.init has stored the device's MID, the SDK has nothing to send.
		if (VisibilityControl.getCurrentActivity() == null && new JsonParser().getMID(activity) != null) {
			// The event needs the network, so it is sent on its own thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					new Hermes(activity).open("");
				}
			}).start();
		}
		VisibilityControl.activityResumed(activity);
	}

	public void onPause(Activity activity) {
		VisibilityControl.activityPaused(activity);
	}

	public void onDestroy(ActivityManager activityManager, Activity activity) {
		// When no task of this app is on top any more, the app is closed: the next resume is a new open.
		List<RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (tasks.isEmpty() || !activity.getPackageName().equals(tasks.get(0).topActivity.getPackageName())) {
			VisibilityControl.setCurrentActivity(null);
		}
	}
}
