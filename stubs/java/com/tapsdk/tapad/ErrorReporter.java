/*
 * Stand-in for the ad backend's error reporting, which is not rebuilt: each error is written with
 * its fields as one log line through TapADLogger.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.log.TapADLogger;

import java.util.Map;

public class ErrorReporter {
    public static void report(int errorCode, Throwable throwable, Map<String, ?> extra) {
        TapADLogger.d("ErrorReporter code=" + errorCode + " error=" + throwable + " " + extra);
    }
}
