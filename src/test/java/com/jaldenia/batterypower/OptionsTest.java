/*
 * Each test prepares the phone with ModesTest.phone() and radios(), opens OptionActivity, taps
 * icon views, and reads back the settings with state() and the icons with visibleIcons(). Each
 * setting has a group of icons: on and off for most, three for the ringer and six for the timeout.
 * In every group one icon should be visible, so a whole screen can be compared as a single string.
 * Airplane mode, GPS and mobile data are only shown, never written: tapping them opens a system
 * screen, and the pause-to-resume cycle shows the icons are read again on return. Toasts are
 * checked through ShadowToast.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.jaldenia.batterypower.ModesTest.phone;
import static com.jaldenia.batterypower.ModesTest.state;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Quick settings: icons showing the current states, toggles, the system screens, the
 * screen-timeout cycle, the brightness dialog and the write-settings permission dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /**
     * The order of this array sets the order of names in the visibleIcons output, so every
     * expected string follows it, with the ringer and timeout groups last.
     */
    private static final int[] ICONS = {R.id.imageAirOn, R.id.imageAirOff, R.id.imageBluetoothOn,
            R.id.imageBluetoothOff, R.id.imageWiFiOn, R.id.imageWiFiOff, R.id.imageGPSOn, R.id.imageGPSOff,
            R.id.imageMobDataOn, R.id.imageMobDataOff, R.id.imageAutoSyncOn, R.id.imageAutoSyncOff,
            R.id.imageAutoRotationOn, R.id.imageAutoRotationOff, R.id.imageSound, R.id.imageVibrate,
            R.id.imageMute, R.id.sec15, R.id.sec30, R.id.min1, R.id.min2, R.id.min10, R.id.min30};

    /** The names of the visible state icons, e.g. "imageWiFiOn sec15". */
    private static String visibleIcons(OptionActivity options) {
        // Joins entry names with single spaces and no leading space; with only imageWiFiOn and
        // sec15 visible, the loop appends "imageWiFiOn" and then " sec15".
        StringBuilder names = new StringBuilder();
        for (int id : ICONS)
            if (options.findViewById(id).getVisibility() == View.VISIBLE)
                names.append(names.length() == 0 ? "" : " ").append(options.getResources().getResourceEntryName(id));
        return names.toString();
    }

    /** Airplane mode, GPS and mobile data, which the app can only show. */
    private void radios(boolean airplane, String providers, boolean data) {
        // The airplane flag is set through Robolectric's settings shadow, not through a real
        // radio.
        ShadowSettings.setAirplaneMode(airplane);
        Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
        // Mobile data is set in two places, connectivity info and the telephony data-enabled flag,
        // so the two always agree whichever one the activity reads.
        NetworkInfo.State state = data ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, state));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(data);
    }

    private static void tap(OptionActivity options, int id) {
        options.findViewById(id).performClick();
    }

    @Test
    public void iconsShowTheCurrentStatesOnOpen() {
        // With Wi-Fi off, "network" without "gps", vibrate and 120000 ms, the icons expected are
        // imageWiFiOff, imageGPSOff, imageVibrate and min2.
        phone(false, true, true, 1, AudioManager.RINGER_MODE_VIBRATE, 120000);
        radios(true, "network", true);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals("imageAirOn imageBluetoothOn imageWiFiOff imageGPSOff imageMobDataOn imageAutoSyncOn"
                + " imageAutoRotationOn imageVibrate min2", visibleIcons(options));

        // The second activity reads the changed state: silent gives imageMute and 1800000 ms gives
        // min30.
        phone(true, false, false, 0, AudioManager.RINGER_MODE_SILENT, 1800000);
        radios(false, "network,gps", false);
        options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals("imageAirOff imageBluetoothOff imageWiFiOn imageGPSOn imageMobDataOff imageAutoSyncOff"
                + " imageAutoRotationOff imageMute min30", visibleIcons(options));
    }

    @Test
    public void eachToggleChangesItsSettingAndSwapsItsIcons() {
        phone(true, false, false, 0, AudioManager.RINGER_MODE_NORMAL, 15000);
        // Granting Do Not Disturb policy access is what allows the tap that silences the ringer
        // below; the next test leaves it out.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();

        tap(options, R.id.imageWiFiOn);
        // The SSID in the toast is what the shadow WifiManager reports when no network is joined.
        assertEquals("WiFi is OFF now, Network: <unknown ssid>", ShadowToast.getTextOfLatestToast());
        tap(options, R.id.imageBluetoothOff);
        tap(options, R.id.imageAutoSyncOff);
        tap(options, R.id.imageAutoRotationOff);
        // The ringer icons form a cycle: Sound moves normal (2) to vibrate (1), Vibrate moves to
        // silent (0), and Mute moves back to normal, as the three checks below show.
        tap(options, R.id.imageSound);
        assertEquals("wifi=false bt=true sync=true rotation=1 ringer=1 timeout=15000", state());
        assertEquals("imageAirOff imageBluetoothOn imageWiFiOff imageGPSOn imageMobDataOff imageAutoSyncOn"
                + " imageAutoRotationOn imageVibrate sec15", visibleIcons(options));

        tap(options, R.id.imageWiFiOff);
        tap(options, R.id.imageBluetoothOn);
        tap(options, R.id.imageAutoSyncOn);
        tap(options, R.id.imageAutoRotationOn);
        tap(options, R.id.imageVibrate);
        assertEquals("wifi=true bt=false sync=false rotation=0 ringer=0 timeout=15000", state());
        assertEquals("imageAirOff imageBluetoothOff imageWiFiOn imageGPSOn imageMobDataOff imageAutoSyncOff"
                + " imageAutoRotationOff imageMute sec15", visibleIcons(options));

        tap(options, R.id.imageMute);
        assertEquals("Sound: On", ShadowToast.getTextOfLatestToast());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertEquals(View.VISIBLE, options.findViewById(R.id.imageSound).getVisibility());
    }

    @Test
    public void silencingWithoutDoNotDisturbAccessAsksForIt() {
        phone(true, false, false, 0, AudioManager.RINGER_MODE_VIBRATE, 15000);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // Clears the intents started while the activity opened, so the intent read next is the one
        // caused by the tap.
        shadowOf(app).clearNextStartedActivities();

        tap(options, R.id.imageVibrate);
        assertTrue(ShadowToast.showedToast("Please enable \"Do Not Disturb access\" for this app"));
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void airplaneGpsAndMobileDataOpenTheirScreensAndRefreshOnReturn() {
        // Airplane mode and mobile data start off and GPS starts on, so each tap asks for the
        // opposite state.
        radios(false, "network,gps", false);
        ActivityController<OptionActivity> controller = Robolectric.buildActivity(OptionActivity.class).setup();
        OptionActivity options = controller.get();
        shadowOf(app).clearNextStartedActivities();

        // These settings cannot be written by the app, so each tap only shows a toast and opens
        // the matching system screen.
        tap(options, R.id.imageAirOff);
        assertEquals("Enable Flight Mode", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tap(options, R.id.imageGPSOn);
        assertEquals("Turn OFF GPS", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        tap(options, R.id.imageMobDataOff);
        // Mobile data opens an explicit component of the system Settings app instead of a Settings
        // action.
        assertEquals("com.android.settings/com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().flattenToString());

        // The user switches them in the system screens and comes back.
        radios(true, "network", true);
        // Replaying the return to the foreground makes the activity read the changed radios again;
        // the icons change without any tap.
        controller.pause().stop().restart().start().resume();
        assertEquals("imageAirOn imageBluetoothOff imageWiFiOn imageGPSOff imageMobDataOn imageAutoSyncOff"
                + " imageAutoRotationOff imageSound sec15", visibleIcons(options));
    }

    @Test
    public void timeoutIconsCycleFrom15SecondsTo30MinutesAndWrapAround() {
        phone(true, false, false, 0, AudioManager.RINGER_MODE_NORMAL, 15000);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        // Each row holds the icon tapped, the timeout expected afterwards in ms, the icon then
        // visible, and the toast label; the last row wraps 30 min back to 15 sec.
        Object[][] steps = {{R.id.sec15, 30000, R.id.sec30, "30 sec"}, {R.id.sec30, 60000, R.id.min1, "1 min"},
                {R.id.min1, 120000, R.id.min2, "2 min"}, {R.id.min2, 600000, R.id.min10, "10 min"},
                {R.id.min10, 1800000, R.id.min30, "30 min"}, {R.id.min30, 15000, R.id.sec15, "15 sec"}};
        for (Object[] step : steps) {
            tap(options, (Integer) step[0]);
            // The icon's id goes into the message so a failure names the step that broke.
            assertEquals(step[0] + " timeout", step[1], Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
            assertEquals("Screen Timeout: " + step[3], ShadowToast.getTextOfLatestToast());
            // Timeout icons are last in ICONS, so the visible one is the final name in the string.
            assertTrue(visibleIcons(options).endsWith(" " + options.getResources().getResourceEntryName((Integer) step[2])));
        }
    }

    @Test
    public void anUnknownTimeoutIsRewrittenTo15Seconds() {
        // 45000 ms is not one of the six cycle lengths, so opening the screen writes 15000 and
        // shows the 15 sec toast and icon.
        phone(true, false, false, 0, AudioManager.RINGER_MODE_NORMAL, 45000);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals("Screen Timeout: 15 sec", ShadowToast.getTextOfLatestToast());
        assertTrue(visibleIcons(options).endsWith(" sec15"));
    }

    @Test
    public void brightnessDialogStoresAtLeast20() {
        // Brightness is on the 0 to 255 scale, and the seek bar is expected to open at the stored
        // value.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 128);
        OptionActivity options = Robolectric.buildActivity(OptionActivity.class).setup().get();
        tap(options, R.id.imageBrightness);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Brightness", shadowOf(dialog).getTitle().toString());
        SeekBar seek = (SeekBar) shadowOf(dialog).getView();
        assertEquals(128, seek.getProgress());

        // Pairs of released progress and stored brightness: 19 is raised to the floor of 20, while
        // 21 and 255 are stored unchanged.
        int[][] releases = {{19, 20}, {21, 21}, {255, 255}};
        for (int[] release : releases) {
            seek.setProgress(release[0]);
            // setProgress does not call onStopTrackingTouch, so the release is delivered to the
            // listener directly.
            shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
            assertEquals(release[1], Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
            // The window brightness is the stored value over 255, for example 20 / 255 ≈ 0.0784;
            // the tolerance absorbs float rounding.
            assertEquals(release[1] / 255f, options.getWindow().getAttributes().screenBrightness, 0.0001f);
        }

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dismiss posted by the button complete before the showing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void withoutWriteSettingsTheDialogAsksForIt() {
        // This is the same denial as in ModesTest, so the screen opens with the permission prompt.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<OptionActivity> controller = Robolectric.buildActivity(OptionActivity.class).setup();
        OptionActivity options = controller.get();
        shadowOf(app).clearNextStartedActivities();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission Needed", shadowOf(dialog).getTitle().toString());
        assertEquals("Please click on ALLOW on Write System Settings to view the details.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.jaldenia.batterypower", settings.getDataString());

        // On return without the permission the prompt appears again; Cancel sends the user to
        // FirstActivity and closes this screen.
        controller.pause().stop().restart().start().resume();
        shadowOf(app).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(options.isFinishing());
    }
}
