package com.jaldenia.batterypower;

/**
 * Told the battery level each time ChargeReceiver has read a battery broadcast.
 */
public interface LevelListener {

    /**
     * @param level battery level in percent, or -1 when the broadcast carried none
     */
    void onLevelChanged(int level);
}
