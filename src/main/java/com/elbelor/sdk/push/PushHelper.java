package com.elbelor.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.Map;

/**
 * Turns an ElbeLor push message into a notification.
 */
public final class PushHelper {

    private static final String TAG = "PushHelper";

    static final String CHANNEL_ID = "elbelor_push";
    private static final String CHANNEL_NAME = "Notifications";

    private PushHelper() {
    }

    /**
     * Reads the "vp" extra as a query string, where "t" is the title and "message" the text, and
     * posts a notification. Returns false, posting nothing, when there is no message text or the
     * notification cannot be posted.
     */
    public static boolean treatPushMessage(Context context, Bundle extras) {
        if (context == null || extras == null) {
            return false;
        }
        Map<String, String> params = new QueryParamMap(extras.getString("vp"));
        String message = params.get("message");
        if (StringUtils.isEmpty(message)) {
            VPLog.d(TAG, "Push message without text; nothing to show");
            return false;
        }
        String title = params.get("t");

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return false;
        }

        try {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                builder = new Notification.Builder(context, CHANNEL_ID);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setAutoCancel(true);

            // A distinct id per message, so a new push does not replace the previous one.
            int notificationId = (int) (System.currentTimeMillis() & 0x7fffffff);
            notificationManager.notify(notificationId, builder.build());
        } catch (RuntimeException e) {
            VPExceptionHandler.report(e);
            return false;
        }
        VPLog.d(TAG, "Posted push notification: " + title);
        return true;
    }
}
