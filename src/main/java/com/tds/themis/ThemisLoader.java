package com.tds.themis;

import android.content.Context;

final class ThemisLoader {

    /**
     * Loads the native core built for the ABI of ctx (set as m_ctx), for each of Themis' init
     * paths. A null ABI throws, an unlisted or empty one loads nothing.
     */
    static void LoadThemis(Context ctx) {
        Themis.m_ctx = ctx;
        switch (Themis.getCPUABI()) {
            case "armeabi-v7a":
                System.loadLibrary("themis-v7");
                break;
            case "arm64-v8a":
                System.loadLibrary("themis-v8");
                break;
            case "x86":
                System.loadLibrary("themis-x86");
                break;
            case "x86_64":
                System.loadLibrary("themis-x64");
                break;
        }
    }
}
