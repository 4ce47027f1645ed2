/*
 * Robolectric tests drive the home screen, the recent files screen and an app's folder screen
 * against files each test writes to shadowed external storage. Setup grants storage access, mounts
 * an external directory with fixed StatFs figures, registers the media provider and installs a
 * messenger package. file() writes bytes, adds a MediaStore row and syncs the path into the app's
 * index. start() launches screens from the intents other screens issue, and close() tears them
 * down. list() flattens each list's adapter nodes into file infos, which the assertions compare by
 * name; the last test draws a ripple view once.
 */
package com.pelrivik.android.keepfile.ui;

import static com.pelrivik.android.keepfile.ui.CategoryAndSearchTest.findList;
import static com.pelrivik.android.keepfile.ui.CategoryAndSearchTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.cylerix.android.keepclean.widget.ImgRippleView;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.model.HomeTopEntity;
import com.pelrivik.android.keepfile.model.HomeTopType;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.module.AppModule;
import com.pelrivik.android.keepfile.module.DbSyncModule;
import com.pelrivik.android.keepfile.module.DeviceMediaStore;
import com.pelrivik.android.keepfile.ui.apps.AppFolderActivity;
import com.pelrivik.android.keepfile.ui.home.MainActivity;
import com.pelrivik.android.keepfile.ui.home.home.HomeFragment;
import com.pelrivik.android.keepfile.ui.home.home.HomeTopFragment;
import com.pelrivik.android.keepfile.ui.recentfile.RecentFileActivity;
import com.pelrivik.android.keepfile.widget.adapter.node.ImgVideoNode;
import com.pelrivik.android.keepfile.widget.adapter.node.OtherNode;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/** The home dashboard and the screens it opens (recent files, an app's media folder), on files the test makes. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Each file() call takes the next value as the row's _ID, so no two rows inserted by these
     * calls share an id.
     */
    private static long nextId = 8_000_000;
    /**
     * Fixed once per test instance in seconds, so every age in a test counts back from the same
     * instant.
     */
    private final long now = System.currentTimeMillis() / 1000;
    private Application app;
    private File root;
    /**
     * Every controller built by host() or start(), kept so close() can end each one.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.addExternalDir("emulated");
        // Allows the all-files-access app op for this app's uid and package, alongside the runtime
        // grants above.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(root, 100, 50, 50); // 400 KB, half of it free
        // Routes content URIs under the "media" authority, which MediaStore uses, to the app's
        // DeviceMediaStore.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        // The package must be installed for the home screen to show its tile and for the folder
        // screen to resolve its title.
        DevicePackages.install(app, "com.whatsapp", "WhatsApp");
    }

    @After
    public void close() throws Exception {
        for (ActivityController<?> controller : started) {
            // Lifecycle steps run in order pause, stop, destroy.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void homeShowsTheStorageSplitAndRecentFilesAndItsEntriesOpenTheirScreens() throws Exception {
        // Ages 0, 30, 60, 90 and 120 seconds give the newest-first order notes, two, one, song,
        // clip; the two 20 KB images make 40 KB and the 80 KB clip is the video share.
        file("Documents/notes.pdf", 100, 0);
        file("DCIM/Camera/two.jpg", 20480, 30);
        file("DCIM/Camera/one.jpg", 20480, 60);
        file("Music/song.mp3", 20480, 90);
        file("Movies/clip.mp4", 81920, 120);

        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("reset", true));
        // the home tab
        ((SmartTabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).performClick();
        // get() fails the test if no HomeFragment is attached.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).findFirst().get();
        // of 400 KB: 120 KB others (used, not media), 80 KB video, 40 KB images, 20 KB audio, 200 KB free
        LinearLayout split = home.requireView().getRootView().findViewById(R.id.view_storage_distribution);
        // Segment 1 is video at 0.2 of 400 KB (80 KB); waiting for it to pass 0.1 means the split
        // is filled before each weight is compared.
        Await.atStandingClock(() -> weight(split, 1) > 0.1f);
        float[] expected = {0.15f, 0.2f, 0.1f, 0.05f, 0.5f};
        for (int i = 0; i < expected.length; i++) {
            // E.g. free is 200 KB of 400 KB, so segment 4 must be 0.5 within 0.001.
            assertEquals("segment " + i, expected[i], weight(split, i), 0.001f);
        }
        // recent files, newest first
        Await.atStandingClock(() -> names(list(home.requireView())).size() == 5);
        assertEquals(Arrays.asList("notes.pdf", "two.jpg", "one.jpg", "song.mp3", "clip.mp4"),
                names(list(home.requireView())));

        // the installed messenger's tile opens its media folder
        HomeTopFragment page = null;
        // Pages without a view are skipped because tile() calls requireView(), which would throw;
        // if several pages match, the last one wins.
        for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeTopFragment && fragment.getView() != null && tile(fragment, "com.whatsapp") >= 0) {
                page = (HomeTopFragment) fragment;
            }
        }
        assertTrue("no tile for the installed messenger", page != null);
        // Under Robolectric this advances the simulated clock by 1.1 seconds before the click.
        SystemClock.sleep(1100);
        RecyclerView tiles = page.requireView().findViewById(R.id.rv);
        // Without a measure and layout pass the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(tiles);
        tiles.findViewHolderForAdapterPosition(tile(page, "com.whatsapp")).itemView.performClick();
        // Robolectric only records the intent the click asked to start; the folder screen is not
        // launched here.
        Intent folder = shadowOf(main).getNextStartedActivity();
        assertEquals(AppFolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals("com.whatsapp", folder.getStringExtra("KEY_PATH_OR_PKG"));

        // "all" over the recent files opens the recent files screen
        SystemClock.sleep(1100);
        home.requireView().getRootView().findViewById(R.id.tvRecentAll).performClick();
        assertEquals(RecentFileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recentFilesListTheNewestHundredNewestFirst() throws Exception {
        List<String> expected = new ArrayList<>();
        // 101 documents aged 0 to 6000 seconds in 60-second steps; doc100 is the oldest and falls
        // outside the hundred, so expected holds doc0 to doc99.
        for (int i = 0; i <= 100; i++) {
            String name = "doc" + i + ".pdf";
            file("Documents/" + name, 100, i * 60L);
            if (i < 100) {
                expected.add(name);
            }
        }
        file("Recordings/voice.wav", 100, 0); // a recording is no recent document

        Activity host = host();
        // The screen's own starter issues the intent from the host; start() then checks its target
        // and launches it.
        RecentFileActivity.Companion.start(host);
        RecentFileActivity recent = start(RecentFileActivity.class, shadowOf(host).getNextStartedActivity());
        // Waits for the first rows, then compares the whole list in order.
        Await.atStandingClock(() -> !names(list(recent.findViewById(R.id.vgContainer))).isEmpty());
        assertEquals(expected, names(list(recent.findViewById(R.id.vgContainer))));
    }

    @Test
    public void anInstalledMessengersFolderListsItsFiles() throws Exception {
        String media = AppModule.Companion.getWhatsAppMediaPath();
        // The three messenger files are 300, 200 and 100 bytes, 600 in total, which is what the
        // subtitle check looks for; other.jpg lies outside the messenger paths and must not
        // appear.
        file(media + "/WhatsApp Images/IMG-1.jpg", 300, 0);
        file(media + "/WhatsApp Documents/menu.pdf", 200, 60);
        file(AppModule.Companion.getWhatsAppPicturesPath() + "/sent.jpg", 100, 120);
        file(root + "/Pictures/other.jpg", 100, 0);

        Activity host = host();
        AppFolderActivity.Companion.start(host, null, "com.whatsapp");
        AppFolderActivity folder = start(AppFolderActivity.class, shadowOf(host).getNextStartedActivity());
        // At least three rows, so a longer list still reaches the exact comparison below and fails
        // there.
        Await.atStandingClock(() -> names(list(folder.findViewById(R.id.srlRefresh))).size() >= 3);
        assertEquals(Arrays.asList("IMG-1.jpg", "menu.pdf", "sent.jpg"), names(list(folder.findViewById(R.id.srlRefresh))));
        Toolbar toolbar = folder.findViewById(R.id.toolbar);
        assertEquals("WhatsApp", toolbar.getTitle().toString());
        assertTrue(toolbar.getSubtitle().toString().contains("600"));
    }

    // ---- helpers ----

    /**
     * A file on the device, {@code age} seconds old, in the media store and, as the app's file observer adds it,
     * in the app's index.
     */
    private void file(String path, int size, long age) throws Exception {
        // Absolute paths, such as those built from root or the messenger paths, are used as given;
        // others are resolved under root.
        File file = path.startsWith("/") ? new File(path) : new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        // File times are in milliseconds, while the MediaStore date columns below take seconds.
        file.setLastModified((now - age) * 1000);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns._ID, nextId++);
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, size);
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, now - age);
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, now - age);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        // The sync runs on its own thread and get() blocks until its first result, so the index
        // holds the file before the test goes on; a failure there surfaces as an
        // ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> DbSyncModule.INSTANCE.syncPath(file.getPath()).blockingFirst())
                .get();
    }

    private Activity host() {
        // A plain activity that only serves as the caller for the screens' start helpers.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        started.add(controller);
        return controller.get();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails early if the intent targets a different screen than the one about to be built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Runs the work the new screen posted to the main looper during setup.
        idle();
        return controller.get();
    }

    /**
     * Returns the adapter position of the APP tile for pkg, or -1 if none; every item is cast to
     * HomeTopEntity.
     */
    private static int tile(Fragment page, String pkg) {
        RecyclerView tiles = page.requireView().findViewById(R.id.rv);
        List<?> data = ((BaseQuickAdapter<?, ?>) tiles.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            HomeTopEntity tile = (HomeTopEntity) data.get(i);
            if (tile.getHomeTopType() == HomeTopType.APP && pkg.equals(tile.getPkg())) {
                return i;
            }
        }
        return -1;
    }

    private static float weight(LinearLayout split, int segment) {
        // The layout weight of the child at that index, which is how the split sizes its segments.
        return ((LinearLayout.LayoutParams) split.getChildAt(segment).getLayoutParams()).weight;
    }

    /** The files a screen's list shows under its rows, in order. */
    private static List<MsBaseInfo> list(View screen) {
        List<MsBaseInfo> files = new ArrayList<>();
        RecyclerView list = findList(screen);
        // An empty result lets waiting conditions keep polling instead of throwing while the
        // screen is not yet built.
        if (list == null || list.getAdapter() == null) {
            return files;
        }
        // OtherNode holds one file and ImgVideoNode a group of them; other node types add nothing.
        for (Object node : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (node instanceof OtherNode) {
                files.add(((OtherNode) node).getInfo());
            } else if (node instanceof ImgVideoNode) {
                files.addAll(((ImgVideoNode) node).getInfos());
            }
        }
        return files;
    }

    private static void layout(View view) {
        // Exactly 1080 wide and at most 1920 tall, then laid out at the measured height.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static void idle() {
        // Runs all tasks queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets a max radius before measuring and laying out the view, then starts, draws once into a
     * 600 by 600 bitmap and stops; the test passes if none of these throws.
     */
    @Test
    public void theCleanTabsRippleDrawsWithAMaxRadiusSetBeforeLayout() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ImgRippleView ripple = new ImgRippleView(screen);
        ripple.setMaxRadius(500);
        ripple.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        ripple.layout(0, 0, 600, 600);
        ripple.start();
        ripple.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        ripple.stop();
    }
}
