package com.pelrivik.android.keepfile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelrivik.android.base.utils.SPHelper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user does, with the stand-in servers up (statistics, ads, the app's API): the manifest's
 * Application, then its launcher screen; agrees to the privacy terms when the app asks, closes an open ad if one
 * shows, and goes on until the main screen, which offers the newer version the server holds; then starts again, now
 * straight on. Each screen (and each dialog shown on it) is printed with its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInServers servers;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private boolean agreed;
    private Activity current;

    @Before
    public void startServers() throws Exception {
        servers = StandInServers.start();
    }

    @After
    public void stopServers() {
        try {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
        } finally {
            servers.stop();
        }
    }

    @Test
    public void theAppStartsFromItsLauncherToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        assertTrue(app instanceof FileApplication);
        // a newer version waits on the server, one the main screen offers at start
        servers.api.publishVersion(999_999_999L, "99.0.0", "new", 1, 2);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher: " + launch.getComponent().getClassName());

        Activity main = startToTheMainScreen(app, launch);
        assertTrue("the first start asks for the agreement", agreed);
        assertFalse(SPHelper.getInstance().getBoolean("is_first_start_app", true));
        Await.withClockRunning(() -> updateOffered(main));

        // the next start: a new process reads the stored first-start flag as FileApplication.onCreate does
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        screens.clear();
        FileApplication.isFirstStartApp = SPHelper.getInstance().getBoolean("is_first_start_app", true);
        System.out.println("Next start:");
        agreed = false;
        startToTheMainScreen(app, launch);
        assertFalse("the next start goes straight on", agreed);
    }

    /** Goes on as the user from the launcher to the main screen; {@link #agreed} tells if the privacy step came. */
    private Activity startToTheMainScreen(Application app, Intent launch) throws Exception {
        current = open(launch);
        Await.withClockRunning(() -> {
            View start = current.findViewById(R.id.btn_start);
            if (!agreed && start != null && start.isShown()) {
                printScreen(current);
                // nothing goes on until the user agrees
                assertFalse(start.isEnabled());
                System.out.println("-> privacy step: agree and start");
                current.findViewById(R.id.cb_agree).performClick();
                start.performClick();
                agreed = true;
            }
            Dialog ad = ShadowDialog.getLatestDialog();
            if (ad != null && ad.isShowing()) {
                Button close = findButton(ad.getWindow().getDecorView(), "Close");
                if (close != null) {
                    System.out.println("Open ad on " + current.getClass().getSimpleName() + ":");
                    printTexts(ad.getWindow().getDecorView());
                    System.out.println("-> close the ad");
                    close.performClick();
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                printScreen(current);
                System.out.println("-> " + next.getComponent().getClassName());
                current = open(next);
            }
            return current instanceof MainActivity;
        });
        // the main screen's own start: its tabs, the update check against the API stand-in
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        printScreen(current);
        return current;
    }

    private static boolean updateOffered(Activity main) {
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpdateDialog && fragment.isAdded()) {
                return true;
            }
        }
        return false;
    }

    private Activity open(Intent intent) {
        Class<? extends Activity> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The resumed activity and the dialogs shown over it, each with its visible texts. */
    private static void printScreen(Activity activity) {
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                System.out.println("  Dialog " + dialog.getClass().getName() + ":");
                printTexts(dialog.getWindow().getDecorView());
            }
        }
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x] " : "[ ] ") : view instanceof Button ? "[button] " : "";
            System.out.println("    " + kind + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
