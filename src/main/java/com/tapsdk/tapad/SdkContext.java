package com.tapsdk.tapad;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class SdkContext {
    private static final SdkContext instance = new SdkContext();

    /** The last activity the SDK was started from. */
    public WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static SdkContext getInstance() {
        return instance;
    }
}
