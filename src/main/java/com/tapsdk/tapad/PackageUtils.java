/*
 * Checks through the package manager whether an app is installed on the device.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    /** An empty or null name is not installed. */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Flags 0 asks for basic info only; an unknown name throws NameNotFoundException,
            // which becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns the same answer as isPackageInstalled.
     */
    public static boolean checkPackageInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }
}
