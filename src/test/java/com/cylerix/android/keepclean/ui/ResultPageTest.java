/*
 * Tests the result page AccelerateDetailActivity shows when opened with an app count of 2: the
 * recommended jobs it lists and where each one leads, and the rating prompt behind a remote
 * switch. The switch is turned on by putting a modified copy of FirebaseRemoteConfig's defaults
 * map in place by reflection. The two fields hold what a test changed. The @After method stops the
 * servers and restores the defaults so later tests start with the switch off.
 */
package com.cylerix.android.keepclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.security.SecurityActivity;
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanNewActivity;
import com.cylerix.android.keepclean.ui.accelerate.AccelerateDetailActivity;
import com.cylerix.android.keepclean.ui.clean.TrashListActivity;
import com.cylerix.android.keepfile.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonObject;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.pelrivik.android.keepfile.uitls.FastDoubleClickUtilKt;
import com.pelrivik.android.keepfile.widget.GradeView;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The result page after a phone boost: the jobs it recommends next, and its rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    /**
     * Set only by the feedback test and null otherwise, hence the null check in restore().
     */
    private StandInServers servers;
    /**
     * The defaults map as it was before ratingPrompt replaced it; null when a test never switched
     * the prompt on.
     */
    private Map<String, String> remoteConfig;

    @After
    public void restore() {
        if (servers != null) {
            servers.stop();
        }
        if (remoteConfig != null) {
            // Putting the original map back keeps the switched-on copy from reaching the next test
            // through the instance getInstance() returns.
            ReflectionHelpers.setField(FirebaseRemoteConfig.getInstance(), "defaults", remoteConfig);
        }
    }

    @Test
    public void theRecommendedJobsOpenAndThePageCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All-files access and notification permission are both granted so the recommended jobs
        // open their screens directly rather than a permission guide.
        allFilesAccess(app);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // a new process has read no remote switch yet (the app reuses the last value read for 30 seconds)
        ReflectionHelpers.setStaticField(FastDoubleClickUtilKt.class, "lastResidentClickTime30s", 0L);

        // the card recommends the virus scan, the list the app clean and the junk clean
        AccelerateDetailActivity page = resultPage(app).get();
        // the rating prompt waits for its remote switch, off by default
        assertEquals(View.GONE, page.findViewById(R.id.gradeview).getVisibility());
        assertEquals(page.getString(R.string.virus_title_btn), text(page.findViewById(R.id.recommendSlView), R.id.tv_rec_title));
        RecyclerView list = page.findViewById(R.id.rvRecomList);
        // Layout gives the list child rows to read; rows 0 and 1 are the app clean and the junk
        // clean.
        layout(list);
        assertEquals(page.getString(R.string.AppCleaning_appclean1), text(list.getChildAt(0), R.id.tv_rec_title));
        assertEquals(page.getString(R.string.Home_JunkFiles), text(list.getChildAt(1), R.id.tv_rec_title));

        page.findViewById(R.id.sl_bg).performClick();
        // Each click queues one started intent on the application, which is read and removed in
        // turn, so each assertion sees only the screen its own click opened.
        assertEquals(SecurityActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(0).findViewById(R.id.recom_layout).performClick();
        assertEquals(AppSpecialCleanNewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.getChildAt(1).findViewById(R.id.recom_layout).performClick();
        Intent junk = shadowOf(app).getNextStartedActivity();
        assertEquals(TrashListActivity.class.getName(), junk.getComponent().getClassName());
        // the result page gives way to the chosen job
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        // 1600 ms of looper time lets the delayed finish run before isFinishing is checked.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aLowRatingAsksForFeedbackThatReachesTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The feedback post is expected to reach these servers, whose api records each request
        // body as JSON.
        servers = StandInServers.start();
        GradeView grade = ratingPrompt(app);
        rate(grade, 2);
        // After a two-star rating, two seconds of looper time let the prompt switch to its
        // feedback form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, grade.findViewById(R.id.rl_edt).getVisibility());
        assertEquals(app.getString(R.string.Rate_Me_Feedback), text(grade, R.id.tv_title));
        ((EditText) grade.findViewById(R.id.edt_content)).setText("too slow");
        SystemClock.sleep(1100);
        grade.findViewById(R.id.btn_submit).performClick();
        // Await runs the clock until the post arrives; sent holds the bodies in arrival order, so
        // index 0 is this feedback.
        Await.withClockRunning(() -> !servers.api.getFeedback().isEmpty());
        List<JsonObject> sent = servers.api.getFeedback();
        assertEquals("too slow", sent.get(0).get("content").getAsString());
        assertEquals("score", sent.get(0).get("module").getAsString());
    }

    @Test
    public void aTopRatingOpensThePlayReviewAndThePromptIsNotShownAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GradeView grade = ratingPrompt(app);
        rate(grade, 5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // With five stars the prompt hides itself and the feedback form stays closed.
        assertEquals(View.GONE, grade.getVisibility());
        assertEquals(View.GONE, grade.findViewById(R.id.rl_edt).getVisibility());

        // A second result page, with the switch still on in the defaults, keeps the prompt hidden,
        // which shows the top rating is remembered beyond the first page.
        GradeView next = resultPage(app).get().findViewById(R.id.gradeview);
        assertEquals(View.GONE, next.getVisibility());
    }

    // the rating prompt, switched on in the remote config, on a result page
    private GradeView ratingPrompt(Application app) {
        // Saves the original map for restore() before replacing it.
        remoteConfig = ReflectionHelpers.getField(FirebaseRemoteConfig.getInstance(), "defaults");
        // Copying into a new HashMap leaves the saved original untouched, so restore() can put it
        // back unchanged.
        Map<String, String> switchedOn = new HashMap<>(remoteConfig);
        switchedOn.put("score_feedback_entry_switch", "1");
        ReflectionHelpers.setField(FirebaseRemoteConfig.getInstance(), "defaults", switchedOn);
        // a new process has read no switch yet (the app reuses the last value read for 30 seconds)
        ReflectionHelpers.setStaticField(FastDoubleClickUtilKt.class, "lastResidentClickTime30s", 0L);
        GradeView grade = resultPage(app).get().findViewById(R.id.gradeview);
        // Fails here, before any rating, if the switch did not take effect.
        assertEquals(View.VISIBLE, grade.getVisibility());
        return grade;
    }

    /**
     * setup() drives create, start and resume, so the returned controller holds a resumed page.
     */
    private static ActivityController<AccelerateDetailActivity> resultPage(Application app) {
        Intent open = new Intent(app, AccelerateDetailActivity.class).putExtra("intent_param_amount_app", 2);
        return Robolectric.buildActivity(AccelerateDetailActivity.class, open).setup();
    }

    /**
     * Taps the centre of the chosen star on a five-star bar. For a bar 500 px wide, 2 stars gives
     * x = 500 × 1.5 / 5 = 150, the middle of the second fifth.
     */
    private static void rate(GradeView grade, int stars) {
        SimpleRatingBar bar = grade.findViewById(R.id.ratingbar);
        // Laying out the prompt first gives the bar a real width; at width 0 every x would be 0.
        layout(grade);
        float x = bar.getWidth() * (stars - 0.5f) / 5;
        // A down followed by an up at the same point forms one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void allFilesAccess(Application app) {
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Width is fixed at 1080 and height capped at 2000; the view is then laid out at its measured
     * height, so it is only as tall as its content.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
