package com.tapsdk.tapad.model.entities;

/** The advertised app. */
public class AppInfo {
    public String packageName;
}
