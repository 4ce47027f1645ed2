/*
 * Drives two storage screens end to end under Robolectric. Files are written into the app's test
 * storage, each screen is opened through the intent IntentUtil builds from a bare host activity,
 * and its presenter is read by reflection once its background work settles. The large-file test
 * checks which files pass the size threshold and how they are grouped. The APK test seeds the
 * media store and the package manager so the app manager lists one archive, then ticks it, deletes
 * it and confirms the prompt.
 */
package com.cylerix.android.keepclean.ui;

import static com.pelrivik.android.testing.AppStorage.sized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.MediaStore;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.ui.appmanage.ApkManageFragment;
import com.cylerix.android.keepclean.ui.appmanage.ApkManagePresenter;
import com.cylerix.android.keepclean.ui.appmanage.AppManageActivity;
import com.cylerix.android.keepclean.ui.largefile.LargeFileCleanActivity;
import com.cylerix.android.keepclean.ui.largefile.LargeFileCleanPresenter;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.module.DeviceMediaStore;
import com.pelrivik.android.testing.AppStorage;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The storage tools: large files above the size threshold, and APK files in the app manager. */
@RunWith(RobolectricTestRunner.class)
public class FileToolsTest {

    // the storage starts empty
    @Before
    public void emptyStorage() {
        // Runs before each test so files written by an earlier test cannot turn up in a scan and
        // change the listed groups.
        AppStorage.empty();
    }

    @Test
    public void filesAboveTenMegabytesAreListedByType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sizes are shifted mebibytes: 11L << 20 is 11,534,336 bytes, above the 10 MiB line, so
        // this video is expected in the result.
        File video = sized("Movies/trip.mp4", 11L << 20);
        File song = sized("Music/song.mp3", 12L << 20);
        // The next three files are expected to be left out. 1 MiB is too small. 10L << 20
        // (10,485,760 bytes) sits exactly on the line, which shows the threshold is strictly
        // greater. The 20 MiB file lies under a dot-named folder.
        sized("Download/notes.zip", 1L << 20);
        sized("Download/exact.bin", 10L << 20);
        sized("Movies/.hidden/big.mp4", 20L << 20);

        // The bare activity only serves as a launcher; the intent it records is replayed into the
        // real screen, so the screen receives exactly the extras IntentUtil sets.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openLargeFileClean(home);
        LargeFileCleanActivity screen = Robolectric.buildActivity(LargeFileCleanActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        LargeFileCleanPresenter presenter = ReflectionHelpers.getField(screen, "presenter");
        // The wait lets the clock run until the presenter reports the scan finished; reading the
        // groups earlier could find them still empty.
        Await.withClockRunning(() -> !presenter.isScanning());

        // Each entry is "group name:path", with groups flattened in order, so the assertion checks
        // both grouping and ordering: the video group comes before the voice group.
        List<String> listed = new ArrayList<>();
        for (TrashGroup group : presenter.getGroups()) {
            for (TrashChild child : group.getChildList()) {
                listed.add(group.getName() + ":" + child.getPath());
            }
        }
        assertEquals(List.of(screen.getString(R.string.Largefile_video) + ":" + video.getPath(),
                screen.getString(R.string.Largefile_voice) + ":" + song.getPath()), listed);
    }

    @Test
    public void anApkFileIsListedInTheAppManagerAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        // All-files access is allowed on the emulated volume so the app manager may read shared
        // storage.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // Registers DeviceMediaStore under the "media" authority, so the row inserted below is
        // what the app's media-store query returns.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        File apk = sized("Download/old-game.apk", 3000);
        PackageInfo archive = DevicePackages.info("com.example.racer", "Game");
        archive.versionName = "2.1";
        // Makes the package manager report this package info when the APK path is parsed, which
        // supplies the "Game" name checked later.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, apk.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, apk.length());
        values.put(MediaStore.Files.FileColumns.TITLE, "old-game");
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        IntentUtil.openAppManage(home);
        AppManageActivity screen = Robolectric.buildActivity(AppManageActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pager = screen.findViewById(R.id.view_pager);
        // Item 1 is the pager's second page, switched without animation; idling the main looper
        // lets its fragment be created.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        ApkManageFragment apkPage = null;
        // Keeps the last fragment of the wanted type; if none is found, apkPage stays null and the
        // reflection read below fails.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ApkManageFragment) {
                apkPage = (ApkManageFragment) fragment;
            }
        }
        ApkManagePresenter presenter = ReflectionHelpers.getField(apkPage, "presenter");
        // The list is read once; the later wait on groups.isEmpty() depends on the presenter
        // emptying this same list object.
        List<TrashGroup> groups = ReflectionHelpers.getField(presenter, "groups");
        RecyclerView list = apkPage.getView().findViewById(R.id.recycler_view);
        // The adapter is only set once the scan has delivered, so waiting for it puts the group
        // checks after the scan.
        Await.withClockRunning(() -> list.getAdapter() != null);
        assertEquals(1, groups.size());
        // The group title is the uninstall string formatted with the item count, "1" here.
        assertEquals(screen.getString(R.string.Softwaremanagement_uninstall1, "1"), groups.get(0).getName());
        TrashChild listed = groups.get(0).getChildList().get(0);
        assertEquals(apk.getPath(), listed.getPath());
        assertEquals("Game", listed.getApkInfo().getAppName());
        assertEquals(3000, listed.getSize());

        // the user ticks it and deletes it, confirming the prompt
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Without a measure and layout pass the RecyclerView has no child rows, and the loop below
        // would find no tick view.
        list.layout(0, 0, 1080, 4000);
        View tick = null;
        for (int i = 0; i < list.getChildCount() && tick == null; i++) {
            tick = list.getChildAt(i).findViewById(R.id.iv_choose);
        }
        tick.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        apkPage.getView().findViewById(R.id.btn_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // Deletion finishes asynchronously; the empty group list marks it done before the file and
        // the empty view are checked.
        Await.withClockRunning(() -> groups.isEmpty());
        assertFalse(apk.exists());
        assertEquals(View.VISIBLE, apkPage.getView().findViewById(R.id.layout_empty).getVisibility());
    }
}
