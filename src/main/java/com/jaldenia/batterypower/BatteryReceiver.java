/*
 * Turns each battery-changed broadcast into readings in the views of a FirstActivity: health,
 * status, capacity in mAh, usage time estimates, charging time left, a level gauge, temperature,
 * voltage and technology. onReceive does the work. It maps the intent extras to strings and reads
 * the battery capacity through reflection. It then calls updateTimeEstimates to fill the usage
 * texts, and overwrites the remaining-time text when a USB, AC or wireless charger is attached. A
 * background thread counts displayedLevel up toward the new level and posts each step to
 * uiHandler. The per-charger notification flags and charge steps are instance fields, so their
 * changes carry over from one broadcast to the next.
 */
package com.jaldenia.batterypower;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Receives battery-changed broadcasts and writes every result into the views of the FirstActivity
 * passed in. The plug flags, charge steps and displayedLevel live in this instance and persist
 * across broadcasts for as long as it is registered.
 */
public class BatteryReceiver extends BroadcastReceiver {

    /**
     * Assigned a fresh Calendar each time showFullChargeDialog runs and read only there for the
     * current hour.
     */
    Calendar calendar;
    /**
     * Unit currently shown in the temperature text. onReceive sets it back to true on every
     * broadcast, and the temperature click listener flips it.
     */
    boolean isCelsius = true;
    /**
     * Stays true until the full-charge dialog has been shown while on USB. After that it is set to
     * false and nothing in this class sets it back, so this receiver instance shows that dialog at
     * most once for USB.
     */
    boolean usbFullNotified= true;
    /**
     * Same one-shot rule as usbFullNotified, applied to AC charging.
     */
    boolean acFullNotified= true;
    /**
     * Same one-shot rule as usbFullNotified, applied to wireless charging.
     */
    boolean wirelessFullNotified= true;
    /**
     * Next percentage the count-up thread will post. Starting at 0 makes the first broadcast
     * animate from 0. Once a loop ends it holds levelFinal + 1, so a later broadcast only animates
     * the levels above it. For example, a first broadcast at 60 posts 0 to 60 and leaves 61, and a
     * following broadcast at 62 posts just 61 and 62.
     */
    private int displayedLevel = 0;
    /**
     * Extra minutes added to the time left while USB or wireless charging still reports CHARGING
     * at 100%. It drops by one per such broadcast, from 20 down to a floor of 3.
     */
    private int usbChargeStep = 20;
    /**
     * Extra minutes for the same case on AC, dropping by one per broadcast from 10 down to a floor
     * of 2.
     */
    private int acChargeStep = 10;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this receiver.
     * That thread must have a Looper, or the constructor throws. The runnables posted by the
     * count-up thread run on that thread, which is why they may touch views.
     */
    final  Handler uiHandler = new Handler();
    /**
     * Source of every view this class writes, through the activity's getters, and the owner window
     * for the full-charge dialog.
     */
    private FirstActivity activity;
    /**
     * Keeps the activity that all later updates go to. Nothing is read from it here, so views are
     * only looked up when a broadcast arrives.
     */
    public BatteryReceiver(FirstActivity a) {
        activity = a;
    }

    /**
     * Starts a 4000 ms ProgressAnimation on the level gauge each time onReceive runs. Any
     * exception, such as a null gauge, is discarded so that onReceive carries on with the
     * remaining readings.
     */
    private void startGaugeAnimation() {
        try {
            ProgressAnimation anim = new ProgressAnimation(0, 75);
            // An OvershootInterpolator with tension 0.5 runs slightly past the end value before
            // settling. A smaller tension gives a smaller overshoot.
            anim.setInterpolator(new OvershootInterpolator(0.5f));
            anim.setDuration(4000);
            activity.getBatteryProgress().startAnimation(anim);
        }
        catch(Exception ignored){}
    }
    /**
     * Builds an alert whose title is the battery100 string. Its message is the unplug string, the
     * upper-cased device manufacturer and the charger string joined with no separator. The
     * activity is used as the dialog owner because an AlertDialog needs a window, while the
     * receiver's context only supplies strings. onReceive calls this only at level 100 with status
     * FULL, and only while that charger's flag is still true.
     */
    private void showFullChargeDialog(final Context context) {
        try{
            calendar = Calendar.getInstance();

            // HOUR_OF_DAY runs 0 to 23. The first branch takes hours 7 through 21 inclusive, so
            // 21:59 falls there and 22:00 goes to the else branch, which covers 22 to 6.
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
            // Upper-casing makes the manufacturer read the same in the message whatever case the
            // build reports.
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if(currentHour <= 21 && currentHour >= 7) {
                // show() must run on the main thread. onReceive is called there for receivers
                // registered without a handler, and this method is reached only from onReceive.
                new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.exclamation_4)
                        .setTitle(context.getString(R.string.battery100))
                        .setMessage(context.getString(R.string.unplug) + manufacturer + context.getString(R.string.charger))
                        .setPositiveButton(context.getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel() closes the dialog. No cancel listener is set, so
                                // nothing else happens on tap.
                                dialog.cancel();
                            }
                        })
                        .show();
            }else{
                new AlertDialog.Builder(activity)
                        .setIcon(R.drawable.exclamation_4)
                        .setTitle(context.getString(R.string.battery100))
                        .setMessage(context.getString(R.string.unplug) + manufacturer + context.getString(R.string.charger))
                        .setPositiveButton(context.getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
        catch(SecurityException | IllegalArgumentException | NullPointerException vex){
            // Every failure is logged under the tag exception as its toString() text. The
            // RuntimeException and Exception catches below do the same, so no exception from the
            // dialog reaches onReceive.
            Log.e("exception",vex+"");
        }catch(RuntimeException vex){
            Log.e("exception",vex+"");
        } catch(Exception vex){
            Log.e("exception",vex+"");
        }
    }

    /**
     * Picks a minutes-per-percent factor from the capacity band value_ falls in, in mAh. It
     * computes total_m = level_ × factor and fills six usage texts from fixed fractions of
     * total_m, each as "Xh Ym". Example: value_ 3000 and level_ 50 give factor 31 and total_m
     * 1550, which shows 25h 50m. Standby is 10850 / 4 = 2712, shown as 45h 12m; phone 465, 7h 45m;
     * mobile data 387, 6h 27m; Wi-Fi 542, 9h 2m; movies 496, 8h 16m; music 992, 16h 32m.
     */
    public void updateTimeEstimates(double value_,int level_){
        try {
            // The bands are tested in ascending order, and each lower bound is one below the
            // previous upper bound, so every real value lands in exactly one band. The 0.0 that
            // onReceive passes when the capacity cannot be read falls in this first band. A NaN
            // value matches no band and leaves the texts unchanged.
            if (value_ < 1500) {
                // 7 minutes per percent below 1500 mAh. At level 100 that is 700 minutes.
                int total_m = level_ * 7;
                int total_h = total_m / 60;
                // Integer division and remainder split minutes into hours and minutes, so 700
                // becomes 11 and 40, shown as 11h 40m.
                int total_mm = total_m % 60;

                // Each sub-estimate is total_m times a fixed fraction: 7/4 for standby, 3/10 for
                // phone calls, 1/4 for mobile data, 7/20 for Wi-Fi, 8/25 for movies and 16/25 for
                // music. Multiplying before dividing keeps the integer truncation to a single step.
                // The largest product, 100 × 45 × 16 = 72000, stays well within int.
                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                // Sets the label to the discharge wording. When a USB, AC or wireless charger is
                // attached, onReceive runs this method first and then replaces both the label and
                // the time with the charging values.
                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");
            } else if (value_ > 1499 && value_ < 1800) {
                // 1500 to 1799 mAh uses 10 minutes per percent. Level 100 gives 1000 minutes, 16h
                // 40m, and standby 1750 minutes, 29h 10m.
                int total_m = level_ * 10;
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");


                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 1799 && value_ < 2000) {
                // 1800 to 1999 mAh uses 12 minutes per percent. Level 50 gives 600 minutes, 10h
                // 0m, and phone calls 180 minutes, 3h 0m.
                int total_m = (level_ * 12);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 1999 && value_ < 2200) {
                // 2000 to 2199 mAh uses 15 minutes per percent. Level 100 gives 1500 minutes, 25h
                // 0m, and standby 2625 minutes, 43h 45m.
                int total_m = (level_ * 15);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 2199 && value_ < 2400) {
                // 2200 to 2399 mAh uses 18 minutes per percent. Level 10 gives 180 minutes, 3h 0m,
                // and mobile data 45 minutes, 0h 45m.
                int total_m = (level_ * 18);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 2399 && value_ < 2600) {
                // 2400 to 2599 mAh uses 21 minutes per percent. Level 40 gives 840 minutes, 14h
                // 0m, and Wi-Fi 294 minutes, 4h 54m.
                int total_m = (level_ * 21);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 2599 && value_ < 2800) {
                // 2600 to 2799 mAh uses 25 minutes per percent. Level 20 gives 500 minutes, 8h
                // 20m, and movies 160 minutes, 2h 40m.
                int total_m = (level_ * 25);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 2799 && value_ < 3000) {
                // 2800 to 2999 mAh uses 28 minutes per percent. Level 75 gives 2100 minutes, 35h
                // 0m, and music 1344 minutes, 22h 24m.
                int total_m = (level_ * 28);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 2999 && value_ < 3200) {
                // 3000 to 3199 mAh uses 31 minutes per percent. This is the band in the method's
                // worked example.
                int total_m = (level_ * 31);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 3199 && value_ < 3400) {
                // 3200 to 3399 mAh uses 35 minutes per percent. Level 1 gives 35 minutes, 0h 35m,
                // and standby 61 minutes after truncating 61.25, 1h 1m.
                int total_m = (level_ * 35);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 3399 && value_ < 3600) {
                // 3400 to 3599 mAh uses 38 minutes per percent. Level 100 gives 3800 minutes, 63h
                // 20m.
                int total_m = (level_ * 38);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 3599 && value_ < 4000) {
                // This band spans 400 mAh, 3600 to 3999, where the ones below span 200, and uses
                // 41 minutes per percent. Level 100 gives 4100 minutes, 68h 20m.
                int total_m = (level_ * 41);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");

            } else if (value_ > 3999) {
                // Open-ended band for 4000 mAh and up, at 45 minutes per percent. Level 100 gives
                // 4500 minutes, 75h 0m.
                int total_m = (level_ * 45);
                int total_h = total_m / 60;
                int total_mm = total_m % 60;

                int standby_m = (total_m * 7) / 4;
                int standby_h = standby_m / 60;
                int standby_mm = standby_m % 60;
                activity.getStandbyText().setText(standby_h + "h " + standby_mm + "m");

                int phoneCall_m = (total_m * 3) / 10;
                int phoneCall_h = phoneCall_m / 60;
                int phoneCall_mm = phoneCall_m % 60;
                activity.getPhoneCallText().setText(phoneCall_h + "h " + phoneCall_mm + "m");

                int mobileData_m = (total_m) / 4;
                int mobileData_h = mobileData_m / 60;
                int mobileData_mm = mobileData_m % 60;
                activity.getMobileDataText().setText(mobileData_h + "h " + mobileData_mm + "m");

                int wifi_m = (total_m * 7) / 20;
                int wifi_h = wifi_m / 60;
                int wifi_mm = wifi_m % 60;
                activity.getWifiText().setText(wifi_h + "h " + wifi_mm + "m");

                int movies_m = (total_m * 8) / 25;
                int movies_h = movies_m / 60;
                int movies_mm = movies_m % 60;
                activity.getMoviesText().setText(movies_h + "h " + movies_mm + "m");

                int music_m = (total_m * 16) / 25;
                int music_h = music_m / 60;
                int music_mm = music_m % 60;
                activity.getMusicText().setText(music_h + "h " + music_mm + "m");

                activity.getRemainingLabelText().setText(activity.getString(R.string.remaining1));
                activity.getRemainingTimeText().setText(total_h + "h " + total_mm + "m");
            }
        }
        catch(SecurityException | IllegalArgumentException | NullPointerException vex){
            // Same logging as in showFullChargeDialog. A failure part way through leaves the texts
            // written so far updated and the rest showing their previous values.
            Log.e("exception",vex+"");
        }catch(RuntimeException vex){
            Log.e("exception",vex+"");
        } catch(Exception vex){
            Log.e("exception",vex+"");
        }
    }
    /**
     * Runs once per battery-changed broadcast. It turns the health and status codes into strings
     * and works out the charging time left from the level. It reads the capacity through
     * PowerProfile, updates the capacity and usage-estimate texts, and then sets the
     * charger-specific status, images and remaining time. It starts the gauge animation and the
     * level count-up thread, and finally writes health, temperature, voltage and technology. The
     * pre-checks before the big try block run outside any catch, so an exception thrown there
     * leaves this method.
     */
    @Override
    public void onReceive(final Context context, Intent batteryStatus) {
        int status;
        // Both strings stay empty when the code matches none of the checks below, so an unlisted
        // or missing code (-1) shows as blank text.
        String healthIn = "";
        String statusIn = "";

        // -1 when the extra is absent and 0 when running on battery. Any positive value selects
        // the charging branch further down.
        int pPlugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Used as a percentage throughout this method. A missing extra gives -1, which flows into
        // every calculation below.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        // The BatteryManager health constants are distinct, so at most one of these independent
        // checks matches.
        if(health == BatteryManager.BATTERY_HEALTH_COLD){
            healthIn  = context.getString(R.string.cold);
        }
        if(health == BatteryManager.BATTERY_HEALTH_DEAD){
            healthIn  = context.getString(R.string.dead);
        }
        if(health == BatteryManager.BATTERY_HEALTH_GOOD){
            healthIn  = context.getString(R.string.good);
        }
        if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE){
            healthIn  = context.getString(R.string.overVoltage);
        }
        if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT){
            healthIn  = context.getString(R.string.overHeated);
        }
        if(health == BatteryManager.BATTERY_HEALTH_UNKNOWN){
            healthIn  = context.getString(R.string.healthUnknown);
        }
        if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE){
            healthIn  = context.getString(R.string.healthNotKnown);
        }

        status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Same pattern for the status constants. A later match would overwrite an earlier one, but
        // the constants are distinct, so at most one sets the string.
        if(status == BatteryManager.BATTERY_STATUS_CHARGING){
            statusIn =context.getString(R.string.charging);
        }
        if(status == BatteryManager.BATTERY_STATUS_DISCHARGING){
            statusIn  = context.getString(R.string.disCharging);
        }
        if(status == BatteryManager.BATTERY_STATUS_FULL){
            statusIn  = context.getString(R.string.batteryFull);
        }
        if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING){
            statusIn  = context.getString(R.string.notCharging);
        }
        if(status == BatteryManager.BATTERY_STATUS_UNKNOWN){
            statusIn  = context.getString(R.string.statusUnknown);
        }

        // Percent still to charge plus 4. Level 60 gives 44, and level 100 gives 4, so the
        // charging estimate never reaches zero.
        int tl = 104- level;
        // At most one of these three flags is true, because each compares the same pPlugged value
        // with a different constant.
        boolean usbCharge = pPlugged == BatteryManager.BATTERY_PLUGGED_USB;
        boolean acCharge = pPlugged == BatteryManager.BATTERY_PLUGGED_AC;
        boolean wirelessCharge =  pPlugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;

        // AC assumes 3 minutes per unit of tl. Level 60 gives 44 × 3 = 132 minutes, shown as 2h
        // 12m.
        int acLeft = tl * 3;
        int acLeftH = acLeft / 60;
        int acLeftM = acLeft % 60;

        // USB assumes 5 minutes per unit. Level 60 gives 220 minutes, 3h 40m. Wireless charging
        // shows these same USB values.
        int usbLeft =  tl * 5;
        int usbLeftH = usbLeft / 60;
        int usbLeftM = usbLeft % 60;

        // Stays 0.0, shown as not reported, when the reflective call below fails.
        Double value = 0.0d;

        // Hidden framework class, reached through reflection to read the battery capacity
        Object mPowerProfile_ = null;
        // A failed lookup or construction leaves mPowerProfile_ null, prints the trace and
        // continues.
        try {
            mPowerProfile_ = Class.forName("com.android.internal.os.PowerProfile").getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getAveragePower returns a primitive double, which invoke boxes, so the cast to
            // Double holds. If the constructor lookup above failed, mPowerProfile_ is null and
            // invoke throws. The stack trace is printed, and the readings below still update.
            try {
                value = (Double)Class.forName("com.android.internal.os.PowerProfile").
                        getMethod("getAveragePower", String.class).invoke(mPowerProfile_,
                        "battery.capacity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // mAh currently held. Level 60 of a 3000 mAh capacity gives 1800, and the text reads
            // 1800/3000 mAh, since %.0f rounds both numbers to whole units.
            double count = level * value / 100.0;
            String powerProvided = String.format("%.0f",count);
            // A capacity below 100 mAh, including the 0.0 left after a failed reflective call,
            // shows the batteryPower string instead of numbers.
            if(value < 100.0){
                activity.getCapacityText().setText(activity.getString(R.string.batteryPower));
            }else{
                activity.getCapacityText().setText(powerProvided+"/"+String.format("%.0f",value)+" mAh");
            }
            // A new listener replaces the old one on each broadcast. Tapping the capacity text
            // shows the currTotal string as a long toast.
            activity.getCapacityText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context,activity.getString(R.string.currTotal),Toast.LENGTH_LONG).show();
                }
            });
            // Always fills the usage estimates and the discharge remaining time. The charger
            // branches below overwrite the remaining label and time afterwards.
            updateTimeEstimates(value,level);

            // A positive pPlugged that is none of USB, AC or wireless skips all three branches.
            // The status and images then keep their previous values.
            if (pPlugged > 0) {
                if(status == BatteryManager.BATTERY_STATUS_FULL){
                    statusIn  = context.getString(R.string.batteryFull);
                }
                if(usbCharge){
                    activity.getStatusText().setText(statusIn+" (USB)");
                    // The plain battery image is hidden while a charger image is shown. The
                    // unplugged branch reverses this.
                    activity.getBatteryImage().setVisibility(View.INVISIBLE);
                    activity.getUsbImage().setVisibility(View.VISIBLE);
                    activity.getUsbImage().setImageResource(R.drawable.usb_green3);
                    activity.getRemainingLabelText().setText(activity.getString(R.string.charging_left));
                    activity.getRemainingTimeText().setText(usbLeftH + "h " + usbLeftM + "m");
                    if(level == 100){
                        updateTimeEstimates(value,level);
                        // The dialog needs both this charger's flag still set and status FULL. A
                        // level of 100 reported as still CHARGING updates the time instead.
                        if(usbFullNotified && status == BatteryManager.BATTERY_STATUS_FULL){
                            showFullChargeDialog(context);
                            usbFullNotified = false;
                        }
                        if(status == BatteryManager.BATTERY_STATUS_CHARGING){
                            // Time shown once the level reads 100 but charging continues: tl is 4,
                            // so the first such broadcast shows 24 minutes, 0h 24m. Later ones
                            // show 23, 22 and so on, down to 7 minutes.
                            int updatingLeft =  tl + usbChargeStep;
                            int updatingLeftH = updatingLeft / 60;
                            int updatingLeftM = updatingLeft % 60;
                            activity.getRemainingTimeText().setText(updatingLeftH + "h " + updatingLeftM + "m");

                            usbChargeStep--;
                            // The floor of 3 keeps the shown time at 7 minutes or more for every
                            // later broadcast.
                            if(usbChargeStep < 3){
                                usbChargeStep = 3;
                            }
                        }
                    }
                }else if(acCharge){
                    // Same layout as the USB branch, with the AC image and the AC time from
                    // acLeft.
                    activity.getStatusText().setText(statusIn+" (AC)");
                    activity.getBatteryImage().setVisibility(View.INVISIBLE);
                    activity.getAcImage().setVisibility(View.VISIBLE);
                    activity.getAcImage().setImageResource(R.drawable.ac_green3);
                    activity.getRemainingLabelText().setText(activity.getString(R.string.charging_left));
                    activity.getRemainingTimeText().setText(acLeftH + "h " + acLeftM + "m");
                    if(level == 100){
                        updateTimeEstimates(value,level);
                        if(acFullNotified && status == BatteryManager.BATTERY_STATUS_FULL){
                            showFullChargeDialog(context);
                            acFullNotified = false;
                        }
                        if(status == BatteryManager.BATTERY_STATUS_CHARGING){
                            // At level 100 this shows 4 + 10 = 14 minutes first, falling by one
                            // per broadcast to 4 + 2 = 6 minutes.
                            int updatingLeft =  tl + acChargeStep;
                            int updatingLeftH = updatingLeft / 60;
                            int updatingLeftM = updatingLeft % 60;
                            activity.getRemainingTimeText().setText(updatingLeftH + "h " + updatingLeftM + "m");

                            acChargeStep--;
                            if(acChargeStep < 2){
                                acChargeStep = 2;
                            }
                        }
                    }
                }else if(wirelessCharge){
                    // Wireless reuses usbLeft and usbChargeStep, so steps counted down while on
                    // USB carry over to wireless and the other way round.
                    activity.getStatusText().setText(statusIn+" (Wireless)");
                    activity.getBatteryImage().setVisibility(View.INVISIBLE);
                    activity.getWirelessImage().setVisibility(View.VISIBLE);
                    activity.getWirelessImage().setImageResource(R.drawable.wireless_green3);
                    activity.getRemainingLabelText().setText(activity.getString(R.string.charging_left));
                    activity.getRemainingTimeText().setText(usbLeftH + "h " + usbLeftM + "m");
                    if(level == 100){
                        updateTimeEstimates(value,level);
                        if(wirelessFullNotified && status == BatteryManager.BATTERY_STATUS_FULL){
                            showFullChargeDialog(context);
                            wirelessFullNotified = false;
                        }
                        if(status == BatteryManager.BATTERY_STATUS_CHARGING){
                            // Uses the shared USB step, so at level 100 this shows 24 minutes on
                            // first use and never less than 7.
                            int updatingLeft =  tl + usbChargeStep;
                            int updatingLeftH = updatingLeft / 60;
                            int updatingLeftM = updatingLeft % 60;
                            activity.getRemainingTimeText().setText(updatingLeftH + "h " + updatingLeftM + "m");

                            usbChargeStep--;
                            if(usbChargeStep < 3){
                                usbChargeStep = 3;
                            }
                        }
                    }
                }
            } else {
                // Unplugged: the status has no charger suffix, the battery image is set and shown,
                // and all three charger images are hidden. The remaining time keeps the discharge
                // value written by updateTimeEstimates.
                activity.getStatusText().setText(statusIn);
                activity.getBatteryImage().setImageResource(R.drawable.battery_green3);
                activity.getAcImage().setVisibility(View.INVISIBLE);
                activity.getUsbImage().setVisibility(View.INVISIBLE);
                activity.getWirelessImage().setVisibility(View.INVISIBLE);
                activity.getBatteryImage().setVisibility(View.VISIBLE);
            }

            // Copy of level captured by the count-up thread below.
            final int levelFinal = level;
            // Started on every broadcast, so each update restarts the gauge animation.
            startGaugeAnimation();

            // Counts displayedLevel up to levelFinal on a separate thread, posting each value to
            // the main thread 30 ms apart. From 0 to 60 that is 61 posts, about 1.8 seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop is skipped entirely when displayedLevel is already above
                    // levelFinal, which happens when the level has dropped or stayed the same.
                    while(displayedLevel <= levelFinal){
                        // Taken now: a runnable that runs late must still show this step.
                        final int shownLevel = displayedLevel;
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                activity.getBatteryProgress().setProgress(shownLevel);
                                activity.getLevelText().setText(shownLevel+"%");
                            }
                        });
                        try {
                            // Paces the posts. An interruption only prints the trace, and counting
                            // continues.
                            Thread.sleep(30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // After the last pass displayedLevel holds levelFinal + 1, which the next
                        // broadcast starts from.
                        displayedLevel++;
                    }
                }
            }).start();
            // Sets the final percentage and gauge directly, so a lower level shows too: the
            // count-up loop does not run when displayedLevel is already past levelFinal.
            activity.getLevelText().setText(levelFinal+"%");
            // These run right away. Any count-up steps posted afterwards then show lower values
            // until the last post, which again shows levelFinal.
            activity.getBatteryProgress().setProgress(levelFinal);


            // EXTRA_TECHNOLOGY is read from the extras bundle as a string. A missing key gives
            // null.
            Bundle batInfo = batteryStatus.getExtras();
            String batteryTech = batInfo.getString(BatteryManager.EXTRA_TECHNOLOGY);
            // The temperature extra is in tenths of a degree Celsius. 315 gives 31.5 °C and 9 ×
            // 31.5 / 5 + 32 = 88.7 °F. A missing extra gives 0, shown as 0.0 °C.
            int intemp = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
            final float ctemp = ((float) intemp) / 10;
            final float ftemp = ((9 * ctemp) / 5) + 32;
            final String ftempFinal = String.format("%.1f",ftemp);

            // The voltage extra is in millivolts. 4200 becomes 4.2 and is shown as 4.20 V.
            int voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            float conVolt = (float)voltage / 1000;
            String volt = String.format("%.2f",conVolt);

            activity.getHealthText().setText(healthIn);
            // Every broadcast writes the Celsius text, marks it as Celsius and replaces the click
            // listener, so the next tap always switches to Fahrenheit.
            activity.getTemperatureText().setText(ctemp+" °C");
            isCelsius = true;
            activity.getTemperatureText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between the Celsius and Fahrenheit values from the broadcast that
                    // installed this listener. A later broadcast replaces both values and the
                    // listener.
                    if(isCelsius){
                        activity.getTemperatureText().setText(ftempFinal+" °F");
                        isCelsius = false;
                    }else{
                        activity.getTemperatureText().setText(ctemp+" °C");
                        isCelsius = true;
                    }
                }
            });
            activity.getVoltageText().setText(volt+" V");
            activity.getTechnologyText().setText(batteryTech);
            // Sets the same charging image on every broadcast, whether or not a charger is
            // attached.
            activity.getChargingImage().setImageResource(R.drawable.charging_blue_bak_4);
        }
        catch(SecurityException | NullPointerException vex){
            // Anything thrown inside the block is logged under the tag exception and the remaining
            // updates are skipped. The count-up thread, if already started, keeps running.
            Log.e("exception",vex+"");
        }catch(RuntimeException vex){
            Log.e("exception",vex+"");
        } catch(Exception vex){
            Log.e("exception",vex+"");
        }
    }

    /**
     * Animation subclass used for the gauge. It stores the start and end values passed in and
     * hands each frame to Animation.applyTransformation. Both the constructor and the frame call
     * discard any exception.
     */
    private class ProgressAnimation extends Animation {
        private float startValue;
        private float endValue;
        public ProgressAnimation(float from, float to) {
            try {
                startValue = from;
                endValue = to;
            }catch(Exception ignored){}
        }
        @Override
        protected void applyTransformation(float time, Transformation t) {
            try {
                super.applyTransformation(time, t);
            }catch(Exception ignored){}
        }
    }
}
