package com.drabeza.wp.io.yahoo;

import static org.junit.Assert.assertNull;

import com.drabeza.wp.data.bean.yahoo.Result;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YahooAPITest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void retrievePlaceWithNothingFoundGivesTheEmptyResult() {
        Result place = new YahooAPI(RuntimeEnvironment.getApplication()).retrievePlace(48.85, 2.35);

        assertNull(place.city);
    }
}
