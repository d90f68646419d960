/*
 * Reads the battery values from the sticky battery broadcast, fetching it again on every getter
 * call through one shared instance.
 */
package com.ak.android.base.device;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.ak.android.base.app.AppContext;

/**
 * Battery values from the sticky ACTION_BATTERY_CHANGED broadcast; 0 when there is none.
 */
public final class BatteryInfo {
    private static final BatteryInfo instance = new BatteryInfo();

    public static BatteryInfo getInstance() {
        return instance;
    }

    private int get(String extra) {
        // registerReceiver with a null receiver registers nothing and returns the current sticky
        // intent, or null when there is none.
        Intent battery = AppContext.getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null ? battery.getIntExtra(extra, 0) : 0;
    }

    /** How it is plugged in (BatteryManager.BATTERY_PLUGGED_*), 0 on battery. */
    public int getPower() {
        return get(BatteryManager.EXTRA_PLUGGED);
    }

    /**
     * In tenths of a degree Celsius, so 253 means 25.3 °C.
     */
    public int getTemperature() {
        return get(BatteryManager.EXTRA_TEMPERATURE);
    }

    /**
     * Raw level measured against BatteryManager.EXTRA_SCALE, not necessarily a percent.
     */
    public int getLevel() {
        return get(BatteryManager.EXTRA_LEVEL);
    }

    /**
     * In millivolts.
     */
    public int getVoltage() {
        return get(BatteryManager.EXTRA_VOLTAGE);
    }
}
