/*
 * Turns each battery broadcast carrying BatteryManager extras into an update of a charging screen:
 * a capacity readout, usage-time estimates, a three-stage fast/full/trickle indicator, the charger
 * icon and an animated percentage. onReceive reads plug source, level and status, reads the
 * battery capacity in mAh through reflection, and calls showRemainingTimes to fill the estimate
 * fields. For a charging device it then overwrites the time label and value with a charge estimate
 * and picks the stage visuals by level. State that must survive between broadcasts lives in
 * fields: the shown-percentage counter, two trickle countdowns and three one-shot dialog flags, so
 * their effect depends on the same receiver instance handling every broadcast. The percentage
 * count-up runs on its own thread and posts its text through a Handler, and the listener hears the
 * new level last.
 */
package com.jaldenia.batterypower;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Method;

/**
 * Writes only to views reached through the activity's getters and never unregisters itself.
 * Whoever registers it must pass the activity whose views it drives and the listener to notify.
 * Every view write in onReceive happens on the thread that delivers the broadcast, except the
 * percentage count-up, which is posted to handler.
 */
public class ChargeReceiver extends BroadcastReceiver {
    /**
     * Each of the three flags starts true and is cleared the first time its charger type reaches
     * level 100 with status FULL and the unplug dialog is raised. Nothing here sets a flag back to
     * true, so each charger type raises the dialog at most once per receiver instance, even across
     * unplugging and replugging.
     */
    boolean usbAlertShown = true;
    boolean acAlertShown = true;
    boolean wirelessAlertShown = true;
    /**
     * Next percentage the count-up thread will post. It starts at 0, so the first broadcast counts
     * from 0%, and it is never reset, so later broadcasts count only from where the previous run
     * stopped. Example: after a run to 60 it holds 61; a broadcast at 62 then posts 61% and 62%,
     * while one at 58 posts nothing.
     */
    private int progress = 0;
    /**
     * Extra minutes added to the USB and wireless trickle estimate at level 100 while status is
     * CHARGING. It drops by one after each such broadcast and is held at a floor of 3, so with
     * fullStandard at 4 the shown time runs 0h 24m, 0h 23m and so on down to 0h 7m, then stays
     * there. USB and wireless share this one counter.
     */
    private int trickleMinutes = 20;
    /**
     * AC counterpart of trickleMinutes with a floor of 2, so the AC trickle time runs from 0h 14m
     * down to 0h 6m. Neither counter is reset when the charger is removed or the level falls below
     * 100.
     */
    private int acTrickleMinutes = 10;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this receiver. That thread must have a Looper, and because the posted runnables
     * set view text it needs to be the thread that owns the activity's views.
     */
    final Handler handler = new Handler();
    /**
     * Supplies every view this receiver writes, the window for the unplug dialog and several
     * string lookups. It is dereferenced without null checks; a null here ends in the
     * NullPointerException catches, which log it and skip the rest of the enclosing try block.
     */
    private ChargeScreenActivity activity;
    private LevelListener levelListener;

    /**
     * Only stores both references; no view is touched until the first broadcast arrives.
     */
    public ChargeReceiver(ChargeScreenActivity activity, LevelListener levelListener) {
        this.activity = activity;
        this.levelListener = levelListener;
    }

    /**
     * Raises a one-button alert that names the device maker and asks for the charger to be
     * unplugged; onReceive calls it when a charger type first reports a full battery. The builder
     * gets activity rather than context because a dialog needs an activity window to attach to,
     * while context serves only for string lookups. Any failure while building or showing, such as
     * a window that is already gone, is logged under the tag exception and swallowed, so the
     * caller still clears its flag afterwards.
     */
    private void showUnplugDialog(Context context) {
        try {
            String manufacturer = Build.MANUFACTURER;
            // The upper-cased maker name is spliced between two string resources with no spacing
            // added here, so any spaces around the name must come from those resources.
            manufacturer = manufacturer.toUpperCase();
            new AlertDialog.Builder(activity)
                    .setIcon(R.drawable.exclamation_4)
                    .setTitle(context.getString(R.string.battery100))
                    .setMessage(context.getString(R.string.unplug) + manufacturer + context.getString(R.string.charger))
                    .setPositiveButton(context.getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            // The only button; tapping it cancels the dialog and nothing else
                            // happens.
                            di.cancel();
                        }
                    }).show();
        } catch (SecurityException | NullPointerException exception) {
            // SecurityException and NullPointerException are both RuntimeExceptions, so all three
            // catches log in the same way; the split only decides which block handles a given
            // type.
            Log.e("exception", exception+"");
        }
        catch (RuntimeException exception) {
            Log.e("exception", exception+"");
        }
        catch (Exception exception) {
            Log.e("exception", exception+"");
        }
    }

    /**
     * Fills the six activity estimate fields and the time label and value with usage times derived
     * from the level. A per-percent factor in minutes is picked from the capacity band, remaining1
     * = level × factor is the total, and each activity shows that total scaled by a fixed fraction
     * in integer arithmetic, split into hours with / 60 and minutes with % 60. The bands leave no
     * gap for any capacity that is not NaN, since each upper test uses < and the next lower test
     * uses > of one less; the 0 left by a failed capacity read lands in the first band.
     */
    public void showRemainingTimes(double standardPower, int level) {
        int batteryminutes;
        int batteryhours;
        int fast_quick = 0;
        int full_quick = 0;
        int quick2_fast = 0;
        int full_std = 0;
        int remaining = 0;
        int charging = 0;
        int fast = 0;
        int quick_charge;
        int full_charge;
        int estimated_hours2;
        int estimated_minutes2;

        // Estimated times scale with the level and a factor chosen by battery capacity (mAh)
        if (standardPower < 1500) {
            // Band below 1500 mAh: 7 minutes per percent. Worked example used through this block,
            // level 80: 560 minutes in total, shown as 9h 20m.
            int remaining1 = level*7;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;

            // Standby shows 7/4 of the total, multiplied before dividing so that truncation only
            // removes a fraction of a minute: 560 × 7 = 3920, / 4 = 980, shown as 16h 20m.
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            // Phone calls get 3/10 of the total: 560 × 3 = 1680, / 10 = 168, shown as 2h 48m.
            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            // Mobile data gets a quarter, truncated toward zero: 560 / 4 = 140, shown as 2h 20m.
            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            // Wi-Fi gets 7/20 in one expression, evaluated left to right so the multiply comes
            // first: 560 × 7 / 20 = 196, shown as 3h 16m.
            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            // Movies get 8/25: 560 × 8 = 4480, / 25 = 179, shown as 2h 59m.
            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            // Music gets 16/25, twice the movie share before truncation: 560 × 16 = 8960, / 25 =
            // 358, shown as 5h 58m.
            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            // onReceive overwrites this label and value for a charging device after this call, so
            // they stay visible only when unplugged, at level 100 with status FULL, or when the
            // plug value matches none of the three charger types.
            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        } else if (standardPower > 1499 && standardPower < 1800) {
            // 1500 to 1799 mAh: 10 minutes per percent. Every band repeats the same steps with
            // only this factor changed. At level 50 the total is 500 minutes, shown as 8h 20m.
            int remaining1 = level*10;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 1799 && standardPower < 2000) {
            // 1800 to 1999 mAh: 12 minutes per percent, so a full battery reads 1200 minutes,
            // shown as 20h 0m.
            int remaining1 = level*12;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 1999 && standardPower < 2200) {
            // 2000 to 2199 mAh: 15 minutes per percent. At level 37 the total is 555 minutes, 9h
            // 15m, and standby is 555 × 7 / 4 = 971, shown as 16h 11m.
            int remaining1 = level*15;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 2199 && standardPower < 2400) {
            // 2200 to 2399 mAh: 18 minutes per percent. At level 10 the total is 180 minutes,
            // exactly 3h 0m, and phone calls get 180 × 3 / 10 = 54, shown as 0h 54m.
            int remaining1 = level*18;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 2399 && standardPower < 2600) {
            // 2400 to 2599 mAh: 21 minutes per percent. At level 25 the total is 525 minutes, 8h
            // 45m, and mobile data gets 525 / 4 = 131, shown as 2h 11m.
            int remaining1 = level*21;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 2599 && standardPower < 2800) {
            // 2600 to 2799 mAh: 25 minutes per percent. At level 100 the total is 2500 minutes,
            // 41h 40m, and Wi-Fi gets 2500 × 7 / 20 = 875, shown as 14h 35m.
            int remaining1 = level*25;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 2799 && standardPower < 3000) {
            // 2800 to 2999 mAh: 28 minutes per percent. At level 75 the total is 2100 minutes, 35h
            // 0m, and movies get 2100 × 8 / 25 = 672, shown as 11h 12m.
            int remaining1 = level*28;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 2999 && standardPower < 3200) {
            // 3000 to 3199 mAh: 31 minutes per percent. At level 50 the total is 1550 minutes, 25h
            // 50m, and music gets 1550 × 16 / 25 = 992, shown as 16h 32m.
            int remaining1 = level*31;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 3199 && standardPower < 3400) {
            // 3200 to 3399 mAh: 35 minutes per percent. At level 60 the total is 2100 minutes, 35h
            // 0m, the same total the 2800 band gives at level 75, so both show identical estimates
            // in every field.
            int remaining1 = level*35;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 3399 && standardPower < 3600) {
            // 3400 to 3599 mAh: 38 minutes per percent. At level 1 the total is 38 minutes; mobile
            // data gets 38 / 4 = 9, shown as 0h 9m, and phone calls get 38 × 3 / 10 = 11, shown as
            // 0h 11m.
            int remaining1 = level*38;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower > 3599 && standardPower < 4000) {
            // 3600 to 3999 mAh, a band 400 mAh wide where those from 1800 up are 200 wide: 41
            // minutes per percent. At level 90 the total is 3690 minutes, shown as 61h 30m.
            int remaining1 = level*41;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
        else if (standardPower>3999) {
            // 4000 mAh and above, with no upper limit: 45 minutes per percent. At level 100 the
            // total is 4500 minutes, 75h 0m, and standby gets 4500 × 7 / 4 = 7875, 131h 15m. The
            // largest product in the method at level 100 is 4500 × 16 = 72000, far inside int
            // range.
            int remaining1 = level*45;
            batteryminutes = remaining1 % 60;
            batteryhours = remaining1 / 60;
            charging = remaining1 * 7;
            charging = charging / 4;
            fast_quick = charging / 60;
            full_quick = charging%60;
            activity.getStandbyText().setText(fast_quick + "h " + full_quick + "m");

            fast = remaining1 * 3;
            fast = fast/10;
            quick_charge = fast/60;
            full_charge = fast%60;
            activity.getPhoneCallText().setText(quick_charge + "h " + full_charge + "m");

            quick2_fast = remaining1/4;
            estimated_hours2 = quick2_fast/60;
            estimated_minutes2 = quick2_fast%60;
            activity.getMobileDataText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            full_std = (remaining1 * 7)/20;
            full_charge = full_std/60;
            estimated_minutes2 = full_std%60;
            activity.getWifiText().setText(full_charge + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 8;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMoviesText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            remaining = remaining1 * 16;
            remaining = remaining/25;
            estimated_hours2 = remaining/60;
            estimated_minutes2 = remaining%60;
            activity.getMusicText().setText(estimated_hours2 + "h " + estimated_minutes2 + "m");

            activity.getTimeLabel().setText(activity.getString(R.string.remaining1));
            activity.getTimeText().setText(batteryhours + "h " + batteryminutes + "m");
        }
    }

    /**
     * Applies one battery broadcast to the screen in a fixed order: capacity, usage estimates,
     * charger-specific time and stage views, status text, percentage count-up, then the listener.
     * Each extra defaults to -1, which equals no BatteryManager status or plug constant. A missing
     * plug value therefore takes the unplugged path, a missing status leaves the status text
     * empty, and a missing level takes the below-80 stage branch.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Treated as a percentage from 0 to 100 throughout; EXTRA_SCALE is not read, so the
        // thresholds at 80 and 100 and the count-up all assume that range. It is final because the
        // count-up runnable captures it.
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Stays empty when status matches none of the five constants tested below. The tests are
        // independent ifs, but status holds one value, so at most one of them assigns.
        String batteryStatus = "";
        if (status == BatteryManager.BATTERY_STATUS_CHARGING)
            batteryStatus = context.getString(R.string.charging);
        if (status == BatteryManager.BATTERY_STATUS_DISCHARGING)
            batteryStatus = context.getString(R.string.disCharging);
        if (status == BatteryManager.BATTERY_STATUS_FULL)
            batteryStatus = context.getString(R.string.batteryFull);
        if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING)
            batteryStatus = context.getString(R.string.notCharging);
        if (status == BatteryManager.BATTERY_STATUS_UNKNOWN)
            batteryStatus = context.getString(R.string.statusUnknown);
        // Charge estimates start from 104 minus the level rather than 100 minus it, so even at
        // level 100 there are 4 units left; at level 60 the value is 44.
        int fullStandard = 104 - level;
        // Each flag is 1 only on an exact match with its constant, so a positive plug value other
        // than these three sets none of them.
        int usbCharge = plugged == BatteryManager.BATTERY_PLUGGED_USB ? 1 : 0;
        int acCharge = plugged == BatteryManager.BATTERY_PLUGGED_AC ? 1 : 0;
        int qiCharge = plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS ? 1 : 0;
        // AC charge estimate at 3 minutes per unit. Level 60 gives 44 × 3 = 132 minutes, shown as
        // 2h 12m.
        int fullTotalHours = fullStandard * 3 / 60;
        int fullTotalMinutes = fullStandard * 3 % 60;
        // USB charge estimate at 5 minutes per unit, also used for wireless. Level 60 gives 44 × 5
        // = 220 minutes, 3h 40m; level 100 gives 20 minutes, 0h 20m.
        int usbTotalHours = fullStandard * 5 / 60;
        int usbTotalMinutes = fullStandard * 5 % 60;

        // Battery capacity is only available through the hidden PowerProfile class
        Class<?> powerProfile;
        // Stays null if the class lookup or the constructor fails; the exception is only printed
        // and execution goes on to the capacity read.
        Object mPowerProfile_ = null;
        try {
            // The class is internal to the platform, so it is reached by name at runtime; if it
            // cannot be found, ClassNotFoundException lands in the broad catch below.
            powerProfile = Class.forName("com.android.internal.os.PowerProfile");
            // getConstructor finds only public constructors, so a constructor taking a Context
            // that is absent or not public also ends in the catch.
            mPowerProfile_ = powerProfile.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The catches run from narrow to broad because Java rejects a subclass catch after its
        // superclass. The checked reflection exceptions, such as ClassNotFoundException,
        // NoSuchMethodException and InvocationTargetException, are caught around the lookup.
        try {
            // The class is looked up again, independently of the block above. If the constructor
            // failed, mPowerProfile_ is still null and invoking an instance method on it throws.
            // That failure is only printed, and the views, count-up and listener still update.
            // The capacity then stays 0, which is shown as not reported.
            double standardPower = 0;
            try {
                // Looks up the public method taking one String by name; if it is absent,
                // NoSuchMethodException leaves standardPower at 0.
                Method getAveragePower = Class.forName("com.android.internal.os.PowerProfile").getMethod("getAveragePower", String.class);
                // The reflective result is unboxed to a primitive double.
                standardPower = (Double) getAveragePower.invoke(mPowerProfile_, "battery.capacity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Current charge in mAh as the level's share of capacity; 3000 mAh at level 50 gives
            // 1500.0, and %.0f rounds both numbers to whole units, so the text reads 1500/3000
            // mAh.
            double battCapacity = standardPower * level / 100;
            // Any reading under 100 mAh, not just 0, is treated as unusable, and the text then
            // comes from a string resource instead of numbers.
            if (standardPower < 100)
                activity.getCapacityText().setText(activity.getString(R.string.batteryPower));
            else
                activity.getCapacityText().setText(String.format("%.0f", battCapacity) + "/" + String.format("%.0f", standardPower) + " mAh");
            // A new listener is attached on every broadcast; setOnClickListener replaces the
            // previous one, so a tap raises one toast. It captures context, which is why that
            // parameter is declared final.
            activity.getCapacityText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, activity.getString(R.string.currTotal), Toast.LENGTH_LONG).show();
                }
            });
            // Must run before the charger branches because they overwrite the time label and value
            // written here; swapping the order would leave usage estimates where charge estimates
            // belong.
            showRemainingTimes(standardPower, level);
            // Any positive plug value enters here, but only AC, USB and wireless have branches.
            // For another positive value none of the charger or stage views change, so they keep
            // what the previous broadcast set, and the time fields keep the usage estimates.
            if (plugged > 0) {
                try {
                    if (status == BatteryManager.BATTERY_STATUS_FULL)
                        batteryStatus = context.getString(R.string.batteryFull);
                    // USB: the USB icon is shown and the other three header icons hidden, then one
                    // of three stage layouts is chosen by level: below 80, 80 to 99, or exactly
                    // 100.
                    if(usbCharge == 1) {
                        // Level 80 over USB: fullStandard is 24, 24 × 5 = 120 minutes, shown as 2h
                        // 0m.
                        activity.getTimeLabel().setText(activity.getString(R.string.charging_left));
                        activity.getTimeText().setText(usbTotalHours + "h " + usbTotalMinutes + "m");
                        activity.getUsbIcon().setVisibility(View.VISIBLE);
                        activity.getUsbIcon().setImageResource(R.drawable.usb_green3s);
                        activity.getAcIcon().setVisibility(View.INVISIBLE);
                        activity.getWirelessIcon().setVisibility(View.INVISIBLE);
                        activity.getBatteryIcon().setVisibility(View.INVISIBLE);
                        // Fast stage: its static icon is hidden and the animation view takes its
                        // place, while the full and trickle stages and both connecting lines are
                        // shown grey. The stage texts are literal English strings, not string
                        // resources like the labels.
                        if (level < 80) {
                            activity.getFastStageIcon().setVisibility(View.INVISIBLE);
                            activity.getFastAnimationView().setVisibility(View.VISIBLE);
                            activity.getFastAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_fast);
                            // getBackground returns the drawable just set from the resource. The
                            // cast succeeds only if that resource is an animation list; otherwise
                            // a ClassCastException is logged by the catches at the end of this try
                            // and every later view update in it is skipped.
                            AnimationDrawable frameAnimation = (AnimationDrawable) activity.getFastAnimationView().getBackground();
                            frameAnimation.start();
                            activity.getFastToFullLineGrey().setVisibility(View.VISIBLE);
                            activity.getFastToFullLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getFullStageIcon().setVisibility(View.VISIBLE);
                            activity.getFullStageIcon().setImageResource(R.drawable.round_grey_full_70);
                            activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                            activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                            activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                            activity.getFastStageText().setText("Fast Charge Ongoing");
                            activity.getFullStageText().setText("Full Charge Waiting");
                            activity.getTrickleStageText().setText("Trickle Charge Waiting");
                        }
                        else if (level > 79 && level < 100) {
                            // 80 to 99: fast is marked done with a green icon, the green
                            // connecting line replaces the grey one, and the full-stage animation
                            // takes the place of the full icon while trickle stays grey.
                            activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                            activity.getFastStageIcon().setVisibility(View.VISIBLE);
                            activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                            activity.getFastStageText().setText("Fast Charge Completed");
                            activity.getFullStageText().setText("Full Charge Ongoing");
                            activity.getTrickleStageText().setText("Trickle Charge Waiting");
                            activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                            activity.getFastToFullLine().setVisibility(View.VISIBLE);
                            activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                            activity.getFullStageIcon().setVisibility(View.INVISIBLE);
                            activity.getFullAnimationView().setVisibility(View.VISIBLE);
                            activity.getFullAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_full);
                            AnimationDrawable frameAnimation = (AnimationDrawable) activity.getFullAnimationView().getBackground();
                            frameAnimation.start();
                            activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                            activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                            activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                        }
                        else if (level == 100) {
                            // Level 100 has two sub-cases by status. FULL marks all three stages
                            // complete and hides every animation view; CHARGING animates the
                            // trickle stage. Any other status, such as NOT_CHARGING, matches
                            // neither, so only the header icon and the charge time set above
                            // change.
                            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                                // This second call restores the remaining-time label and value
                                // over the charging label just set, so a full battery still on a
                                // charger shows usage time instead of a charge estimate.
                                showRemainingTimes(standardPower, level);
                                activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFastStageIcon().setVisibility(View.VISIBLE);
                                activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                                activity.getFastStageText().setText("Fast Charge Completed");
                                activity.getFullStageText().setText("Full Charge Completed");
                                activity.getTrickleStageText().setText("Trickle Charge Completed");
                                activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFastToFullLine().setVisibility(View.VISIBLE);
                                activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                                activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFullStageIcon().setVisibility(View.VISIBLE);
                                activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                                activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                                activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                                activity.getTrickleAnimationView().setVisibility(View.INVISIBLE);
                                activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                                activity.getTrickleStageIcon().setImageResource(R.drawable.round_green_trickle_70);
                                // Cleared right after the dialog so later FULL broadcasts at level
                                // 100 on USB do not raise it again; AC and wireless have their own
                                // flags, so reaching full on another charger type raises it once
                                // more.
                                if (usbAlertShown) {
                                    showUnplugDialog(context);
                                    usbAlertShown = false;
                                }
                            }
                            // Level 100 and still charging: the trickle stage animates and the
                            // time value becomes a countdown driven by trickleMinutes instead of
                            // the per-level formula, while the label stays on the charging-left
                            // text.
                            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                                activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFastStageIcon().setVisibility(View.VISIBLE);
                                activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                                activity.getFastStageText().setText("Fast Charge Completed");
                                activity.getFullStageText().setText("Full Charge Completed");
                                activity.getTrickleStageText().setText("Trickle Charge Ongoing");
                                activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFastToFullLine().setVisibility(View.VISIBLE);
                                activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                                activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFullStageIcon().setVisibility(View.VISIBLE);
                                activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                                activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                                activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                                activity.getTrickleStageIcon().setVisibility(View.INVISIBLE);
                                activity.getTrickleAnimationView().setVisibility(View.VISIBLE);
                                activity.getTrickleAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_trickle);
                                AnimationDrawable frameAnimation = (AnimationDrawable) activity.getTrickleAnimationView().getBackground();
                                frameAnimation.start();
                                // On the first such broadcast this is 4 + 20 = 24 minutes, shown
                                // as 0h 24m.
                                int remaining = fullStandard + trickleMinutes;
                                int trickleChargeHours = remaining / 60;
                                int trickleChargeMinutes = remaining % 60;
                                activity.getTimeText().setText(trickleChargeHours + "h " + trickleChargeMinutes + "m");
                                // Decremented after display, so each broadcast lowers the next
                                // reading by one minute; the floor of 3 keeps it from reaching
                                // zero or going negative and fixes the final reading at 7 minutes.
                                trickleMinutes--;
                                if (trickleMinutes < 3)
                                    trickleMinutes = 3;
                            }
                        }
                    }
                    else if(acCharge == 1) {
                        // AC: the same three stage layouts as USB, but the charge time uses the
                        // 3-minutes-per-unit estimate and the trickle countdown uses its own
                        // counter.
                        activity.getTimeLabel().setText(activity.getString(R.string.charging_left));
                        // Level 90 on AC: fullStandard is 14, 14 × 3 = 42 minutes, shown as 0h
                        // 42m.
                        activity.getTimeText().setText(fullTotalHours + "h " + fullTotalMinutes + "m");
                        activity.getAcIcon().setVisibility(View.VISIBLE);
                        activity.getAcIcon().setImageResource(R.drawable.ac_green3s);
                        activity.getUsbIcon().setVisibility(View.INVISIBLE);
                        activity.getWirelessIcon().setVisibility(View.INVISIBLE);
                        activity.getBatteryIcon().setVisibility(View.INVISIBLE);
                        if (level < 80) {
                            activity.getFastStageIcon().setVisibility(View.INVISIBLE);
                            activity.getFastAnimationView().setVisibility(View.VISIBLE);
                            activity.getFastAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_fast);
                            AnimationDrawable frameAnimation = (AnimationDrawable) activity.getFastAnimationView().getBackground();
                            frameAnimation.start();
                            activity.getFastToFullLineGrey().setVisibility(View.VISIBLE);
                            activity.getFastToFullLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getFullStageIcon().setVisibility(View.VISIBLE);
                            activity.getFullStageIcon().setImageResource(R.drawable.round_grey_full_70);
                            activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                            activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                            activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                            activity.getFastStageText().setText("Fast Charge Ongoing");
                            activity.getFullStageText().setText("Full Charge Waiting");
                            activity.getTrickleStageText().setText("Trickle Charge Waiting");
                        } else if (level > 79 && level < 100) {
                            activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                            activity.getFastStageIcon().setVisibility(View.VISIBLE);
                            activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                            activity.getFastStageText().setText("Fast Charge Completed");
                            activity.getFullStageText().setText("Full Charge Ongoing");
                            activity.getTrickleStageText().setText("Trickle Charge Waiting");
                            activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                            activity.getFastToFullLine().setVisibility(View.VISIBLE);
                            activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                            activity.getFullStageIcon().setVisibility(View.INVISIBLE);
                            activity.getFullAnimationView().setVisibility(View.VISIBLE);
                            activity.getFullAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_full);
                            AnimationDrawable frameAnimation = (AnimationDrawable) activity.getFullAnimationView().getBackground();
                            frameAnimation.start();
                            activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                            activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                            activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                        } else if (level == 100) {
                            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                                showRemainingTimes(standardPower, level);
                                activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFastStageIcon().setVisibility(View.VISIBLE);
                                activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                                activity.getFastStageText().setText("Fast Charge Completed");
                                activity.getFullStageText().setText("Full Charge Completed");
                                activity.getTrickleStageText().setText("Trickle Charge Completed");
                                activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFastToFullLine().setVisibility(View.VISIBLE);
                                activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                                activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFullStageIcon().setVisibility(View.VISIBLE);
                                activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                                activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                                activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                                activity.getTrickleAnimationView().setVisibility(View.INVISIBLE);
                                activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                                activity.getTrickleStageIcon().setImageResource(R.drawable.round_green_trickle_70);
                                // The AC flag is separate from the USB one, so reaching full on AC
                                // raises the dialog even if USB already raised it.
                                if (acAlertShown) {
                                    showUnplugDialog(context);
                                    acAlertShown = false;
                                }
                            }
                            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                                activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFastStageIcon().setVisibility(View.VISIBLE);
                                activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                                activity.getFastStageText().setText("Fast Charge Completed");
                                activity.getFullStageText().setText("Full Charge Completed");
                                activity.getTrickleStageText().setText("Trickle Charge Ongoing");
                                activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFastToFullLine().setVisibility(View.VISIBLE);
                                activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                                activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFullStageIcon().setVisibility(View.VISIBLE);
                                activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                                activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                                activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                                activity.getTrickleStageIcon().setVisibility(View.INVISIBLE);
                                activity.getTrickleAnimationView().setVisibility(View.VISIBLE);
                                activity.getTrickleAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_trickle);
                                AnimationDrawable frameAnimation = (AnimationDrawable) activity.getTrickleAnimationView().getBackground();
                                frameAnimation.start();
                                // AC trickle countdown: 4 + 10 = 14 minutes on the first
                                // broadcast, falling by one each time to a floor of 4 + 2 = 6.
                                int remaining = fullStandard + acTrickleMinutes;
                                int trickleChargeHours = remaining / 60;
                                int trickleChargeMinutes = remaining % 60;
                                activity.getTimeText().setText(trickleChargeHours + "h " + trickleChargeMinutes + "m");
                                acTrickleMinutes--;
                                if (acTrickleMinutes < 2)
                                    acTrickleMinutes = 2;
                            }
                        }
                    }
                    else if (qiCharge == 1) {
                        // Wireless reuses the USB charge estimate and, at level 100 while
                        // charging, the USB trickle counter, so a countdown begun over USB
                        // continues over wireless instead of restarting.
                        activity.getTimeLabel().setText(activity.getString(R.string.charging_left));
                        // Level 40 wireless: fullStandard is 64, 64 × 5 = 320 minutes, shown as 5h
                        // 20m.
                        activity.getTimeText().setText(usbTotalHours + "h " + usbTotalMinutes + "m");
                        activity.getWirelessIcon().setVisibility(View.VISIBLE);
                        activity.getWirelessIcon().setImageResource(R.drawable.wireless_green3s);
                        activity.getAcIcon().setVisibility(View.INVISIBLE);
                        activity.getUsbIcon().setVisibility(View.INVISIBLE);
                        activity.getBatteryIcon().setVisibility(View.INVISIBLE);
                        // The same views persist from one broadcast to the next, so each layout
                        // sets visibility explicitly; a view shown by an earlier layout stays
                        // visible unless the current branch hides it.
                        if (level < 80) {
                            activity.getFastStageIcon().setVisibility(View.INVISIBLE);
                            activity.getFastAnimationView().setVisibility(View.VISIBLE);
                            activity.getFastAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_fast);
                            AnimationDrawable frameAnimation = (AnimationDrawable) activity.getFastAnimationView().getBackground();
                            frameAnimation.start();
                            activity.getFastToFullLineGrey().setVisibility(View.VISIBLE);
                            activity.getFastToFullLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getFullStageIcon().setVisibility(View.VISIBLE);
                            activity.getFullStageIcon().setImageResource(R.drawable.round_grey_full_70);
                            activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                            activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                            activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                            activity.getFastStageText().setText("Fast Charge Ongoing");
                            activity.getFullStageText().setText("Full Charge Waiting");
                            activity.getTrickleStageText().setText("Trickle Charge Waiting");
                        }
                        else if (level > 79 && level < 100) {
                            activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                            activity.getFastStageIcon().setVisibility(View.VISIBLE);
                            activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                            activity.getFastStageText().setText("Fast Charge Completed");
                            activity.getFullStageText().setText("Full Charge Ongoing");
                            activity.getTrickleStageText().setText("Trickle Charge Waiting");
                            activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                            activity.getFastToFullLine().setVisibility(View.VISIBLE);
                            activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                            activity.getFullStageIcon().setVisibility(View.INVISIBLE);
                            activity.getFullAnimationView().setVisibility(View.VISIBLE);
                            activity.getFullAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_full);
                            AnimationDrawable frameAnimation = (AnimationDrawable) activity.getFullAnimationView().getBackground();
                            frameAnimation.start();
                            activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                            activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                            activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                            activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                        }
                        else if (level == 100) {
                            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                                showRemainingTimes(standardPower, level);
                                activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFastStageIcon().setVisibility(View.VISIBLE);
                                activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                                activity.getFastStageText().setText("Fast Charge Completed");
                                activity.getFullStageText().setText("Full Charge Completed");
                                activity.getTrickleStageText().setText("Trickle Charge Completed");
                                activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFastToFullLine().setVisibility(View.VISIBLE);
                                activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                                activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFullStageIcon().setVisibility(View.VISIBLE);
                                activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                                activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                                activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                                activity.getTrickleAnimationView().setVisibility(View.INVISIBLE);
                                activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                                activity.getTrickleStageIcon().setImageResource(R.drawable.round_green_trickle_70);
                                // A third flag, independent of the USB and AC ones.
                                if (wirelessAlertShown) {
                                    showUnplugDialog(context);
                                    wirelessAlertShown = false;
                                }
                            }
                            if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                                activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFastStageIcon().setVisibility(View.VISIBLE);
                                activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                                activity.getFastStageText().setText("Fast Charge Completed");
                                activity.getFullStageText().setText("Full Charge Completed");
                                activity.getTrickleStageText().setText("Trickle Charge Ongoing");
                                activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFastToFullLine().setVisibility(View.VISIBLE);
                                activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                                activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                                activity.getFullStageIcon().setVisibility(View.VISIBLE);
                                activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                                activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                                activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                                activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                                activity.getTrickleStageIcon().setVisibility(View.INVISIBLE);
                                activity.getTrickleAnimationView().setVisibility(View.VISIBLE);
                                activity.getTrickleAnimationView().setBackgroundResource(R.drawable.new_arrivals_animation_trickle);
                                AnimationDrawable frameAnimation = (AnimationDrawable) activity.getTrickleAnimationView().getBackground();
                                frameAnimation.start();
                                // Same countdown arithmetic as USB on the shared counter: with
                                // trickleMinutes at 12, for instance, this shows 16 minutes and
                                // leaves 11 for the next broadcast from either charger type.
                                int remaining = fullStandard + trickleMinutes;
                                int trickleChargeHours = remaining / 60;
                                int trickleChargeMinutes = remaining % 60;
                                activity.getTimeText().setText(trickleChargeHours + "h " + trickleChargeMinutes + "m");
                                trickleMinutes--;
                                if (trickleMinutes < 3)
                                    trickleMinutes = 3;
                            }
                        }
                    }
                } catch (SecurityException | NullPointerException exception) {
                    // Catches failures from any view update in the charger branches. This try is
                    // nested inside the outer one, so the status text, count-up and listener below
                    // still run after a logged failure here.
                    Log.e("exception", exception+"");
                }
                catch (RuntimeException exception) {
                    Log.e("exception", exception+"");
                }
                catch (Exception exception) {
                    Log.e("exception", exception+"");
                }
            } else {
                // Unplugged, or plug value -1: the battery icon replaces the charger icons, no
                // animation is started, and the stage row shows which stages the current level has
                // passed. The time fields keep the usage estimates from showRemainingTimes.
                try {
                    // Written here and again after the count-up starts, so the status text is
                    // already updated even if a later step in this block throws.
                    activity.getStatusText().setText(batteryStatus);
                    activity.getBatteryIcon().setVisibility(View.VISIBLE);
                    activity.getBatteryIcon().setImageResource(R.drawable.battery_green3s);
                    activity.getUsbIcon().setVisibility(View.INVISIBLE);
                    activity.getWirelessIcon().setVisibility(View.INVISIBLE);
                    activity.getAcIcon().setVisibility(View.INVISIBLE);
                    // Below 80: all three stages are grey and waiting, and the fast animation view
                    // is hidden so an animation left by a charging broadcast is no longer shown.
                    if (level < 80) {
                        activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                        activity.getFastStageIcon().setVisibility(View.VISIBLE);
                        activity.getFastStageIcon().setImageResource(R.drawable.round_grey_fast_70);
                        activity.getFastToFullLineGrey().setVisibility(View.VISIBLE);
                        activity.getFastToFullLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                        activity.getFullStageIcon().setVisibility(View.VISIBLE);
                        activity.getFullStageIcon().setImageResource(R.drawable.round_grey_full_70);
                        activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                        activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                        activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                        activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                        activity.getFastStageText().setText("Fast Charge Waiting");
                        activity.getFullStageText().setText("Full Charge Waiting");
                        activity.getTrickleStageText().setText("Trickle Charge Waiting");
                    } else if (level > 79 && level < 100) {
                        // 80 to 99 unplugged: fast is shown complete and full waiting. The trickle
                        // stage text is not written in this branch, so it keeps whatever the
                        // previous broadcast set.
                        activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                        activity.getFastStageIcon().setVisibility(View.VISIBLE);
                        activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                        activity.getFastStageText().setText("Fast Charge Completed");
                        activity.getFullStageText().setText("Full Charge Waiting");
                        activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                        activity.getFastToFullLine().setVisibility(View.VISIBLE);
                        activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                        activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                        activity.getFullStageIcon().setVisibility(View.VISIBLE);
                        activity.getFullStageIcon().setImageResource(R.drawable.round_grey_full_70);
                        activity.getFullToTrickleLineGrey().setVisibility(View.VISIBLE);
                        activity.getFullToTrickleLineGrey().setImageResource(R.drawable.charge_line_grey_100);
                        activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                        activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                    } else if (level == 100) {
                        // Exactly 100 unplugged: fast and full complete with green icons and
                        // lines, trickle grey and waiting, and the trickle animation view hidden.
                        activity.getFastAnimationView().setVisibility(View.INVISIBLE);
                        activity.getFastStageIcon().setVisibility(View.VISIBLE);
                        activity.getFastStageIcon().setImageResource(R.drawable.round_green3_70);
                        activity.getFastStageText().setText("Fast Charge Completed");
                        activity.getFullStageText().setText("Full Charge Completed");
                        activity.getTrickleStageText().setText("Trickle Charge Waiting");
                        activity.getFastToFullLineGrey().setVisibility(View.INVISIBLE);
                        activity.getFastToFullLine().setVisibility(View.VISIBLE);
                        activity.getFastToFullLine().setImageResource(R.drawable.charge_line_100);
                        activity.getFullAnimationView().setVisibility(View.INVISIBLE);
                        activity.getFullStageIcon().setVisibility(View.VISIBLE);
                        activity.getFullStageIcon().setImageResource(R.drawable.round_green_full_70);
                        activity.getFullToTrickleLineGrey().setVisibility(View.INVISIBLE);
                        activity.getFullToTrickleLine().setVisibility(View.VISIBLE);
                        activity.getFullToTrickleLine().setImageResource(R.drawable.charge_line_100);
                        activity.getTrickleAnimationView().setVisibility(View.INVISIBLE);
                        activity.getTrickleStageIcon().setVisibility(View.VISIBLE);
                        activity.getTrickleStageIcon().setImageResource(R.drawable.round_grey_trickle1_70);
                    }

                } catch (SecurityException | NullPointerException exception) {
                    // Logs like the charging catches; a failure here skips the remaining stage
                    // views but not the count-up, the status text or the listener.
                    Log.e("exception", exception+"");
                }
                catch (RuntimeException exception) {
                    Log.e("exception", exception+"");
                }
                catch (Exception exception) {
                    Log.e("exception", exception+"");
                }
            }
            // Counts the displayed percentage up to the current level
            new Thread(new Runnable() {
                // Runs off the broadcast thread so the 25 ms sleeps do not block it, and each step
                // posts its text to handler because Android views may only be changed from the
                // thread that owns them.
                public void run() {
                    // Counts from the shared progress field, not from 0, so only the percentages
                    // between the last shown value and the new level are stepped through. A first
                    // broadcast at 60 posts 61 updates, 0% to 60%, over about 1.5 seconds.
                    while (progress <= level) {
                        // Taken when posted, so a runnable that runs late still shows its own step.
                        final int shownProgress = progress;
                        // Each posted runnable only sets text, and a Handler runs its posts in the
                        // order they were made, so the last one leaves the new level on screen.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.getLevelText().setText(shownProgress + "%");
                            }
                        });
                        try {
                            // The 25 ms pause paces the count-up; a full run from 0% to 100% is
                            // 101 steps, about 2.5 seconds.
                            Thread.sleep(25);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed and the loop goes on; the thrown
                            // exception clears the interrupted status, so the thread does not stop
                            // early.
                            e.printStackTrace();
                        }
                        // Written by this background thread and read by the next broadcast's
                        // thread; after a completed run it holds level + 1.
                        progress++;
                    }
                }
            }).start();
            // Set at once on the calling thread. When the count-up has steps to post, the first
            // post replaces this with a lower value and the last brings it back; when progress is
            // already past level, as after a drop, this line alone shows the new value.
            activity.getLevelText().setText(level + "%");
            // For a charging device this is the only place the status text is written; the charger
            // branches leave it alone.
            activity.getStatusText().setText(batteryStatus);
            // Reached only if nothing above threw.
            levelListener.onLevelChanged(level);
        } catch (SecurityException | NullPointerException exception) {
            // Outer handler: a failure before this point, for example in the capacity view or in
            // showRemainingTimes, skips the count-up, the level text and the status text for this
            // broadcast along with the listener call.
            Log.e("exception", exception+"");
        }
        catch (RuntimeException exception) {
            Log.e("exception", exception+"");
        }
        catch (Exception exception) {
            Log.e("exception", exception+"");
        }
    }
}
