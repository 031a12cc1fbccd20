package com.drabeza.wp.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.drabeza.android.feedback_controller_android.activity.HiddenActivity;
import com.drabeza.wp.R;
import com.drabeza.wp.ui.DeviceWifi;

import localserver.HermesRoutes;
import localserver.LocalServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void knowARecentPosition() {
        DeviceWifi.knowPosition(0, 0);
    }

    @Test
    public void feedbackIsSentThroughHermesOnlyWithBothAnswers() throws Exception {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RadioGroup about = (RadioGroup) activity.findViewById(R.id.feedback_about_group);
        RadioGroup recommend = (RadioGroup) activity.findViewById(R.id.feedback_recommend_group);
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.feedback_comment)).setText("Fast and free");
        about.check(about.getChildAt(3).getId());

        activity.findViewById(R.id.feedback_send_button).performClick();
        assertEquals(activity.getString(R.string.feedback_recommend_missing), ShadowToast.getTextOfLatestToast());

        int sent = count();
        recommend.check(recommend.getChildAt(2).getId());
        activity.findViewById(R.id.feedback_send_button).performClick();
        waitFor(() -> activity.getString(R.string.feedback_sent_message).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals(sent + 1, count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void whatIsTypedBeforeTheScreenTurnsIsSentOnBack() throws Exception {
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.feedback_comment)).setText("Fast and free");
        controller.recreate();

        int sent = count();
        controller.get().onBackPressed();
        waitFor(() -> count() == sent + 1, 10000);
    }

    @Test
    public void theHiddenCodeOpensTheScreenWithTheUsersIds() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_email)).setText("#GoDrabeza#");
        Intent opened = shadowOf(feedback).getNextStartedActivity();
        assertEquals(HiddenActivity.class.getName(), opened.getComponent().getClassName());

        SharedPreferences prefs = feedback.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        // the install of FreeZone's Hermes init waits 10 s for the Play Store's campaign first
        waitFor(() -> prefs.getString("userId", null) != null, 20000);
        HiddenActivity hidden = Robolectric.buildActivity(HiddenActivity.class, opened).setup().get();
        TextView userId = (TextView) hidden.findViewById(R.id.hidden_userID);
        waitFor(() -> userId.getText().toString().endsWith(prefs.getString("userId", null)), 10000);
    }

    private static int count() {
        int count = 0;
        for (String received : HermesRoutes.RECEIVED) {
            if ("feedback".equals(received)) {
                count++;
            }
        }
        return count;
    }

    private static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue("timed out", condition.call());
    }
}
