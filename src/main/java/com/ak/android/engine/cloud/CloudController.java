/*
 * Reads two switches from the cloud config; each is on only when the config arrived (status 2) and
 * its flag equals 1, so a missing key reads as off.
 */
package com.ak.android.engine.cloud;

/**
 * The switches of the cloud config.
 */
public final class CloudController {

    public static boolean isCloudEnabled() {
        CloudManager manager = CloudManager.getInstance();
        return manager.cloudStatus == 2 && manager.config.optInt("sdk") == 1;
    }

    public static boolean isLandingPageEnabled() {
        CloudManager manager = CloudManager.getInstance();
        return manager.cloudStatus == 2 && manager.config.optInt("landingpage") == 1;
    }
}
