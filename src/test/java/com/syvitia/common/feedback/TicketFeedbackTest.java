/*
 * Launches the feedback activity with user, game, version, language and question extras, then
 * reads the last URL its web view loaded.
 */
package com.syvitia.common.feedback;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The feedback page opens the service's web page for this user, game version, language and question. */
@RunWith(RobolectricTestRunner.class)
public class TicketFeedbackTest {

    @Test
    public void thePageOpensTheFeedbackSiteForTheUsersQuestion() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TicketFeedbackActivity.class)
                .putExtra("extras_str_user_id", "u42")
                .putExtra("extras_str_game_id", "1001")
                .putExtra("extras_str_game_ver", "1.0.33")
                .putExtra("extras_str_language", "fr")
                .putExtra("extras_str_question_id", "7");

        TicketFeedbackActivity page = Robolectric.buildActivity(TicketFeedbackActivity.class, open).setup().get();

        WebView web = page.findViewById(com.syvitia.common.feedback.R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The game id extra becomes the last path segment before the query.
        assertTrue(url, url.startsWith("https://goto.feedback.example/game/service/1001?"));
        // The check fixes the order of these query parameters; login=1 and method=detail come from
        // no extra, so the page adds them itself.
        assertTrue(url, url.contains("&game_ver=1.0.33&l=fr&login=1&user_id=u42&method=detail&question_id=7"));
    }
}
