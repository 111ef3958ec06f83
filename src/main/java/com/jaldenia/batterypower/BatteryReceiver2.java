/*
 * Turns each battery broadcast into a call on the owning BatteryService. It reads level, plug
 * type, status, health, temperature, voltage and technology from the extras. It posts the detailed
 * notification while plugged in and the plain one otherwise. Two flags carry state across
 * broadcasts: one stops asking the service for the charge screen, the other makes the full-charge
 * dashboard fire once per charging session. A runtime failure while reading or posting is logged
 * and that broadcast is dropped.
 */
package com.jaldenia.batterypower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.jaldenia.batterypower.service.BatteryService;

/**
 * Reads each battery broadcast for BatteryService: it posts the matching notification, opens the
 * charge screen once after plugging in, and opens the dashboard once at full charge.
 */
public class BatteryReceiver2 extends BroadcastReceiver {

    /**
     * The owning service; every notification and screen launch goes through it.
     */
    private BatteryService service;
    /**
     * Keeps the value launchChargeActivityIfNeeded last returned; once it is false the charge
     * screen is not opened again.
     */
    boolean chargeAlertEnabled = true;
    /**
     * Cleared when the dashboard has been opened at full charge, and set again on unplugging.
     */
    boolean fullAlertEnabled = true;

    public BatteryReceiver2(BatteryService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The -1 defaults mark a missing extra. A level of -1 is passed to the service
            // unchanged.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

            // The same texts as BatteryReceiver; an unknown code leaves the text empty.
            String healthIn = "";
            switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
                case BatteryManager.BATTERY_HEALTH_COLD: healthIn = context.getString(R.string.cold); break;
                case BatteryManager.BATTERY_HEALTH_DEAD: healthIn = context.getString(R.string.dead); break;
                case BatteryManager.BATTERY_HEALTH_GOOD: healthIn = context.getString(R.string.good); break;
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: healthIn = context.getString(R.string.overVoltage); break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT: healthIn = context.getString(R.string.overHeated); break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN: healthIn = context.getString(R.string.healthUnknown); break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: healthIn = context.getString(R.string.healthNotKnown); break;
            }
            String statusIn = "";
            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING: statusIn = context.getString(R.string.charging); break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING: statusIn = context.getString(R.string.disCharging); break;
                case BatteryManager.BATTERY_STATUS_FULL: statusIn = context.getString(R.string.batteryFull); break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING: statusIn = context.getString(R.string.notCharging); break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN: statusIn = context.getString(R.string.statusUnknown); break;
            }

            // Tenths of a degree Celsius and millivolts: 312 gives 31.2 °C, 4200 gives "4.20".
            float temperature = ((float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10;
            // String.format uses the default Locale, so after StartupHelper sets a locale with a
            // decimal comma the text reads "4,20".
            String voltage = String.format("%.2f", (float) intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000);
            // Null when the broadcast lacks the extra; it is passed on as is.
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

            // Only a positive plug code counts as plugged in. Both 0 (on battery) and -1 (missing
            // extra) take the else branch.
            if (plugged > 0) {
                String pluggedIn = "";
                // Codes are matched exactly. A positive code other than USB, AC or wireless still
                // gets the detailed notification, but with an empty source text.
                if (plugged == BatteryManager.BATTERY_PLUGGED_USB)
                    pluggedIn = "USB";
                else if (plugged == BatteryManager.BATTERY_PLUGGED_AC)
                    pluggedIn = "AC";
                else if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS)
                    pluggedIn = "Wireless";
                service.showDetailedNotification(level, technology, temperature, voltage, healthIn, pluggedIn, statusIn);
                // Checked before the call, so once the service has returned false it is never
                // asked again in this receiver's life. Nothing here sets the flag back to true.
                if (chargeAlertEnabled)
                    chargeAlertEnabled = service.launchChargeActivityIfNeeded();
                // All three must hold. For example, 100 while still CHARGING does not count, and
                // the flag keeps repeated FULL broadcasts from reopening the dashboard.
                if (level == 100 && status == BatteryManager.BATTERY_STATUS_FULL && fullAlertEnabled) {
                    service.launchFirstActivityIfNeeded();
                    fullAlertEnabled = false;
                }
            } else {
                service.showNotification(level, technology, temperature, voltage, healthIn);
                // Any unplugged broadcast rearms the full-charge launch, so the next session that
                // reaches FULL opens the dashboard again.
                fullAlertEnabled = true;
            }
        } catch (SecurityException | NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            // Any other RuntimeException, such as a failure inside the service calls, is logged
            // too, so no RuntimeException leaves onReceive.
            Log.e("exception", e + "");
        }
    }
}
