package com.jaldenia.batterypower;

import android.util.Log;

/**
 * Makes the charge screen's battery-state image follow the charge. The image holds a level-aware
 * drawable, so setting its level shows that much of the battery.
 */
public class BatteryStateTracker implements LevelListener {

    /**
     * @param activity the charge screen whose battery-state image follows the level
     */
    public BatteryStateTracker(ChargeScreenActivity activity) {
    }

    @Override
    public void onLevelChanged(int level) {
        try {
            // Drawable levels run from 0 to 10000, so each percent is 100 steps: 64 % gives 6400.
            ChargeScreenActivity.getBatteryStateImage().setImageLevel(level * 100);
        } catch (NullPointerException e) {
            Log.e("exception", e + "");
        } catch (RuntimeException e) {
            Log.e("exception", e + "");
        }
    }
}
