package com.pelrivik.android.keepfile.ui.lucky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The lucky-day card from the home screen: a spinner, then today's horoscope from the server. */
@RunWith(RobolectricTestRunner.class)
public class LuckyDayTest {

    /**
     * Created fresh in setUp and stopped in tearDown, so each test gets its own servers; the test
     * reads servers.api for what the server served.
     */
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void theCardShowsTodaysHoroscopeFromTheServer() throws Exception {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LuckyDayActivity.Companion.start(home);
        // start only asks the host to launch the screen; the intent is taken from the host's
        // shadow and built separately, so the screen receives exactly the extras start put on it.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<LuckyDayActivity> controller = Robolectric.buildActivity(LuckyDayActivity.class, intent).setup();
        LuckyDayActivity lucky = controller.get();
        // The lambda is polled while the clock runs, so it may run many times; the dialog check
        // repeats on each pass because the ad can appear at any point before the result.
        Await.withClockRunning(() -> {
            // an interstitial ("Luck_loading_insert") covers the card, as a network's ad screen does (the stand-in
            // network shows it as a full-screen dialog): the user closes it and is back on the card
            Dialog ad = ShadowDialog.getLatestDialog();
            if (ad != null && ad.isShowing()) {
                // Pausing before the click and resuming after it reproduces the activity going
                // behind the ad and coming back.
                controller.pause();
                // If the dialog holds no button whose text is exactly Close, findCloseButton
                // returns null and this call throws, failing the test.
                findCloseButton(ad.getWindow().getDecorView()).performClick();
                controller.resume();
            }
            return lucky.findViewById(R.id.result_page).getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, lucky.findViewById(R.id.loading_page).getVisibility());

        // The key is the local date as four-digit year, month and day joined by dashes; Locale.US
        // keeps the digits ASCII whatever the device locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String article = servers.api.getLuckyArticles().get(today);
        assertTrue("the server drew today's article", article != null && !article.isEmpty());
        assertEquals(article, ((TextView) lucky.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, lucky.findViewById(R.id.tv_content).getVisibility());
        assertEquals(View.GONE, lucky.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(DateFormat.getMediumDateFormat(lucky).format(new Date()),
                ((TextView) lucky.findViewById(R.id.tv_date)).getText().toString());
    }

    /**
     * Depth-first search of the view tree, children in index order, for the first Button whose
     * text equals Close character for character; returns null when nothing matches.
     */
    private static View findCloseButton(View view) {
        // contentEquals compares the button's CharSequence text by its characters, so styled text
        // with the same letters still matches.
        if (view instanceof Button && "Close".contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findCloseButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
