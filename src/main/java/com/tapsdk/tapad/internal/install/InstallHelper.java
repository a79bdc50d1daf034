package com.tapsdk.tapad.internal.install;

import com.tapsdk.tapad.log.TapADLogger;

public class InstallHelper {
    /** Ends every tracked session of the package. */
    public static void onInstallAborted(String packageName) {
        InstallTracker.getInstance().sessions.values().removeIf(packageName::equals);
        TapADLogger.d("install aborted: " + packageName);
    }
}
