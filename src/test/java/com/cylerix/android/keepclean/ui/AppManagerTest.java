/*
 * Drives the installed-apps tab of the app manager against fake packages, storage stats and usage
 * stats in Robolectric. Each test installs packages with a uid, a code size and an optional
 * last-use time, then creates the keep-alive service and waits until the install receiver knows
 * them. It then opens the manager through IntentUtil. The first test checks the default order, the
 * row text, the size sort chosen from a popup, and uninstalls done one at a time through the
 * system's delete screen. The second checks that choose-all clears ticks. Rows are compared only
 * for the three packages in MINE.
 */
package com.cylerix.android.keepclean.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.data.model.AppInfo;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.ui.appmanage.AppAdapter;
import com.cylerix.android.keepclean.ui.appmanage.AppManageActivity;
import com.cylerix.android.keepclean.ui.appmanage.AppManageFragment;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.service.KeepAliveService;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowStorageStatsManager;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The app manager's installed-apps tab: apps with size and last use, the sort, and the batch uninstall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppManagerTest.ShadowUidStorageStats.class)
public class AppManagerTest {

    /** The device's storage stats by app uid (Robolectric keeps them by package only). */
    @Implements(StorageStatsManager.class)
    public static class ShadowUidStorageStats extends ShadowStorageStatsManager {
        /**
         * The app asks for stats by uid, so this shadow maps the uid to the first package
         * registered for it by setPackagesForUid, then returns that package's stats.
         */
        @Implementation
        protected StorageStats queryStatsForUid(UUID volume, int uid) throws Exception {
            String pkg = RuntimeEnvironment.getApplication().getPackageManager().getPackagesForUid(uid)[0];
            return queryStatsForPackage(volume, pkg, UserHandle.getUserHandleForUid(uid));
        }
    }

    /**
     * Rows for any other package on the device are ignored, so the assertions depend only on these
     * three.
     */
    private static final List<String> MINE = List.of("com.example.maps", "com.example.game", "com.example.notes");

    @Test
    public void installedAppsAreListedWithSizeAndLastUseSortedAndUninstalledOneAfterAnother() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // the device's primary shared storage (no file-system uuid), the volume the app counts sizes on
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("emulated",
                Environment.getExternalStorageDirectory(), "Internal", Process.myUserHandle(), Environment.MEDIA_MOUNTED)
                .setIsPrimary(true).setIsEmulated(true).setFsUuid(null).build());
        // Maps is 5 MB (5 << 20 = 5,242,880 bytes) and was used three days ago; Game is 50 MB and
        // was used 40 days ago; Notes is 1 MB and gets no usage stats (-1), so it counts as never
        // used.
        install(app, "com.example.maps", "Maps", 10101, 5L << 20, now - TimeUnit.DAYS.toMillis(3));
        install(app, "com.example.game", "Game", 10102, 50L << 20, now - TimeUnit.DAYS.toMillis(40));
        install(app, "com.example.notes", "Notes", 10103, 1L << 20, -1);
        // Creating the keep-alive service leads to the install receiver's app info being filled;
        // the test polls until Notes, the last package installed, is known.
        Robolectric.buildService(KeepAliveService.class).create();
        Await.withClockRunning(() -> AppInstallReceiver.getAppInfo("com.example.notes") != null);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openAppManage(home);
        ActivityController<AppManageActivity> controller = Robolectric.buildActivity(AppManageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup();
        AppManageActivity screen = controller.get();
        AppManageFragment page = (AppManageFragment) first(screen, AppManageFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        // The tab loads its list asynchronously, so the test waits until all three packages are
        // rows.
        Await.withClockRunning(() -> mine(adapter).size() == 3);

        // by last use (never used first), each row with its size and how long unused
        assertEquals(List.of("com.example.notes", "com.example.game", "com.example.maps"), mine(adapter));
        layout(list);
        // 50 << 20 bytes shows as "50.00MB", and a last use 40 days before now shows as 40 days
        // unused.
        assertEquals("50.00MB ｜ " + screen.getString(R.string.Softwaremanagement_unuse, "40"), infoOf(list, "Game"));
        assertEquals("1.00MB ｜ " + screen.getString(R.string.clean_txt_frequency_never), infoOf(list, "Notes"));

        // sorted by size
        page.getView().findViewById(R.id.tv_sort).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView choices = null;
        // The sort choices open in a separate window, so every window the shadow window manager
        // holds is searched for the one containing rv_sort.
        for (View window : ((org.robolectric.shadows.ShadowWindowManagerImpl) Shadow.extract(screen.getWindowManager())).getViews()) {
            if (window.findViewById(R.id.rv_sort) != null) {
                choices = window.findViewById(R.id.rv_sort);
            }
        }
        layout(choices);
        // The second choice sorts by size, largest first: Game 50 MB, Maps 5 MB, Notes 1 MB.
        choices.getChildAt(1).findViewById(R.id.ll_item).performClick();
        assertEquals(List.of("com.example.game", "com.example.maps", "com.example.notes"), mine(adapter));

        // the user ticks two apps and uninstalls: the system's uninstall screen comes for each in turn
        layout(list);
        rowOf(list, "Game").findViewById(R.id.iv_choose).performClick();
        rowOf(list, "Maps").findViewById(R.id.iv_choose).performClick();
        page.getView().findViewById(R.id.btn_uninstall).performClick();
        Intent first = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, first.getAction());
        assertEquals(Uri.parse("package:com.example.game"), first.getData());
        // This plays the system's part: the package is removed, the removal broadcast is sent, and
        // the delete screen returns RESULT_OK. Only after that result does the screen start the
        // next uninstall.
        shadowOf(app.getPackageManager()).deletePackage("com.example.game");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        shadowOf(screen).receiveResult(first, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent second = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, second.getAction());
        assertEquals(Uri.parse("package:com.example.maps"), second.getData());
        // Game has left the list after its removal broadcast, and Maps's uninstall is still
        // pending.
        assertEquals(List.of("com.example.maps", "com.example.notes"), mine(adapter));
    }

    @Test
    public void chooseAllClearsTheAppsTickedOneByOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        install(app, "com.example.maps", "Maps", 10101, 5L << 20, -1);
        install(app, "com.example.game", "Game", 10102, 50L << 20, -1);
        Robolectric.buildService(KeepAliveService.class).create();
        Await.withClockRunning(() -> AppInstallReceiver.getAppInfo("com.example.game") != null);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openAppManage(home);
        AppManageActivity screen = Robolectric.buildActivity(AppManageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        AppManageFragment page = (AppManageFragment) first(screen, AppManageFragment.class);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        AppAdapter adapter = (AppAdapter) list.getAdapter();
        Await.withClockRunning(() -> mine(adapter).size() == 2);

        // the user ticks every app, then taps choose-all: every tick is cleared
        layout(list);
        // Only the laid-out children are clicked, which here covers both apps.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.iv_choose).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        page.getView().findViewById(R.id.iv_choose_all).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (AppInfo info : adapter.getData()) {
            // The package name is the failure message, so a failure shows which app kept its tick.
            assertFalse(info.getPackageName(), info.isSelected());
        }
    }

    /**
     * Setting the uid and setPackagesForUid lets ShadowUidStorageStats find the package. The size
     * goes into StorageStats' codeBytes by reflection. A negative lastUsed adds no yearly usage
     * stats; any other value sets the first, last and last-used times all to it.
     */
    private static void install(Application app, String pkg, String label, int uid, long size, long lastUsed) {
        PackageInfo info = DevicePackages.info(pkg, label);
        info.applicationInfo.uid = uid;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setPackagesForUid(uid, pkg);
        StorageStats stats = new StorageStats();
        ReflectionHelpers.setField(stats, "codeBytes", size);
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT, pkg,
                Process.myUserHandle(), stats);
        if (lastUsed >= 0) {
            shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_YEARLY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(pkg)
                            .setFirstTimeStamp(lastUsed).setLastTimeStamp(lastUsed).setLastTimeUsed(lastUsed).build());
        }
    }

    /**
     * Keeps the adapter's order and drops packages not in MINE.
     */
    private static List<String> mine(AppAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (AppInfo info : adapter.getData()) {
            if (MINE.contains(info.getPackageName())) {
                names.add(info.getPackageName());
            }
        }
        return names;
    }

    private static Fragment first(AppManageActivity screen, Class<?> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String infoOf(RecyclerView list, String name) {
        return ((TextView) rowOf(list, name).findViewById(R.id.tv_info)).getText().toString();
    }

    /**
     * Searches only the children currently laid out, matching on the name text, and fails the test
     * when no row shows that name.
     */
    private static View rowOf(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Takes any ViewGroup, so the same exact 1080 × 4000 pass serves both the app list and the
     * sort popup's list.
     */
    private static void layout(ViewGroup view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
    }
}
