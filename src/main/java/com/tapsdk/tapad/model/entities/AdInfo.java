/*
 * Holds the data of one ad as public, nullable fields that callers fill directly.
 */
package com.tapsdk.tapad.model.entities;

import java.util.List;

public class AdInfo {
    public String trackId;
    public TrackBackData trackBackData;
    public AppInfo appInfo;
    public long spaceId;
    public int sampleRatioInstall;
    public List<String> installStartMonitorUrls;
    public List<String> installedMonitorUrls;
    public ComprehensiveHeaders comprehensiveHeaders;

    /** The headers sent with the install-start monitors; null without comprehensive headers. */
    public List<DynamicHeader> getInstallStartMonitorHeaderListWrapper() {
        // Returns the stored list itself, so changes made to it show in the headers.
        return comprehensiveHeaders == null ? null : comprehensiveHeaders.installStartMonitorHeaders;
    }
}
