package com.tds.themis;

import android.content.Context;
import android.util.Log;

final class LogUtil {
    /** Tag of Themis' log lines, naming the package it reports for once init has run. */
    static String tag = Themis.TAG;

    static void init(Context ctx) {
        if (ctx != null) {
            tag = Themis.TAG + ":" + ctx.getPackageName();
        }
        Log.i(tag, "log ready");
    }
}
