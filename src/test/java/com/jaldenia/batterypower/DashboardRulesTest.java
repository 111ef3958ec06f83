/*
 * Robolectric tests of the dashboard's rules, built on `DashboardTest`'s helpers. `launch` starts
 * the dashboard on a battery intent, `Device.settle` waits on the percent text, `send` posts later
 * broadcasts, and `text` and `texts` read the results. A `BatteryReceiver` made directly over the
 * activity lets `updateTimeEstimates` run with capacities the device does not report. The optimize
 * test instruments the dashboard class so its clock follows the looper, which `idleFor` advances.
 */
package com.jaldenia.batterypower;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static com.jaldenia.batterypower.DashboardTest.idleFor;
import static com.jaldenia.batterypower.DashboardTest.launch;
import static com.jaldenia.batterypower.DashboardTest.send;
import static com.jaldenia.batterypower.DashboardTest.text;
import static com.jaldenia.batterypower.DashboardTest.texts;
import static org.junit.Assert.assertEquals;

import android.app.ProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The rules the dashboard's jobs rest on: the use estimates by capacity band, the charging-left
 * times by plug type, the countdown at 100 % still charging, the gauge and temperature unit on
 * later broadcasts, and the optimize interval.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

    @Test
    public void capacityBandsSetMinutesPerPercentOnEachSideOfTheirEdges() throws Exception {
        // On battery at 10 %, the remaining time is ten times the band's minutes a percent: 7
        // gives 70 minutes, "1h 10m".
        FirstActivity a = launch(Device.battery(10, 0, BATTERY_STATUS_DISCHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "10%");
        // Made outside the activity's own registration, so capacities can be fed in directly.
        BatteryReceiver receiver = new BatteryReceiver(a);

        // At 10 %: 7, 10, 12, 15, 18, 21, 25, 28, 31, 35, 38, 41 and 45 min a percent.
        double[] edges = {1500, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200, 3400, 3600, 4000};
        String[] bands = {"1h 10m", "1h 40m", "2h 0m", "2h 30m", "3h 0m", "3h 30m", "4h 10m", "4h 40m",
                "5h 10m", "5h 50m", "6h 20m", "6h 50m", "7h 30m"};
        // Each edge belongs to the upper band: 1499 mAh gives 7 minutes a percent, 1500 gives 10.
        // A band therefore runs from its edge up to just below the next.
        for (int i = 0; i < edges.length; i++) {
            receiver.updateTimeEstimates(edges[i] - 1, 10);
            assertEquals("below " + edges[i], bands[i], text(a, R.id.textViewTimeFull).getText().toString());
            receiver.updateTimeEstimates(edges[i], 10);
            assertEquals("at " + edges[i], bands[i + 1], text(a, R.id.textViewTimeFull).getText().toString());
        }

        // The six estimates in a band of its own: 50 % at 3000 mAh is 1550 min.
        receiver.updateTimeEstimates(3000, 50);
        // 3000 mAh falls in the 31-minute band, and 50 × 31 = 1550 minutes, shown as "25h 50m".
        // The other estimates are whole minutes, for example standby at 2712 minutes is "45h 12m".
        assertEquals(Arrays.asList("45h 12m", "7h 45m", "6h 27m", "9h 2m", "8h 16m", "16h 32m", "Time remaining", "25h 50m"),
                texts(a, R.id.textStandby, R.id.textPhoneCall, R.id.textMobileData, R.id.textWifi, R.id.textMovies,
                        R.id.textMusic, R.id.textChargingLeft, R.id.textViewTimeFull));
    }

    @Test
    public void chargingLeftTimeDependsOnPlugType() throws Exception {
        // At 40 % there are 104 - 40 = 64 steps: 64 × 5 = 320 minutes on USB ("5h 20m").
        FirstActivity a = launch(Device.battery(40, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "40%");
        // (104 - 40) = 64 steps: 5 min each on USB and wireless, 3 on AC.
        assertEquals(Arrays.asList("Charging (USB)", "Time to full charge", "5h 20m"),
                texts(a, R.id.textChargingStatus, R.id.textChargingLeft, R.id.textViewTimeFull));
        // On AC it is 64 × 3 = 192 minutes ("3h 12m").
        send(Device.battery(40, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        assertEquals(Arrays.asList("Charging (AC)", "Time to full charge", "3h 12m"),
                texts(a, R.id.textChargingStatus, R.id.textChargingLeft, R.id.textViewTimeFull));
        // Wireless uses USB's 5 minutes a step, giving 320 minutes again.
        send(Device.battery(40, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING));
        assertEquals(Arrays.asList("Charging (Wireless)", "Time to full charge", "5h 20m"),
                texts(a, R.id.textChargingStatus, R.id.textChargingLeft, R.id.textViewTimeFull));
    }

    @Test
    public void countdownAtFullStillChargingDropsAMinuteABroadcastToItsFloor() throws Exception {
        // Opening at 100 % and still charging starts the countdown at 24 minutes.
        FirstActivity a = launch(Device.battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "100%");
        // USB: 4 + 20 min, then one less each broadcast, never under 4 + 3.
        assertEquals("0h 24m", countdown(a));
        // 16 broadcasts take 16 minutes off: 24 becomes 8.
        for (int i = 0; i < 16; i++)
            send(Device.battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        assertEquals("0h 8m", countdown(a));
        send(Device.battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        assertEquals("0h 7m", countdown(a));
        // At 7 the floor is reached, and further broadcasts leave it there.
        send(Device.battery(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        assertEquals("0h 7m", countdown(a));
        // Wireless counts on the USB steps.
        send(Device.battery(100, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING));
        assertEquals("0h 7m", countdown(a));

        // AC has its own steps: 4 + 10 min, never under 4 + 2.
        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        assertEquals("0h 14m", countdown(a));
        // 7 broadcasts take it to 7, one more to the AC floor of 6, which then holds.
        for (int i = 0; i < 7; i++)
            send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        assertEquals("0h 7m", countdown(a));
        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        assertEquals("0h 6m", countdown(a));
        send(Device.battery(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING));
        assertEquals("0h 6m", countdown(a));
    }

    @Test
    public void gaugeFollowsALowerLevelDown() throws Exception {
        FirstActivity a = launch(Device.battery(37, 0, BATTERY_STATUS_DISCHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "37%");
        // A single broadcast moves the gauge from 37 down to 23.
        send(Device.battery(23, 0, BATTERY_STATUS_DISCHARGING));
        assertEquals(23, ((CustomProgressBar) a.findViewById(R.id.batteryBar)).getProgress());
    }

    @Test
    public void oneTapShowsFahrenheitAfterEachBroadcast() throws Exception {
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "40%");
        // The first tap changes the unit, and the broadcast rewrites the value. The second tap
        // must still show °F: 31.2 °C is 88.16 °F, shown to one decimal as 88.2.
        text(a, R.id.textViewBatteryTempValue).performClick();
        send(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        text(a, R.id.textViewBatteryTempValue).performClick();
        assertEquals("88.2 °F", text(a, R.id.textViewBatteryTempValue).getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "com.jaldenia.batterypower.FirstActivity") // its clock follows the looper's
    public void optimizeIntervalCountsFromTheLastAcceptedTap() throws Exception {
        // The first tap is accepted. Taps at 30 s and 59 s are refused, and one at 61 s is
        // accepted: the refused taps did not restart the interval.
        FirstActivity a = launch(Device.battery(40, 0, BATTERY_STATUS_DISCHARGING));
        // The looper adds a few milliseconds of frames on each step, so the edges are met a second off.
        assertEquals("optimized", tapOptimize(a));
        idleFor(30000);
        assertEquals("too soon", tapOptimize(a));
        idleFor(29000);
        assertEquals("too soon", tapOptimize(a));
        idleFor(2000);
        assertEquals("optimized", tapOptimize(a)); // 61 s after the accepted tap, 31 s after the refused ones
        // Counting now restarts from the tap accepted at 61 s: 59 s later is refused, 61 s later
        // is accepted.
        idleFor(59000);
        assertEquals("too soon", tapOptimize(a));
        idleFor(2000);
        assertEquals("optimized", tapOptimize(a));
        idleFor(2000);
        // The test ends once the percent text reads 40% again after the last optimize.
        Device.settle(text(a, R.id.textPercentBattery), "40%");
    }

    // Without a power profile the capacity shows as not reported, and the rest still follows the broadcast.
    @Test
    @Config(shadows = Device.NoPowerProfile.class)
    public void readingsShowWithoutAPowerProfile() throws Exception {
        // With no power profile, the capacity shows "Capacity not available", while level, status,
        // health, temperature and voltage still come from the broadcast.
        FirstActivity a = launch(Device.battery(40, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING));
        Device.settle(text(a, R.id.textPercentBattery), "40%");
        assertEquals(Arrays.asList("40%", "Charging (USB)", "Good", "31.2 °C", "4.20 V", "Capacity not available"),
                texts(a, R.id.textPercentBattery, R.id.textChargingStatus, R.id.textViewHealthStatusValue,
                        R.id.textViewBatteryTempValue, R.id.textViewBatteryVoltValue, R.id.textViewBatteryCapacityVal));
    }

    /**
     * Reads the remaining-time text, where the countdown shows.
     */
    private static String countdown(FirstActivity a) {
        return text(a, R.id.textViewTimeFull).getText().toString();
    }

    private static String tapOptimize(FirstActivity a) {
        // An accepted tap is taken to have shown a `ProgressDialog` as the latest dialog.
        // `instanceof` is false for null or any other kind of dialog, and that result is reported
        // as "too soon".
        a.findViewById(R.id.btnOptimize).performClick();
        return ShadowDialog.getLatestDialog() instanceof ProgressDialog ? "optimized" : "too soon";
    }
}
