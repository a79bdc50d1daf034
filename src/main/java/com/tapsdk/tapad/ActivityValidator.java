/*
 * Gives the same answer as ActivityChecker.isUnavailable.
 */
package com.tapsdk.tapad;

import android.app.Activity;

public class ActivityValidator {
    public static boolean isInvalid(Activity activity) {
        return ActivityChecker.isUnavailable(activity);
    }
}
