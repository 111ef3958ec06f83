/*
 * Starts BatteryService when it receives the boot-completed broadcast, using an explicit component
 * in this app's own package. Any other action is only logged, and so is a failed start or any
 * thrown exception; none of them reaches the caller.
 */
package com.jaldenia.batterypower.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BatteryBootService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                ComponentName name = new ComponentName(context.getPackageName(), BatteryService.class.getName());
                // startService returns the started component, or null when no matching service can
                // be found, so null is the only failure this check sees.
                if (context.startService(new Intent().setComponent(name)) == null) {
                    Log.e("BatteryBootService", "Could not service: " + name.toString());
                }
            }
            else {
                Log.e("BatteryBootService", "Received unexpected intent: " + intent.toString());
            }
        } catch (Exception e) {

            Log.e("exception", "" + e);
        }
    }
}
