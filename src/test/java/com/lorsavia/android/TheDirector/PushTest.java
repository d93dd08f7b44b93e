/*
 * Robolectric tests of push messaging through GtxFirebaseMessagingService, which is built fresh
 * after the hub starts. Incoming messages become notification 1 on the app's channel. New tokens
 * and the subscriber id set by the page are sent to the hub keyed by the app's device id, and a
 * failed send is only logged. Sending is not done on the calling thread, so the hub's recorded
 * tokens are polled with Start.waitFor.
 */
package com.lorsavia.android.TheDirector;

import static com.lorsavia.android.TheDirector.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.lorsavia.android.TheDirector.activities.MainActivity;
import com.lorsavia.android.TheDirector.services.GtxFirebaseMessagingService;
import com.lorsavia.android.TheDirector.webapp.WebAppInterface;

import hub.ContentHub;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    GtxApplication app;
    ContentHub hub;
    GtxFirebaseMessagingService messaging;

    @Before
    public void start() throws Exception {
        app = (GtxApplication) RuntimeEnvironment.getApplication();
        hub = Start.startHub(app);
        messaging = Robolectric.buildService(GtxFirebaseMessagingService.class).create().get();
    }

    Notification posted() {
        // Every message is posted under id 1, so each replaces the previous one and this reads the
        // latest.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void messageIsNotifiedWithItsTextOrTheDefaultAndItsTapOpensMainActivity() throws Exception {
        messaging.onMessageReceived(Start.message(new JSONObject().put("default", "The December issue is out")));
        Notification notification = posted();
        assertEquals(app.getString(R.string.title), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The December issue is out", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(app.getString(R.string.channelId), notification.getChannelId());
        // The pending intent is read back through its shadow's saved intent, since the platform
        // does not expose the wrapped Intent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("The December issue is out", tap.getStringExtra("notification_msg"));

        // Data without a "default" entry falls back to the new_issue_default_message string,
        // whatever other keys it holds.
        messaging.onMessageReceived(Start.message(new JSONObject().put("issue", "2026-12")));
        assertEquals(app.getString(R.string.new_issue_default_message), posted().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void newTokenIsRegisteredWithTheHub() throws Exception {
        messaging.onNewToken("token-1");
        // Polled until the device id appears among the hub's tokens, because the send finishes
        // later.
        assertTrue(waitFor(() -> hub.pushTokens.containsKey(app.getAppDeviceId())));
        assertEquals("token-1", hub.pushTokens.get(app.getAppDeviceId()).get("pushTokenId"));
    }

    @Test
    public void subscriberIdIsSavedAndTheHeldTokenSentAgainWithIt() throws Exception {
        // The token arrives before any subscriber id exists. Setting the id later must send the
        // held token again, which the last assertion checks by finding token-2 beside the new id.
        messaging.onNewToken("token-2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((WebAppInterface) shadowOf(main.webView).getJavascriptInterface("Android")).setAppSubscriberId("subscriber-7");
        // Stored in TtyPrefs before this call returns, ahead of the resend to the hub.
        assertEquals("subscriber-7", app.getSharedPreferences("TtyPrefs", 0).getString("subscriberId", null));
        assertTrue(waitFor(() -> "subscriber-7".equals(hub.pushTokens.getOrDefault(app.getAppDeviceId(), Map.of()).get("subscriberId"))));
        assertEquals("token-2", hub.pushTokens.get(app.getAppDeviceId()).get("pushTokenId"));
    }

    @Test
    public void aHubErrorWhileSendingIsOnlyLogged() throws Exception {
        // An empty token is expected to fail at the hub; the failure is only logged under the
        // GtxApplication tag and nothing is stored.
        messaging.onNewToken("");
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("GtxApplication").stream()
                .anyMatch(log -> log.msg.startsWith("Error sending push token"))));
        assertFalse(hub.pushTokens.containsKey(app.getAppDeviceId()));
    }
}
