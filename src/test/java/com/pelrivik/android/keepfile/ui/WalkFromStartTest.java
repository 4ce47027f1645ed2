/*
 * Starts from the launch intent and walks the app with performClick, checking each screen on the
 * way. The check gathers views that have click listeners and scrolls each into sight. It records a
 * fault if a control has no size, lies off the window, or, when clickable and enabled, is not
 * pressed by a synthetic finger-down at any of nine points. Faults build up in a list and fail the
 * test together at the end, so one run reports every broken control. Every activity is built
 * through controller, which keeps it in screens for teardown. Time moves on only through idle or
 * Await.
 */
package com.pelrivik.android.keepfile.ui;

import static com.pelrivik.android.keepfile.AppStartTest.findButton;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.cylerix.android.keepfile.R;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * On a phone of 360 by 740 dp, walks by touch from the launcher: the privacy step, the main screen's three tabs and
 * its drawer, and each screen of the app that a control on a tab opens. On every screen each control that can be
 * touched must have a size, lie on the screen (a list or scroll view brings it there) and take a touch (at its middle
 * or at one of the points around it, so that a control framed by another still counts).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class WalkFromStartTest {

    private StandInServers servers;
    private Application app;
    /**
     * Controllers of every activity built, destroyed in close; a screen opened from a tab is
     * removed as soon as it has been checked.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Fault messages from every check, reported together in one failure at the end of the walk.
     */
    private final List<String> faults = new ArrayList<>();

    @Before
    public void device() throws Exception {
        // animations that run for good draw their frames only as the clock moves on
        ShadowChoreographer.setPaused(true);
        servers = StandInServers.start();
        app = RuntimeEnvironment.getApplication();
        // The legacy storage permissions are granted as well as all-files access, so screens that
        // check either find access.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Mounted, so the external storage reads as usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 blocks, with 500 free and 500 available, for the storage root, so screens that read
        // free space get figures that are not zero.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 500);
    }

    @After
    public void close() {
        // The finally block stops the servers even if destroying a screen throws.
        try {
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
        } finally {
            servers.stop();
        }
    }

    @Test
    public void everyControlFromTheStartHasASizeLiesOnTheScreenAndTakesATouch() throws Exception {
        // The launcher intent names the app's entry activity; open builds it through resume.
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Waits until the start button is shown, then idles half a second (five 100 ms steps)
        // before the privacy screen is checked.
        Await.withClockRunning(() -> shown(splash.findViewById(R.id.btn_start)));
        idle(5);
        check(splash, "privacy step");
        // The check already ran, so the agree box and start button have been tested for size,
        // place and touch before they are tapped.
        touch(splash.findViewById(R.id.cb_agree));
        touch(splash.findViewById(R.id.btn_start));
        // An array, so the polling lambda can replace the current activity.
        Activity[] current = {splash};
        Await.withClockRunning(() -> {
            // an open ad may show on the way: its close button takes the touch
            Dialog ad = ShadowDialog.getLatestDialog();
            if (ad != null && ad.isShowing()) {
                View close = findButton(ad.getWindow().getDecorView(), "Close");
                if (close != null) {
                    idle(2);
                    check(ad.getWindow().getDecorView(), "open ad");
                    touch(close);
                }
            }
            // Each started activity is built as it appears, so the chain through any screens in
            // between is followed until a MainActivity is current; those screens are not checked.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current[0] = open(next);
            }
            return current[0] instanceof MainActivity;
        });
        MainActivity main = (MainActivity) current[0];
        // Three seconds of clock for the main screen's content to settle.
        idle(30);
        ViewPager pager = main.findViewById(R.id.viewpager);
        ViewGroup tabs = main.findViewById(R.id.tab_layout);
        Set<String> opened = new LinkedHashSet<>();
        for (int tab = 0; tab < 3; tab++) {
            // The tab strip's first child holds one view per tab; a touch on the tab-th one must
            // move the pager to that page.
            touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(tab));
            idle(5);
            assertTrue("tab " + tab + " is reached by a touch", pager.getCurrentItem() == tab);
            // where its scroll ends (a pager scrolls as it is drawn)
            pager.scrollTo(tab * (pager.getWidth() + pager.getPageMargin()), 0);
            idle(5);
            // check returns every control in sight on this page, failed ones included, and each is
            // then tapped in turn.
            for (View control : check(main, "main tab " + tab)) {
                // Clearing the queue means only what this tap starts is looked at.
                shadowOf(app).clearNextStartedActivities();
                touch(control);
                // taps a second apart, as a double tap is ignored
                idle(10);
                // Only an activity of this app's package counts, and opened.add is false for a
                // class already visited, so each screen is checked once, whichever control opens
                // it.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())
                        && opened.add(next.getComponent().getClassName())) {
                    ActivityController<?> screen = controller(next);
                    // a screen that scans first shows its results when the scan is over
                    for (int i = 0; i < 80; i++) {
                        // Eighty rounds of 100 ms of clock plus 50 ms of real sleep: 8 s on the
                        // looper and about 4 s of wall time for background threads.
                        idle(1);
                        Thread.sleep(50);
                    }
                    // The short class name labels this screen in fault messages.
                    check(screen.get(), next.getComponent().getShortClassName());
                    // Destroyed and dropped at once, so close does not destroy it again and the
                    // main activity is back in front for the next control.
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
                // Any dialog fragment the tap opened is dismissed, so it does not cover the next
                // control.
                dismissDialogs(main);
            }
        }
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        // Opened without animation, so half a second of idle lays the panel out.
        drawer.openDrawer(GravityCompat.START, false);
        idle(5);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            // Children with a layout gravity that is not zero are the drawer panels; the content
            // child has gravity 0 and is skipped.
            if (((DrawerLayout.LayoutParams) drawer.getChildAt(i).getLayoutParams()).gravity != 0) {
                check(drawer.getChildAt(i), "drawer");
            }
        }
        System.out.println("Opened by touch from the tabs: " + opened);
        // All faults are joined with newlines into one failure message.
        if (!faults.isEmpty()) {
            fail(String.join("\n", faults));
        }
    }

    private List<View> check(Activity activity, String screen) {
        // Checks the whole window through its decor view.
        return check(activity.getWindow().getDecorView(), screen);
    }

    /** Checks each control in sight in the window (not those on a pager's other pages); returns them. */
    private List<View> check(View root, String screen) {
        List<View> controls = new ArrayList<>();
        collect(root, controls);
        // Controls on a pager page out of sight are dropped here, so they are neither checked nor
        // returned to be tapped.
        controls.removeIf(control -> !onCurrentPage(control));
        for (View control : controls) {
            // A control hidden since it was collected, for instance by an earlier scroll, is
            // skipped but still returned.
            if (!control.isShown()) {
                continue;
            }
            String name = screen + ": " + name(control);
            // A zero dimension is reported, and the control is not scrolled to or touched.
            if (control.getWidth() == 0 || control.getHeight() == 0) {
                faults.add(name + " is 0 px (" + control.getWidth() + "x" + control.getHeight() + ")");
                continue;
            }
            // a list or scroll view brings the control onto the screen
            control.requestRectangleOnScreen(new Rect(0, 0, control.getWidth(), control.getHeight()), true);
            idle(1);
            int[] at = new int[2];
            // Window coordinates are compared against the root's size; a 100 by 40 px control at
            // 20,700 has its middle at 70,720.
            control.getLocationInWindow(at);
            int x = at[0] + control.getWidth() / 2;
            int y = at[1] + control.getHeight() / 2;
            // Only the middle decides; a control partly cut off passes if its middle is inside the
            // window.
            if (x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
                faults.add(name + " is off the screen at " + x + "," + y);
            } else if (control.isClickable() && control.isEnabled() && !takesTouch(root, control, at)) {
                faults.add(name + " is not reached by a touch at " + x + "," + y);
            }
        }
        return controls;
    }

    private static void collect(View view, List<View> controls) {
        // A hidden view and its whole subtree are skipped.
        if (!view.isShown()) {
            return;
        }
        // Any view with a click listener counts, and collection goes on into its children, so
        // nested controls are listed too.
        if (view.hasOnClickListeners()) {
            controls.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), controls);
            }
        }
    }

    /** A finger down at its middle, or at one of the points around it, presses the control (or one inside it). */
    private static boolean takesTouch(View root, View control, int[] at) {
        // The column factor (i + 1) % 3 gives 1, 2, 0, which is 6/12, 11/12 and 1/12 of the width;
        // rows follow the same pattern with i / 3. So i = 0 is the middle, and the others lie 1/12
        // in from each edge. For a width of 120 the x offsets are 60, 110 and 10.
        for (int i = 0; i < 9; i++) {
            int x = at[0] + control.getWidth() * (1 + 5 * ((i + 1) % 3)) / 12;
            int y = at[1] + control.getHeight() * (1 + 5 * ((i / 3 + 1) % 3)) / 12;
            // Points outside the root are skipped, not dispatched.
            if (x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight() && takesTouch(root, control, x, y)) {
                return true;
            }
        }
        return false;
    }

    private static boolean takesTouch(View root, View control, int x, int y) {
        // A down at x,y, then 200 ms of looper time, since a scrolling parent delays the pressed
        // state by the tap timeout. Then a cancel with the same down time, so no click fires and
        // the view is left unpressed.
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean pressed = pressed(control);
        root.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, x, y, 0));
        return pressed;
    }

    private static boolean pressed(View view) {
        // Depth first; true as soon as any view in the subtree is pressed, so a control whose
        // child takes the press still passes.
        if (view.isPressed()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (pressed(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A tap on the view: the check has made sure that a finger reaches it. */
    private static void touch(View view) {
        // performClick runs the listener directly without dispatching a touch; the 100 ms idle
        // lets work it posts run.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Not on a page of a view pager that is out of sight. */
    private static boolean onCurrentPage(View view) {
        View child = view;
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            // A ViewPager page is out of sight when its left edge is more than half its width from
            // the pager's scrollX. On a 1080 px pager, a page at left 1080 with scrollX 0 is 1080
            // away, more than 540, so it is out. For ViewPager2 the parent is its inner list, and
            // only the page at left 0 is in sight.
            if (parent instanceof ViewPager && Math.abs(child.getLeft() - ((ViewPager) parent).getScrollX()) > child.getWidth() / 2
                    || ((View) parent).getParent() instanceof ViewPager2 && child.getLeft() != 0) {
                return false;
            }
            // Climbs until the parent is no longer a View, which is the view root.
            child = (View) parent;
        }
        return true;
    }

    private static void dismissDialogs(MainActivity activity) {
        // Only fragments in the activity's own fragment manager are looked at.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof androidx.fragment.app.DialogFragment) {
                ((androidx.fragment.app.DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }

    private static boolean shown(View view) {
        // A view that is not found yet reads as not shown, so polling goes on.
        return view != null && view.isShown();
    }

    private static String name(View view) {
        // Labels a control by class and id entry name, such as Button#btn_start; a view with no id
        // gets the class alone.
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        return view.getClass().getSimpleName() + id;
    }

    private static void idle(int steps) {
        // Each step moves the looper clock 100 ms and sleeps 10 ms of real time so background
        // threads can post results; idle(5) is half a second of clock.
        for (int i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an assertion error, so callers need not declare
                // InterruptedException.
                throw new AssertionError(e);
            }
        }
    }

    private Activity open(Intent intent) {
        // Builds the activity and hands back the instance; its controller stays in screens.
        return controller(intent).get();
    }

    private ActivityController<?> controller(Intent intent) {
        // The class is loaded by name from the intent's component, so any activity the app starts
        // can be built; a class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller;
    }
}
