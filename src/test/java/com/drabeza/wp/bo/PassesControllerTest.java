package com.drabeza.wp.bo;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.drabeza.wp.WifiPass;
import com.facebook.Session;

import java.util.Collections;

import localserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Logging in against the local WifiPass server, and saving the passes it gives around the user.
 */
@RunWith(RobolectricTestRunner.class)
public class PassesControllerTest {

    /** The server's user Ana: two public passes and a private one near the Cafe Central. */
    private static final String ANA = "0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0";
    private static final String ANA_PRIVATE = "00:1a:2b:3c:4d:60";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Before
    public void nearTheCafe() {
        PreferenceManager.getDefaultSharedPreferences(WifiPass.getInstance()).edit()
                .putLong("LAST_GOOD_POSITION_LAT", -22905000L).putLong("LAST_GOOD_POSITION_LON", -47060000L).commit();
    }

    @After
    public void logOut() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
    }

    @Test
    public void aFacebookLogInAsAKnownUserTakesItsIdAndItsOwnPasses() throws Exception {
        Session.openActiveSession(Collections.singletonMap("/me",
                new JSONObject("{id: '4321', name: 'Ana Souza', first_name: 'Ana', last_name: 'Souza', locale: 'pt_BR'}")));
        UserController users = WifiPass.getInstance().getUserController();

        users.updateUserWithFacebookInfo(WifiPass.getInstance());
        WifiPass.getInstance().getPassesController().retrieveNearbyPasses();

        assertEquals(ANA, users.getLoggedUser().getId());
        assertEquals("4321", users.getLoggedUser().getFacebookId());
        assertEquals(1, WifiPass.getInstance().getLocalData().getCachedPasses().getPasses(ANA_PRIVATE).size());
    }
}
