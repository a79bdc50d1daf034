/*
 * Stand-in for the ad backend's observability service, which is not rebuilt: it is on, and each
 * event is written with its fields as one log line through TapADLogger.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.Map;

public class ObservabilityManager {
    private static final ObservabilityManager instance = new ObservabilityManager();

    public boolean enabled = true;

    public static ObservabilityManager getInstance() {
        return instance;
    }

    public void trackEvent(String eventId, Map<String, Object> event) {
        TapADLogger.d("Observability event=" + eventId + " " + event);
    }

    public void trackInstallFailure(String trackBackData, String trackId, AdType adType, String packageName,
                                    int errorCode, String message, Map<String, Object> extra) {
        TapADLogger.d("Observability install_failure track_back_data=" + trackBackData + " track_id=" + trackId
                + " ad_type=" + adType + " package=" + packageName + " code=" + errorCode + " message=" + message
                + " " + extra);
    }

    public void trackAppOpen(String trackBackData, String trackId, String packageName) {
        TapADLogger.d("Observability app_open track_back_data=" + trackBackData + " track_id=" + trackId
                + " package=" + packageName);
    }
}
