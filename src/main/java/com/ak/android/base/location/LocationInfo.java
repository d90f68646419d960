/*
 * Reads the last known location through one shared instance, looking it up again on every getter
 * call.
 */
package com.ak.android.base.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ak.android.base.app.AppContext;

/**
 * The last known location; without a fix every value is 0.
 */
public final class LocationInfo {
    private static final LocationInfo instance = new LocationInfo();

    public static LocationInfo getInstance() {
        return instance;
    }

    private Location last() {
        LocationManager manager = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Providers are tried in the order GPS, network, passive; the first non-null fix wins. A
        // provider that throws, for example SecurityException without permission, is skipped.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER}) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (RuntimeException ignored) {
            }
        }
        // An empty Location has every value at 0, so the getters return 0, or "0.0" for the two
        // string getters.
        return new Location("");
    }

    /**
     * Each getter calls last() again, so values from separate calls can come from different fixes.
     */
    public String getLongitude() {
        return String.valueOf(last().getLongitude());
    }

    public String getLatitude() {
        return String.valueOf(last().getLatitude());
    }

    public double getAltitude() {
        return last().getAltitude();
    }

    /**
     * In metres.
     */
    public float getAccuracy() {
        return last().getAccuracy();
    }

    public float getSpeed() {
        return last().getSpeed();
    }

    /**
     * Milliseconds since the epoch, or 0 with no fix.
     */
    public long getLocationTime() {
        return last().getTime();
    }
}
