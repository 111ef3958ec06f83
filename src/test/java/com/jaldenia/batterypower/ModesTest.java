/*
 * Each test sets the phone's state with phone(), opens ModesActivity, clicks mode radio buttons
 * and compares the result of state() with an expected string. phone() and state() are static and
 * package-visible, so OptionsTest reuses them. The opening snapshot is read back from the
 * SharedPreferences files OURINFO1 to OURINFO9, each holding an "active" boolean. The Default
 * tests depend on order: the phone state must be set before setup() so the snapshot captures it,
 * and a mode is chosen before Default so that restoring has something to undo.
 */
package com.jaldenia.batterypower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Power modes: the snapshot taken on open, Prolong, General and Sleep, Default restoring
 * the snapshot, and the write-settings permission dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    /** Puts the phone in the given state, as its user would have left it. */
    static void phone(boolean wifi, boolean bluetooth, boolean sync, int rotation, int ringer, int timeout) {
        // Uses the application context, so callers in other test classes need no activity or
        // instance.
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
        // Master sync is a single global flag, set through a static ContentResolver call rather
        // than through the context.
        ContentResolver.setMasterSyncAutomatically(sync);
        // 1 turns auto-rotation on and 0 turns it off; the timeout below is in milliseconds.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, rotation);
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringer);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
    }

    /** The settings the modes and toggles change, in the order phone() takes them. */
    static String state() {
        Context app = RuntimeEnvironment.getApplication();
        // Values print as raw numbers: the ringer is 0 silent, 1 vibrate or 2 normal by
        // AudioManager's constants, and -1 marks a setting that was never written, so it cannot be
        // mistaken for 0.
        return "wifi=" + ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled()
                + " bt=" + BluetoothAdapter.getDefaultAdapter().isEnabled()
                + " sync=" + ContentResolver.getMasterSyncAutomatically()
                + " rotation=" + Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1)
                + " ringer=" + ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode()
                + " timeout=" + Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    /**
     * A missing file or key reads as false, so an unwritten slot looks the same as a stored false.
     */
    private boolean stored(int slot) {
        return app.getSharedPreferences("OURINFO" + slot, Context.MODE_PRIVATE).getBoolean("active", false);
    }

    /**
     * Clicking a RadioButton checks it, and checking it is what fires the group's change listener.
     */
    private static void choose(ModesActivity modes, int radio) {
        modes.findViewById(radio).performClick();
    }

    @Test
    public void openingStoresTheSnapshotOfEverySetting() {
        phone(false, true, true, 1, AudioManager.RINGER_MODE_VIBRATE, 60000);
        // The secure setting lists the enabled providers separated by commas; "gps" in the list
        // means GPS counts as on.
        Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "network,gps");
        // The mobile network is reported as connected, so the ninth slot is expected to be true.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        Robolectric.buildActivity(ModesActivity.class).setup();

        // Bluetooth, Wi-Fi, GPS, sync, rotation, silent, vibrate, normal ringer, mobile data.
        boolean[] expected = {true, false, true, true, true, false, true, false, true};
        // Traced from the state above: Bluetooth on gives slot 1 true, Wi-Fi off gives slot 2
        // false, "gps" in the list gives slot 3 true, sync and rotation give slots 4 and 5 true,
        // vibrate gives slots 6 to 8 false, true, false, and the connected mobile network gives
        // slot 9 true; expected is indexed at slot - 1.
        for (int slot = 1; slot <= 9; slot++)
            assertEquals("OURINFO" + slot, expected[slot - 1], stored(slot));
    }

    @Test
    public void prolongShowsItsHeartIcon() {
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class).setup().get();
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 2 is
        // the drawable on the right.
        Drawable heart = ((RadioButton) modes.findViewById(R.id.radProlong)).getCompoundDrawables()[2];
        // Bounds equal to the intrinsic size show the drawable was sized before it was attached; a
        // positive width rules out passing with an empty 0 by 0 rect.
        assertEquals(new Rect(0, 0, heart.getIntrinsicWidth(), heart.getIntrinsicHeight()), heart.getBounds());
        assertTrue(heart.getIntrinsicWidth() > 0);
    }

    @Test
    public void prolongGeneralAndSleepEachApplyTheirSettings() {
        // Each mode starts from a state unlike its target, so every field in the assertion shows a
        // change. For example, Prolong starts with Wi-Fi and Bluetooth on, vibrate (1) and a
        // 600000 ms timeout, and ends with both off, normal ringer (2) and 15000 ms.
        phone(true, true, false, 0, AudioManager.RINGER_MODE_VIBRATE, 600000);
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class).setup().get();

        choose(modes, R.id.radProlong);
        assertEquals("wifi=false bt=false sync=false rotation=0 ringer=2 timeout=15000", state());

        // The phone is reset before each mode so the result cannot be left over from the previous
        // mode; Wi-Fi starts off here, so wifi=true proves General turned it on.
        phone(false, true, false, 0, AudioManager.RINGER_MODE_VIBRATE, 600000);
        choose(modes, R.id.radGeneral);
        assertEquals("wifi=true bt=false sync=true rotation=1 ringer=2 timeout=30000", state());

        phone(true, true, true, 1, AudioManager.RINGER_MODE_NORMAL, 600000);
        choose(modes, R.id.radSleep);
        assertEquals("wifi=false bt=false sync=false rotation=0 ringer=0 timeout=15000", state());
    }

    @Test
    public void defaultRestoresTheSnapshotTakenOnOpen() {
        // The snapshot taken on open will hold Wi-Fi, Bluetooth, sync and rotation on, vibrate,
        // and GPS listed.
        phone(true, true, true, 1, AudioManager.RINGER_MODE_VIBRATE, 60000);
        Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class).setup().get();

        choose(modes, R.id.radSleep);
        assertEquals("wifi=false bt=false sync=false rotation=0 ringer=0 timeout=15000", state());
        // The user also switched GPS off meanwhile; only its settings screen can switch it back.
        Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");

        // Default puts back every snapshot value shown by state() except the timeout, which stays
        // at the 15000 that Sleep set. GPS cannot be written back, so the location settings screen
        // is opened instead.
        choose(modes, R.id.radDefault);
        assertEquals("wifi=true bt=true sync=true rotation=1 ringer=1 timeout=15000", state());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(modes).getNextStartedActivity().getAction());
    }

    // On a phone without Bluetooth its snapshot is never written, and Default still restores the rest.
    @Test
    public void defaultRestoresTheRestOnAPhoneWithoutBluetooth() {
        phone(true, false, true, 1, AudioManager.RINGER_MODE_VIBRATE, 60000);
        Settings.Secure.putString(resolver, Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps");
        // With Bluetooth reported unsupported while the activity runs, no Bluetooth value is
        // stored in the snapshot or restored from it.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ModesActivity modes = Robolectric.buildActivity(ModesActivity.class).setup().get();

        choose(modes, R.id.radSleep);
        choose(modes, R.id.radDefault);
        // Support is switched back on before state(), which calls isEnabled() on the default
        // adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // bt=false because the phone had Bluetooth off and nothing restores it; every other field
        // matches the snapshot, and the timeout is still Sleep's 15000.
        assertEquals("wifi=true bt=false sync=true rotation=1 ringer=1 timeout=15000", state());
    }

    @Test
    public void withoutWriteSettingsTheDialogAsksForItOnEveryStart() {
        // Setting the write-settings app op to errored for this uid and package makes the activity
        // find the permission missing when it opens.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        ActivityController<ModesActivity> controller = Robolectric.buildActivity(ModesActivity.class).setup();
        ModesActivity modes = controller.get();
        // Drops whatever the activity started at creation, so the next intent read is the one the
        // dialog button caused.
        shadowOf(app).clearNextStartedActivities(); // its runtime permission request

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Permission Needed", shadowOf(dialog).getTitle().toString());
        assertEquals("Please click on ALLOW on Write System Settings to view the details.",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button handlers may post to the main looper; idling runs them before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(modes).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.jaldenia.batterypower", settings.getDataString());

        // Back from the settings screen without granting: asked again; Cancel leaves for the dashboard.
        controller.pause().stop().restart().start().resume();
        shadowOf(app).clearNextStartedActivities();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // A different dialog instance that is showing proves a new prompt was built, not the first
        // one left on screen.
        assertTrue(again != dialog && again.isShowing());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FirstActivity.class.getName(), shadowOf(modes).getNextStartedActivity().getComponent().getClassName());
        assertTrue(modes.isFinishing());
    }
}
