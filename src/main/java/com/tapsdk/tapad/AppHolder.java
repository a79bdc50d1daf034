package com.tapsdk.tapad;

import android.content.Context;

/** The application context the SDK works in, set by SdkStateInitializer. */
public class AppHolder {
    public static Context context;
}
