package com.tapsdk.tapad;

public class SdkInitChecker {
    /** Throws unless SdkStateInitializer has given the SDK its context. */
    public static void check() {
        if (AppHolder.context == null) {
            throw new IllegalStateException("TapAd SDK is not initialised");
        }
    }
}
