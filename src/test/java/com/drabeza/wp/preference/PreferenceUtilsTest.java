package com.drabeza.wp.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabeza.wp.FreeZone;

import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilsTest {

    @Test
    public void valuesAreKeptAsJsonInTheFreeZoneFile() {
        assertTrue(PreferenceUtils.isTutorialNeedExecute());
        PreferenceUtils.setTutorialExecuted(true);
        PreferenceUtils.updateUuidsToCleanUp(new LinkedHashSet<String>(Arrays.asList("a", "b")));

        assertFalse(PreferenceUtils.isTutorialNeedExecute());
        assertEquals(new LinkedHashSet<String>(Arrays.asList("a", "b")), PreferenceUtils.getUuidsToCleanUp());
        assertEquals("false", FreeZone.getInstance().getSharedPreferences("FREEZONE", Context.MODE_PRIVATE)
                .getString(PreferenceKey.TUTORIAL_NEED_EXECUTE, null));
        assertEquals(null, PreferenceUtils.getFirstTime());
    }

    @Test
    public void rateIsAskedOnceAfterTheDelayFromTheFirstCheck() {
        assertFalse(PreferenceUtils.isTimeToAskForRate());
        assertTrue(PreferenceUtils.contains(PreferenceKey.TIME_TO_ASK_FOR_RATE));
        assertFalse(PreferenceUtils.isTimeToAskForRate());

        LocalCache.get().updateField(PreferenceKey.TIME_TO_ASK_FOR_RATE, System.currentTimeMillis() - 1440001L);
        assertTrue(PreferenceUtils.isTimeToAskForRate());
        assertFalse(PreferenceUtils.contains(PreferenceKey.TIME_TO_ASK_FOR_RATE));
        assertFalse(PreferenceUtils.isTimeToAskForRate());
    }
}
