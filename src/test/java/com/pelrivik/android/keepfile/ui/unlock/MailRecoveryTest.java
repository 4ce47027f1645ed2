package com.pelrivik.android.keepfile.ui.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.cylerix.android.keepfile.R;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.dialog.PrivateMailDialog;
import com.pelrivik.android.keepfile.ui.unlock.gesture.PatternHelper;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** A forgotten private-folder pattern: the address is given once, a code mailed there lets the user set a new pattern. */
@RunWith(RobolectricTestRunner.class)
public class MailRecoveryTest {

    /**
     * Started in setUp and stopped in tearDown; servers.api holds the mailed codes.
     */
    private StandInServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        SPHelper.getInstance().remove("PRIVATE_MAIL");
        SPHelper.getInstance().remove("PRIVATE_PATTERN");
        PatternHelper old = new PatternHelper(RuntimeEnvironment.getApplication());
        // Given twice with the same cells, matching the two drawings the setting screen takes.
        old.updatePattern(Arrays.asList(0, 1, 2, 5));
        old.updatePattern(Arrays.asList(0, 1, 2, 5));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void onlyTheMailedCodeLetsTheUserSetANewPattern() throws Exception {
        // "forgot password" on the lock screen: no address yet, so the dialog asks for one
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class).setup().get();
        unlock.findViewById(R.id.iv_more).performClick();
        // pick is shared with PrivateFolderTest and taps the popup entry with this label.
        PrivateFolderTest.pick(unlock.getString(R.string.secret_txt_unlock_forget));
        PrivateMailDialog dialog = (PrivateMailDialog) unlock.getSupportFragmentManager()
                .findFragmentByTag(PrivateMailDialog.class.getSimpleName());
        assertNotNull(dialog);
        EditText email = dialog.requireView().findViewById(R.id.edit_email);
        email.setText("not-an-address");
        // An invalid address shows a toast and starts no activity.
        dialog.requireView().findViewById(R.id.txv_save).performClick();
        assertEquals(unlock.getString(R.string.Sidebar_Feedback_UserEmailWrong), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(unlock).getNextStartedActivity());
        // The surrounding spaces are trimmed before the address is saved.
        email.setText(" me@example.com ");
        dialog.requireView().findViewById(R.id.txv_save).performClick();
        assertEquals("me@example.com", SPHelper.getInstance().getString("PRIVATE_MAIL", ""));
        Intent verifyIntent = shadowOf(unlock).getNextStartedActivity();
        assertEquals(VerifyMailActivity.class.getName(), verifyIntent.getComponent().getClassName());
        // The lock screen finishes once the verify screen has been started.
        assertTrue(unlock.isFinishing());

        VerifyMailActivity verify = Robolectric.buildActivity(VerifyMailActivity.class, verifyIntent).setup().get();
        assertEquals("me@example.com", text(verify, R.id.et_mail));
        verify.findViewById(R.id.tv_get_code).performClick();
        // Polled without advancing the clock: the countdown label must still read 60s, so no
        // second elapses while waiting, and the code must be recorded for the address.
        Await.atStandingClock(() -> servers.api.getMailCode("me@example.com") != null && "60s".equals(text(verify, R.id.tv_get_code)));
        String code = servers.api.getMailCode("me@example.com");

        // a wrong code: a message, and the user stays here
        ((EditText) verify.findViewById(R.id.et_code)).setText("x" + code);
        verify.findViewById(R.id.btn_submit).performClick();
        // Waiting for the submit button to be enabled again marks the end of the check.
        Await.atStandingClock(() -> verify.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(verify.getString(R.string.email_txt_verification_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertFalse(verify.isFinishing());

        // the mailed code opens the pattern screen in reset mode
        ((EditText) verify.findViewById(R.id.et_code)).setText(code);
        verify.findViewById(R.id.btn_submit).performClick();
        Await.atStandingClock(verify::isFinishing);
        Intent reset = shadowOf(verify).getNextStartedActivity();
        assertEquals(SettingLockActivity.class.getName(), reset.getComponent().getClassName());

        SettingLockActivity lock = Robolectric.buildActivity(SettingLockActivity.class, reset).setup().get();
        PatternLockerView lockView = lock.findViewById(R.id.patternLockerView);
        // Drawn twice, once as the new pattern and once to confirm it.
        draw(lockView, 6, 7, 8, 5);
        draw(lockView, 6, 7, 8, 5);
        assertTrue(lock.isFinishing());
        assertEquals(lock.getString(R.string.dialog_reset_psw_success), ShadowToast.getTextOfLatestToast());
        // reset mode goes back to where the user was, not on to the lock screen
        assertNull(shadowOf(lock).getNextStartedActivity());
        PatternHelper check = new PatternHelper(lock);
        // A fresh PatternHelper reads the stored pattern: the old 0-1-2-5 no longer matches, while
        // the new 6-7-8-5 does.
        check.checkPattern(Arrays.asList(0, 1, 2, 5));
        assertFalse(check.isOk());
        check.checkPattern(Arrays.asList(6, 7, 8, 5));
        assertTrue(check.isOk());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // A finger through the cells (0-8, row by row), then the second the view keeps the drawing up.
    private static void draw(PatternLockerView view, int... cells) {
        shadowOf(Looper.getMainLooper()).idle();
        float unitX = view.getWidth() / 8f;
        float unitY = view.getHeight() / 8f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cells sit at 1, 4 and 7 eighths of each side; for example, cell 5 is column 2, row
            // 1, so x = 7 units and y = 4 units.
            float x = (cells[i] % 3 * 3 + 1) * unitX;
            float y = (cells[i] / 3 * 3 + 1) * unitY;
            // Event times step by one millisecond; the first event is the press and the rest are
            // moves.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The lift comes one millisecond after the last move, at 0,0 rather than on the last cell.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
        // 1100 ms of idle clock runs 100 ms past that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
