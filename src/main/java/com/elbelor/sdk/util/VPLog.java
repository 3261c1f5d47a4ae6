package com.elbelor.sdk.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log so every SDK message goes through one place.
 */
public final class VPLog {

    private VPLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Checkpoint: a step of an ad flow worth seeing in a normal log, so it goes out at info level.
     */
    public static void cp(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
