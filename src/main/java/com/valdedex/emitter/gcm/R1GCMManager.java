/*
 * Registers the app for Google Cloud Messaging on a background task and stores the returned
 * registration id in the push configuration. A single static instance shares the application
 * context, the running task and the messaging client. getGcmManager must be called first, because
 * it is the only place the context is set. register does nothing unless push is enabled and no
 * earlier registration task is still pending or running.
 */
package com.valdedex.emitter.gcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valdedex.emitter.push.R1PushConfig;
import com.valdedex.emitter.push.R1PushPreferences;

@SuppressLint("NewApi")
public class R1GCMManager {

	private static R1GCMManager gcmManager = new R1GCMManager();
	private static Context applicationContext;
	private static AsyncTask<Void, Void, Boolean> registerAsyncTask;
	private static GoogleCloudMessaging gcm;

	/**
	 * Only the first non-null call stores a context, and later contexts are ignored; a null
	 * context on the very first call throws.
	 */
	public static R1GCMManager getGcmManager(Context context) {

		if (applicationContext == null)
			applicationContext = context.getApplicationContext();

		return gcmManager;
	}

	public void register() {
		// A new task is created only when none exists, the last one was cancelled, or it has
		// finished, so overlapping calls start at most one registration.
		if (R1PushPreferences.getInstance(applicationContext).isPushEnabled()
				&& (registerAsyncTask == null
						|| registerAsyncTask.isCancelled() || registerAsyncTask
						.getStatus() == AsyncTask.Status.FINISHED)) {
			registerAsyncTask = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					String regId = null;
					try {
						// The preference is read again on the worker thread, so disabling push
						// between scheduling and running skips the network call.
						if (R1PushPreferences.getInstance(applicationContext)
								.isPushEnabled()) {
							gcm = GoogleCloudMessaging
									.getInstance(applicationContext);
							String SENDER_ID = R1PushConfig.getInstance(
									applicationContext).getSenderId();
							if (TextUtils.isEmpty(SENDER_ID)) {
								Log.e("{R1Emitter}",
										"R1Connect: YOU MUST SET sender_id IN r1connect.properties");
							} else {
								// This is a blocking network call, which is why it runs inside
								// doInBackground.
								regId = gcm.register(SENDER_ID);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// A failed or empty registration leaves any previously stored id untouched.
					if (!TextUtils.isEmpty(regId)) {
						R1PushConfig.getInstance(applicationContext)
								.setGCMRegistrationId(regId);
					}
					return true;
				}
			};

			// On API levels above 10 the task runs on the thread pool, so it is not queued behind
			// other AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				registerAsyncTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, (Void) null,
						(Void) null, (Void) null);
			} else {
				registerAsyncTask.execute(null, null, null);
			}
		}
	}
}
