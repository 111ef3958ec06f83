/*
 * Drives the dashboard end to end under Robolectric. Each test sends a sticky battery broadcast
 * from Device.battery and opens FirstActivity through launch. It then acts on views, menus and
 * dialogs, and reads back texts, toasts, dialogs, settings and started intents through the
 * shadows. The main looper never runs by itself, so idle, idleFor and send push posted work and
 * broadcasts through. Device.settle waits for the counting threads to bring the percent text to
 * rest, and several tests end with it so those threads have stopped before the test returns.
 * Helpers at the bottom turn started intents and view trees into plain strings for assertEquals.
 */
package com.jaldenia.batterypower;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dashboard as the launcher opens it, filled from the phone's battery broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void launcherOpensDashboardFilledFromBatteryBroadcast() throws Exception {
        // Level 64 on a scale of 100 while charging on USB; the same broadcast carries temperature
        // 312 and voltage 4200, which the dashboard shows as 31.2 °C and 4.20 V.
        FirstActivity a = launch(Device.battery(64, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        // The percent counts up on its own threads, so texts read before it settles at 64% could
        // catch a value partway.
        Device.settle(text(a, R.id.textPercentBattery), "64%");

        assertEquals(64, ((CustomProgressBar) a.findViewById(R.id.batteryBar)).getProgress());
        // 640/1000 mAh is 64 % of the 1000 mAh total; the temperature extra is in tenths of a
        // degree and the voltage in millivolts.
        assertEquals(Arrays.asList("Charging (USB)", "Good", "31.2 °C", "4.20 V", "Li-ion", "640/1000 mAh"),
                texts(a, R.id.textChargingStatus, R.id.textViewHealthStatusValue, R.id.textViewBatteryTempValue,
                        R.id.textViewBatteryVoltValue, R.id.textViewBatteryTechValue, R.id.textViewBatteryCapacityVal));
        // 64 % at 1000 mAh: 7 min a percent, 448 min; charging on USB: (104 - 64) × 5 = 200 min.
        assertEquals(Arrays.asList("13h 4m", "2h 14m", "1h 52m", "2h 36m", "2h 23m", "4h 46m", "Time to full charge", "3h 20m"),
                texts(a, R.id.textStandby, R.id.textPhoneCall, R.id.textMobileData, R.id.textWifi, R.id.textMovies,
                        R.id.textMusic, R.id.textChargingLeft, R.id.textViewTimeFull));
        // Only the icon for the current power source shows: USB while on USB power, and the
        // battery icon once unplugged below.
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewChargeUsbG).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageViewChargeBatteryG).getVisibility());

        // Each tap flips the unit: 31.2 × 9 / 5 + 32 = 88.16, shown rounded as 88.2 °F, and a
        // second tap returns to Celsius.
        text(a, R.id.textViewBatteryTempValue).performClick();
        assertEquals("88.2 °F", text(a, R.id.textViewBatteryTempValue).getText().toString());
        text(a, R.id.textViewBatteryTempValue).performClick();
        assertEquals("31.2 °C", text(a, R.id.textViewBatteryTempValue).getText().toString());
        // Tapping the capacity value explains it in a toast and leaves the value as it is.
        text(a, R.id.textViewBatteryCapacityVal).performClick();
        assertEquals("Charge held / total capacity (mAh)", ShadowToast.getTextOfLatestToast());

        // Plugged 0 means no charger, so the estimate switches from the 200 charge minutes to the
        // 448 discharge minutes, shown as 7h 28m.
        send(Device.battery(64, 0, BATTERY_STATUS_DISCHARGING));
        assertEquals(Arrays.asList("Discharging", "Time remaining", "7h 28m"),
                texts(a, R.id.textChargingStatus, R.id.textChargingLeft, R.id.textViewTimeFull));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewChargeBatteryG).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageViewChargeUsbG).getVisibility());
    }

    @Test
    public void fullOnChargerShowsUnplugDialogOncePerPlugType() throws Exception {
        // The unplug message names the manufacturer in capitals, so Acme must appear as ACME.
        ShadowBuild.setManufacturer("Acme");
        // Full but still charging is not full: no dialog.
        FirstActivity a = launch(Device.battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "100%");
        assertEquals(0, ShadowDialog.getShownDialogs().size());

        // Status FULL, not level 100 alone, is what raises the unplug dialog and the Battery Full
        // (USB) label.
        send(Device.battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_FULL));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Battery 100%", shadowOf(dialog).getTitle().toString());
        assertEquals("Please unplug your ACME charger.", shadowOf(dialog).getMessage().toString());
        assertEquals("Battery Full (USB)", text(a, R.id.textChargingStatus).getText().toString());
        // The positive button dismisses the dialog; idle lets the dismissal run before isShowing
        // is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // getShownDialogs counts every dialog since the test began, including the one dismissed
        // above. Repeating USB therefore adds none, the first AC adds one, a second AC none, and
        // the first wireless one: 1, 2, 2, 3, 3.
        int[] plugs = {BATTERY_PLUGGED_USB, BATTERY_PLUGGED_AC, BATTERY_PLUGGED_AC, BATTERY_PLUGGED_WIRELESS, BATTERY_PLUGGED_WIRELESS};
        int[] dialogsShown = {1, 2, 2, 3, 3};
        for (int i = 0; i < plugs.length; i++) {
            send(Device.battery(100, plugs[i], BATTERY_STATUS_FULL));
            assertEquals("after broadcast " + i, dialogsShown[i], ShadowDialog.getShownDialogs().size());
        }
    }

    @Test
    public void quickTogglesChangeWifiTimeoutAndOpenBrightness() throws Exception {
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageWiFiOn).getVisibility());
        // Tapping the ON icon turns WiFi off and swaps in the OFF icon; tapping OFF reverses both,
        // each with its own toast.
        a.findViewById(R.id.imageWiFiOn).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageWiFiOff).getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("WiFi is OFF now, Network: "));
        a.findViewById(R.id.imageWiFiOff).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageWiFiOff).getVisibility());
        assertEquals("WiFi is ON now", ShadowToast.getTextOfLatestToast());

        // No timeout set: the dashboard resets it to 15 s; each tap then moves one step on.
        assertEquals(15000, timeout());
        // Only the icon of the current timeout is visible. Tapping it stores the next value in the
        // cycle and shows the next icon, so after 30 min the index wraps back to the 15 s icon and
        // 15000.
        int[] icons = {R.id.sec15, R.id.sec30, R.id.min1, R.id.min2, R.id.min10, R.id.min30};
        int[] values = {30000, 60000, 120000, 600000, 1800000, 15000};
        String[] toasts = {"30 sec", "1 min", "2 min", "10 min", "30 min", "15 sec"};
        for (int i = 0; i < icons.length; i++) {
            a.findViewById(icons[i]).performClick();
            assertEquals(values[i], timeout());
            assertEquals("Screen Timeout: " + toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(View.INVISIBLE, a.findViewById(icons[i]).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(icons[(i + 1) % icons.length]).getVisibility());
        }

        // The brightness icon opens a dialog titled Brightness; the closing settle lets the
        // percent count finish before the test returns.
        a.findViewById(R.id.imageBrightness).performClick();
        assertEquals("Brightness", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Device.settle(text(a, R.id.textPercentBattery), "40%");
    }

    @Test
    public void withoutWriteSettingsGrantTimeoutAndBrightnessAskForIt() throws Exception {
        // A stored one-minute timeout, with WRITE_SETTINGS denied through app ops, so taps must
        // leave both the setting and the icons as they are.
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        AppOpsManager ops = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));

        // With the grant refused, the tap stores nothing: the value stays 60000 and min1 stays the
        // visible icon.
        a.findViewById(R.id.min1).performClick();
        assertEquals(60000, timeout());
        assertEquals(View.VISIBLE, a.findViewById(R.id.min1).getVisibility());
        assertPermissionDialogOpensSystemPage(a);

        // Brightness asks for the same grant through the same dialog.
        a.findViewById(R.id.imageBrightness).performClick();
        assertPermissionDialogOpensSystemPage(a);
        Device.settle(text(a, R.id.textPercentBattery), "40%");
    }

    @Test
    @Config(instrumentedPackages = "com.jaldenia.batterypower.FirstActivity") // its clock follows the looper's
    public void optimizeKillsAppsThenShowsPopupOrTooSoonAlert() throws Exception {
        // An installed package gives optimize something to kill; the shadow ActivityManager
        // records the last package killed in the background.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app().getPackageManager()).installPackage(game);
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));

        // The kill is recorded at once, while the progress dialog stays up until 2 s of looper
        // time pass and then hands over to LikeApp.
        a.findViewById(R.id.btnOptimize).performClick();
        assertEquals("com.example.game", shadowOf((android.app.ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleFor(2000);
        assertFalse(progress.isShowing());
        assertEquals(LikeApp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // At 32 s after the first run, still under a minute, a second tap shows the too-soon alert
        // instead of optimizing again, and no screen starts afterwards.
        idleFor(30000);
        a.findViewById(R.id.btnOptimize).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        assertEquals("Your phone was optimized less than a minute ago. Please try again later.", shadowOf(alert).getMessage().toString());
        idleFor(2000);
        assertNull(shadowOf(a).getNextStartedActivity());
        Device.settle(text(a, R.id.textPercentBattery), "40%");
    }

    @Test
    public void drawerTilesMenuAndShareButtonsOpenTheirScreensAndLinks() throws Exception {
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "40%");
        // Expected strings follow the format of opened: action then data for links, and the bare
        // class name for the app's own screens; the chooser carries no data, hence null.
        String store = "android.intent.action.VIEW market://details?id=com.jaldenia.batterypower";
        String share = "android.intent.action.CHOOSER null";

        NavigationView drawer = a.findViewById(R.id.nav_view);
        int[] drawerItems = {R.id.nav_modes, R.id.nav_apps, R.id.nav_settings, R.id.nav_system, R.id.nav_battery,
                R.id.nav_language, R.id.nav_report, R.id.nav_pro, R.id.nav_about, R.id.nav_share, R.id.nav_like, R.id.nav_more};
        List<String> opened = new ArrayList<>();
        for (int item : drawerItems) {
            // performIdentifierAction returns true only when the item was found and handled; each
            // started intent is taken off the queue at once, so the next item's intent is read
            // alone.
            assertTrue(drawer.getMenu().performIdentifierAction(item, 0));
            opened.add(opened(a));
        }
        // Pro opens the same store page with .pro appended to the id, and the battery item opens
        // the platform's power usage summary rather than an app screen.
        assertEquals(Arrays.asList("ModesActivity", "AppKillActivity", "OptionActivity", "DetailsActivity",
                "android.intent.action.POWER_USAGE_SUMMARY null", "LocaleActivity", "ReportActivity", store + ".pro",
                "AboutActivity", share, store, "MoreActivity"), opened);

        opened.clear();
        // Tiles and floating buttons repeat most drawer targets; the charge tile opens
        // ChargeScreenActivity, which no drawer item does.
        for (int tile : new int[]{R.id.linearLayoutMode, R.id.linearLayoutRank, R.id.linearLayoutCharge, R.id.linearLayoutSystem,
                R.id.linearLayoutUsage, R.id.fab_fb, R.id.fab_whatsapp}) {
            a.findViewById(tile).performClick();
            opened.add(opened(a));
        }
        assertEquals(Arrays.asList("ModesActivity", "AppKillActivity", "ChargeScreenActivity", "DetailsActivity",
                "android.intent.action.POWER_USAGE_SUMMARY null", "android.intent.action.VIEW https://www.facebook.com/jaldenia", share), opened);

        opened.clear();
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        for (int item : new int[]{R.id.action_report, R.id.action_rateapp, R.id.menu_settings, R.id.action_fb, R.id.action_whatsapp,
                R.id.menu_language, R.id.menu_report, R.id.menu_more_app, R.id.menu_pro, R.id.menu_about}) {
            assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
            opened.add(opened(a));
        }
        assertEquals(Arrays.asList("ReportActivity", store, "OptionActivity", "android.intent.action.VIEW https://www.facebook.com/jaldenia",
                share, "LocaleActivity", "ReportActivity", "MoreActivity", store + ".pro", "AboutActivity"), opened);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backClosesShareMenuAndDrawerThenAsksAgainThenExits() throws Exception {
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "40%");
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Expands the share buttons and opens the drawer without animation, so both are open when
        // back is pressed.
        a.findViewById(R.id.fabshare).performClick();
        assertTrue(a.fabsExpanded);
        drawer.openDrawer(Gravity.START, false);

        // The first back closes both the share buttons and the drawer; it neither shows the exit
        // prompt nor finishes.
        a.onBackPressed();
        // Robolectric draws no frames: run the drawer's slide as each frame's draw pass would.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.START); frame++) {
            // Up to 100 steps of 16 ms, about 1.6 s of looper time, stopping as soon as the drawer
            // reports closed.
            idleFor(16);
            drawer.computeScroll();
        }
        assertFalse(a.fabsExpanded);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(shows(drawer, "Press back again to exit"));
        assertFalse(a.isFinishing());

        // With nothing left to close, back shows the prompt somewhere in the drawer layout's view
        // tree, which shows searches.
        a.onBackPressed();
        idle();
        assertTrue(shows(drawer, "Press back again to exit"));
        assertFalse(a.isFinishing());

        // A back while the prompt is up finishes the dashboard with a thank-you toast.
        a.onBackPressed();
        assertEquals("Thank you for using this app", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void exitDialogCancelStaysAndOkFinishesWithThanks() throws Exception {
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "40%");

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_exit, 0);
        // The drawer's exit item uses a framework AlertDialog, which ShadowAlertDialog can read;
        // Cancel closes it and the dashboard keeps running.
        AlertDialog drawerExit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to exit?", shadowOf(drawerExit).getMessage().toString());
        drawerExit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(drawerExit.isShowing());
        assertFalse(a.isFinishing());

        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_exit, 0);
        // The toolbar's exit item shows a support-library AlertDialog, not the framework type
        // ShadowAlertDialog returns. Its message is therefore read from the android.R.id.message
        // view, and the dialog is cast to the support type to press OK.
        Dialog menuExit = ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to exit?", ((TextView) menuExit.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) menuExit).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Thank you for using this app", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    // --- the phone around the app

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the app as the launcher does, after the battery service's sticky broadcast. */
    static FirstActivity launch(Intent battery) {
        // The sticky broadcast goes out before the activity exists, so a receiver it registers for
        // battery changes gets this intent right away, as on a phone where the battery service has
        // already broadcast.
        app().sendStickyBroadcast(battery);
        // Checks that the manifest's launcher entry resolves to FirstActivity, rather than
        // building the activity by class alone.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(FirstActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is live when returned.
        return Robolectric.buildActivity(FirstActivity.class, launch).setup().get();
    }

    static void send(Intent battery) {
        // Not sticky, so it reaches only receivers already registered; idle delivers it on the
        // main looper before the caller asserts.
        app().sendBroadcast(battery);
        idle();
    }

    static void idle() {
        // Runs everything due now on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Moves the looper clock forward by millis and runs posted tasks as they fall due; the
        // optimize delays and the drawer slide are stepped this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    static List<String> texts(Activity a, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids)
            texts.add(text(a, id).getText().toString());
        return texts;
    }

    /** The screen class, or action and address, of the next activity a started. */
    static String opened(Activity a) {
        // Takes and removes the oldest intent the activity started, so repeated calls walk through
        // them in order.
        Intent i = shadowOf(a).getNextStartedActivity();
        if (i == null)
            return "nothing";
        // For explicit intents to the app's own classes, gives the short class name without its
        // leading dot, so .AboutActivity becomes AboutActivity. Implicit intents give action and
        // data, such as android.intent.action.VIEW followed by the address.
        return i.getComponent() != null ? i.getComponent().getShortClassName().substring(1) : i.getAction() + " " + i.getData();
    }

    private static int timeout() {
        // Returns -1 when no timeout is stored, so an unset value cannot pass as any expected
        // number.
        return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    private static void assertPermissionDialogOpensSystemPage(FirstActivity a) {
        // Expects the Permission Needed dialog, whose positive button must open the system page
        // for changing settings, scoped to this package.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Needed", shadowOf(dialog).getTitle().toString());
        while (shadowOf(a).getNextStartedActivity() != null) ; // the run-time request the tap also makes
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS + " package:com.jaldenia.batterypower", opened(a));
    }

    private static boolean shows(View view, String text) {
        // Depth-first: a matching TextView anywhere in the subtree counts, and the view itself is
        // checked before its children.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }
}
