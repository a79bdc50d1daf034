package com.tds.themis;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Set by a sandbox host that runs the game inside its own process; Themis then initialises with
 * the sandbox's context instead of the process's Application.
 */
public class SandboxRuntimeInfo {
    public static Context sandboxContext = null;
    public static PackageInfo sandboxPackageInfo = null;
}
