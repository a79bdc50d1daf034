/*
 * Keeps one shared map from install session id to package name. startTracking adds entries,
 * stopTracking removes them by id, and InstallHelper.onInstallAborted removes them by package.
 */
package com.tapsdk.tapad.internal.install;

import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The install sessions in progress: the package each session installs, by session id. */
public class InstallTracker {
    private static final InstallTracker instance = new InstallTracker();

    /**
     * A ConcurrentHashMap rejects nulls, so startTracking with a null package name throws
     * NullPointerException.
     */
    public final Map<Integer, String> sessions = new ConcurrentHashMap<>();

    public static InstallTracker getInstance() {
        return instance;
    }

    public void startTracking(int sessionId, String packageName, AdInfo adInfo, AdType adType,
                              InstallCallbackHolder.InstallCallback callback, long fileSize,
                              String triggerSource, boolean alreadyInstalled) {
        // Reusing a session id overwrites its package. The ad info and callback are not stored;
        // the remaining arguments only go into the log line.
        sessions.put(sessionId, packageName);
        TapADLogger.d("tracking install session " + sessionId + " of " + packageName + " (" + adType
                + ", " + fileSize + " bytes, from " + triggerSource + ", installed " + alreadyInstalled + ")");
    }

    public void stopTracking(int sessionId) {
        // Removing an unknown id does nothing.
        sessions.remove(sessionId);
    }
}
