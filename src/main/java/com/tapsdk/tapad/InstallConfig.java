package com.tapsdk.tapad;

/**
 * Timing of the deferred install verification: up to 5 checks, 1000 ms apart.
 */
public class InstallConfig {
    public static int getMaxVerifyCount() {
        return 5;
    }

    public static long getVerifyIntervalMs() {
        return 1000;
    }
}
