package com.tapsdk.tapad;

public class InstallErrorCode {
    /** No uri could be made for the APK file; the install activity then fails with code 1. */
    public static final int FAIL_TO_GET_INSTALL_FILE_URI = 1;
}
