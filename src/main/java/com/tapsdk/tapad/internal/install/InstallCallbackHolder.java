/*
 * Holds the callback type through which an install's outcome, true or false, is delivered.
 */
package com.tapsdk.tapad.internal.install;

public class InstallCallbackHolder {
    public interface InstallCallback {
        void onInstallResult(boolean success);
    }
}
