/*
 * Single shared holder for the activity class that push callbacks target, and the entry point that
 * starts push registration when no registration id is stored yet.
 */
package com.valdedex.emitter.push;

import android.content.Context;
import android.text.TextUtils;

import com.valdedex.emitter.gcm.R1GCMManager;

/**
 * Manage and store data about push
 *
 */
public class R1PushManager {

	private static R1PushManager pushManager = new R1PushManager();
	/**
	 * callback to activity
	 */
	private Class<?> intentReceiver;
	private boolean pushEnabled;

	private R1PushManager() {

	}

	public static R1PushManager getInstance() {
		return pushManager;
	}

	public Class<?> getIntentReceiver() {
		return intentReceiver;
	}
	
	/**
	 * Registers only when the stored id is null or empty, for example on first run or after
	 * setSenderId reset it to "".
	 */
	public void init(Context context) {
		if (TextUtils.isEmpty(R1PushConfig.getInstance(context).getGCMRegistationId())) {
			R1GCMManager.getGcmManager(context).register();
		}
	}

	/**
	 * Callback activity class.
	 * @param intentReceiver - class
	 */
	public void setIntentReceiver(Class<?> intentReceiver) {
		this.intentReceiver = intentReceiver;
	}

}
