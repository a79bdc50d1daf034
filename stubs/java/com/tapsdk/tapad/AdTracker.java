/*
 * Stand-in for the ad backend's install tracker, which is not rebuilt: each event is written with
 * its fields as one log line through TapADLogger.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

public class AdTracker {
    public static void trackInstallStart(AdInfo adInfo, AdType adType, String filePath, long fileSize,
                                         String triggerSource, boolean alreadyInstalled) {
        TapADLogger.d("AdTracker install_start track_id=" + adInfo.trackId + " ad_type=" + adType + " file=" + filePath
                + " size=" + fileSize + " trigger=" + triggerSource + " installed=" + alreadyInstalled);
    }

    public static void trackInstallFailure(AdInfo adInfo, AdType adType, int errorCode, String message, String eventCode,
                                           String installMethod, String triggerSource, boolean alreadyInstalled,
                                           String detectionSource) {
        TapADLogger.d("AdTracker install_failure track_id=" + adInfo.trackId + " ad_type=" + adType + " code=" + errorCode
                + " message=" + message + " event=" + eventCode + " method=" + installMethod + " trigger=" + triggerSource
                + " installed=" + alreadyInstalled + " detection=" + detectionSource);
    }
}
