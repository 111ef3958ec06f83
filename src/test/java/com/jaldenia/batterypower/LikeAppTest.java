/*
 * Each button gets its own freshly built popup, because the tapped popup finishes. After the
 * click, the test reads the next intent that Robolectric recorded on that activity and checks
 * whether the activity is finishing. Rate and no-ads must open a store link and close the popup;
 * later must close it without opening anything.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The popup: rate and no-ads start their store links and close it; later only closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class LikeAppTest {

    /**
     * setup() takes the activity through create, start and resume so its views exist and accept
     * clicks; the popup is returned so the caller can read what it started.
     */
    private static LikeApp tapOnNewPopup(int button) {
        LikeApp popup = Robolectric.buildActivity(LikeApp.class).setup().get();
        popup.findViewById(button).performClick();
        return popup;
    }

    @Test
    public void rateNoAdsAndLaterButtons() {
        LikeApp popup = tapOnNewPopup(R.id.btnrate5);
        // getNextStartedActivity removes and returns the oldest recorded intent; the two store
        // links differ only by the ".pro" suffix.
        Intent link = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.jaldenia.batterypower", link.getDataString());
        assertTrue(popup.isFinishing());

        popup = tapOnNewPopup(R.id.btnnoads);
        link = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=com.jaldenia.batterypower.pro", link.getDataString());
        assertTrue(popup.isFinishing());

        popup = tapOnNewPopup(R.id.btnlater);
        // Later starts nothing, so the recorded queue is empty and the shadow returns null.
        assertNull(shadowOf(popup).getNextStartedActivity());
        assertTrue(popup.isFinishing());
    }
}
