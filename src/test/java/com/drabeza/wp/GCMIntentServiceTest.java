package com.drabeza.wp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * GCM pushes, delivered as the push service does: a broadcast to the GCM library's receiver,
 * which starts GCMIntentService. Registration is in AdDrabezaSDKTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void aPushOfAFriendsNewPassPostsItsNotification() {
        Context app = WifiPass.getInstance();
        Intent push = new Intent(GCMRegistrar.INTENT_FROM_GCM_MESSAGE);
        push.setPackage(app.getPackageName());
        push.addCategory(app.getPackageName());
        push.putExtra("json", "{type: 'CREATE_PASS', entity_name: 'Cafe Central', owner_full_name: 'Ana Souza'}");

        app.sendBroadcast(push);
        runTheStartedService();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New pass from Ana Souza", shadowOf(posted).getContentTitle().toString());
        assertEquals("Ana Souza created a pass for Cafe Central", shadowOf(posted).getContentText().toString());

        // her update of the pass opens the app on an update, not on the earlier creation
        push.putExtra("json", "{type: 'UPDATE_PASS', entity_name: 'Cafe Central', owner_full_name: 'Ana Souza'}");
        app.sendBroadcast(push);
        runTheStartedService();
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            assertEquals(notification == posted ? "CREATED" : "UPDATED",
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_type"));
        }
        assertEquals(2, shadowOf(notifications).getAllNotifications().size());
    }

    /** The GCM library's receiver got the broadcast and started GCMIntentService. */
    private static void runTheStartedService() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        do {
            started = shadowOf(WifiPass.getInstance()).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(started.getComponent().getClassName()));
        Robolectric.buildIntentService(GCMIntentService.class, started).create().handleIntent();
    }
}
