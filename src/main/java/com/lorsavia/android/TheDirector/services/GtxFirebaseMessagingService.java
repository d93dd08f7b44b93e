/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the application object: message
 * data goes to showPushNotification, and a new token is stored and then sent to the server.
 */
package com.lorsavia.android.TheDirector.services;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorsavia.android.TheDirector.GtxApplication;

public class GtxFirebaseMessagingService extends FirebaseMessagingService {
    public static final String TAG = GtxFirebaseMessagingService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + message.getData());
        }

        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

        // showPushNotification is called for every message, including one whose data map is empty
        // because it only carried a notification part.
        GtxApplication application = (GtxApplication) GtxApplication.getAppContext();
        application.showPushNotification(message.getData());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        GtxApplication application = (GtxApplication) GtxApplication.getAppContext();
        Log.d(TAG, "recd new token:" + token);
        // kept, so that setSubscriberId sends it again with the subscriber id
        application.setPushToken(token);
        // A failed send is logged and swallowed, so a token refresh never throws back into
        // Firebase, and the token stored above stays set.
        try {
            application.sendPushToken(token);
        } catch (Exception e) {
            Log.d(TAG, "could not save pushtoken:" + e.getMessage());
        }
    }
}
