/*
 * Drives the app's DataManager against a local API server that each test starts and stops,
 * blocking on every reply with blockingFirst. The test checks both what the app gets back and what
 * the server recorded: the feedback it received and how many requests it rejected.
 */
package com.pelrivik.android.keepfile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.keepfile.data.net.model.FeedbackModel;
import com.pelrivik.android.keepfile.data.net.model.VersionModel;
import com.pelrivik.android.testing.StandInServers;
import com.pelrivik.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The app's API calls, signed by its interceptor, answered by the API stand-in from what it was sent. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    /**
     * A new server from startApi before each test, stopped after it; the test publishes a version
     * through it and reads back mail codes, feedback and the rejected count.
     */
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // The app's device id is awaited first, before the server starts and before any request.
        StandInServers.awaitDeviceId(RuntimeEnvironment.getApplication());
        server = StandInServers.startApi();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAppGetsItsUserUpdatesAndMailCodesFromTheServer() {
        DataManager api = DataManager.getInstance();

        // one user per device: asking again gives the same one
        String userId = api.getUserId().blockingFirst().data.user_id;
        assertEquals(userId, api.getUserId().blockingFirst().data.user_id);

        ResponseModel<VersionModel> latest = api.checkUpdate().blockingFirst();
        // Before anything is published, the server reports the app's version as the latest.
        assertTrue(latest.data.is_lastest);
        server.publishVersion(10003400L, "1.0.34", "fixes", 1, 2);
        assertEquals("1.0.34", api.checkUpdate().blockingFirst().data.version);

        Map<String, Object> mail = new HashMap<>();
        mail.put("business", 1);
        mail.put("email", "a@b.com");
        assertTrue(api.sendCode(mail).blockingFirst().success);
        // A made-up code fails verification; the code the server recorded for the address passes.
        mail.put("verifycode", "000000x");
        assertFalse(api.sendCodeVerify(mail).blockingFirst().success);
        mail.put("verifycode", server.getMailCode("a@b.com"));
        assertTrue(api.sendCodeVerify(mail).blockingFirst().success);

        FeedbackModel feedback = new FeedbackModel();
        feedback.content = "hello";
        assertTrue(api.sendFeedback(feedback).blockingFirst().success);
        assertEquals("hello", server.getFeedback().get(0).get("content").getAsString());
        // Zero means no request sent in this test was counted as rejected by the server.
        assertEquals(0, server.getRejectedCount());
    }
}
