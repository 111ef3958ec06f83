package com.jaldenia.batterypower;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.os.BatteryManager.BATTERY_PLUGGED_WIRELESS;
import static android.os.BatteryManager.BATTERY_STATUS_CHARGING;
import static android.os.BatteryManager.BATTERY_STATUS_DISCHARGING;
import static com.jaldenia.batterypower.ChargeScreenTest.STAGES;
import static com.jaldenia.batterypower.ChargeScreenTest.STAGE_TEXTS;
import static com.jaldenia.batterypower.ChargeScreenTest.open;
import static com.jaldenia.batterypower.ChargeScreenTest.send;
import static com.jaldenia.batterypower.ChargeScreenTest.set;
import static com.jaldenia.batterypower.ChargeScreenTest.shown;
import static com.jaldenia.batterypower.ChargeScreenTest.text;
import static com.jaldenia.batterypower.ChargeScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The rules the charge screen's readings rest on: capacity bands, stage choice by level, the
 * trickle countdown floors and the battery-state image.
 */
@RunWith(RobolectricTestRunner.class)
public class ChargeRulesTest {

    // Each band's minutes a percent; at 60 % the remaining time is that many whole hours.
    @Test
    public void capacityBandsChangeTheFactorAtEachEdge() {
        ChargeScreenActivity activity = Robolectric.buildActivity(ChargeScreenActivity.class).setup().get();
        ChargeReceiver receiver = new ChargeReceiver(activity, new BatteryStateTracker(activity));
        int[] edges = {1500, 1800, 2000, 2200, 2400, 2600, 2800, 3000, 3200, 3400, 3600, 4000};
        int[] factors = {7, 10, 12, 15, 18, 21, 25, 28, 31, 35, 38, 41, 45};
        for (int i = 0; i < edges.length; i++) {
            receiver.showRemainingTimes(edges[i] - 0.5, 60);
            assertEquals(edges[i] - 0.5 + " mAh", factors[i] + "h 0m", text(activity, R.id.textViewTimeFull));
            receiver.showRemainingTimes(edges[i], 60);
            assertEquals(edges[i] + " mAh", factors[i + 1] + "h 0m", text(activity, R.id.textViewTimeFull));
        }
        // 4000 mAh at 60 %: 2700 minutes, and each estimate's fraction of them.
        assertEquals(Arrays.asList("Time remaining", "78h 45m", "13h 30m", "11h 15m", "15h 45m", "14h 24m", "28h 48m"),
                texts(activity, R.id.textChargingStatus, R.id.textStandby, R.id.textPhoneCall, R.id.textMobileData,
                        R.id.textWifi, R.id.textMovies, R.id.textMusic));
        // A capacity that is not a number matches no band and changes nothing.
        receiver.showRemainingTimes(Double.NaN, 10);
        assertEquals("45h 0m", text(activity, R.id.textViewTimeFull));
    }

    // Plugged in: fast under 80, full from 80 to 99, trickle at 100 while still charging.
    @Test
    public void stageFollowsTheLevelEdges() throws InterruptedException {
        ChargeScreenActivity activity = open(79, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        assertEquals(Arrays.asList("Fast Charge Ongoing", "Full Charge Waiting", "Trickle Charge Waiting"), texts(activity, STAGE_TEXTS));
        assertEquals(set(R.id.imageViewChargeFast1, R.id.imageViewChargeFull, R.id.imageViewChargeTrickle), shown(activity, STAGES));
        for (int level : new int[] {80, 99}) {
            send(activity, level, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
            assertEquals(Arrays.asList("Fast Charge Completed", "Full Charge Ongoing", "Trickle Charge Waiting"), texts(activity, STAGE_TEXTS));
            assertEquals(set(R.id.imageViewChargeFast, R.id.imageViewChargeFull1, R.id.imageViewChargeTrickle), shown(activity, STAGES));
        }
        send(activity, 100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        assertEquals(Arrays.asList("Fast Charge Completed", "Full Charge Completed", "Trickle Charge Ongoing"), texts(activity, STAGE_TEXTS));
        // On battery the stages show how far the level got: 80 completes fast, 100 completes full.
        send(activity, 79, 0, BATTERY_STATUS_DISCHARGING);
        assertEquals(Arrays.asList("Fast Charge Waiting", "Full Charge Waiting", "Trickle Charge Waiting"), texts(activity, STAGE_TEXTS));
        send(activity, 80, 0, BATTERY_STATUS_DISCHARGING);
        assertEquals(Arrays.asList("Fast Charge Completed", "Full Charge Waiting", "Trickle Charge Waiting"), texts(activity, STAGE_TEXTS));
        send(activity, 100, 0, BATTERY_STATUS_DISCHARGING);
        assertEquals(Arrays.asList("Fast Charge Completed", "Full Charge Completed", "Trickle Charge Waiting"), texts(activity, STAGE_TEXTS));
    }

    // At 100 % still charging the trickle time falls by a minute a broadcast: USB and wireless
    // share 20 extra minutes down to 3, AC has 10 down to 2.
    @Test
    public void trickleCountdownStopsAtItsFloor() throws InterruptedException {
        ChargeScreenActivity activity = open(100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        assertEquals("0h 24m", text(activity, R.id.textViewTimeFull));
        for (int i = 0; i < 17; i++)
            send(activity, 100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        assertEquals("0h 7m", text(activity, R.id.textViewTimeFull));
        send(activity, 100, BATTERY_PLUGGED_WIRELESS, BATTERY_STATUS_CHARGING);
        assertEquals("0h 7m", text(activity, R.id.textViewTimeFull));

        send(activity, 100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        assertEquals("0h 14m", text(activity, R.id.textViewTimeFull));
        for (int i = 0; i < 8; i++)
            send(activity, 100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        assertEquals("0h 6m", text(activity, R.id.textViewTimeFull));
        send(activity, 100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        assertEquals("0h 6m", text(activity, R.id.textViewTimeFull));
    }

    // The full-to-trickle line is green only at 100 % plugged: its grey one, drawn above it, is
    // hidden then and shown again after the drop.
    @Test
    public void fullToTrickleLineTurnsGreyAgainAfterFull() throws InterruptedException {
        ChargeScreenActivity activity = open(100, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        int[] line = {R.id.imageViewChargeFullLineGrey, R.id.imageViewChargeFullLineGreen};
        assertEquals(set(R.id.imageViewChargeFullLineGreen), shown(activity, line));
        send(activity, 85, BATTERY_PLUGGED_AC, BATTERY_STATUS_CHARGING);
        assertTrue(shown(activity, line).contains(R.id.imageViewChargeFullLineGrey));
    }

    // The battery-state image shows the level, down as well as up (1 % is 100 of 10000).
    @Test
    public void batteryStateImageFollowsTheLevel() throws InterruptedException {
        ChargeScreenActivity activity = open(64, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        ImageView image = activity.findViewById(R.id.imageViewBatteryState);
        assertEquals(6400, image.getDrawable().getLevel());
        send(activity, 100, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        assertEquals(10000, image.getDrawable().getLevel());
        send(activity, 7, 0, BATTERY_STATUS_DISCHARGING);
        assertEquals(700, image.getDrawable().getLevel());
    }

    // Without a power profile the capacity shows as not reported, and the rest still follows the broadcast.
    @Test
    @Config(shadows = Device.NoPowerProfile.class)
    public void readingsShowWithoutAPowerProfile() throws InterruptedException {
        ChargeScreenActivity activity = open(50, BATTERY_PLUGGED_USB, BATTERY_STATUS_CHARGING);
        assertEquals(Arrays.asList("50%", "Charging", "Capacity not available", "Fast Charge Ongoing"),
                texts(activity, R.id.textViewLevel, R.id.textBatteryStatus, R.id.textViewBatteryCapacityVal, R.id.textFast));
        assertEquals(5000, ((ImageView) activity.findViewById(R.id.imageViewBatteryState)).getDrawable().getLevel());
    }
}
