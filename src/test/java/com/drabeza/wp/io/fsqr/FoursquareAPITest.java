package com.drabeza.wp.io.fsqr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drabeza.wp.data.bean.fsqr.Venue;
import localserver.LocalServer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FoursquareAPITest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void retrievePlacesGivesTheVenuesAroundNearestFirst() {
        Venue[] venues = new FoursquareAPI(RuntimeEnvironment.getApplication()).retrievePlaces(-22.9050, -47.0600);

        assertEquals(2, venues.length);
        assertEquals("Cafe Central", venues[0].name);
        assertEquals("Biblioteca Municipal", venues[1].name);
        assertTrue(venues[0].location.distance < venues[1].location.distance);
        assertEquals("Campinas", venues[1].location.city);
        assertEquals(".png", venues[0].categories[0].icon.name);
    }
}
