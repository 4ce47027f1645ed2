/*
 * Runs the file-manager screens under Robolectric on an emulated external storage root. The tests
 * cover compressing files picked from the archive category into a zip, returning picks from the
 * file chooser dialog, and unpacking 7z, RAR and a Shift_JIS-named zip. They also cover opening a
 * video and moving a file into the private folder. @Before mounts storage, grants the permissions
 * and creates a Work folder that tests fill with write(). Every activity goes through start(),
 * which records its controller so @After tears them down newest first. Helpers tap rows by
 * displayed name, find shown dialogs by class and wait with Await until results appear in the
 * views or on disk.
 */
package com.pelrivik.android.keepfile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.dialog.ConfirmDialog;
import com.pelrivik.android.keepfile.dialog.FileChooseDialog;
import com.pelrivik.android.keepfile.dialog.FileDeCompressDialog;
import com.pelrivik.android.keepfile.dialog.FileDirChooseDialog;
import com.pelrivik.android.keepfile.dialog.FileDoCompressDialog;
import com.pelrivik.android.keepfile.model.HomeTopType;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.ui.category.CategoryActivity;
import com.pelrivik.android.keepfile.ui.category.CategoryCompressActivity;
import com.pelrivik.android.keepfile.ui.common.VideoBrowseActivity;
import com.pelrivik.android.keepfile.ui.compress.NewCompressActivity;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment;
import com.pelrivik.android.keepfile.ui.unlock.PrivateDocActivity;
import com.pelrivik.android.keepfile.ui.unlock.StartActivityUtils;
import com.pelrivik.android.keepfile.ui.unlock.UnlockActivity;
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter;
import com.pelrivik.android.keepfile.widget.adapter.node.FileManagerNode;
import com.pelrivik.android.keepfile.widget.adapter.node.FolderNode;
import com.pelrivik.android.testing.Await;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** Compress from the archive category, unpack a 7z/rar from the list, the file picker, video, move to private. */
@RunWith(RobolectricTestRunner.class)
public class ArchivePickerPlayerTest {

    private Application app;
    private File root;
    private File work;
    /**
     * Controllers in start order; close() reverses the list so later screens are destroyed before
     * the ones that launched them.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Registers the root as fully free: 10,000 of 10,000 blocks available.
        ShadowStatFs.registerStats(root, 10_000, 10_000, 10_000);
        // Every test writes its inputs under Work, which the lists and pickers then navigate to.
        work = new File(root, "Work");
        work.mkdirs();
    }

    @After
    public void close() {
        Collections.reverse(started);
        for (ActivityController<?> controller : started) {
            // Runs each controller through the rest of its lifecycle so no screen outlives its
            // test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void filesChosenFromTheArchiveCategoryEndUpInANewZip() throws Exception {
        write("Work/a.txt", "alpha");
        write("Work/b.txt", "beta");
        Activity home = start(Activity.class, null);
        // The archive category opens through CategoryActivity.start, which here leads to
        // CategoryCompressActivity, as start() asserts from the intent's class name.
        CategoryActivity.Companion.start(home, HomeTopType.ZIP);
        CategoryCompressActivity category = start(CategoryCompressActivity.class, shadowOf(home).getNextStartedActivity());

        // cv_compress opens the new-compress screen; lly_storage there opens the file chooser.
        category.findViewById(R.id.cv_compress).performClick();
        NewCompressActivity compress = start(NewCompressActivity.class, shadowOf(category).getNextStartedActivity());
        compress.findViewById(R.id.lly_storage).performClick();
        FileChooseDialog choose = shown(compress, FileChooseDialog.class);
        FileManagerFragment picker = picker(choose);

        tap(picker, "Work");
        // Navigation loads asynchronously, so the test waits until the picker is inside Work and
        // lists b.txt before selecting.
        Await.atStandingClock(() -> work.getPath().equals(picker.getCurrentPath()) && names(picker).contains("b.txt"));
        // The long press starts a selection with a.txt; the plain tap that follows adds b.txt to
        // it, as both end up in the zip.
        longPress(picker, "a.txt");
        tap(picker, "b.txt");
        choose.requireView().findViewById(R.id.tv_confirm).performClick();

        // Confirming the chooser opens the compress dialog on the same activity.
        FileDoCompressDialog pack = shown(compress, FileDoCompressDialog.class);
        ((EditText) pack.requireView().findViewById(R.id.et_name)).setText("chosen.zip");
        pack.requireView().findViewById(R.id.btn_confirm).performClick();
        // Completion shows as the compress success string in the dialog's title.
        Await.atStandingClock(() -> app.getString(R.string.compress_txt_success).equals(text(pack, R.id.tv_alert_title)));
        // The zip is written to KeepFiles under the storage root with the name typed above, and
        // both files sit at its top level.
        try (ZipFile zip = new ZipFile(new File(root, "KeepFiles/chosen.zip"))) {
            assertEquals("alpha", entry(zip, "a.txt"));
            assertEquals("beta", entry(zip, "b.txt"));
        }
    }

    @Test
    public void theFilePickerReturnsTheChosenFilesAndFoldersToItsCaller() throws Exception {
        write("Work/Docs/c.txt", "c");
        write("Work/a.txt", "a");
        // the app's only caller is the new-compress screen; here the test is the caller
        NewCompressActivity caller = start(NewCompressActivity.class, null);
        // Each confirm with a selection adds one list of paths; the size check at the end shows
        // the second dialog added none.
        List<List<String>> returned = new ArrayList<>();
        FileChooseDialog choose = new FileChooseDialog();
        choose.setEventListener(returned::add);
        // The new dialog is shown without a fragment manager being passed in; shown() then finds
        // it among the caller's fragments.
        choose.clearSelectionAndShow();
        FileManagerFragment picker = picker(shown(caller, FileChooseDialog.class));
        // navigateTo jumps straight to Work; the expected list fixes the row order as Docs, then
        // a.txt.
        picker.navigateTo(work);
        Await.atStandingClock(() -> names(picker).equals(List.of("Docs", "a.txt")));

        // a folder and a file chosen: both paths come back, in the order chosen, and the picker closes
        longPress(picker, "Docs");
        tap(picker, "a.txt");
        choose.requireView().findViewById(R.id.tv_confirm).performClick();
        idle();
        // One answer holding both paths, Docs first because it was picked first.
        assertEquals(List.of(List.of(new File(work, "Docs").getPath(), new File(work, "a.txt").getPath())), returned);
        // Confirming removed the dialog, so no added FileChooseDialog with a view remains.
        assertNull(shownOrNull(caller, FileChooseDialog.class));

        // cancel with a selection only clears it; confirm then closes without an answer
        choose = new FileChooseDialog();
        choose.setEventListener(returned::add);
        choose.clearSelectionAndShow();
        FileManagerFragment again = picker(shown(caller, FileChooseDialog.class));
        again.navigateTo(work);
        Await.atStandingClock(() -> work.getPath().equals(again.getCurrentPath()) && names(again).contains("a.txt"));
        longPress(again, "a.txt");
        // Cancel while a.txt is selected clears the selection and leaves the dialog up.
        choose.requireView().findViewById(R.id.tv_cancel).performClick();
        idle();
        assertNotNull(shownOrNull(caller, FileChooseDialog.class));
        // Confirm with nothing selected closes the dialog without calling the listener, so
        // returned still holds only the first answer.
        choose.requireView().findViewById(R.id.tv_confirm).performClick();
        idle();
        assertNull(shownOrNull(caller, FileChooseDialog.class));
        assertEquals(1, returned.size());
    }

    @Test
    public void a7zFromTheListUnpacksIntoAFolderChosenInThePicker() throws Exception {
        File sevenZ = new File(work, "photos.7z");
        // A one-entry 7z whose entry in/note.txt holds the text seven; tmp.txt only supplies the
        // entry's file attributes, not its bytes.
        try (SevenZOutputFile out = new SevenZOutputFile(sevenZ)) {
            SevenZArchiveEntry entry = out.createArchiveEntry(write("Work/tmp.txt", "x"), "in/note.txt");
            out.putArchiveEntry(entry);
            out.write("seven".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        // The destination lies outside Work, so the result cannot be mistaken for an unpack beside
        // the archive.
        File dest = new File(root, "Dest");
        dest.mkdirs();
        FileManagerActivity list = openList(work);

        // Tapping an archive row opens the unpack dialog.
        tap(fragment(list), "photos.7z");
        FileDeCompressDialog unpack = shown(list, FileDeCompressDialog.class);
        // the name charset is a zip's choice only
        assertEquals(View.GONE, unpack.requireView().findViewById(R.id.cly_choose_charset).getVisibility());
        // After cly_choose_dir, confirm opens the folder picker instead of unpacking straight
        // away.
        unpack.requireView().findViewById(R.id.cly_choose_dir).performClick();
        unpack.requireView().findViewById(R.id.btn_confirm).performClick();
        FileDirChooseDialog where = shown(list, FileDirChooseDialog.class);
        FileManagerFragment picker = picker(where);
        // Waits until the picker has loaded a folder before navigating to Dest.
        Await.atStandingClock(() -> picker.getCurrentPath() != null);
        picker.navigateTo(dest);
        Await.atStandingClock(() -> dest.getPath().equals(picker.getCurrentPath()));
        where.requireView().findViewById(R.id.tv_confirm).performClick();

        Await.atStandingClock(() -> app.getString(R.string.unzip_txt_success).equals(text(unpack, R.id.tv_alert_title)));
        // Unpacking into Dest creates a folder named after the archive, photos, which keeps the
        // entry's inner path.
        assertEquals("seven", read(new File(dest, "photos/in/note.txt")));
    }

    @Test
    public void aRarUnpacksBesideItAndAZipTakesTheCharsetPickedForItsNames() throws Exception {
        // The RAR is built byte by byte by writeRar below.
        writeRar(new File(work, "old.rar"), "readme.txt", "stored in rar");
        String name = "\u65e5\u672c\u8a9e.txt"; // not valid UTF-8 once written in Shift_JIS
        try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new File(work, "sjis.zip"))) {
            // Names are encoded in Shift_JIS with the language encoding flag off, so nothing in
            // the archive says which charset the names use.
            out.setEncoding("Shift_JIS");
            out.setUseLanguageEncodingFlag(false);
            out.putArchiveEntry(new ZipArchiveEntry(name));
            out.write("kana".getBytes(StandardCharsets.UTF_8));
            out.closeArchiveEntry();
        }
        FileManagerActivity list = openList(work);

        tap(fragment(list), "old.rar");
        FileDeCompressDialog rar = shown(list, FileDeCompressDialog.class);
        rar.requireView().findViewById(R.id.btn_confirm).performClick();
        // Without a folder choice, the RAR unpacks into old/ beside it.
        Await.atStandingClock(() -> app.getString(R.string.unzip_txt_success).equals(text(rar, R.id.tv_alert_title)));
        assertEquals("stored in rar", read(new File(work, "old/readme.txt")));
        // The RAR's result is closed with cancel before the zip is opened.
        rar.requireView().findViewById(R.id.btn_alert_cancel).performClick();
        idle();

        tap(fragment(list), "sjis.zip");
        FileDeCompressDialog zip = shown(list, FileDeCompressDialog.class);
        // This opens the charset popup. The Shift_JIS option is found by its index in the
        // adapter's data and scrolled to, and the list is laid out before its row is clicked.
        zip.requireView().findViewById(R.id.cly_choose_charset).performClick();
        PopupWindow charsets = shadowOf(app).getLatestPopupWindow();
        RecyclerView options = charsets.getContentView().findViewById(R.id.rv_charset);
        int shiftJis = ((BaseQuickAdapter<?, ?>) options.getAdapter()).getData().indexOf("Shift_JIS");
        options.scrollToPosition(shiftJis);
        layout(options);
        options.findViewHolderForAdapterPosition(shiftJis).itemView.performClick();
        idle();
        // Picking closes the popup, and the dialog's tv_charset shows the choice.
        assertFalse(charsets.isShowing());
        assertEquals("Shift_JIS", text(zip, R.id.tv_charset));
        zip.requireView().findViewById(R.id.btn_confirm).performClick();
        Await.atStandingClock(() -> app.getString(R.string.unzip_txt_success).equals(text(zip, R.id.tv_alert_title)));
        // With Shift_JIS chosen, the entry's name decodes back to name, and the file lies under
        // sjis/.
        assertEquals("kana", read(new File(work, "sjis/" + name)));
        // "view" opens the unpacked folder in the list (the result's cancel before must not have broken that)
        zip.requireView().findViewById(R.id.btn_alert_confirm).performClick();
        Await.atStandingClock(() -> names(fragment(list)).equals(List.of(name)));
        // The list's current path is now the unpacked folder, which holds just the one entry.
        assertEquals(new File(work, "sjis").getPath(), fragment(list).getCurrentPath());
    }

    @Test
    public void aVideoTappedInTheListPlaysInTheVideoPage() throws Exception {
        // The file's content is not a video; the media player shadow answers from the provider
        // below instead.
        File video = write("Work/clip.mp4", "not really a video");
        List<DataSource> loaded = new ArrayList<>();
        // Records each data source the player loads and reports a 4,000 ms media with no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            loaded.add(source);
            return new ShadowMediaPlayer.MediaInfo(4_000, 0);
        });
        FileManagerActivity list = openList(work);

        tap(fragment(list), "clip.mp4");
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoBrowseActivity.class.getName(), intent.getComponent().getClassName());
        VideoBrowseActivity page = start(VideoBrowseActivity.class, intent);
        // Advancing the main looper one second gives the page time to set up and load the player.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // Exactly one load, of the tapped file's file Uri.
        assertEquals(List.of(DataSource.toDataSource(page.getApplicationContext(), Uri.fromFile(video))), loaded);
    }

    @Test
    public void withALockSetAFileMovedToPrivateFromItsRowLeavesTheListAndIsInThePrivateFolder() throws Exception {
        // Stores a lock pattern under PRIVATE_PATTERN before any screen opens.
        SPHelper.getInstance().putString("PRIVATE_PATTERN", "01258");
        File file = write("Work/plan.txt", "private plan");
        write("Work/other.txt", "other");
        FileManagerActivity list = openList(work);

        // The row's iv_more opens a popup menu, and pick() taps its entry with the
        // operation_txt_secret text.
        row(fragment(list), "plan.txt").findViewById(R.id.iv_more).performClick();
        idle();
        pick(app, app.getString(R.string.operation_txt_secret));
        // The move is confirmed in a ConfirmDialog; afterwards the file is gone from Work and the
        // list shows only other.txt.
        shown(list, ConfirmDialog.class).requireView().findViewById(R.id.btn_confirm).performClick();
        Await.atStandingClock(() -> !file.exists() && names(fragment(list)).equals(List.of("other.txt")));

        // with the lock set the private folder opens behind the lock screen, and holds the file
        StartActivityUtils.Companion.openSecret(list);
        assertEquals(UnlockActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // PrivateDocActivity is started directly, without going through UnlockActivity.
        PrivateDocActivity docs = start(PrivateDocActivity.class, null);
        RecyclerView rv = docs.findViewById(com.pelrivik.android.keepfile.R.id.rv);
        // The adapter's first item is read as a folder node whose files are the private contents.
        FolderNode folder = (FolderNode) ((CategoryAdapter) rv.getAdapter()).getData().get(0);
        List<String> locked = new ArrayList<>();
        for (MsBaseInfo info : folder.getRowInfo().getFiles()) {
            locked.add(info.getDisplayName());
        }
        assertEquals(List.of("plan.txt"), locked);
        // The moved file's stored path still reads the original text.
        assertEquals("private plan", read(new File(folder.getRowInfo().getFiles().get(0).getData())));
    }

    // ---- helpers ----

    /** A RAR 4 archive holding one stored (uncompressed) file. */
    private static void writeRar(File rar, String name, String text) throws Exception {
        // The name is written as US-ASCII bytes, so only ASCII names keep their characters.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fixed seven-byte marker opens the archive.
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The first header is 13 bytes; its two leading bytes start as zero and are filled with
        // the CRC by block().
        block(out, ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13)
                .putShort((short) 0).putInt(0));
        CRC32 crc = new CRC32();
        crc.update(data);
        // The file header is 32 fixed bytes plus the name, because its fields before the name add
        // up to 2+1+2+2+4+4+1+4+4+1+1+2+4 = 32. It carries the data length twice and the CRC32 of
        // the data, and the data follows right after it.
        block(out, ByteBuffer.allocate(32 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + nameBytes.length))
                .putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue())
                .putInt(0x5a210000).put((byte) 20).put((byte) 0x30).putShort((short) nameBytes.length)
                .putInt(0x20).put(nameBytes));
        out.write(data);
        // A closing 7-byte header follows the data.
        block(out, ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).put((byte) 0x7b).putShort((short) 0x4000).putShort((short) 7));
        Files.write(rar.toPath(), out.toByteArray());
    }

    /** Writes a header whose first two bytes are the low half of the CRC32 of the rest. */
    private static void block(ByteArrayOutputStream out, ByteBuffer header) throws Exception {
        // array() is the whole backing buffer, which each caller fills exactly because every
        // allocate size equals the bytes put.
        byte[] bytes = header.array();
        CRC32 crc = new CRC32();
        // The CRC covers every byte after the first two, which are its own slot.
        crc.update(bytes, 2, bytes.length - 2);
        // Stores the low 16 bits little-endian: a CRC of 0x1234ABCD writes 0xCD, then 0xAB.
        bytes[0] = (byte) crc.getValue();
        bytes[1] = (byte) (crc.getValue() >> 8);
        out.write(bytes);
    }

    /** Taps the entry reading {@code entry} in the popup menu last shown. */
    static void pick(Application app, String entry) {
        // The latest popup is the one the app showed most recently.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView rv = popup.getContentView().findViewById(R.id.list);
        // A measured layout gives the RecyclerView child views to scan.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            if (entry.equals(((TextView) item.findViewById(R.id.tv_name)).getText().toString())) {
                item.performClick();
                idle();
                return;
            }
        }
        // When no row matches, the test fails with the entry's text.
        throw new AssertionError("no menu entry " + entry);
    }

    private FileManagerActivity openList(File folder) {
        Activity host = start(Activity.class, null);
        // The list is launched from a plain host activity; the started intent then builds it.
        FileManagerActivity.startWithTarget(host, folder.getPath());
        FileManagerActivity activity = start(FileManagerActivity.class, shadowOf(host).getNextStartedActivity());
        // Returns once the fragment lists at least one row, so callers can tap right away.
        Await.atStandingClock(() -> !names(fragment(activity)).isEmpty());
        return activity;
    }

    private static FileManagerFragment fragment(FileManagerActivity activity) {
        // The list is the fragment in the activity's R.id.fragment container.
        return (FileManagerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private static FileManagerFragment picker(DialogFragment dialog) {
        // Idles first so the dialog's child fragment is committed; the picker is its first child,
        // returned once its view exists.
        idle();
        FileManagerFragment picker = (FileManagerFragment) dialog.getChildFragmentManager().getFragments().get(0);
        Await.atStandingClock(() -> picker.getView() != null);
        return picker;
    }

    private static void tap(FileManagerFragment list, String name) {
        // Under Robolectric this sleep moves the emulated clock forward by 1100 ms, so
        // back-to-back taps still count.
        SystemClock.sleep(1100); // rows ignore taps that follow each other closely
        row(list, name).performClick();
        idle();
    }

    private static void longPress(FileManagerFragment list, String name) {
        // The same 1100 ms clock advance as tap(), so the long press is not ignored either.
        SystemClock.sleep(1100);
        row(list, name).performLongClick();
        idle();
    }

    private static View row(FileManagerFragment list, String name) {
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerView);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        // Adapter positions count header views, so a row's position is its data index plus the
        // header count: index 2 with one header is position 3.
        int position = names(list).indexOf(name) + adapter.getHeaderLayoutCount();
        assertTrue(name + " not listed", names(list).contains(name));
        // Layout runs before and after scrolling so the target row is bound and has a view holder.
        layout(rv);
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(FileManagerFragment list) {
        List<String> names = new ArrayList<>();
        // Returns an empty list while the fragment or its view is missing, so Await polls can call
        // this before the list exists.
        if (list == null || list.getView() == null) {
            return names;
        }
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerView);
        // Every data item is cast to FileManagerNode; names are display names in adapter order.
        for (Object node : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            names.add(((FileManagerNode) node).getInfo().getDisplayName());
        }
        return names;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        if (intent != null) {
            // A given intent must target the expected class, so a wrong launch fails here.
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        // setup() takes the activity through create, start, post-create, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles so pending fragment transactions are committed before searching.
        idle();
        T found = shownOrNull(activity, type);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    private static <T extends DialogFragment> T shownOrNull(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only an added dialog with a view counts as shown; a removed one or one not yet
            // created does not.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static String text(Fragment fragment, int id) {
        // Returns an empty string when the fragment has no view or lacks the id, so polls
        // comparing text simply retry.
        View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static String entry(ZipFile zip, String name) throws Exception {
        ZipEntry entry = zip.getEntry(name);
        assertNotNull(name + " not in the zip", entry);
        // Entry content is read as UTF-8 text.
        return new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
    }

    private File write(String relative, String text) throws Exception {
        File file = new File(root, relative);
        // Creates any missing parent folders; the returned file serves as an archive source or an
        // assertion target.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A missing or unreadable file gives null, which the comparing assertEquals then
            // rejects.
            return null;
        }
    }

    private static void layout(View view) {
        // Lays the view out at a fixed 1080 x 1920 pixels so RecyclerViews bind rows without a
        // window.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static void idle() {
        // Runs every task queued on the paused main looper now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
