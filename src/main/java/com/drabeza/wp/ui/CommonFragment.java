package com.drabeza.wp.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragment;
import com.drabeza.wp.LogWifiPass;

/**
 * Fragment that builds its screen state into a {@link Bundle}, keeps it across
 * instance state saving and renders it.
 */
public abstract class CommonFragment extends SherlockFragment {

	private static final String CURRENT_SCREEN_STATE = "CURRENT_SCREEN_STATE";
	/**
	 * Built state that is saved with the instance state, so a recreated fragment renders without
	 * building again.
	 */
	private Bundle currentScreenState;
	private AsyncTask<Void, Void, Bundle> lastTaskBuildingScreen;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The state is a Bundle stored as a Parcelable under one key; when nothing was saved, the
		// field keeps its previous value.
		final Bundle bundle = (Bundle) (savedInstanceState == null ? null
				: savedInstanceState.getParcelable(CURRENT_SCREEN_STATE));
		if (bundle != null) {
			LogWifiPass.debug(this, String.format(
					"Restoring screen from bundle... %s", this.getClass()
							.getSimpleName()));
			this.currentScreenState = bundle;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		final Bundle bundle = this.currentScreenState;
		if (bundle != null) {
			LogWifiPass.debug(
					this,
					String.format("Saving screen..., %s", this.getClass()
							.getSimpleName()));
			outState.putParcelable(CURRENT_SCREEN_STATE, bundle);
		}
	}

	/**
	 * Updates the screen.
	 * 
	 * @param forceLoadScreen
	 */
	public void updateScreen(boolean forceLoadScreen) {
		this.updateScreen(forceLoadScreen, false, null, null, null);
	}

	/**
	 * Updates the screen.
	 * 
	 * @param forceLoadScreen
	 * @param doInBackground
	 *            Flag to use a new task to build the screen in background.
	 *            Please, beware of race conditions!
	 * @param onStartRun
	 *            {@link Runnable} to run when the process of built the screen
	 *            starts, when false is used for doInBackground parameter or when
	 *            onPreExecute of the internal AsyncTask.
	 * @param onCancelledRun
	 *            {@link Runnable} to run when the internal AsyncTask is
	 *            cancelled
	 * @param onFinishRun
	 *            {@link Runnable} to run when it the screen is rendered or when
	 *            the onPostExecute method of AsyncTask is executed.
	 */
	public void updateScreen(boolean forceLoadScreen, boolean doInBackground,
			final Runnable onStartRun, final Runnable onCancelledRun,
			final Runnable onFinishRun) {
		// Everything below touches views and the fields of this fragment, so a call from another
		// thread is only logged and changes nothing.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			LogWifiPass.error(this, "updateScreen must be called in main ui thread");
		} else {
			Bundle bundle = this.currentScreenState;

			// The state is built only when forced or when none is cached yet; otherwise the cached
			// bundle is rendered again.
			if (forceLoadScreen || bundle == null) {
				if (doInBackground) {
					AsyncTask<Void, Void, Bundle> lastTask = lastTaskBuildingScreen;
					if (lastTask != null) {
						// Only the newest build may win: the earlier task is cancelled so it
						// neither stores its result nor renders.
						lastTask.cancel(true);
					}
					lastTaskBuildingScreen = new AsyncTask<Void, Void, Bundle>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							if (onStartRun != null) {
								onStartRun.run();
							}
						}

						@Override
						protected Bundle doInBackground(Void... params) {
							final Bundle builtBundle = buildScreenState();
							// A task cancelled while building must not replace the state of a
							// newer build; it still returns its bundle, but onPostExecute is not
							// called after a cancel.
							if (isCancelled() == false) {
								currentScreenState = builtBundle;
							}
							return builtBundle;
						}

						@Override
						protected void onCancelled() {
							if (onCancelledRun != null) {
								onCancelledRun.run();
							}
						}

						@Override
						protected void onPostExecute(Bundle bundle) {
							if (onFinishRun != null) {
								onFinishRun.run();
							}
							// Here onFinishRun runs before rendering, which is the opposite of the
							// synchronous path below.
							renderScreen(bundle);
						};

					};
					lastTaskBuildingScreen.execute();
				} else {
					if (onStartRun != null) {
						onStartRun.run();
					}
					bundle = buildScreenState();
					currentScreenState = bundle;
					renderScreen(bundle);
					if (onFinishRun != null) {
						onFinishRun.run();
					}
				}
			} else {
				renderScreen(bundle);
			}
		}
	}

	@Override
	public void onStop() {
		// Stops a pending background build so it cannot store or render after the fragment is no
		// longer visible.
		AsyncTask<Void, Void, Bundle> lastTask = lastTaskBuildingScreen;
		if (lastTask != null) {
			lastTask.cancel(true);
		}
		super.onStop();
	}

	/**
	 * Builds and return the screen state of this screen to be rendered later.
	 * 
	 * @return
	 */
	protected abstract Bundle buildScreenState();

	/**
	 * Renders the screen state of this screen.
	 * 
	 * @param bundle
	 */
	protected abstract void renderScreen(Bundle bundle);

}
