/*
 * Runs a background Android service that listens for battery changes and posts one status
 * notification, replaced in place on each call, from whichever notification method the receiver
 * calls. onCreate stores the app resources and registers a BatteryReceiver2 built with this
 * service for ACTION_BATTERY_CHANGED, and onDestroy unregisters it. showNotification builds the
 * discharging variant and showDetailedNotification the charging variant. Both post under
 * notification id 9999, so each call replaces the last one. The two launch methods ask
 * StatusCheckTask for a result and open FirstActivity or ChargeScreenActivity only when it returns
 * false. launchChargeActivityIfNeeded also clears alertEnabled, which it reports back to its
 * caller.
 */
package com.jaldenia.batterypower.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.jaldenia.batterypower.ChargeScreenActivity;
import com.jaldenia.batterypower.FirstActivity;
import com.jaldenia.batterypower.R;
import com.jaldenia.batterypower.BatteryReceiver2;
import com.jaldenia.batterypower.task.StatusCheckTask;

import java.util.concurrent.ExecutionException;

/**
 * Started by BatteryBootService after boot, and bindable through onBind, which hands every client
 * the same LocalBinder.
 */
public class BatteryService extends Service {
    /**
     * Cleared once ChargeScreenActivity has been launched; nothing in this class sets it back to true.
     */
    boolean alertEnabled = true;
    /**
     * One instance is created with the service and returned by every onBind call.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Non-null only between onCreate and onDestroy.
     */
    private BatteryReceiver2 receiver;
    /**
     * Assigned in onCreate; both notification methods read it to decode the large icon.
     */
    private Resources resources;

    /**
     * Blocks until StatusCheckTask finishes, then starts FirstActivity in a new task if the result
     * is false. A null result throws a NullPointerException when it is unboxed, and the matching
     * catch below logs it, so nothing is launched.
     */
    public void launchFirstActivityIfNeeded() {
        try {

            // get() waits on the calling thread for the task's result, so this method returns only
            // after the check has finished.
            Boolean isRunning = new StatusCheckTask().execute(getApplicationContext()).get();
            if (!isRunning) {
                Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
                // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK,
                // because there is no existing task to join.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        } catch (InterruptedException | ExecutionException e) {
            Log.d("Service", e.getMessage());
        } catch (SecurityException e) {

            Log.e("exception", "" + e);
        } catch (NullPointerException e) {

            Log.e("exception", "" + e);
        } catch (RuntimeException e) {

            Log.e("exception", "" + e);
        } catch (Exception e) {

            Log.e("exception", "" + e);
        }
    }

    /**
     * Posts the discharging notification. Title and content text are the same in every branch; the
     * level picks the info text and the subtext. The bands are: 100 means full, 10 to 29 means
     * low, 9 or below (negatives included) means critical, and anything else, such as 30 to 99 or
     * above 100, gets the nice-day subtext. For example, level 7 skips the earlier branches,
     * matches "> 4 && < 10", and gets "7%" as info plus the critical prompt naming the
     * manufacturer.
     */
    public void showNotification(int batteryLevel, String technology, float temperature, String voltage, String health) {
        try {

            // Upper-cased manufacturer name, used only in the "please charge" subtexts.
            String manufacturer = Build.MANUFACTURER.toUpperCase();

            Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setSmallIcon(R.drawable.heart);
            mBuilder.setLargeIcon(bm);
            // red, without alpha bits
            mBuilder.setColor(0xFF0000);
            String lines[];

            // The branches for 29, 20 to 28, 19 and 10 to 18 build identical low-battery text, so
            // moving a band edge changes nothing unless the critical or nice-day branch is
            // affected.
            if (batteryLevel == 100) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(getString(R.string.batteryFull) + " - 100%");
                mBuilder.setSubText(getString(R.string.niceDay));

            }
            else if (batteryLevel == 29) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " | " + getString(R.string.plesaeCharge) + " " + manufacturer + " " + getString(R.string.device));

            } else if (batteryLevel > 19 && batteryLevel < 29) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " | " + getString(R.string.plesaeCharge) + " " + manufacturer + " " + getString(R.string.device));

            } else if (batteryLevel == 19) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " | " + getString(R.string.plesaeCharge) + " " + manufacturer + " " + getString(R.string.device));

            } else if (batteryLevel > 9 && batteryLevel < 19) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " | " + getString(R.string.plesaeCharge) + " " + manufacturer + " " + getString(R.string.device));

            } else if (batteryLevel > 4 && batteryLevel < 10) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryCritical) + " | " + getString(R.string.plesaeCharge) + " " + manufacturer + " " + getString(R.string.device));

            } else if (batteryLevel < 5) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryCritical) + " | " + getString(R.string.plesaeCharge) + " " + manufacturer + " " + getString(R.string.device));

            } else {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.disCharging));
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.niceDay));
            }


            // Expanded view with five lines, titled with the app name, shown when the user expands
            // the notification.
            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            lines = new String[]{getString(R.string.status) + batteryLevel + "% - " + getString(R.string.disCharging),
                    getString(R.string.health) + ": " + health,
                    getString(R.string.temperature) + ": " + temperature + " °C",
                    getString(R.string.voltage) + ": " + voltage + " V",
                    getString(R.string.technology) + ": " + technology};
            style.setBigContentTitle(getString(R.string.app_name));
            for (int i = 0; i < lines.length; i++) {
                style.addLine(lines[i]);
            }
            mBuilder.setStyle(style);

            Intent notificationIntent = new Intent(this, FirstActivity.class);
            // Both notification methods use request code 0 for an equal FirstActivity intent, so
            // they share one PendingIntent. FLAG_UPDATE_CURRENT keeps that one and updates it
            // instead of creating another.
            PendingIntent pending = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pending);
            // The notification is dismissed when the user taps it.
            mBuilder.setAutoCancel(true);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // A fixed id, so each post replaces the notification either method posted before.
            mNotifyMgr.notify(9999, mBuilder.build());
        } catch (SecurityException e) {

            Log.e("exception", "" + e);
        } catch (NullPointerException e) {

            Log.e("exception", "" + e);
        } catch (RuntimeException e) {

            Log.e("exception", "" + e);
        } catch (Exception e) {

            Log.e("exception", "" + e);
        }
    }

    /**
     * Posts the charging notification, with plugged shown in parentheses after the level. At level
     * 100 the text depends on status being exactly "Battery Full" or "Charging". A null status
     * throws inside equals, the catch logs it, and nothing is posted. The low-band subtexts differ
     * from the discharging variant: 20 to 29 gives "< 30%", 10 to 19 gives "< 20%", and 9 or below
     * gives critical.
     */
    public void showDetailedNotification(int batteryLevel, String technology, float temperature, String voltage, String health, String plugged, String status) {
        try {

            String manufacturer = Build.MANUFACTURER.toUpperCase();

            Bitmap bm = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setSmallIcon(R.drawable.heart);
            mBuilder.setLargeIcon(bm);
            // red, without alpha bits
            mBuilder.setColor(0xFF0000);
            String lines[];

            if (batteryLevel == 100) {

                // Exact, case-sensitive comparison against literal strings rather than resource
                // strings.
                if (status.equals("Battery Full")) {
                    mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% (" + getString(R.string.batteryFull) + ")");
                    mBuilder.setContentText("Please Unplug your " + manufacturer + " device!");
                    mBuilder.setContentInfo(getString(R.string.batteryFull) + " - 100%");
                    mBuilder.setSubText(getString(R.string.niceDay));
                } else if (status.equals("Charging")) {
                    mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% (Trickle Charge Ongoing)");
                    mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                    mBuilder.setSubText(getString(R.string.niceDay));
                } else {
                    mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "%");
                    mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                    mBuilder.setSubText(getString(R.string.niceDay));
                }

            } else if (batteryLevel == 29) {

                // For example, level 29 with plugged "AC" gives a title ending in "(AC)" and the
                // subtext "< 30%".
                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " < 30%");

            } else if (batteryLevel > 19 && batteryLevel < 29) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " < 30%");

            } else if (batteryLevel == 19) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " < 20%");

            } else if (batteryLevel > 9 && batteryLevel < 19) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryLow) + " < 20%");

            } else if (batteryLevel > 4 && batteryLevel < 10) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryCritical));

            } else if (batteryLevel < 5) {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.batteryCritical));

            } else {

                mBuilder.setContentTitle(getString(R.string.battery) + ": " + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")");
                mBuilder.setContentText(health + " | " + temperature + " °C | " + voltage + "V | " + technology);
                mBuilder.setContentInfo(batteryLevel + "%");
                mBuilder.setSubText(getString(R.string.niceDay));
            }


            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            // Six slots, one more than the discharging variant; slot 5 holds the unplug prompt
            // only when level is 100 and status is "Battery Full", and otherwise stays null.
            lines = new String[6];
            // Repeats the level-100 status split above for the expanded first line. For example,
            // level 100 with status "Charging" gives "100% (Trickle Charge Ongoing)" after the
            // status label.
            if (batteryLevel == 100) {

                if (status.equals("Battery Full")) {
                    lines[0] = getString(R.string.status) + batteryLevel + "% - (" + getString(R.string.batteryFull) + ")";
                    lines[5] = "Please Unplug your " + manufacturer + " device!";
                } else if (status.equals("Charging")) {
                    lines[0] = getString(R.string.status) + batteryLevel + "% (Trickle Charge Ongoing)";
                } else {
                    lines[0] = getString(R.string.status) + batteryLevel + "%";
                }
            } else {
                // Every level other than 100 is labeled as charging here, whatever status holds.
                lines[0] = getString(R.string.status) + batteryLevel + "% - " + getString(R.string.charging) + " (" + plugged + ")";
            }

            lines[1] = getString(R.string.health) + ": " + health;
            lines[2] = getString(R.string.temperature) + ": " + temperature + " °C";
            lines[3] = getString(R.string.voltage) + ": " + voltage + " V";
            lines[4] = getString(R.string.technology) + ": " + technology;
            style.setBigContentTitle(getString(R.string.app_name));
            for (int i = 0; i < lines.length; i++) {
                style.addLine(lines[i]);
            }
            mBuilder.setStyle(style);

            Intent notificationIntent = new Intent(this, FirstActivity.class);
            PendingIntent pending = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pending);
            mBuilder.setAutoCancel(true);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(9999, mBuilder.build());
        } catch (SecurityException e) {

            Log.e("exception", "" + e);
        } catch (NullPointerException e) {

            Log.e("exception", "" + e);
        } catch (RuntimeException e) {

            Log.e("exception", "" + e);
        } catch (Exception e) {

            Log.e("exception", "" + e);
        }
    }

    /**
     * Opens ChargeScreenActivity unless StatusCheckTask reports true, then returns alertEnabled. It
     * returns false from the first launch onward, including on later calls that skip the launch or
     * fail.
     */
    public boolean launchChargeActivityIfNeeded() {
        // The flag is cleared only after startActivity returns, so a launch that throws leaves
        // alertEnabled true.
        try {

            // Blocks for the task result, just like launchFirstActivityIfNeeded.
            Boolean isRunning = new StatusCheckTask().execute(getApplicationContext()).get();
            if (!isRunning) {
                Intent intent = new Intent(getApplicationContext(), ChargeScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                alertEnabled = false;
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.d("Service", e.getMessage());
        } catch (SecurityException e) {

            Log.e("exception", "" + e);
        } catch (NullPointerException e) {

            Log.e("exception", "" + e);
        } catch (RuntimeException e) {

            Log.e("exception", "" + e);
        } catch (Exception e) {

            Log.e("exception", "" + e);
        }

        // Reached after any of the catches too, so a failed check returns the flag unchanged.
        return alertEnabled;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder is returned for every bind.
        return binder;
    }

    @Override
    public void onCreate() {
        // Set before registering: the sticky broadcast may reach the receiver inside
        // registerReceiver, and the notifications decode their icon from resources.
        resources = getResources();
        // The receiver is given this service, so it can call back into it.
        receiver = new BatteryReceiver2(this);
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered on the service context, which is why onDestroy must unregister it.
        registerReceiver(receiver, iFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with registerReceiver in onCreate. Unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(receiver);
        receiver = null;
        super.onDestroy();
    }

    /**
     * Has no members, so a bound client receives a plain Binder with no accessor for the service.
     */
    public class LocalBinder extends Binder {

    }
}
