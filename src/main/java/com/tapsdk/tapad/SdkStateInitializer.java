package com.tapsdk.tapad;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class SdkStateInitializer {
    public static class ActivityInitializer {
        /** Keeps the application context and the activity as the SDK's top activity. */
        public static void init(Activity activity) {
            AppHolder.context = activity.getApplicationContext();
            SdkContext.getInstance().topActivity = new WeakReference<>(activity);
        }
    }
}
