/*
 * Checks that each of six buttons on ChangeIconActivity leaves exactly the expected set of three
 * launcher components enabled. launcherEntries reads each component's enabled setting from the
 * package manager, counting the default state as enabled only for the splash. It then checks that
 * a launcher-intent query finds the same number of entries. tap lets two seconds of clock pass
 * before each click, so the clicks are spaced apart.
 */
package com.pelrivik.android.keepfile.ui.filerecovery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.ui.filerecovery.activity.ChangeIconActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Changing the app icon: the buttons switch which launcher entry (the splash or its two aliases) is enabled. */
@RunWith(RobolectricTestRunner.class)
public class ChangeIconTest {

    /**
     * Fully qualified component names, in the order launcherEntries reports them.
     */
    private static final String SPLASH = "com.pelrivik.android.keepfile.ui.SplashActivity";
    private static final String RED = "com.pelrivik.android.keepfile.ui.red.SplashActivity";
    private static final String RED_PLUS = "com.pelrivik.android.keepfile.ui.redp.SplashActivity";

    @Test
    public void eachButtonLeavesTheLauncherEntriesItChose() {
        ChangeIconActivity page = Robolectric.buildActivity(ChangeIconActivity.class).setup().get();
        // Before any tap, only the splash is enabled, through its default state.
        assertEquals(List.of(SPLASH), launcherEntries());

        tap(page, R.id.red_button);
        assertEquals(List.of(RED), launcherEntries());
        // the switch buttons swap the alternate icons and leave the default as it is
        tap(page, R.id.redp_double_button);
        assertEquals(List.of(RED_PLUS), launcherEntries());
        tap(page, R.id.normal_button);
        assertEquals(List.of(SPLASH), launcherEntries());
        // After normal_button has brought the splash back, this button adds RED and keeps SPLASH.
        tap(page, R.id.red_double_button);
        assertEquals(List.of(SPLASH, RED), launcherEntries());
        tap(page, R.id.normal_double_button);
        assertEquals(List.of(SPLASH), launcherEntries());
        tap(page, R.id.redp_button);
        assertEquals(List.of(RED_PLUS), launcherEntries());
    }

    /** The app's enabled entries in the launcher's list, in manifest order. */
    private static List<String> launcherEntries() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> entries = new ArrayList<>();
        for (String name : List.of(SPLASH, RED, RED_PLUS)) {
            int state = pm.getComponentEnabledSetting(new ComponentName(RuntimeEnvironment.getApplication(), name));
            // A component left at its default state counts as enabled only when it is the splash;
            // an alias at default counts as disabled.
            boolean enabled = state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && SPLASH.equals(name));
            if (enabled) {
                entries.add(name);
            }
        }
        // the launcher finds the same entries
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> found = new ArrayList<>();
        // Only the counts are compared with the resolved launcher activities, not their names.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            found.add(info.activityInfo.name);
        }
        assertEquals(entries.size(), found.size());
        return entries;
    }

    private static void tap(ChangeIconActivity page, int id) {
        // Two seconds of clock pass before each click, so taps are spaced apart and work posted by
        // the previous tap runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page.findViewById(id).performClick();
    }
}
