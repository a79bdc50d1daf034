/*
 * Stand-in for the ad backend's install event log, which is not rebuilt: each event is written
 * with its fields as one log line through TapADLogger.
 */
package com.tapsdk.tapad.internal.install;

import com.tapsdk.tapad.AdType;
import com.tapsdk.tapad.log.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;

public class InstallEventLogger {
    public static void log(InstallEvent installEvent) {
        InstallEvent.Builder event = installEvent.fields;
        TapADLogger.d("InstallEvent installed package=" + event.packageName + " track_id=" + event.trackId
                + " track_back_data=" + event.trackBackData + " ad_type=" + event.adType + " duration_ms="
                + event.durationMs + " method=" + event.installMethod + " trigger=" + event.triggerSource
                + " already_installed=" + event.alreadyInstalled + " detection=" + event.detectionSource);
    }

    public static class InstallEvent {
        public final Builder fields;

        InstallEvent(Builder fields) {
            this.fields = fields;
        }

        public static class Builder {
            public String packageName;
            public AdInfo adInfo;
            public String trackId;
            public String trackBackData;
            public AdType adType;
            public long durationMs;
            public String installMethod;
            public String triggerSource;
            public boolean alreadyInstalled;
            public String detectionSource;

            public InstallEvent build() {
                return new InstallEvent(this);
            }
        }
    }
}
