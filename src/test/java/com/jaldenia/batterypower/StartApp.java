package com.jaldenia.batterypower;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric as a launcher would and prints what the dashboard shows. Not
 * part of the default test run: the README's start command runs it with -Dtest=StartApp. The
 * battery state comes from -D properties: level, plugged (0 battery, 1 AC, 2 USB, 4 wireless),
 * status, health, temperature (tenths of °C), voltage (mV) and technology.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int level = Integer.getInteger("level", 64);
        int plugged = Integer.getInteger("plugged", BatteryManager.BATTERY_PLUGGED_USB);
        int status = Integer.getInteger("status", plugged > 0 ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        // As the phone's battery service does: a sticky broadcast, delivered again to each receiver
        // that registers for it.
        Intent battery = Device.battery(level, plugged, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, Integer.getInteger("health", BatteryManager.BATTERY_HEALTH_GOOD))
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.getInteger("temperature", 300))
                .putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.getInteger("voltage", 4000))
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, System.getProperty("technology", "Li-ion"));
        app.sendStickyBroadcast(battery);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The level counts up on a background thread that posts to the main looper.
        Device.settle((TextView) activity.findViewById(R.id.textPercentBattery), level + "%");

        System.out.println("Started " + launcher.getSimpleName());
        String[] labels = {"Level", "Status", "Health", "Temperature", "Voltage", "Technology", "Capacity",
                "Standby", "Phone call", "Mobile data", "Wi-Fi", "Movies", "Music"};
        int[] ids = {R.id.textPercentBattery, R.id.textChargingStatus, R.id.textViewHealthStatusValue,
                R.id.textViewBatteryTempValue, R.id.textViewBatteryVoltValue, R.id.textViewBatteryTechValue,
                R.id.textViewBatteryCapacityVal, R.id.textStandby, R.id.textPhoneCall, R.id.textMobileData,
                R.id.textWifi, R.id.textMovies, R.id.textMusic};
        for (int i = 0; i < ids.length; i++)
            System.out.println(labels[i] + ": " + ((TextView) activity.findViewById(ids[i])).getText());
        System.out.println(((TextView) activity.findViewById(R.id.textChargingLeft)).getText() + ": "
                + ((TextView) activity.findViewById(R.id.textViewTimeFull)).getText());
    }
}
