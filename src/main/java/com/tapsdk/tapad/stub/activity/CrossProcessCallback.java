package com.tapsdk.tapad.stub.activity;

import com.tapsdk.tapad.internal.install.InstallCallbackHolder;

/** Hands a result that comes through the binder on to the caller's InstallCallback. */
public class CrossProcessCallback extends RemoteInstallCallback.Stub {
    private final InstallCallbackHolder.InstallCallback callback;

    public CrossProcessCallback(InstallCallbackHolder.InstallCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onInstallResult(boolean success) {
        if (callback != null) {
            callback.onInstallResult(success);
        }
    }
}
