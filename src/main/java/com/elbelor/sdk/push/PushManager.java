package com.elbelor.sdk.push;

import com.elbelor.sdk.util.VPLog;

/**
 * Reports push channel events that need no action from the app.
 */
public final class PushManager {

    private static final String TAG = "PushManager";

    private PushManager() {
    }

    public static void callOnDeletedMessages() {
        VPLog.d(TAG, "FCM deleted pending messages on the server; some push messages were not delivered");
    }

    public static void callOnSendError() {
        VPLog.d(TAG, "FCM failed to send an upstream message");
    }
}
