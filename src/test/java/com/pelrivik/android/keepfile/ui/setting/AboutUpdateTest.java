package com.pelrivik.android.keepfile.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.dialog.UpdateDialog;
import com.pelrivik.android.keepfile.ui.home.MainActivity;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The drawer's About page and update check against the server's latest version. */
@RunWith(RobolectricTestRunner.class)
public class AboutUpdateTest {

    private StandInServers servers;
    /**
     * Assigned by each test rather than in setUp; tearDown pauses, stops and destroys it.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
        // a returning user
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
        FileApplication.isFirstStartApp = false;
    }

    @After
    public void tearDown() {
        try {
            // Wrapped in try so that servers.stop still runs if winding the activity down throws.
            main.pause().stop().destroy();
        } finally {
            servers.stop();
        }
    }

    @Test
    public void aNewerOptionalVersionIsMarkedAtStartAndOfferedByTheUpdateEntry() throws Exception {
        // The version code is far above the app's, and the version name 99.0.0 is what "later"
        // records; the fourth argument is 0 here and 1 in the forced test, the only difference
        // between the two setups.
        servers.api.publishVersion(999_999_999L, "99.0.0", "faster search", 0, 2);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();

        // at start an optional update only marks the drawer entry
        Await.withClockRunning(() -> home.findViewById(R.id.iv_update).getVisibility() == View.VISIBLE);
        // The check has finished once iv_update shows, so a missing dialog at this point means
        // start did not open one.
        assertNull(updateDialog(home));
        assertTrue(SPHelper.getInstance().getBoolean("show_update_tip", false));

        tap(home.findViewById(R.id.ll_about));
        Intent about = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The About page shows the app's own version name, not the published one.
        assertEquals("3.3.5", ((TextView) aboutPage.findViewById(R.id.tvVersionName)).getText().toString());

        // the update entry asks again and shows the new version's notes, with "later" allowed
        tap(home.findViewById(R.id.ll_update));
        // Tapping the entry asks the server again, so the dialog arrives only after the clock has
        // run.
        Await.withClockRunning(() -> updateDialog(home) != null);
        View dialog = updateDialog(home).requireView();
        assertEquals("faster search", ((TextView) dialog.findViewById(R.id.tvUpdateContent)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvNextTime).getVisibility());
        // tvUpdate opens the store page for this package through an ACTION_VIEW market link.
        tap(dialog.findViewById(R.id.tvUpdate));
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(),
                store.getDataString());

        // "later" skips this version at the next starts
        tap(dialog.findViewById(R.id.tvNextTime));
        // updateDialog skips fragments that are no longer added, so a dismissed dialog counts as
        // gone.
        assertNull(updateDialog(home));
        // The skipped version is stored by its name in the ignore_version set.
        assertTrue(SPHelper.getInstance().getStringSet("ignore_version").contains("99.0.0"));
    }

    @Test
    public void aForcedVersionOpensAtStartAndCannotBeClosed() throws Exception {
        servers.api.publishVersion(999_999_999L, "99.0.0", "must update", 1, 2);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = main.get();

        // neither "later", nor the close button, nor back or a tap outside lets the user past it
        Await.withClockRunning(() -> updateDialog(home) != null);
        UpdateDialog forced = updateDialog(home);
        // Both ways out are hidden outright, not merely disabled.
        assertEquals(View.GONE, forced.requireView().findViewById(R.id.tvNextTime).getVisibility());
        assertEquals(View.GONE, forced.requireView().findViewById(R.id.ivClose).getVisibility());
        // Not being cancelable covers back and taps outside, which no view in the dialog can show.
        assertFalse(forced.isCancelable());
    }

    /**
     * Returns the first UpdateDialog currently added to the activity's fragment manager, or null;
     * a fragment that is still listed but no longer added is skipped.
     */
    private static UpdateDialog updateDialog(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpdateDialog && fragment.isAdded()) {
                return (UpdateDialog) fragment;
            }
        }
        return null;
    }

    // the drawer ignores taps closer than its double-tap window
    private static void tap(View view) {
        // Advancing the main looper two seconds before each tap keeps taps apart; the idle after
        // the click runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
