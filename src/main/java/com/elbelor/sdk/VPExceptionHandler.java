package com.elbelor.sdk;

import android.util.Log;

/**
 * Last stop for exceptions the SDK catches: they are logged and never passed back to the app.
 */
public final class VPExceptionHandler {

    private static final String TAG = "ElbeLor";

    private VPExceptionHandler() {
    }

    public static void report(Throwable throwable) {
        try {
            Log.e(TAG, "ElbeLor SDK caught an exception: " + throwable, throwable);
        } catch (Throwable ignored) {
            // Reporting must never fail the caller.
        }
    }
}
