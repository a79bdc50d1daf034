package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

public class TapAdCore {
    private static final TapAdCore instance = new TapAdCore();

    /** Installs started through the SDK since the process began. */
    public int installsStarted = 0;

    public static TapAdCore getInstance() {
        return instance;
    }

    public synchronized void onInstallStarted() {
        installsStarted++;
        TapADLogger.d("install started, " + installsStarted + " so far");
    }
}
