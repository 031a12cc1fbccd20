package com.drabeza.wp.ui.firstflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.DeviceWifi;
import com.drabeza.wp.ui.holder.HolderActivity;
import com.drabeza.wp.ui.holder.HolderActivityTest;
import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWifi.class)
public class FirstFlowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** The screens started, stopped at the end as the user leaves them. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    private <T extends Activity> T start(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        screens.add(controller);
        return controller.get();
    }

    @After
    public void logOut() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    private static void leadsToHolder(Activity activity) throws Exception {
        Intent[] next = new Intent[1];
        DeviceWifi.until(60, () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(HolderActivity.class.getName(), next[0].getComponent().getClassName());
    }

    @Test
    public void theLauncherLeadsToTheHolderAfterTheSplash() throws Exception {
        leadsToHolder(start(LauncherActivity.class));
    }

    @Test
    public void anOpenFacebookSessionGoesOnToTheHolder() throws Exception {
        HolderActivityTest.logInToFacebook();
        leadsToHolder(start(FacebookLoginActivity.class));
    }

    @Test
    public void skipGoesToTheHolderWithoutLoggingIn() throws Exception {
        FacebookLoginActivity login = start(FacebookLoginActivity.class);
        login.findViewById(R.id.fb_skip_button).performClick();
        leadsToHolder(login);
    }

    @Test
    public void theWelcomeCountsTheFriendsPassesAndContinuesToTheHolder() throws Exception {
        HolderActivityTest.logInToFacebook();
        WelcomeActivity welcome = start(WelcomeActivity.class);
        TextView total = (TextView) welcome.findViewById(R.id.welcome_total_shared_number);
        // Ana shares at least her two public passes
        DeviceWifi.until(60, () -> total.getText().toString().matches("[2-9]|\\d\\d+"));
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        leadsToHolder(welcome);
    }

    @Test
    public void theWelcomeOpensTheHolderOnceWhenTheServerCannotBeReached() throws Exception {
        HolderActivityTest.logInToFacebook();
        LocalServer.stop();
        try {
            WelcomeActivity welcome = start(WelcomeActivity.class);
            leadsToHolder(welcome);
            // the lookup has ended by then
            Thread.sleep(1000);
            assertNull(shadowOf(welcome).getNextStartedActivity());
        } finally {
            LocalServer.start();
        }
    }
}
