/*
 * Robolectric tests that open a screen, trigger one link, and pull the intent the application
 * recorded with getNextStartedActivity. chargeScreen sends a sticky USB-charging broadcast before
 * building ChargeScreenActivity and then clears what its startup launched, so each next() returns
 * only the link's intent. Two tests turn on checkActivities, so startActivity throws for intents
 * nothing resolves. That drives the store web fallback and the missing-WhatsApp toast.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The outside links (AppLinks), each started from a screen's own menu item or button.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLinksTest {

    /**
     * This app's package appended to the web store address; the pro link expects this plus ".pro".
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.jaldenia.batterypower";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void chargeScreenMenuStartsFacebookWhatsAppRatingAndProLinks() {
        ChargeScreenActivity screen = chargeScreen();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_fb));
        assertView("https://www.facebook.com/jaldenia", next());

        // The WhatsApp item shares the web store page as plain text and pins the intent to the
        // WhatsApp package.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_whatsapp));
        Intent share = next();
        assertShare(share);
        assertEquals("com.whatsapp", share.getPackage());

        // checkActivities is off here, so every start is recorded as made and the market: address
        // is kept, not its web fallback.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rateapp));
        assertView("market://details?id=com.jaldenia.batterypower", next());

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pro));
        assertView("market://details?id=com.jaldenia.batterypower.pro", next());
    }

    @Test
    public void dashboardShareButtonSharesTheAppThroughAChooser() {
        app.sendStickyBroadcast(Device.battery(50, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        FirstActivity dashboard = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Drops whatever the dashboard started during setup, so next() sees only the share.
        shadowOf(app).clearNextStartedActivities();

        // The share button is clicked first, then the WhatsApp-labelled one. The intent that
        // results is a chooser around a share with no package set, not the pinned WhatsApp share.
        dashboard.findViewById(R.id.fabshare).performClick();
        dashboard.findViewById(R.id.fab_whatsapp).performClick();
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser title is the app name string.
        assertEquals("Battery Monitor and Saver", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertShare(share);
        assertNull(share.getPackage());
    }

    @Test
    public void storeLinksFallBackToTheWebPageWithoutAStoreApp() {
        ChargeScreenActivity screen = chargeScreen();
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The fake browser resolves only https VIEW intents. With checkActivities on, the market:
        // intent throws and the https store page is what gets started.
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        shadowOf(app).checkActivities(true);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_rateapp));
        assertView(STORE_PAGE, next());
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_pro));
        assertView(STORE_PAGE + ".pro", next());
    }

    @Test
    public void whatsAppShareShowsAToastWithoutWhatsApp() {
        ChargeScreenActivity screen = chargeScreen();
        // No activity handles the WhatsApp package, so the pinned send throws, nothing is
        // recorded, and the toast shows instead.
        shadowOf(app).checkActivities(true);

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_whatsapp));
        assertNull(next());
        assertEquals("WhatsApp is not installed", ShadowToast.getTextOfLatestToast());
    }

    /** The charge screen opened on a charger, with nothing started yet. */
    private ChargeScreenActivity chargeScreen() {
        app.sendStickyBroadcast(Device.battery(50, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING));
        ChargeScreenActivity screen = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        // Clears launches made during setup so each test's first next() is its own link.
        shadowOf(app).clearNextStartedActivities();
        return screen;
    }

    /**
     * Pops the oldest recorded start, or null when none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertView(String address, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Uri equality compares the whole string, so scheme, path and query must match exactly.
        assertEquals(Uri.parse(address), intent.getData());
    }

    private static void assertShare(Intent intent) {
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals(STORE_PAGE, intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
