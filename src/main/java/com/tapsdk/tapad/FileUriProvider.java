package com.tapsdk.tapad;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileUriProvider {
    /** The uri the installer reads the APK from; a null file throws. */
    public static Uri getUriForFile(Context context, File file) {
        return Uri.fromFile(file.getAbsoluteFile());
    }
}
