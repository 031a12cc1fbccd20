package com.drabeza.wp.io.http;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void postSendsTheParametersAsAForm() throws Exception {
        String reply = HttpHelper.makeAnHttpCallToString(LocalServer.URL + "/wifipass/user/gcm", HttpMethod.POST, 2000, 2000, 1,
                new PairParam("android_id", "device 1"), new PairParam("regid", "id&1"));

        assertTrue(reply, reply.contains("\"success\":true"));
    }

    @Test
    public void anErrorStatusGivesNull() throws Exception {
        assertNull(HttpHelper.makeAnHttpCallToString(LocalServer.URL + "/foursquare/v2/venues/search", HttpMethod.GET, 2000, 2000, 2));
    }

    @Test(expected = ConnectionException.class)
    public void anUnreachableServerThrowsAfterTheAttempts() throws Exception {
        HttpHelper.makeAnHttpCallToString("http://localhost:1/", HttpMethod.GET, 2000, 2000, 2);
    }
}
