package com.jaldenia.batterypower;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * What the phone would do around the app: its battery broadcast, and time passing on the main
 * looper while the app's counting threads post to it.
 */
final class Device {

    private Device() {
    }

    /** A battery broadcast as the phone's battery service sends it. */
    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /**
     * Runs the main looper as a phone would, every few milliseconds, until text has shown expected
     * for 100 ms (the counting threads have stopped), or 10 s have passed.
     */
    static void settle(TextView text, String expected) throws InterruptedException {
        long stableSince = 0;
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!text.getText().toString().equals(expected))
                stableSince = 0;
            else if (stableSince == 0)
                stableSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - stableSince > 100)
                return;
        }
    }

    /** A phone whose framework has no usable power profile: making one fails. */
    @Implements(className = "com.android.internal.os.PowerProfile", isInAndroidSdk = false)
    public static class NoPowerProfile {
        @Implementation
        protected void __constructor__(Context context) {
            throw new IllegalStateException("no power profile");
        }
    }
}
