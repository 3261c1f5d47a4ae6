/*
 * Checks FcmMessagingService under Robolectric. A RemoteMessage goes in, either through the
 * running service or through the static onFcmMessageReceived. posted() reads the resulting
 * notifications back from NotificationManager as "title: text" strings. Deleted messages and send
 * errors are checked through log lines tagged PushManager.
 */
package com.elbelor.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fcmMessagePostsNotificationCompletedFromItsNotification() {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("vp", "id=7"), "Hello there", "Time to practise"));
        // The vp data "id=7" sets no title or text, so the message's own notification title and
        // body fill both.
        assertEquals(Collections.singletonList("Hello there: Time to practise"), posted());
    }

    @Test
    public void vpValuesWinAndEmptyNotificationValuesAreNotAdded() {
        // Values in vp override the notification's own.
        assertTrue(FcmMessagingService.onFcmMessageReceived(context,
                new RemoteMessage(Collections.singletonMap("vp", "t=Own%20title&message=Own+text"), "Theirs", "Their text")));
        // Both %20 and + in the vp query string decode to a space.
        assertEquals(Collections.singletonList("Own title: Own text"), posted());
        assertTrue(FcmMessagingService.onFcmMessageReceived(context,
                new RemoteMessage(Collections.singletonMap("vp", "message=Hi"), "", "Their text")));
        // The empty notification title is not used and vp gives none, so the title is null; vp's
        // message still replaces the body.
        assertEquals(Collections.singletonList("null: Hi"), posted());
    }

    @Test
    public void deletedMessagesAndSendErrorsGoToPushManager() {
        FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
        service.onDeletedMessages();
        service.onSendError("m1", new Exception("offline"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PushManager");
        // One log line for each call, in call order.
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.contains("deleted"));
        assertTrue(logs.get(1).msg, logs.get(1).msg.contains("failed to send"));
    }

    private List<String> posted() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Cancelling clears the shadow's list, so each call returns only what was posted since the
        // previous one; the two checks in the vp test rely on this.
        manager.cancelAll();
        return texts;
    }
}
