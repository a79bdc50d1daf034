/*
 * Collects an event's fields through chained setters; build() merges them over a copy of params
 * into a new map.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/** Builds the fields of one observability event. */
public class ObservabilityEventBuilder {
    /**
     * Base fields copied into every built event; the setter fields overwrite any entry with the
     * same key.
     */
    public final Map<String, Object> params = new HashMap<>();
    private String trackBackData;
    private String trackId;
    private AdType adType;
    private Map<String, Object> extra;

    public ObservabilityEventBuilder setTrackBackData(String trackBackData) {
        this.trackBackData = trackBackData;
        return this;
    }

    public ObservabilityEventBuilder setTrackId(String trackId) {
        this.trackId = trackId;
        return this;
    }

    public ObservabilityEventBuilder setAdType(AdType adType) {
        this.adType = adType;
        return this;
    }

    public ObservabilityEventBuilder setExtra(Map<String, Object> extra) {
        this.extra = extra;
        return this;
    }

    public Map<String, Object> build() {
        // A new map each time, so build() can be called again and later changes to params do not
        // affect earlier events.
        Map<String, Object> event = new HashMap<>(params);
        // Fields that were never set are stored as null values, which a HashMap allows.
        event.put("track_back_data", trackBackData);
        event.put("track_id", trackId);
        event.put("ad_type", adType);
        // The extra key is present only when extra is not null.
        if (extra != null) {
            event.put("extra", extra);
        }
        return event;
    }
}
