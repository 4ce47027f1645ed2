/*
 * Drives a zip opened from outside through OpenFileActivity twice. First, with all-files access
 * left at its default, the test expects the activity to finish and start SplashActivity with the
 * path in FILE_PATH. Then, with access allowed, the splash's clock runs until it starts
 * OpenFileActivity again, and the decompress dialog must appear. Every activity goes through
 * launch, which records its controller in screens so that tearDown or closeAll can pause, stop and
 * destroy it. Waiting is done by Await.withClockRunning, which polls a condition such as
 * findDialog; passSplash also closes an open ad met on the way.
 */
package com.pelrivik.android.keepfile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.dialog.FileDeCompressDialog;
import com.pelrivik.android.keepfile.ui.home.OpenFileActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** An archive opened from outside reaches the decompress dialog, round through the splash without storage access. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Started before each test and stopped in tearDown, even when destroying a screen throws.
     */
    private StandInServers servers;
    /**
     * Controllers of every activity built by launch, in build order; only closeAll empties it.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void tearDown() {
        // The finally block stops the servers even if one of the teardowns throws.
        try {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
        } finally {
            servers.stop();
        }
    }

    @Test
    public void anArchiveOpenedFromOutsideReachesTheDecompressDialogThroughTheSplashWithoutStorageAccess() throws Exception {
        // the device's shared storage volume, where the zip lies
        File storage = ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // A real file on the added volume, with one entry a.txt holding "hello", so the activity
        // gets a valid archive to read.
        File zip = new File(storage, "Download/photos.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes());
            out.closeEntry();
        }
        // the user has been through the first start before
        SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
        FileApplication.isFirstStartApp = false;
        // An explicit ACTION_VIEW intent with a file Uri and the zip MIME type, as another app
        // would send it; it is reused unchanged for the direct launch at the end.
        Intent view = new Intent(Intent.ACTION_VIEW)
                .setClassName(RuntimeEnvironment.getApplication(), OpenFileActivity.class.getName())
                .setDataAndType(Uri.fromFile(zip), "application/zip");

        // without all-files access (the op left at its default: the permission, not granted) it goes round through the splash
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        // setup runs create through resume, so by the time launch returns, the activity has
        // already decided to finish.
        OpenFileActivity first = launch(OpenFileActivity.class, view);
        assertTrue(first.isFinishing());
        // The application's shadow records started activities in order; the next one must be the
        // splash, carrying the zip's plain path rather than the Uri.
        Intent toSplash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());
        assertEquals(zip.getPath(), toSplash.getStringExtra("FILE_PATH"));

        // Access is granted before the splash is built, as if the user allowed it in Settings
        // meanwhile.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        SplashActivity splash = launch(SplashActivity.class, toSplash);
        // Robolectric records the intent the splash starts without launching it, so it is built
        // here as a new activity.
        OpenFileActivity opened = launch(OpenFileActivity.class, passSplash(splash, OpenFileActivity.class));
        // Polls with the clock running until a FileDeCompressDialog fragment is added, and this
        // time the activity must stay open.
        Await.withClockRunning(() -> findDialog(opened, FileDeCompressDialog.class) != null);
        assertFalse(opened.isFinishing());

        // opened straight with access, the same file reaches the same dialog
        closeAll();
        // closeAll has destroyed every screen so far; access is still MODE_ALLOWED, so the same
        // intent is expected to reach the dialog on its own.
        OpenFileActivity direct = launch(OpenFileActivity.class, view);
        Await.withClockRunning(() -> findDialog(direct, FileDeCompressDialog.class) != null);
    }

    /** All-files access as the user set it in Settings, which Environment.isExternalStorageManager reads. */
    private static void allFilesAccess(int mode) {
        // Sets the op for this app's uid and package in the shadow AppOpsManager; MODE_ALLOWED
        // grants access whatever the permission says.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; the controller is
        // kept so it can be torn down later.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /**
     * Destroys every recorded screen and forgets them so tearDown does not destroy them twice,
     * then runs a second of main-looper time so work posted during teardown is done before the
     * next launch.
     */
    private void closeAll() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        idle(Duration.ofSeconds(1));
    }

    /** The next started activity of the given class, passing over the others (permission requests). */
    private static Intent nextScreen(Class<?> target) {
        Intent next;
        // Each call removes the intent it returns, so intents for other classes are consumed and
        // passed over, and null comes back once the queue is empty.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Runs the splash's clock until it opens the given screen. An open ad that shows meanwhile is closed with its
     * Close button, as the user would.
     */
    private static Intent passSplash(SplashActivity splash, Class<?> target) {
        // A one-element array lets the lambda hand the found intent out, since captured locals
        // must be effectively final.
        Intent[] next = new Intent[1];
        Await.withClockRunning(() -> {
            next[0] = nextScreen(target);
            if (next[0] != null) {
                return true;
            }
            // getLatestDialog is the last dialog shown anywhere, so only one still showing is
            // treated as the ad.
            Dialog ad = ShadowDialog.getLatestDialog();
            if (ad != null && ad.isShowing()) {
                Button close = findButton(ad.getWindow().getDecorView(), "Close");
                if (close != null) {
                    System.out.println("open ad shown over " + ad.getOwnerActivity() + "; closing it");
                    close.performClick();
                }
            }
            // false keeps Await running the clock and polling again.
            return false;
        });
        return next[0];
    }

    private static Button findButton(View view, String text) {
        // contentEquals compares the button's CharSequence text directly, so styled text with the
        // same characters matches.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            // Depth first in child order; the first matching Button wins, and null means none in
            // the subtree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T findDialog(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only fragments currently added count, so a dismissed dialog is not found; the first
            // match is returned.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void idle(Duration duration) {
        // Moves the paused main looper's clock on by the duration, running every task that falls
        // due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
