package com.drabeza.wp.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.drabeza.wp.R;
import com.drabeza.wp.ui.hotspotDownload.HotspotDownloadActivity;
import com.drabeza.wp.ui.main.RegularMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void pagesAdvanceAndTheLastLeadsToTheDownloadOnTheFirstRun() {
        TutorialActivity tutorial = start(true);
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());

        next(tutorial);
        assertEquals(1, pager.getCurrentItem());
        next(tutorial);
        assertEquals(2, pager.getCurrentItem());
        next(tutorial);

        Intent download = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(HotspotDownloadActivity.class.getName(), download.getComponent().getClassName());
        int hotspots = download.getIntExtra(HotspotDownloadActivity.NUMBER_OF_HOTSPOTS_EXTRA, 0);
        assertTrue(hotspots >= 2300 && hotspots <= 3300);
        assertTrue(tutorial.isFinishing());

        // the download animation runs once; afterwards the last page goes to the home screen
        TutorialActivity again = start(true);
        skip(again);
        assertEquals(2, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());
        next(again);
        assertEquals(RegularMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutConnectionTwoPagesLeadToTheHomeScreen() {
        TutorialActivity tutorial = start(false);
        assertEquals(2, ((ViewPager) tutorial.findViewById(R.id.pager)).getAdapter().getCount());
        next(tutorial);
        next(tutorial);
        assertEquals(RegularMainActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
    }

    private static TutorialActivity start(boolean hasAnyConnection) {
        Intent intent = new Intent().putExtra(TutorialActivity.EXTRA_HAS_ANY_CONNECTION, hasAnyConnection);
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().visible().get();
    }

    private static void next(TutorialActivity tutorial) {
        tutorial.findViewById(R.id.bt_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void skip(TutorialActivity tutorial) {
        tutorial.findViewById(R.id.bt_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
