/*
 * Checks the secondary screens on their own, each built directly with Robolectric instead of
 * reached from the dashboard. The tests cover the menu items every screen handles, the text each
 * screen shows, the mail and store intents they fire, and the way back. A return to the dashboard
 * is judged by the started-intent string that DashboardTest.opened produces, plus finishing and
 * the slide-in animation. Screens that read battery or memory state get it from a sticky broadcast
 * or from the shadow ActivityManager, set up before the screen is built.
 */
package com.jaldenia.batterypower;

import static com.jaldenia.batterypower.DashboardTest.app;
import static com.jaldenia.batterypower.DashboardTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The About, System details, Report and More screens open from every screen's menu, show
 * their content, and up or back returns to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    @Test
    public void everyScreensMenuOpensAboutReportAndMore() {
        // Level 1: the charge screen's count-up ends at once.
        app().sendStickyBroadcast(Device.battery(1, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        // Each screen is built fresh and offered the same four menu ids through
        // onOptionsItemSelected, using a RoboMenuItem that carries just the id; both report ids
        // must lead to ReportActivity.
        List<Class<? extends Activity>> screens = Arrays.asList(ChargeScreenActivity.class, ModesActivity.class,
                OptionActivity.class, LocaleActivity.class, AppKillActivity.class);
        for (Class<? extends Activity> screen : screens) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            List<String> opened = new ArrayList<>();
            for (int item : new int[]{R.id.menu_about, R.id.menu_report, R.id.action_report, R.id.menu_more_app}) {
                a.onOptionsItemSelected(new RoboMenuItem(item));
                opened.add(opened(a));
            }
            // The screen's name is the assert message, so a failure says which screen broke.
            assertEquals(screen.getSimpleName(), Arrays.asList("AboutActivity", "ReportActivity", "ReportActivity", "MoreActivity"), opened);
        }
    }

    @Test
    public void aboutShowsNameAndVersionAndBackReturnsToDashboard() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Battery Monitor and Saver\nVersion 1.0", text(a, R.id.textAbout));
        assertEquals("About", a.getSupportActionBar().getTitle().toString());
        // Back must start FirstActivity itself and finish, not merely pop this screen.
        a.onBackPressed();
        assertReturnedToDashboard(a);
    }

    @Test
    public void detailsShowDeviceAndMemoryAndUpReturnsToDashboard() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("P1");
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Exactly 512 MiB is free; the total is 2048 MiB plus one byte and still shows as 2048 MB,
        // so whole megabytes are shown with the remainder dropped.
        memory.availMem = 512L * 1024 * 1024;
        memory.totalMem = 2048L * 1024 * 1024 + 1;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        DetailsActivity a = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        assertEquals("Manufacturer: Acme\nModel: P1\nAndroid: 15 (SDK 35)\nAvailable memory: 512 MB\nTotal memory: 2048 MB",
                text(a, R.id.textDetails));
        // android.R.id.home is the action bar's up button; it must return the same way back does
        // on the About screen.
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertReturnedToDashboard(a);
    }

    @Test
    public void reportHandsTheTextToAMailApp() {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editReport)).setText("  Drains fast \n");
        // The text is trimmed of its surrounding spaces and newline before it goes into the mail
        // body; ACTION_SENDTO with a mailto: address limits the choice to mail apps.
        a.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:", mail.getAction() + " " + mail.getData());
        assertEquals("Battery Monitor and Saver feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Drains fast", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void reportWithEmptyTextShowsToastAndSendsNothing() {
        ReportActivity a = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.editReport)).setText("   ");
        // Text of spaces only counts as empty after trimming: a toast shows and no intent starts.
        a.findViewById(R.id.btnSend).performClick();
        assertEquals("Please write your feedback first", ShadowToast.getTextOfLatestToast());
        assertEquals("nothing", opened(a));
    }

    @Test
    public void moreOpensPublisherInStoreOrOnTheWebWithoutAStoreApp() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals("More apps from the same publisher", text(a, R.id.textMore));
        a.findViewById(R.id.btnMore).performClick();
        // Without activity checks, every intent counts as started, so the store search address is
        // what is recorded first.
        assertEquals("android.intent.action.VIEW market://search?q=pub:Jaldenia", opened(a));

        // Only a browser on the phone: the store address fails and the web address opens.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // phone. The market address has no handler, so the screen falls back to the https address
        // that the browser's filter accepts.
        shadowOf(app()).checkActivities(true);
        a.findViewById(R.id.btnMore).performClick();
        assertEquals("android.intent.action.VIEW https://play.google.com/store/search?q=pub:Jaldenia", opened(a));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertReturnedToDashboard(Activity a) {
        // Up and back must start FirstActivity, finish this screen, and slide the dashboard in
        // from the right.
        assertEquals("FirstActivity", opened(a));
        assertTrue(a.isFinishing());
        assertEquals(R.anim.slide_in_right, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
    }
}
