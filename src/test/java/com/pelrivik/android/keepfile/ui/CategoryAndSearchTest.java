/*
 * Drives the category and search screens under Robolectric against real files on emulated external
 * storage. Each file is registered as a row in a media-store content provider and then fed into
 * the app's index one path at a time. Each test starts from a plain host activity and calls the
 * screen's companion start method. It then takes the intent that call produced and builds the
 * screen from it through start, which checks the target class and idles the main looper. Checks
 * read what a list shows through files, which flattens adapter nodes into file infos, and through
 * names. Every file name carries this test's tag, so rows left by other tests can be told apart.
 */
package com.pelrivik.android.keepfile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.R;
import com.pelrivik.android.keepfile.model.HomeTopType;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.module.DbSyncModule;
import com.pelrivik.android.keepfile.module.DeviceMediaStore;
import com.pelrivik.android.keepfile.ui.category.CategoryActivity;
import com.pelrivik.android.keepfile.ui.category.CategoryFragment;
import com.pelrivik.android.keepfile.ui.category.CategorySort;
import com.pelrivik.android.keepfile.ui.search.SearchActivity;
import com.pelrivik.android.keepfile.ui.search.SearchFilesFragment;
import com.pelrivik.android.keepfile.ui.search.SearchFolderFragment;
import com.pelrivik.android.keepfile.widget.adapter.node.ImgVideoNode;
import com.pelrivik.android.keepfile.widget.adapter.node.OtherNode;
import com.pelrivik.android.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/** Category lists and search read the app's index, filled from the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class CategoryAndSearchTest {

    /**
     * Supplies the _ID of each media-store row and the tag of each test. It is static and only
     * ever incremented: setup inserts six rows, so a test whose tag is 5000000 leaves the next
     * test the tag 5000006, or higher if it inserted more rows.
     */
    private static long nextId = 5_000_000;
    private Application app;
    private String tag;
    private String word;
    private File root;
    /**
     * Every controller built by host or start is kept here so close can tear each one down after
     * the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Permissions and a mounted state are set before the storage root is read and files are
        // written under it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Registers the provider under the authority "media", so inserts made through the content
        // resolver in addToMediaStore land in it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        tag = String.valueOf(nextId);
        // The word contains the tag, so searches and waits match only this test's files.
        word = "quarterly" + tag;
        // Indexes a pdf, a txt, a jpg, an mp3, a docx and a folder. The word is in the names of
        // the pdf, jpg and mp3 and of the folder. The docx has it only in its parent folder's
        // path, and the txt not at all.
        index(file("Docs/" + word + ".pdf"), file("Docs/notes" + tag + ".txt"), file("DCIM/" + word + ".jpg"),
                file("Music/" + word + ".mp3"), file(word + " Plans/plan" + tag + ".docx"), folder(word + " Plans"));
    }

    @After
    public void close() throws Exception {
        for (ActivityController<?> controller : started) {
            // Runs each screen down through pause, stop and destroy so that no activity outlives
            // its test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aCategoryFromHomeListsOnlyItsTypesInEachSort() {
        Activity host = host();
        CategoryActivity.Companion.start(host, HomeTopType.DOC);
        // start fails here if the captured intent targets another class, instead of failing later
        // with a bad cast.
        CategoryActivity activity = start(CategoryActivity.class, shadowOf(host).getNextStartedActivity());

        List<CategoryFragment> tabs = fragments(activity, CategoryFragment.class);
        assertEquals(3, tabs.size()); // by type, by time, by folder
        for (CategoryFragment tab : tabs) {
            // Tabs load asynchronously. The wait ends once the pdf is listed, and then the names
            // are read once for the checks below.
            Await.atStandingClock(() -> names(files(tab)).contains(word + ".pdf"));
            List<String> names = names(files(tab));
            assertTrue(tab.sort + ": " + names, names.containsAll(List.of(word + ".pdf", "notes" + tag + ".txt",
                    "plan" + tag + ".docx")));
            for (String name : names) {
                // Every listed name must end in one of these document extensions, so the jpg and
                // mp3 from setup must not appear on any tab.
                assertTrue(tab.sort + ": " + name, name.matches(".*\\.(pdf|txt|docx?|xlsx?|pptx?|psd|ai|dxf|dwt|csv)"));
            }
        }
    }

    // Time order comes a page (100 files) at a time: scrolling to the end loads the rest, and a pull refreshes.
    @Test
    public void aTimeSortedCategoryLoadsTheNextPageAtTheEndAndFinishesAPull() throws Exception {
        // 120 photos is more than one 100-file page. The first load can show at most 100 of them,
        // and the other 20 need the next page.
        String[] photos = new String[120];
        for (int i = 0; i < photos.length; i++) {
            photos[i] = file("DCIM/photo" + tag + "_" + i + ".jpg");
        }
        index(photos);
        Activity host = host();
        CategoryActivity.Companion.start(host, HomeTopType.IMG);
        CategoryActivity activity = start(CategoryActivity.class, shadowOf(host).getNextStartedActivity());
        // The first tab is asserted to be the time sort, because the paging below is a feature of
        // time order.
        CategoryFragment time = fragments(activity, CategoryFragment.class).get(0);
        assertEquals(CategorySort.TIME, time.sort);
        Await.atStandingClock(() -> !files(time).isEmpty());
        RecyclerView list = findList(time.requireView());

        // Each poll scrolls to whatever is currently the last item, which can request another
        // page. The wait ends when all 120 of this test's photos are listed.
        Await.withClockRunning(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return photos(time) == photos.length;
        });

        list.scrollToPosition(0);
        Await.withClockRunning(() -> !list.canScrollVertically(-1));
        assertEquals(0, list.getTop()); // the first load put the header away
        // The drag opens the refresh header, which pushes the list down, so its top must now be
        // positive.
        pullDown(time.getEasylayout());
        assertTrue(list.getTop() > 0);
        Await.withClockRunning(() -> list.getTop() == 0); // the header goes back up once the refresh is done
    }

    // A download category opens on its time tab, even after another category was started since.
    @Test
    public void aDownloadCategoryOpensOnItsTimeTab() {
        Activity host = host();
        CategoryActivity.Companion.start(host, HomeTopType.DOWNLOAD);
        // The download intent is captured before the IMG start. Building the screen from it
        // afterwards shows the tab choice comes from this intent, not from the latest start call.
        Intent download = shadowOf(host).getNextStartedActivity();
        CategoryActivity.Companion.start(host, HomeTopType.IMG);

        CategoryActivity activity = start(CategoryActivity.class, download);
        // Item 1 of the view pager is the time tab.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void searchFindsFilesAndFoldersByNameAndKeepsTheWordInHistory() {
        Activity host = host();
        SearchActivity.Companion.start(host, word);
        SearchActivity activity = start(SearchActivity.class, shadowOf(host).getNextStartedActivity());

        SearchFilesFragment files = fragments(activity, SearchFilesFragment.class).get(0);
        // Waits for at least three hits, then requires exactly the jpg, mp3 and pdf after sorting.
        // The txt lacks the word, and the docx has it only in its folder's name.
        Await.atStandingClock(() -> files(files).size() >= 3);
        List<String> found = names(files(files));
        Collections.sort(found);
        assertEquals(List.of(word + ".jpg", word + ".mp3", word + ".pdf"), found);

        SearchFolderFragment folders = fragments(activity, SearchFolderFragment.class).get(0);
        Await.atStandingClock(() -> !files(folders).isEmpty());
        assertEquals(List.of(word + " Plans"), names(files(folders)));

        // The searched word must sit at the front of the stored history string.
        assertTrue(SPHelper.getInstance().getString("search_history", "").startsWith(word));
    }

    // ---- helpers ----

    private Activity host() {
        // setup() takes the host activity through create, start and resume, so it can start other
        // activities.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        started.add(controller);
        return controller.get();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        // Runs the main-looper work posted during setup before the test reads the screen.
        idle();
        return controller.get();
    }

    private static <T> List<T> fragments(FragmentActivity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Only fragments held directly by the activity's manager are checked; child fragments are
        // not searched.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found.add(type.cast(fragment));
            }
        }
        return found;
    }

    /** The files a list shows under its folder/type/day rows. */
    private static List<MsBaseInfo> files(Fragment fragment) {
        List<MsBaseInfo> files = new ArrayList<>();
        // A fragment without a view yet yields an empty list, so waits can poll before a tab has
        // been created.
        if (fragment.getView() == null) {
            return files;
        }
        RecyclerView list = findList(fragment.requireView());
        // An OtherNode adds its one info and an ImgVideoNode adds every info of its row. Any other
        // node kind is skipped.
        for (Object node : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            if (node instanceof OtherNode) {
                files.add(((OtherNode) node).getInfo());
            } else if (node instanceof ImgVideoNode) {
                files.addAll(((ImgVideoNode) node).getInfos());
            }
        }
        return files;
    }

    private int photos(Fragment fragment) {
        int count = 0;
        for (String name : names(files(fragment))) {
            // Counts only this test's numbered photos and leaves out the setup jpg, whose name
            // begins with the word.
            if (name.startsWith("photo" + tag + "_")) {
                count++;
            }
        }
        return count;
    }

    private static void pullDown(android.view.View layout) {
        // Presses at y 50, moves to y 100 and then y 1000, and releases at y 1000. That is a
        // 950-pixel downward drag, with events 10 ms apart.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 100, 1000, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 100, 1000, 0));
    }

    static RecyclerView findList(android.view.View view) {
        // A depth-first search in child order that returns the first RecyclerView it finds, or
        // null if the tree has none.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<String> names(List<MsBaseInfo> files) {
        List<String> names = new ArrayList<>();
        for (MsBaseInfo info : files) {
            names.add(info.getDisplayName());
        }
        return names;
    }

    private String file(String relative) throws Exception {
        // Creates missing parent folders, then writes 100 zero bytes, which matches the size
        // recorded in the media-store row.
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[100]);
        }
        return addToMediaStore(file, 0);
    }

    private String folder(String relative) {
        return addToMediaStore(new File(root, relative), 12289); // the media store's folder format
    }

    private String addToMediaStore(File file, int format) {
        ContentValues values = new ContentValues();
        values.put("format", format);
        // The post-increment gives every row a new id and advances the counter that the next
        // test's tag is read from.
        values.put(MediaStore.Files.FileColumns._ID, nextId++);
        values.put(MediaStore.Files.FileColumns.DATA, file.getPath());
        values.put(MediaStore.Files.FileColumns.SIZE, 100);
        // Media-store dates are in seconds, so milliseconds are divided by 1000.
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Files.FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        return file.getPath();
    }

    /**
     * Files that appear on the device come into the app's index one by one, as its file observer adds them (the
     * full first sync runs once a process and belongs to MediaSyncTest).
     */
    private static void index(String... paths) throws Exception {
        for (String path : paths) {
            // get() blocks until the sync's first emission on the executor thread, so each path is
            // indexed before the next path or the test goes on.
            Executors.newSingleThreadExecutor().submit(() -> DbSyncModule.INSTANCE.syncPath(path).blockingFirst()).get();
        }
    }
    private static void idle() {
        // Runs every task queued on the main looper whose time has come.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
