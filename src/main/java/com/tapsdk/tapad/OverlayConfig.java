package com.tapsdk.tapad;

public class OverlayConfig {
    /** Countdown length; 0 or less is complete at once. */
    public final double durationSeconds;
    /** Text shown on the badge. */
    public final String content;

    public OverlayConfig(double durationSeconds, String content) {
        this.durationSeconds = durationSeconds;
        this.content = content;
    }
}
