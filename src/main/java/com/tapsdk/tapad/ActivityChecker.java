/*
 * Decides whether an activity can still be used for SDK UI or intents.
 */
package com.tapsdk.tapad;

import android.app.Activity;

public class ActivityChecker {
    /** Null, finishing or destroyed. */
    public static boolean isUnavailable(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
