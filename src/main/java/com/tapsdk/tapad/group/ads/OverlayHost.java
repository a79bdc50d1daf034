package com.tapsdk.tapad.group.ads;

import android.app.Activity;

/** Names the activity class that the countdown badge is shown over. */
public final class OverlayHost implements OverlayController.OverlayAnchor {
    public final Class<? extends Activity> target;

    public OverlayHost(Class<? extends Activity> target) {
        this.target = target;
    }
}
