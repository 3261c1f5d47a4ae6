// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no messages arrive by
// themselves; a test calls the callbacks, which are empty by default.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    public void onMessageSent(String messageId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
