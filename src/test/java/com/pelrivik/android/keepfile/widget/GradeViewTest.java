package com.pelrivik.android.keepfile.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerix.android.keepclean.ui.view.ResultRecommendView;
import com.google.gson.JsonObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.R;
import com.pelrivik.android.keepfile.ui.setting.AboutActivity;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The rating prompt of the result view: five stars go to the store review, fewer ask what went wrong. */
@RunWith(RobolectricTestRunner.class)
public class GradeViewTest {

    private StandInServers servers;
    private AboutActivity host;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        host = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void fiveStarsOpenTheStoreReviewAndCloseThePrompt() throws Exception {
        // the prompt waits for the remote switch
        scoreFeedbackSwitch(0);
        assertEquals(View.GONE, showResultView().getVisibility());

        scoreFeedbackSwitch(1);
        GradeView grade = showResultView();
        assertEquals(View.VISIBLE, grade.getVisibility());
        rate(grade, 5);
        Await.withClockRunning(() -> grade.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, grade.findViewById(R.id.cl_ratingbar).getVisibility());
        // rated once: never asked again
        assertTrue(SPHelper.getInstance().getBoolean("grade_rating", false));
        assertEquals(View.GONE, showResultView().getVisibility());
    }

    @Test
    public void fewerStarsAskForFeedbackThatReachesTheServer() throws Exception {
        scoreFeedbackSwitch(1);
        GradeView grade = showResultView();
        rate(grade, 2);
        Await.withClockRunning(() -> grade.findViewById(R.id.rl_edt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, grade.findViewById(R.id.cl_ratingbar).getVisibility());
        assertEquals(host.getString(com.cylerix.android.keepfile.R.string.Rate_Me_Feedback),
                ((TextView) grade.findViewById(R.id.tv_title)).getText().toString());

        ((EditText) grade.findViewById(R.id.edt_content)).setText("too slow");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        grade.findViewById(R.id.btn_submit).performClick();
        Await.withClockRunning(() -> grade.getVisibility() == View.GONE);
        JsonObject sent = servers.api.getFeedback().get(0);
        assertEquals("too slow", sent.get("content").getAsString());
        assertEquals("score", sent.get("module").getAsString());
    }

    /** The remote config value, read afresh (RemoteConfigUtils keeps a read for 30 s, a process-wide window). */
    private static void scoreFeedbackSwitch(int value) throws Exception {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("score_feedback_entry_switch", value));
        ReflectionHelpers.setStaticField(Class.forName("com.pelrivik.android.keepfile.uitls.FastDoubleClickUtilKt"),
                "lastResidentClickTime30s", 0L);
    }

    private GradeView showResultView() {
        ResultRecommendView result = new ResultRecommendView(host, null);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(result, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return result.findViewById(R.id.gradeview);
    }

    // a finger lifted on the given star
    private static void rate(GradeView grade, int stars) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SimpleRatingBar bar = grade.findViewById(R.id.ratingbar);
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(stars, bar.getRating(), 0);
    }
}
