package com.drabeza.wp.api.generic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import com.drabeza.wp.FreeZone;
import com.drabeza.wp.api.generic.bean.CheckHttpTestResult;

import localserver.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The internet check: the 204 URL that FreeZone sets at start-up, then the S3 connection-test file.
 */
@RunWith(RobolectricTestRunner.class)
public class Clients3GoogleAPITest {

    private static final String WALLED_GARDEN_URL = "wifi_watchdog_walled_garden_url";

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void a204AndTheTestFileMeanInternet() {
        CheckHttpTestResult result = Clients3GoogleAPI.checkHttpConnection();
        assertTrue(result.isHttpOk());
        assertTrue(result.isInternetOk());
    }

    /** A walled garden answers 200 where 204 is expected: HTTP works, the internet does not. */
    @Test
    public void aPageInsteadOf204IsNoInternet() {
        ContentResolver resolver = FreeZone.getInstance().getContentResolver();
        Settings.Secure.putString(resolver, WALLED_GARDEN_URL, LocalServer.URL + "/zonagratis/conn2.txt");
        try {
            CheckHttpTestResult result = Clients3GoogleAPI.checkHttpConnection();
            assertTrue(result.isHttpOk());
            assertFalse(result.isInternetOk());
        } finally {
            // the platform keeps settings between tests
            Settings.Secure.putString(resolver, WALLED_GARDEN_URL, null);
        }
    }
}
