package com.tapsdk.tapad.group.ads;

import android.app.Activity;

final class ActivityMatcher {
    /** Whether the activity is one of the host's target class. */
    static boolean matches(Class<? extends Activity> target, Activity activity) {
        return target.isInstance(activity);
    }
}
