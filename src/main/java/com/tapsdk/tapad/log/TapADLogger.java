/*
 * Writes SDK debug and error messages to android.util.Log under the tag TapAD.
 */
package com.tapsdk.tapad.log;

import android.util.Log;

public class TapADLogger {
    public static final String TAG = "TapAD";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    /**
     * Log.e records the throwable's stack trace with the message.
     */
    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
