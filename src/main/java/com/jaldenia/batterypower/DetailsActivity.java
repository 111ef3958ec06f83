/*
 * Builds one text block from Build fields and ActivityManager memory info. It puts the block in
 * the details view after showScreen has set the layout, which findViewById needs.
 */
package com.jaldenia.batterypower;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the device, its Android version and its memory.
 */
public class DetailsActivity extends SimpleScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showScreen(R.layout.activity_details, R.string.title_activity_details);

        // getMemoryInfo fills this object in place. Dividing bytes by 0x100000 (1,048,576)
        // truncates, so 1,572,864 bytes reads as 1 MB.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // Whole megabytes, as in ChargeScreenActivity.
        String details = "Manufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL
                + "\nAndroid: " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")"
                + "\nAvailable memory: " + mi.availMem / 0x100000L + " MB";
        // MemoryInfo.totalMem exists from API 16.
        if (Build.VERSION.SDK_INT > 15)
            details += "\nTotal memory: " + mi.totalMem / 0x100000L + " MB";
        ((TextView) findViewById(R.id.textDetails)).setText(details);
    }
}
