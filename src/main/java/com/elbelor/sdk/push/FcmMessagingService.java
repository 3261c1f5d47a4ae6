/*
 * Receives Firebase Cloud Messaging callbacks and passes data messages on to PushHelper as a
 * Bundle of strings. Every data entry is copied unchanged except "vp". That entry is parsed as
 * query parameters, given the notification title as "t" and the body as "message" when they are
 * missing, and re-encoded. Deleted-message and send-error callbacks are forwarded to PushManager,
 * and sent confirmations are ignored.
 */
package com.elbelor.sdk.push;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.vphttpclient.Request;

import java.util.Map;
import java.util.Set;

public class FcmMessagingService extends FirebaseMessagingService {

    /**
     * Static so that a message can also be handled without going through the service instance;
     * returns whatever treatPushMessage reports.
     */
    public static boolean onFcmMessageReceived(Context context, RemoteMessage message) {
        Map<String, String> data = message.getData();
        Set<String> keySet = data.keySet();

        Bundle extras = new Bundle();
        for (String key : keySet) {
            String value = data.get(key);
            if ("vp".equals(key)) {
                // Fill in missing title and message from the notification payload
                Map<String, String> params = new QueryParamMap(value);

                // Values already present in "vp" win, and an empty notification title or body is
                // not copied in.
                if (!params.containsKey("t") && message.getNotification() != null) {
                    String title = message.getNotification().getTitle();
                    if (StringUtils.isNotEmpty(title)) {
                        params.put("t", title);
                    }
                }

                if (!params.containsKey("message") && message.getNotification() != null) {
                    String body = message.getNotification().getBody();
                    if (StringUtils.isNotEmpty(body)) {
                        params.put("message", body);
                    }
                }

                // The re-encoded string replaces the original "vp" value in the bundle.
                value = Request.generateParamString(params);
            }
            extras.putString(key, value);
        }

        return PushHelper.treatPushMessage(context, extras);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Context context = getApplicationContext();
        onFcmMessageReceived(context, message);
    }

    @Override
    public void onDeletedMessages() {
        PushManager.callOnDeletedMessages();
    }

    @Override
    public void onSendError(String messageId, Exception exception) {
        PushManager.callOnSendError();
    }

    @Override
    public void onMessageSent(String messageId) {}
}
