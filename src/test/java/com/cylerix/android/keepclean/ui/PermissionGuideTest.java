/*
 * Exercises the permission guides with Robolectric. App-op modes for usage access and all-files
 * access are set through the AppOpsManager shadow, then a screen is opened. Each test follows the
 * guide dialog, the intent to the system setting, and what the screen does when it resumes with
 * the permission granted. Lifecycle calls on the ActivityController model the user leaving for
 * settings and coming back. The third test builds the guide views and two dialogs on a plain
 * FragmentActivity and records which callbacks fire. The private helpers share the setup: app-op
 * modes, a fixed layout pass, and a lookup of a shown fragment by type.
 */
package com.cylerix.android.keepclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei1;
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei2;
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei3;
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByHuawei4;
import com.cylerix.android.keepclean.permission.widget.NotiSetGuideViewByMiUi1;
import com.cylerix.android.keepclean.ui.accelerate.AccelerateDetailActivity;
import com.cylerix.android.keepclean.ui.appmanage.AppManageActivity;
import com.cylerix.android.keepclean.ui.appmanage.AppManageFragment;
import com.cylerix.android.keepclean.ui.clean.TrashListActivity;
import com.cylerix.android.keepclean.ui.dialog.AcceleratePermissionStepDialog;
import com.cylerix.android.keepclean.ui.dialog.MainPermissionDialog;
import com.cylerix.android.keepclean.ui.dialog.PermissionUserConfirmDialog;
import com.cylerix.android.keepclean.ui.dialog.PermissonSingleDialog;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepclean.util.PermissionUtilKt;
import com.cylerix.android.keepclean.widget.FloatWindow;
import com.cylerix.android.keepfile.R;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A job that lacks a permission shows the app's guide, sends the user to the system setting, and goes on once granted. */
@RunWith(RobolectricTestRunner.class)
public class PermissionGuideTest {

    @Test
    public void theAppManagerWithoutUsageAccessGuidesToTheUsageSettingAndScansOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device has the usage-access settings screen; the app has no usage access yet
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        // Registering a resolver for the usage-access action makes that settings screen
        // resolvable, so the guide's button can start it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        // MODE_DEFAULT leaves usage access not granted, so opening the app manager shows the
        // permission dialog instead of scanning.
        usageAccess(AppOpsManager.MODE_DEFAULT);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openAppManage(home);
        ActivityController<AppManageActivity> controller = Robolectric.buildActivity(AppManageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AppManageActivity screen = controller.get();
        // Advancing the main looper 100 ms lets the dialog be posted and shown before first()
        // looks for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        PermissonSingleDialog dialog = (PermissonSingleDialog) first(screen, PermissonSingleDialog.class);
        // The dialog text must contain the app's own usage-permission wording as produced by
        // PermissionUtilKt.
        String wanted = PermissionUtilKt.getAppUsePermissionText(screen);
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tvDesc)).getText().toString().contains(wanted));

        dialog.getView().findViewById(R.id.btnGo).performClick();
        // The settings screen is started for a result, so it is read from the for-result queue
        // rather than from getNextStartedActivity.
        Intent toSettings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, toSettings.getAction());
        // the follow-the-arrow overlay comes over the settings screen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The 600 ms of looper time above is what lets the delayed overlay be up by this check.
        assertTrue(FloatWindow.INSTANCE.isPermissionShowing());

        // the user allows usage access and comes back: the overlay goes and the scan of the apps starts
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Pause then resume models the return from settings; the mode is changed first so the
        // resume sees the grant.
        controller.pause().resume();
        assertFalse(FloatWindow.INSTANCE.isPermissionShowing());
        AppManageFragment page = (AppManageFragment) first(screen, AppManageFragment.class);
        // scanStarted is a private flag read by reflection; true here shows the page began
        // scanning only after the grant.
        assertTrue(ReflectionHelpers.getField(page, "scanStarted"));
    }

    @Test
    public void aRecommendedJunkCleanWithoutAllFilesAccessGuidesToThatSettingAndOpensOnceGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // All-files access is withheld at first; the helper also adds the emulated volume.
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
        // Notification permission is granted so that all-files access is the only thing missing
        // when the junk clean is picked.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);

        Intent open = new Intent(app, AccelerateDetailActivity.class).putExtra("intent_param_amount_app", 2);
        ActivityController<AccelerateDetailActivity> controller = Robolectric.buildActivity(
                AccelerateDetailActivity.class, open).setup();
        AccelerateDetailActivity result = controller.get();
        // the page recommends the app clean and the junk clean; the user picks the junk clean
        RecyclerView entries = result.findViewById(R.id.rvRecomList);
        // Laying the list out creates its rows; index 1 is the second row, the junk clean.
        layout(entries);
        entries.getChildAt(1).findViewById(R.id.recom_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MainPermissionDialog dialog = (MainPermissionDialog) first(result, MainPermissionDialog.class);
        dialog.getView().findViewById(R.id.btn_allow).performClick();
        // The settings intent comes from the activity. The app-level queue checked below stays
        // empty, so no junk screen has been opened before the grant.
        Intent toSettings = shadowOf(result).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, toSettings.getAction());
        // The data URI names this package, so settings opens on this app's own all-files toggle.
        assertEquals(Uri.parse("package:" + app.getPackageName()), toSettings.getData());
        assertNull(shadowOf(app).getNextStartedActivity());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // The full pause, stop, restart, start and resume cycle models leaving for settings and
        // returning. The junk screen is started on the way back only because the mode is now
        // MODE_ALLOWED.
        controller.pause().stop().restart().start().resume();
        Intent junk = shadowOf(result).getNextStartedActivity();
        assertNotNull(junk);
        assertEquals(TrashListActivity.class.getName(), junk.getComponent().getClassName());
    }

    @Test
    public void theGuideViewsBuildAndTheConfirmDialogsButtonsReachTheirCallers() {
        // Guide views and dialogs are built on a plain FragmentActivity, so no app screen logic
        // runs around them.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the views look their children up while they are built
        new NotiSetGuideViewByHuawei1(screen);
        new NotiSetGuideViewByHuawei2(screen);
        new NotiSetGuideViewByHuawei3(screen);
        new NotiSetGuideViewByHuawei4(screen);
        new NotiSetGuideViewByMiUi1(screen);

        // Each callback appends its label; the final list checks that every button reached its own
        // callback once, in click order.
        List<String> taps = new ArrayList<>();
        PermissionUserConfirmDialog confirm = new PermissionUserConfirmDialog();
        confirm.setConfirmClick(() -> {
            taps.add("confirm");
            // The callbacks are Kotlin functions returning Unit, so the Java lambdas must return
            // Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        confirm.setNotSureClick(() -> {
            taps.add("not sure");
            return Unit.INSTANCE;
        });
        confirm.show(screen.getSupportFragmentManager(), "confirm");
        // show() commits a fragment transaction; idling the main looper runs it so getView() is
        // not null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) confirm.getView().findViewById(R.id.tvConfirmDesc)).getText().toString()
                .contains(screen.getString(R.string.PhoneBoost_HouTaiPermission)));
        confirm.getView().findViewById(R.id.btnConfirm).performClick();
        confirm.getView().findViewById(R.id.btnNotSure).performClick();

        AcceleratePermissionStepDialog steps = new AcceleratePermissionStepDialog();
        // Only PACKAGE_USAGE_STATS is passed; for that set the checks below expect the status
        // group shown and the accessibility group hidden.
        steps.setPermissions(new ArrayList<>(Arrays.asList(Manifest.permission.PACKAGE_USAGE_STATS)));
        steps.setContinueClick(() -> {
            taps.add("continue");
            return Unit.INSTANCE;
        });
        steps.show(screen.getSupportFragmentManager(), "steps");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, steps.getView().findViewById(R.id.vgStatus).getVisibility());
        assertEquals(View.GONE, steps.getView().findViewById(R.id.vgAccessibility).getVisibility());
        steps.getView().findViewById(R.id.btnContinue).performClick();
        assertEquals(Arrays.asList("confirm", "not sure", "continue"), taps);
    }

    /**
     * Measures the list at exactly 1080 by 2000 and lays it out, which makes the RecyclerView bind
     * its visible rows so getChildAt returns views.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
    }

    /**
     * Sets the usage-stats app op for this process's uid; the tests use MODE_DEFAULT to withhold
     * and MODE_ALLOWED to grant.
     */
    private static void usageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * Sets the all-files app op for the app's uid and adds the emulated external directory on
     * every call.
     */
    private static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // the device's shared storage volume
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    /**
     * Searches only the activity's own fragment manager, not child managers, and returns the first
     * instance of type. A miss throws AssertionError naming the type, so the test fails with a
     * readable message.
     */
    private static Fragment first(FragmentActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
