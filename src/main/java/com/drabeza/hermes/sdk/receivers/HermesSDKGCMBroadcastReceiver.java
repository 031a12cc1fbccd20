package com.drabeza.hermes.sdk.receivers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;

/**
 * Hands each GCM message to HermesSDKGCMIntentService, holding a wake lock until the service
 * completes it.
 */
public class HermesSDKGCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), HermesSDKGCMIntentService.class.getName());
		startWakefulService(context, new Intent(intent).setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
