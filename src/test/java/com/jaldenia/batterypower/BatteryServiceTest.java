/*
 * Robolectric tests that drive BatteryService with battery intents from Device.battery and read
 * back notification 9999 from the shadow NotificationManager. Each test first places a sticky
 * battery broadcast so the service has a state when created. It then delivers more broadcasts
 * through send, which idles the main looper so the receiver runs before the assertions. shown and
 * lines split the posted notification into its collapsed texts and inbox lines. appInFront fakes
 * the running-process list, and the launch tests use it to show that screens open only when the
 * app is not in front.
 */
package com.jaldenia.batterypower;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_FULL;
import static android.os.BatteryManager.BATTERY_STATUS_NOT_CHARGING;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.jaldenia.batterypower.service.BatteryBootService;
import com.jaldenia.batterypower.service.BatteryService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The background service: the battery notification (id 9999) from each battery broadcast, the
 * charge screen and dashboard it opens when the app is not in front, and the start at boot.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    /**
     * The health, temperature, voltage and technology joined with " | " that every broadcast in
     * these tests yields. This matches BatteryReceiver2's conversion of tenths of a degree and
     * millivolts.
     */
    private static final String READINGS = "Good | 31.2 °C | 4.20V | Li-ion";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void dischargingNotificationFromTheServiceFirstActivityStarts() {
        app.sendStickyBroadcast(Device.battery(45, 0, BATTERY_STATUS_DISCHARGING));
        // FirstActivity starts the service on create. The recorded intent is reused to build the
        // service by hand, because Robolectric only records started services and does not run
        // them.
        Intent start = shadowOf(Robolectric.buildActivity(FirstActivity.class).setup().get()).getNextStartedService();
        assertEquals(new ComponentName(app, BatteryService.class), start.getComponent());
        // startCommand(0, 1) passes flags 0 and start id 1, as a first start would.
        Robolectric.buildService(BatteryService.class, start).create().startCommand(0, 1);

        // Collapsed view: the title with level and status, the joined readings, the level as
        // content info, and a subtext chosen by level band.
        assertArrayEquals(new String[]{"Battery: 45% - Discharging", READINGS, "45%", "Have a nice day!"}, shown());
        assertArrayEquals(new String[]{"Status: 45% - Discharging", "Health: Good", "Temperature: 31.2 °C",
                "Voltage: 4.20 V", "Technology: Li-ion"}, lines());
        // The expanded view's big title is the app name.
        assertEquals("Battery Monitor and Saver", notification().extras.getString(Notification.EXTRA_TITLE_BIG));

        // 15 % falls in the low band while discharging.
        send(Device.battery(15, 0, BATTERY_STATUS_DISCHARGING));
        assertArrayEquals(new String[]{"Battery: 15% - Discharging", READINGS, "15%",
                "Battery low | Please charge your ROBOLECTRIC device"}, shown());
    }

    @Test
    public void chargingNotificationAtHalfAndAtFull() {
        app.sendStickyBroadcast(Device.battery(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Robolectric.buildService(BatteryService.class).create();
        assertArrayEquals(new String[]{"Battery: 50% - Charging (USB)", READINGS, "50%", "Have a nice day!"}, shown());
        // A charging notification has six inbox lines. The sixth stays null below full charge.
        assertArrayEquals(new String[]{"Status: 50% - Charging (USB)", "Health: Good", "Temperature: 31.2 °C",
                "Voltage: 4.20 V", "Technology: Li-ion", null}, lines());

        // At 100 % with status FULL, the title, text and content info all change, and the unplug
        // prompt takes the sixth inbox line.
        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
        assertArrayEquals(new String[]{"Battery: 100% (Battery Full)", "Please Unplug your ROBOLECTRIC device!",
                "Battery Full - 100%", "Have a nice day!"}, shown());
        String[] lines = lines();
        assertEquals("Status: 100% - (Battery Full)", lines[0]);
        assertEquals("Please Unplug your ROBOLECTRIC device!", lines[5]);
    }

    @Test
    public void pluggingInOpensTheChargeScreenOnceOnlyWhenTheAppIsNotInFront() {
        appInFront(true);
        app.sendStickyBroadcast(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        Robolectric.buildService(BatteryService.class).create();
        send(Device.battery(40, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        // With the app in front, plugging in opens nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        appInFront(false);
        // Once not in front, the next charging broadcast opens the charge screen with
        // FLAG_ACTIVITY_NEW_TASK, which a start from a service context needs.
        send(Device.battery(41, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, ChargeScreenActivity.class), opened.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        send(Device.battery(42, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        // A third broadcast opens nothing, because BatteryReceiver2 stopped asking after the
        // launch.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fullBatteryOpensTheDashboardOnceUntilUnplugged() {
        appInFront(false);
        app.sendStickyBroadcast(Device.battery(99, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        Robolectric.buildService(BatteryService.class).create();
        // Creating the service on a sticky AC-charging state already opens the charge screen,
        // since the app is not in front.
        assertEquals(ChargeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The first FULL broadcast at 100 % opens the dashboard in a new task.
        assertEquals(new ComponentName(app, FirstActivity.class), opened.getComponent());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
        // A repeated FULL broadcast opens nothing while the charger stays in.
        assertNull(shadowOf(app).getNextStartedActivity());

        send(Device.battery(100, 0, BATTERY_STATUS_DISCHARGING));
        // The unplugged broadcast rearms the dashboard, so the next FULL opens it again. The
        // charge screen is not reopened, or it would be the oldest recorded start.
        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_FULL));
        assertEquals(FirstActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootCompletedStartsTheServiceAndOtherActionsAreOnlyLogged() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // BOOT_COMPLETED reaches BatteryBootService through its receiver registration, and
        // BatteryBootService starts BatteryService.
        assertEquals(new ComponentName(app, BatteryService.class), shadowOf(app).getNextStartedService().getComponent());

        Intent other = new Intent(Intent.ACTION_POWER_CONNECTED);
        // Calling onReceive directly with another action starts nothing. It writes one log line
        // holding the intent's toString under the tag BatteryBootService.
        new BatteryBootService().onReceive(app, other);
        assertNull(shadowOf(app).getNextStartedService());
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BatteryBootService"))
            logged.add(item.msg);
        assertEquals(Collections.singletonList("Received unexpected intent: " + other), logged);
    }

    @Test
    public void dischargingLevelBands() {
        app.sendStickyBroadcast(Device.battery(50, 0, BATTERY_STATUS_DISCHARGING));
        Robolectric.buildService(BatteryService.class).create();
        String critical = "Battery critical | Please charge your ROBOLECTRIC device";
        String low = "Battery low | Please charge your ROBOLECTRIC device";
        List<String> seen = new ArrayList<>();
        // The levels sit on both sides of each band edge: 10, 20, 30 and 100.
        for (int level : new int[]{4, 5, 9, 10, 19, 20, 29, 30, 99, 100}) {
            send(Device.battery(level, 0, BATTERY_STATUS_DISCHARGING));
            // Content info and subtext are joined so each level's band shows as one string.
            seen.add(shown()[2] + " " + shown()[3]);
        }
        // Discharging bands: below 10 is critical, 10 to 29 is low, and 30 and up is normal. At
        // 100 the content info reads Battery Full even without a charger.
        assertEquals(Arrays.asList("4% " + critical, "5% " + critical, "9% " + critical, "10% " + low,
                "19% " + low, "20% " + low, "29% " + low, "30% Have a nice day!", "99% Have a nice day!",
                "Battery Full - 100% Have a nice day!"), seen);
    }

    @Test
    public void chargingLevelBands() {
        app.sendStickyBroadcast(Device.battery(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Robolectric.buildService(BatteryService.class).create();
        List<String> seen = new ArrayList<>();
        for (int level : new int[]{4, 5, 9, 10, 19, 20, 29, 30, 99}) {
            send(Device.battery(level, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
            seen.add(shown()[2] + " " + shown()[3]);
        }
        // While charging, low splits in two: 10 to 19 reads < 20% and 20 to 29 reads < 30%. Below
        // 10 drops the please-charge suffix.
        assertEquals(Arrays.asList("4% Battery critical", "5% Battery critical", "9% Battery critical",
                "10% Battery low < 20%", "19% Battery low < 20%", "20% Battery low < 30%", "29% Battery low < 30%",
                "30% Have a nice day!", "99% Have a nice day!"), seen);

        seen.clear();
        // At 100 % on a charger, the status picks the title. FULL, CHARGING (trickle) and
        // NOT_CHARGING each give a different text, and only FULL puts a dash in the first inbox
        // line.
        for (int status : new int[]{BATTERY_STATUS_FULL, BATTERY_STATUS_CHARGING, BATTERY_STATUS_NOT_CHARGING}) {
            send(Device.battery(100, BATTERY_PLUGGED_USB, status));
            seen.add(shown()[0] + " / " + lines()[0]);
        }
        assertEquals(Arrays.asList("Battery: 100% (Battery Full) / Status: 100% - (Battery Full)",
                "Battery: 100% (Trickle Charge Ongoing) / Status: 100% (Trickle Charge Ongoing)",
                "Battery: 100% / Status: 100%"), seen);
    }

    /** Delivers a broadcast as the phone does, through the main thread. */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // sendBroadcast only queues delivery. Idling runs it, so the receiver has posted before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether this app's process runs with foreground importance. */
    private void appInFront(boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // Any importance other than IMPORTANCE_FOREGROUND makes the app count as not in front.
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    private Notification notification() {
        // Reads the notification posted under id 9999; every check in this class goes through that
        // id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9999);
    }

    /** Title, text, content info and subtext of the posted notification. */
    private String[] shown() {
        Bundle extras = notification().extras;
        return new String[]{str(extras, Notification.EXTRA_TITLE), str(extras, Notification.EXTRA_TEXT),
                str(extras, Notification.EXTRA_INFO_TEXT), str(extras, Notification.EXTRA_SUB_TEXT)};
    }

    /** The inbox lines of the expanded notification. */
    private String[] lines() {
        // EXTRA_TEXT_LINES holds the InboxStyle lines. Null entries stay null, so an unused line
        // still shows in the array.
        CharSequence[] lines = notification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        String[] texts = new String[lines.length];
        for (int i = 0; i < lines.length; i++)
            texts[i] = lines[i] == null ? null : lines[i].toString();
        return texts;
    }

    private static String str(Bundle extras, String key) {
        CharSequence text = extras.getCharSequence(key);
        // Turns the CharSequence extra, which may be styled text, into a String so arrays compare
        // by content; a missing key gives null.
        return text == null ? null : text.toString();
    }
}
