/*
 * Background IntentService with two actions. SEND_EVENTS calls R1Emitter's send. SEND_PARAMETERS
 * has R1Push send its parameters, but only when R1PushConfig holds a sender id. startService
 * builds the SEND_PARAMETERS intent and starts the service only after checking that the app's
 * manifest declares it.
 */
package com.valdedex.emitter.push;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.valdedex.emitter.R1Emitter;

public class R1ConnectService extends IntentService {
    public static final String SEND_EVENTS = "com.valdedex.r1connect.SEND_EVENTS";
    public static final String SEND_PARAMETERS = "com.valdedex.r1connect.SEND_PARAMETERS";

    public R1ConnectService() {
         super("R1ConnectService");
    }

    /**
     * senderId is only checked for null and never put in the intent. The sender id actually used
     * is read from R1PushConfig when the intent is handled.
     */
    public static void startService(Context context, String senderId) {
        if (context == null || senderId == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(SEND_PARAMETERS);
        intent.setClass(context, R1ConnectService.class);

        PackageManager pm = context.getPackageManager();
        String packName = context.getPackageName();
        ComponentName cName = new
                ComponentName(packName,
                R1ConnectService.class.getCanonicalName());
        try {
            // This throws NameNotFoundException when the manifest lacks the service. The catch
            // then logs a debug message, and the service is not started.
            pm.getServiceInfo(cName, PackageManager.GET_META_DATA);
            context.startService(intent);
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("MC", "AndroidManifest.xml must contain service "
                    + R1ConnectService.class.getCanonicalName());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if (SEND_EVENTS.equals(action)) {
            R1Emitter.getInstance().send();
        } else if (SEND_PARAMETERS.equals(action)) {
            // An empty or null configured sender id means nothing is sent.
            if (!TextUtils.isEmpty(R1PushConfig.getInstance(this).getSenderId())) {
                R1Push.getInstance(getApplicationContext()).sendParameters(getApplicationContext());
            }

        }
    }

}
