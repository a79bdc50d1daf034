package com.tapsdk.tapad.internal.install;

import android.os.Binder;

import com.tapsdk.tapad.model.entities.AdInfo;

/** Carries the ad info and the install callback to the install activity in the same process. */
public class InstallBinder extends Binder {
    public final AdInfo adInfo;
    public final InstallCallbackHolder.InstallCallback callback;

    public InstallBinder(AdInfo adInfo, InstallCallbackHolder.InstallCallback callback) {
        this.adInfo = adInfo;
        this.callback = callback;
    }
}
