/*
 * Each listed activity is opened in turn with setup(). The test checks that one representative
 * view id is found, and collects every log message tagged "exception" that was written while the
 * screen opened. A charging sticky battery intent is sent first, so screens that register for
 * battery changes receive a state at once. ShadowLog is cleared before each screen, so every
 * message counts against the screen that wrote it.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen opens under Robolectric with its views bound and logs no exception.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void everyScreenOpensWithItsViews() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                Device.battery(50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        // Each row pairs an activity class with a view id expected in that activity's content.
        Object[][] screens = {
                {FirstActivity.class, R.id.btnOptimize}, {ChargeScreenActivity.class, R.id.btnEnhance},
                {ModesActivity.class, R.id.radGroup}, {OptionActivity.class, R.id.imageAirOn},
                {LocaleActivity.class, R.id.radEn}, {AppKillActivity.class, R.id.whatsapp_icon},
                {LikeApp.class, R.id.btnrate5}, {AboutActivity.class, R.id.textAbout},
                {DetailsActivity.class, R.id.textDetails}, {ReportActivity.class, R.id.btnSend},
                {MoreActivity.class, R.id.btnMore}};
        for (Object[] screen : screens) {
            ShadowLog.clear();
            // asSubclass checks at runtime that the row holds an Activity class and gives the type
            // buildActivity needs.
            Activity activity = Robolectric.buildActivity(((Class<?>) screen[0]).asSubclass(Activity.class)).setup().get();
            assertNotNull(screen[0] + " view", activity.findViewById((Integer) screen[1]));
            List<String> errors = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
                if (item.tag.equals("exception"))
                    errors.add(item.msg);
            // Comparing with an empty list, rather than checking the size, puts the logged
            // messages themselves in the failure output.
            assertEquals(screen[0] + " logged", new ArrayList<String>(), errors);
        }
    }
}
