/*
 * Drives the app's push messaging service under Robolectric. One test feeds it messaging tokens
 * and checks that a local API server from StandInServers stores each one under the registered
 * user's id. The other test feeds it data and notification messages, then inspects the posted
 * notification and the activity its tap starts. The server field is shared with the @After hook,
 * which stops the server only when a test started one. Waits go through Await, so the app's
 * background work finishes before each assertion.
 */
package com.pelrivik.android.keepfile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cylerix.android.keepclean.ui.browser.BrowserWebActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.uitls.UserTool;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;
import com.pelrivik.stubserver.ApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Push: the messaging token goes to the server for the signed-in user; a message becomes a notification to tap. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Set only by the token test and left null by the notification test, which is why stopServer
     * checks it.
     */
    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void theMessagingTokenReachesTheServerOnceTheUserIsRegistered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Waits until the app's device id is available, then starts the server this test's uploads
        // go to.
        StandInServers.awaitDeviceId(app);
        server = StandInServers.startApi();
        // the first start: the token comes before the guest user, then the app registers the user (as the splash does)
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        FCMService service = Robolectric.buildService(FCMService.class).create().get();
        // The token arrives before fetchUserId runs, so no user id exists yet; the assertions
        // below show it still reaches the server once the user is registered.
        service.onNewToken(token);
        UserTool.fetchUserId();

        // The token saved under key_fcm_token is taken as the point after which the server holds
        // it; the server's record is then read by the registered user's id.
        Await.withClockRunning(() -> token.equals(SPHelper.getInstance().getString("key_fcm_token", "")));
        String user = UserTool.getUserModel().user_id;
        assertEquals(token, server.getPushTokens().get(user).get("token").getAsString());
        // Alongside each token the app sends a platform field, which is 1 here.
        assertEquals(1, server.getPushTokens().get(user).get("platform").getAsInt());
        // a new token of the registered user follows at once
        service.onNewToken("fcm-token-2");
        // The second token replaces the first under the same user id key on the server.
        Await.withClockRunning(() -> "fcm-token-2".equals(SPHelper.getInstance().getString("key_fcm_token", "")));
        assertEquals("fcm-token-2", server.getPushTokens().get(user).get("token").getAsString());
        // Neither upload was rejected by the server.
        assertEquals(0, server.getRejectedCount());
    }

    @Test
    public void aReceivedPushIsShownAndItsTapOpensThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FCMService service = Robolectric.buildService(FCMService.class).create().get();

        // report data for the server only: nothing is shown
        Map<String, String> report = new HashMap<>();
        // Although it has msg_type 1 and a title, this FILE_REPORT message posts no notification.
        report.put("function_module", "FILE_REPORT");
        report.put("msg_type", "1");
        report.put("title", "report");
        service.onMessageReceived(new RemoteMessage(report, null));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        Map<String, String> data = new HashMap<>();
        data.put("msg_type", "1");
        data.put("title", "Clean up your phone");
        data.put("content", "3 GB of old files found");
        data.put("redirect_type", "2");
        data.put("redirect_url", "https://company.example/tips");
        service.onMessageReceived(new RemoteMessage(data, null));

        // Data messages are posted under notification id 1000000; the plain message at the end
        // reuses this id.
        Notification shown = shadowOf(notifications).getNotification(1000000);
        assertEquals("Clean up your phone", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("3 GB of old files found", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the PendingIntent and idling the main looper lets the activity start reach the
        // shadow application, where it is read back.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), opened.getComponent().getClassName());
        // The page's target URL travels under the extra key extrs_url.
        assertEquals("https://company.example/tips", opened.getStringExtra("extrs_url"));
        // setup() must complete for the browser page built from that intent.
        Robolectric.buildActivity(BrowserWebActivity.class, opened).setup();

        // a plain notification message without a target shows but opens nothing
        service.onMessageReceived(new RemoteMessage(new HashMap<>(), new RemoteMessage.Notification("Hello", "News")));
        // Same id 1000000, so the plain message has replaced the data message's notification.
        shown = shadowOf(notifications).getNotification(1000000);
        assertEquals("Hello", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNull(shown.contentIntent);
    }
}
