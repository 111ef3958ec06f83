/*
 * Robolectric tests that open the charge screen on a sticky battery broadcast and check its texts,
 * stage images, icons, dialogs and toast, plus the static helpers that ChargeRulesTest imports.
 * `open` and `send` post the battery intent as a sticky broadcast and then hand the level view and
 * its expected "N%" text to `Device.settle`. `text`, `texts` and `shown` read back what the screen
 * shows, and `set` builds the expected side of `shown` comparisons. `installApp` and
 * `setAvailableMegabytes` shape the shadow package and activity managers before a test runs.
 * `runThreadsToTheEnd` joins any threads a click starts before turning the main looper.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ClipDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The charge screen's jobs, run as the app opens the screen with the
 * phone's sticky battery broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeScreenTest {

    /** Opens the charge screen as the app does, with the battery in the given state. */
    static ChargeScreenActivity open(int level, int plugged, int status) throws InterruptedException {
        // The broadcast is sticky and is sent before the activity is built, so it is already on
        // record when the screen starts during `setup()` and is not missed.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Device.battery(level, plugged, status));
        ChargeScreenActivity activity = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        // The settle target is the level text the screen should reach: level 50 gives "50%".
        Device.settle(activity.findViewById(R.id.textViewLevel), level + "%");
        return activity;
    }

    /** The phone's next battery broadcast, and its count-up run to the end. */
    static void send(ChargeScreenActivity activity, int level, int plugged, int status) throws InterruptedException {
        // A new sticky broadcast replaces the previous one, so the screen, already running,
        // receives the next battery state.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(Device.battery(level, plugged, status));
        Device.settle(activity.findViewById(R.id.textViewLevel), level + "%");
    }

    /**
     * The cast means the id must belong to a `TextView`; an `ImageView` id would throw
     * `ClassCastException`.
     */
    static String text(ChargeScreenActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the listed views, in order. */
    static List<String> texts(ChargeScreenActivity activity, int... ids) {
        // Texts are kept in the order of the ids, and duplicates are kept, so `assertEquals`
        // against a list checks each view by position.
        List<String> texts = new ArrayList<>();
        for (int id : ids)
            texts.add(text(activity, id));
        return texts;
    }

    /** The listed images that are visible and show a picture (an animation's is its background), by id. */
    static Set<Integer> shown(ChargeScreenActivity activity, int... ids) {
        // A set, so comparisons ignore order. A view counts only when it is `VISIBLE` and has a
        // drawable or a background; a visible `ImageView` with neither is left out.
        Set<Integer> shown = new HashSet<>();
        for (int id : ids) {
            ImageView image = activity.findViewById(id);
            if (image.getVisibility() == View.VISIBLE && (image.getDrawable() != null || image.getBackground() != null))
                shown.add(id);
        }
        return shown;
    }

    /**
     * Builds the expected side for comparisons with `shown`; a repeated id collapses to one entry.
     */
    static Set<Integer> set(Integer... ids) {
        return new HashSet<>(Arrays.asList(ids));
    }

    /**
     * `STAGE_TEXTS` runs fast, full, trickle, in the same order as `texts` returns them in the
     * stage assertions.
     */
    static final int[] STAGE_TEXTS = {R.id.textFast, R.id.textFull, R.id.textTrickle};
    static final int[] ICONS = {R.id.imgUsbCharge, R.id.imgAcCharge, R.id.imgWirelessCharge, R.id.imgBattery};
    /**
     * Two images per stage: the plain one, then the "1" one, which is shown for the ongoing stage
     * (for example `imageViewChargeFast1` at 50 % charging). The dialog test maps index `i` to
     * explanation `i / 2` and relies on this pairing: 0 and 1 map to fast, 2 and 3 to full, 4 and
     * 5 to trickle.
     */
    static final int[] STAGES = {R.id.imageViewChargeFast, R.id.imageViewChargeFast1, R.id.imageViewChargeFull,
            R.id.imageViewChargeFull1, R.id.imageViewChargeTrickle, R.id.imageViewChargeTrickle1};

    /**
     * Searches the dialog's whole decor view. `FIND_VIEWS_WITH_TEXT` matches views whose text
     * contains the given string, so part of a message is enough.
     */
    static boolean shows(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    // Readings on USB under 80 %, with the battery-state image following the level.
    @Test
    public void usbChargingShowsEveryReading() throws InterruptedException {
        // At 50 % on USB the time to full is (104 - 50) × 5 = 270 minutes, shown as "4h 30m". The
        // capacity reads 500/1000 mAh, which is half of 1000.
        ChargeScreenActivity activity = open(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);

        // 1000 mAh is under 1500: 7 minutes a percent, 350 minutes at 50 %.
        assertEquals(Arrays.asList("50%", "Charging", "500/1000 mAh",
                        "10h 12m", "1h 45m", "1h 27m", "2h 2m", "1h 52m", "3h 44m",
                        "Time to full charge", "4h 30m", "Fast Charge Ongoing", "Full Charge Waiting", "Trickle Charge Waiting"),
                texts(activity, R.id.textViewLevel, R.id.textBatteryStatus, R.id.textViewBatteryCapacityVal,
                        R.id.textStandby, R.id.textPhoneCall, R.id.textMobileData, R.id.textWifi, R.id.textMovies, R.id.textMusic,
                        R.id.textChargingStatus, R.id.textViewTimeFull, R.id.textFast, R.id.textFull, R.id.textTrickle));
        // Only the USB icon may show; the AC, wireless and battery icons must all be hidden or
        // empty.
        assertEquals(set(R.id.imgUsbCharge), shown(activity, ICONS));
        assertEquals(set(R.id.imageViewChargeFast1, R.id.imageViewChargeFull, R.id.imageViewChargeTrickle),
                shown(activity, STAGES));

        ImageView state = activity.findViewById(R.id.imageViewBatteryState);
        // A `ClipDrawable` level runs from 0 to 10000, so 50 % is 5000.
        assertTrue(state.getDrawable() instanceof ClipDrawable);
        assertEquals(5000, state.getDrawable().getLevel());

        // Tapping the capacity value explains its two numbers in a toast.
        activity.findViewById(R.id.textViewBatteryCapacityVal).performClick();
        assertEquals("Charge held / total capacity (mAh)", ShadowToast.getTextOfLatestToast());
    }

    // AC between 80 and 99 %, then wireless at 100 % still charging, then on battery.
    @Test
    public void eachPowerSourceShowsItsIconStagesAndTime() throws InterruptedException {
        // AC uses 3 minutes a step against USB's 5, so 85 % gives (104 - 85) × 3 = 57 minutes.
        ChargeScreenActivity activity = open(85, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        // AC: (104 - 85) x 3 = 57 minutes to full.
        assertEquals(Arrays.asList("Time to full charge", "0h 57m", "Fast Charge Completed", "Full Charge Ongoing", "Trickle Charge Waiting"),
                texts(activity, R.id.textChargingStatus, R.id.textViewTimeFull, R.id.textFast, R.id.textFull, R.id.textTrickle));
        assertEquals(set(R.id.imgAcCharge), shown(activity, ICONS));
        assertEquals(set(R.id.imageViewChargeFast, R.id.imageViewChargeFull1, R.id.imageViewChargeTrickle),
                shown(activity, STAGES));

        // Wireless at 100 % charging: trickle, 4 + 20 minutes, one less on the next broadcast.
        send(activity, 100, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING);
        // At 100 % and still charging, the time is 4 + 20 = 24 minutes, both full and trickle
        // images are plain, and `imageViewChargeTrickle1` marks trickle as ongoing.
        assertEquals(Arrays.asList("Time to full charge", "0h 24m", "Fast Charge Completed", "Full Charge Completed", "Trickle Charge Ongoing"),
                texts(activity, R.id.textChargingStatus, R.id.textViewTimeFull, R.id.textFast, R.id.textFull, R.id.textTrickle));
        assertEquals(set(R.id.imgWirelessCharge), shown(activity, ICONS));
        assertEquals(set(R.id.imageViewChargeFast, R.id.imageViewChargeFull, R.id.imageViewChargeTrickle1),
                shown(activity, STAGES));
        // A second identical broadcast takes one minute off: 24 becomes 23.
        send(activity, 100, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING);
        assertEquals("0h 23m", text(activity, R.id.textViewTimeFull));

        // On battery at 40 %: 280 minutes remaining, every stage waiting.
        send(activity, 40, 0, BATTERY_STATUS_DISCHARGING);
        // On battery at 40 %: 40 × 7 = 280 minutes ("4h 40m"), and the capacity is 400/1000 mAh.
        assertEquals(Arrays.asList("40%", "Discharging", "400/1000 mAh", "Time remaining", "4h 40m",
                        "Fast Charge Waiting", "Full Charge Waiting", "Trickle Charge Waiting"),
                texts(activity, R.id.textViewLevel, R.id.textBatteryStatus, R.id.textViewBatteryCapacityVal,
                        R.id.textChargingStatus, R.id.textViewTimeFull, R.id.textFast, R.id.textFull, R.id.textTrickle));
        assertEquals(set(R.id.imgBattery), shown(activity, ICONS));
        // The state image follows the level down: 40 % is 4000 of 10000.
        assertEquals(4000, ((ImageView) activity.findViewById(R.id.imageViewBatteryState)).getDrawable().getLevel());
    }

    // The unplug dialog at 100 % full, once per charger type.
    @Test
    public void unplugDialogShowsOncePerChargerType() throws InterruptedException {
        // Opening at 100 % with status FULL shows the unplug alert at once. The estimates are then
        // 100 × 7 = 700 minutes, shown as "11h 40m".
        ChargeScreenActivity activity = open(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_FULL);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Battery 100%", shadowOf(dialog).getTitle().toString());
        assertEquals("Please unplug your ROBOLECTRIC charger.", shadowOf(dialog).getMessage().toString());
        // Full: the estimates again, 700 minutes remaining, every stage completed.
        assertEquals(Arrays.asList("Battery Full", "Time remaining", "11h 40m",
                        "Fast Charge Completed", "Full Charge Completed", "Trickle Charge Completed"),
                texts(activity, R.id.textBatteryStatus, R.id.textChargingStatus, R.id.textViewTimeFull,
                        R.id.textFast, R.id.textFull, R.id.textTrickle));
        // The positive button dismisses the alert; idling the main looper runs the dismissal
        // posted to it before `isShowing` is checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // The same USB charger at 100 % full again shows no new dialog, so the count stays 1.
        send(activity, 100, BATTERY_PLUGGED_USB, BATTERY_STATUS_FULL);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Two AC broadcasts add one dialog, not two: the alert shows once when the charger type
        // changes, and the repeat shows nothing.
        send(activity, 100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL);
        send(activity, 100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        // Wireless is a third charger type, so it adds the third dialog.
        send(activity, 100, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_FULL);
        send(activity, 100, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_FULL);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    // Each stage image opens its own dialog, and Later closes it.
    @Test
    public void stageImagesOpenTheirDialogsAndLaterClosesThem() throws InterruptedException {
        // At 50 % charging all six stage images are clickable, including the ones not currently
        // shown.
        ChargeScreenActivity activity = open(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        String[] explanations = {"Fast charge: the battery charges at full speed up to 80%.",
                "Full charge: above 80% charging slows down to protect the battery.",
                "Trickle charge: at 100% a small current keeps the battery topped up."};
        for (int i = 0; i < STAGES.length; i++) {
            activity.findViewById(STAGES[i]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Each pair of stage images, plain and "1", opens the same explanation, picked by `i /
            // 2`.
            assertTrue(explanations[i / 2], shows(dialog, explanations[i / 2]));
            // Later is found inside the dialog's own layout by `btnlater`; the looper must idle
            // before the dialog reads as closed.
            dialog.findViewById(R.id.btnlater).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
    }

    // Enhance kills the background apps and counts up the megabytes gained.
    @Test
    public void enhanceKillsBackgroundAppsAndCountsTheMemoryGained() throws InterruptedException {
        // One ordinary app and one system app are installed; only the ordinary one is expected as
        // the background package.
        installApp("com.example.game", 0);
        installApp("com.android.phone", ApplicationInfo.FLAG_SYSTEM);
        // 1536 MB is available when the screen opens and 1546 MB afterwards. The 10 MB difference
        // is the count the dialog must end on.
        setAvailableMegabytes(1536);
        ChargeScreenActivity activity = open(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        setAvailableMegabytes(1546);

        // The main thread is busy until the counting thread has finished, as on a slow phone.
        runThreadsToTheEnd(() -> activity.findViewById(R.id.btnEnhance).performClick());
        // The shadow `ActivityManager` records the package passed to `killBackgroundProcesses`; it
        // must be the non-system app.
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog, "Memory freed (MB):"));
        // The count-up has already finished here, because `runThreadsToTheEnd` joined its thread
        // and then idled the looper.
        assertEquals("10", ((TextView) dialog.findViewById(R.id.textBoostedRam)).getText().toString());
        dialog.findViewById(R.id.btnlater).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    // With nothing gained, the msg_boost alert instead of the count.
    @Test
    public void enhanceWithNothingGainedShowsTheAlert() throws InterruptedException {
        // The available memory never changes after this, so the tap gains nothing and the alert
        // shows instead of the count.
        setAvailableMegabytes(1536);
        ChargeScreenActivity activity = open(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);

        activity.findViewById(R.id.btnEnhance).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Alert", shadowOf(alert).getTitle().toString());
        assertEquals("Your phone is already optimized.", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    /**
     * Registers the package with the shadow `PackageManager`. `FLAG_SYSTEM` in `flags` marks it as
     * a system app, and 0 leaves it an ordinary one.
     */
    static void installApp(String name, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void setAvailableMegabytes(long megabytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // `0x100000` is 1,048,576 bytes a megabyte, so 1536 MB is 1,610,612,736 bytes in
        // `availMem`.
        info.availMem = megabytes * 0x100000L;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(info);
    }

    /**
     * Runs action, lets the threads it starts run to their end without the main looper turning, then
     * runs everything they posted to it.
     */
    static void runThreadsToTheEnd(Runnable action) throws InterruptedException {
        // A snapshot of the live threads. Any thread listed afterwards but not here counts as
        // started by `action`; one that has already ended by then is simply not joined.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread))
                thread.join(10000);
        // Runs everything the finished threads posted to the main looper, in order.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
