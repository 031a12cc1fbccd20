package com.drabeza.wp.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.TaskStackBuilder;

/**
 * Auxilia na criacao de intents complexos
 */
public class IntentUtils {

    /**
     * Cria um padrao de navegacao com multiplas activies
     */
    public static PendingIntent createPendingIntent(final Class<? extends Activity> parent, final Context context, final Intent... intents) {
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adiciona todas as stacks necessarias
        stackBuilder.addParentStack(parent);

        for(Intent intent : intents) {
            stackBuilder.addNextIntent(intent);
        }

        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Somente para esse sdk
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && resultPendingIntent != null) {
            resultPendingIntent.cancel();
            resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        return resultPendingIntent;
    }

    /**
     * Cria um padrao de navegacao com multiplas activies
     */
    public static void startActivities(final Class<? extends Activity> parent, final Context context, final Intent... intents) {
        final TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Adiciona todas as stacks necessarias
        stackBuilder.addParentStack(parent);

        for(Intent intent : intents) {
            stackBuilder.addNextIntent(intent);
        }

        stackBuilder.startActivities();
    }

}
