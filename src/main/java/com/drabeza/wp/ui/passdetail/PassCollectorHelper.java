/*
 * Collects a friend's pass. It hands the original passes to the passes controller, optionally
 * shows a toast, starts loading a static map image for the first pass on the UI thread, and then
 * reports back through the callback.
 */
package com.drabeza.wp.ui.passdetail;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.loopj.android.image.SmartImageView;
import com.drabeza.wp.R;
import com.drabeza.wp.WifiPass;
import com.drabeza.wp.data.bean.ui.VisualPass;
import com.drabeza.wp.io.flurry.FlurryManager;
import com.drabeza.wp.ui.tools.GoogleStaticMap;
import com.drabeza.wp.ui.tools.ToastControl;
import com.drabeza.wp.util.Callback;

import de.keyboardsurfer.android.widget.crouton.Style;

public class PassCollectorHelper {

	private final SherlockFragmentActivity activity;

	public PassCollectorHelper(SherlockFragmentActivity activity) {
		this.activity = activity;
	}

	public void collectPass(FlurryManager.Action action, final VisualPass visualPass,
			boolean showToast, Callback<VisualPass> callback) {
		// A null pass or a null or empty passes array does nothing, and the callback is not
		// called.
		if (visualPass != null && visualPass.getOriginalPasses() != null
				&& visualPass.getOriginalPasses().length > 0) {
			WifiPass.getInstance().getPassesController()
					.collectPasses(action, visualPass.getOriginalPasses());

			if (showToast) {
				ToastControl.showToast(activity, activity.getString(
						R.string.pass_friend_pass_collected, visualPass.getName()),
						Style.INFO, 1);
			}

			// View creation is posted to the UI thread so collectPass can be called from a worker
			// thread; the callback may therefore run before this map load starts.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					cacheMapImageStatic(visualPass);
				}
			});

			// The callback runs on the calling thread with the same visualPass and a null
			// exception.
			if (callback != null) {
				callback.callback(visualPass, null);
			}
		}
	}

	/**
	 * Only the first original pass's coordinates are used; collectPass has already checked that
	 * the array is not empty.
	 */
	private void cacheMapImageStatic(VisualPass pass) {
		final String url = GoogleStaticMap.getURLImageStaticMap(activity, pass
		        .getOriginalPasses()[0].getLat(), pass
		        .getOriginalPasses()[0].getLon());

		final SmartImageView cacheMapImageView = new SmartImageView(activity);
		cacheMapImageView.setImageUrl(url);
	}

}
