/*
 * Exercises the file manager screen end to end under Robolectric. Tests write real files under a
 * Work folder on emulated storage and open FileManagerActivity on a folder through the intent
 * built by startWithTarget. They then act only through the rows, selection bar, popup menus and
 * dialogs a user touches, and check both the disk and the listed names. The controller field holds
 * the screen opened last. The list helpers return an empty list until the fragment has a view, so
 * Await polls can begin at once. Taps are spaced out with SystemClock.sleep, and idle or Await
 * runs the main-looper work those taps post.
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
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.keepfile.dialog.ConfirmDialog;
import com.pelrivik.android.keepfile.dialog.EditDialog;
import com.pelrivik.android.keepfile.dialog.FileDeCompressDialog;
import com.pelrivik.android.keepfile.dialog.FileDetailDialog;
import com.pelrivik.android.keepfile.dialog.FileDoCompressDialog;
import com.pelrivik.android.keepfile.dialog.FileOpenDialog;
import com.pelrivik.android.keepfile.dialog.FilePasteDialog;
import com.pelrivik.android.keepfile.dialog.FileRenameDialog;
import com.pelrivik.android.keepfile.model.FileManagerNavInfo;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.ui.common.NodeFileOpenUtils;
import com.pelrivik.android.keepfile.ui.common.PhotoBrowseActivity;
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder;
import com.pelrivik.android.keepfile.widget.FileOperationView;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerAdapter;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment;
import com.pelrivik.android.keepfile.ui.home.folder.FolderNavigationAdapter;
import com.pelrivik.android.keepfile.widget.adapter.node.FileManagerNode;
import com.pelrivik.android.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The file manager's jobs, started as the app starts them, on files the test puts on the device. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerJobsTest {

    private Application app;
    private File root;
    private File work;
    /**
     * Only the screen from the latest open call is held here, so close destroys that one alone.
     */
    private ActivityController<FileManagerActivity> controller;

    @Before
    public void device() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Registers block counts for the storage root so that space queries against it return
        // figures.
        ShadowStatFs.registerStats(root, 10_000, 10_000, 10_000);
        work = new File(root, "Work");
        // Work is created up front, so open has a folder even when a test writes nothing into it.
        work.mkdirs();
    }

    @After
    public void close() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void browseListsTheFolderSortedWithCrumbsHiddenFilesAndSortByTime() throws Exception {
        // Modification times are 3,000,000 ms for b, 2,000,000 for .secret and 1,000,000 for A, so
        // newest first gives b, .secret, A.
        File b = write("Work/b.txt", "b", 3_000_000L);
        write("Work/A.txt", "a", 1_000_000L);
        new File(work, "zeta").mkdirs();
        write("Work/.secret", "s", 2_000_000L);

        FileManagerActivity activity = open(work);
        // folders first, then names regardless of case; hidden files left out
        assertEquals(Arrays.asList("zeta", "A.txt", "b.txt"), names());
        // The crumbs run from the storage root down to Work, one per level.
        assertEquals(Arrays.asList(root.getPath(), work.getPath()), crumbs());

        menu(activity, 1); // show hidden
        assertEquals(Arrays.asList("zeta", ".secret", "A.txt", "b.txt"), names());
        menu(activity, 0); // sort by time, newest first
        // Even in time order the folder zeta stays in front of the files.
        assertEquals("zeta", names().get(0));
        // Files 1 to 3 must follow the modification times above, newest first.
        assertEquals(Arrays.asList(b.getName(), ".secret", "A.txt"), names().subList(1, 4));
    }


    @Test
    public void newFolderRefusesEmptyIllegalAndTakenNamesAndAsksBeforeAHiddenOne() throws Exception {
        new File(work, "zeta").mkdirs();
        FileManagerActivity activity = open(work);

        EditDialog edit = newFolderDialog(activity);
        type(edit, "");
        // An empty name disables the confirm button, so no click is tried.
        assertFalse(edit.requireView().findViewById(R.id.btn_confirm).isEnabled());
        type(edit, "a:b");
        edit.requireView().findViewById(R.id.btn_confirm).performClick();
        // A name with a forbidden character creates nothing and shows a toast listing the
        // forbidden characters.
        assertFalse(new File(work, "a:b").exists());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("/\\:*?\"<>|"));
        type(edit, "zeta");
        edit.requireView().findViewById(R.id.btn_confirm).performClick();
        // The name of an existing folder is refused with the rename_err1 text.
        assertEquals(app.getString(R.string.operation_txt_rename_err1), ShadowToast.getTextOfLatestToast().toString());
        // a hidden name is checked for forbidden characters before the hidden-folder question
        type(edit, ".x/y");
        edit.requireView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("/\\:*?\"<>|"));
        // No ConfirmDialog may be showing, which proves the character check came before the
        // hidden-folder question.
        assertNull(find(activity.getSupportFragmentManager().getFragments(), ConfirmDialog.class));
        assertFalse(new File(work, ".x").exists());

        type(edit, "Docs");
        edit.requireView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(new File(work, "Docs").isDirectory());
        // The new folder is listed in front of zeta by name order.
        Await.atStandingClock(() -> names().equals(Arrays.asList("Docs", "zeta")));

        edit = newFolderDialog(activity);
        type(edit, ".cache");
        edit.requireView().findViewById(R.id.btn_confirm).performClick();
        idle();
        // A name starting with a dot is not created at once; a ConfirmDialog asks first.
        assertFalse(new File(work, ".cache").exists());
        ConfirmDialog ask = shown(activity, ConfirmDialog.class);
        // the dialog's confirm button reaches the listener's onCancel, where the caller creates the folder
        ask.requireView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(new File(work, ".cache").isDirectory());
    }

    @Test
    public void deleteFromTheSelectionBarAsksFirstThenRemovesTheFileAndItsRow() throws Exception {
        File a = write("Work/a.txt", "a", 1_000_000L);
        File b = write("Work/b.txt", "b", 1_000_000L);
        File c = write("Work/c.txt", "c", 1_000_000L);
        FileManagerActivity activity = open(work);

        FileOperationView bar = select(activity, "a.txt");
        bar.findViewById(R.id.tv_delete).performClick();
        idle();
        // Cancelling the question must leave the file on disk.
        shown(activity, ConfirmDialog.class).requireView().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(a.exists());

        // The selection is made again before the confirmed delete.
        bar = select(activity, "a.txt");
        bar.findViewById(R.id.tv_delete).performClick();
        idle();
        shown(activity, ConfirmDialog.class).requireView().findViewById(R.id.btn_confirm).performClick();
        // Once confirmed, the file leaves both the disk and the list.
        Await.atStandingClock(() -> !a.exists() && names().equals(Arrays.asList("b.txt", "c.txt")));

        // two files picked in the other order than the list's both leave it
        bar = select(activity, "c.txt");
        // While the bar is showing, a plain tap on another row adds that row to the selection.
        row("b.txt").performClick();
        bar.findViewById(R.id.tv_delete).performClick();
        idle();
        shown(activity, ConfirmDialog.class).requireView().findViewById(R.id.btn_confirm).performClick();
        Await.atStandingClock(() -> !b.exists() && !c.exists() && names().isEmpty());
    }

    @Test
    public void deleteFromARowMenuRemovesThatRowEvenIfAnotherRowsMenuOpensMeanwhile() throws Exception {
        File a = write("Work/a.txt", "a", 1_000_000L);
        write("Work/b.txt", "b", 1_000_000L);
        open(work);

        // rowMore leaves the main looper as it is, and pick idles it before reading the newest
        // popup.
        rowMore("a.txt");
        pick(app.getString(R.string.operation_txt_delete));
        // The delete question here is a platform Dialog, so it is read through ShadowDialog rather
        // than the fragment manager.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_confirm).performClick();
        // the rows share one menu: opening b's while a's delete is under way must not retarget it
        rowMore("b.txt");
        // Only b may remain, even though b's menu was opened while a's delete was running.
        Await.atStandingClock(() -> !a.exists() && names().size() == 1);
        assertEquals(Arrays.asList("b.txt"), names());
    }

    @Test
    public void copyAndMoveGoThroughThePickerAndAskBeforeOverwriting() throws Exception {
        File a = write("Work/a.txt", "new", 1_000_000L);
        File b = write("Work/b.txt", "b", 1_000_000L);
        File dest = new File(work, "dest");
        // The destination already holds a.txt with the text "old", so the copy hits a taken name.
        File taken = write("Work/dest/a.txt", "old", 1_000_000L);
        FileManagerActivity activity = open(work);

        // copy onto a name the destination already has: asked first, overwritten on confirm
        more(activity, select(activity, "a.txt"), R.id.tv_copy);
        paste(activity, dest);
        ConfirmDialog ask = shown(activity, ConfirmDialog.class);
        // The old content stays while the question is open.
        assertEquals("old", read(taken));
        ask.requireView().findViewById(R.id.btn_confirm).performClick();
        Await.atStandingClock(() -> "new".equals(read(taken)));
        // A copy leaves the source file in place.
        assertTrue(a.exists());

        // move: gone from the source folder and its list, present in the destination
        select(activity, "b.txt").findViewById(R.id.tv_move).performClick();
        paste(activity, dest);
        Await.atStandingClock(() -> new File(dest, "b.txt").exists() && !b.exists());
        // The moved file must also drop out of the source folder's list, not only off the disk.
        Await.atStandingClock(() -> !names().contains("b.txt"));

        // a folder cannot move into itself
        File inner = new File(dest, "inner");
        // inner lies inside dest, so moving dest into inner would put a folder inside itself.
        inner.mkdirs();
        select(activity, "dest").findViewById(R.id.tv_move).performClick();
        paste(activity, inner);
        // With a condition that is never true, this just runs the looper for the full five
        // seconds, giving a move into itself time to happen before the checks.
        awaitQuietly(() -> false);
        assertTrue(new File(dest, "b.txt").exists());
        assertFalse(new File(inner, "dest").exists());
    }

    @Test
    public void renameRefusesEmptyIllegalAndTakenNamesThenRenamesOnDiskAndInTheList() throws Exception {
        File a = write("Work/a.txt", "a", 1_000_000L);
        write("Work/b.txt", "b", 1_000_000L);
        FileManagerActivity activity = open(work);

        more(activity, select(activity, "a.txt"), R.id.tv_rename);
        FileRenameDialog rename = shown(activity, FileRenameDialog.class);
        // The rename dialog opens with the current name filled in.
        assertEquals("a.txt", ((EditText) rename.requireView().findViewById(R.id.et_edit)).getText().toString());
        type(rename, " ");
        // A name of only a space disables confirm, as an empty one would.
        assertFalse(rename.requireView().findViewById(R.id.btn_confirm).isEnabled());
        type(rename, "c?.txt");
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.exists());
        type(rename, "b.txt");
        // A taken name keeps a.txt and leaves b.txt's content untouched.
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(a.exists());
        assertEquals("b", read(new File(work, "b.txt")));
        // showedToast accepts this text from any toast shown so far, not just the latest one.
        assertTrue(ShadowToast.showedToast(app.getString(R.string.operation_txt_rename_err1)));

        more(activity, select(activity, "a.txt"), R.id.tv_rename);
        rename = shown(activity, FileRenameDialog.class);
        // another extension with a forbidden character is refused before the extension question
        type(rename, "b?.png");
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertTrue(a.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("/\\:*?\"<>|"));
        // No ConfirmDialog may be showing, so the extension question was never reached for the
        // name with the bad character.
        assertNull(find(activity.getSupportFragmentManager().getFragments(), ConfirmDialog.class));
        type(rename, "c.txt");
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        assertFalse(a.exists());
        // The content "a" is now under the new name, so the file itself was renamed.
        assertEquals("a", read(new File(work, "c.txt")));
        // the row takes the new name in place
        Await.atStandingClock(() -> names().equals(Arrays.asList("c.txt", "b.txt")));
    }

    @Test
    public void renamingToAnotherExtensionAsksFirst() throws Exception {
        File a = write("Work/a.txt", "a", 1_000_000L);
        FileManagerActivity activity = open(work);

        more(activity, select(activity, "a.txt"), R.id.tv_rename);
        FileRenameDialog rename = shown(activity, FileRenameDialog.class);
        type(rename, "a.pdf");
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        // Changing only the extension keeps the file until the question is answered.
        idle();
        assertTrue(a.exists());
        ConfirmDialog ask = shown(activity, ConfirmDialog.class);
        // The question's text must be the rename_tips2 string.
        assertEquals(app.getString(R.string.operation_txt_rename_tips2),
                ((TextView) ask.requireView().findViewById(R.id.tv_content)).getText().toString());
        // the dialog's confirm button reaches the listener's onCancel, where the rename goes ahead
        ask.requireView().findViewById(R.id.btn_confirm).performClick();
        assertFalse(a.exists());
        assertEquals("a", read(new File(work, "a.pdf")));
    }

    @Test
    public void detailShowsThePathAndSizeOfTheChosenFile() throws Exception {
        File a = write("Work/a.txt", "abcde", 1_000_000L);
        FileManagerActivity activity = open(work);

        more(activity, select(activity, "a.txt"), R.id.tv_detail);
        FileDetailDialog detail = shown(activity, FileDetailDialog.class);
        assertEquals(a.getPath(), ((TextView) detail.requireView().findViewById(R.id.tv_path)).getText().toString());
        // "abcde" is 5 bytes. The check only needs a 5 somewhere in the size text, not a
        // particular unit.
        assertTrue(((TextView) detail.requireView().findViewById(R.id.tv_size)).getText().toString().contains("5"));
    }

    @Test
    public void openingAFileGoesToThePhotoBrowserTheInstallerOrTheTypeChoiceAndShareSendsOneOrSeveral() throws Exception {
        write("Work/a.jpg", "jpg", 1_000_000L);
        File apk = write("Work/b.apk", "apk", 1_000_000L);
        write("Work/c.xyz", "xyz", 1_000_000L);
        write("Work/d.jpg", "jpg", 1_000_000L);
        FileManagerActivity activity = open(work);

        // A tap on a jpg row starts the photo browser.
        row("a.jpg").performClick();
        assertEquals(PhotoBrowseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // an apk: first the unknown-sources setting, then the installer once it is allowed
        SystemClock.sleep(1100);
        row("b.apk").performClick();
        // Installing an apk first asks for the unknown-sources setting, started for a result.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Installs are allowed before the result arrives, so handling the result goes on to start
        // the installer.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data ends with the apk's file name.
        assertTrue(install.getData().toString().endsWith(apk.getName()));

        SystemClock.sleep(1100);
        row("c.xyz").performClick();
        idle();
        // A file with an unknown extension opens a dialog for choosing a type.
        assertNotNull(shown(activity, FileOpenDialog.class));

        select(activity, "a.jpg").findViewById(R.id.tv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        FileOperationView bar = select(activity, "a.jpg");
        row("d.jpg").performClick();
        bar.findViewById(R.id.tv_share).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two selected jpgs give one ACTION_SEND_MULTIPLE carrying two stream entries.
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertEquals("image/*", send.getType());
    }

    // after a swipe the browser's copy keeps the name of the photo in view, and after a rename its delete finds the file
    @Test
    public void thePhotoBrowserCopiesAndDeletesThePhotoInViewAfterASwipeAndARename() throws Exception {
        write("Work/a.jpg", "a", 1_000_000L);
        write("Work/b.jpg", "b", 1_000_000L);
        File dest = new File(work, "dest");
        dest.mkdirs();
        FileManagerActivity activity = open(work);
        // as a photo category opens one of its photos, with its neighbours to swipe to
        MsBaseInfo a = info("a.jpg");
        // Opens the browser on a with the list a, b, as a photo category would, and then builds
        // the browser from the intent that call started.
        new NodeFileOpenUtils().openMediaBrowser(activity, a, Arrays.asList(a, info("b.jpg")));
        PhotoBrowseActivity browser = Robolectric.buildActivity(PhotoBrowseActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewPager) browser.findViewById(R.id.viewPagerPhoto)).setCurrentItem(1);

        // After the swipe to page 1, the copy must take b, the photo in view.
        browser.findViewById(R.id.iv_more).performClick();
        pick(app.getString(R.string.operation_txt_copy));
        paste(browser, dest);
        Await.atStandingClock(() -> "b".equals(read(new File(dest, "b.jpg"))));
        // a must not be copied, so the browser did not keep the photo it opened with.
        assertFalse(new File(dest, "a.jpg").exists());

        browser.findViewById(R.id.iv_more).performClick();
        pick(app.getString(R.string.operation_txt_rename));
        FileRenameDialog rename = shown(browser, FileRenameDialog.class);
        type(rename, "e.jpg");
        rename.requireView().findViewById(R.id.btn_confirm).performClick();
        idle();
        // The rename happens in Work, where b.jpg lived.
        File e = new File(work, "e.jpg");
        assertTrue(e.exists());
        browser.findViewById(R.id.btnDel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        // The delete goes through a platform Dialog and must remove the renamed file.
        assertFalse(e.exists());
    }

    @Test
    public void aZipMadeFromTheSelectionUnpacksFromTheFileList() throws Exception {
        write("Work/a.txt", "alpha", 1_000_000L);
        write("Work/b.txt", "beta", 1_000_000L);
        FileManagerActivity activity = open(work);

        FileOperationView bar = select(activity, "a.txt");
        row("b.txt").performClick();
        // A tap on b while the bar shows adds it, so two items are selected.
        assertEquals(2, bar.getSelectNum());
        more(activity, bar, R.id.tv_do_compress);
        FileDoCompressDialog pack = shown(activity, FileDoCompressDialog.class);
        ((EditText) pack.requireView().findViewById(R.id.et_name)).setText("pack.zip");
        pack.requireView().findViewById(R.id.btn_confirm).performClick();
        // The archive goes under KeepFiles at the storage root, not into Work.
        File zip = new File(root, "KeepFiles/pack.zip");
        // The wait ends once the dialog's title shows the success text; before that, alert returns
        // "".
        Await.atStandingClock(() -> alert(pack).equals(app.getString(R.string.compress_txt_success)));
        assertTrue(zip.length() > 0);

        // The first screen is destroyed by hand because open replaces the controller field, and
        // close only destroys the one held last.
        controller.pause().stop().destroy();
        activity = open(zip.getParentFile());
        SystemClock.sleep(1100);
        // Tapping a zip row opens the decompress dialog.
        row("pack.zip").performClick();
        idle();
        FileDeCompressDialog unpack = shown(activity, FileDeCompressDialog.class);
        unpack.requireView().findViewById(R.id.btn_confirm).performClick();
        // The archive unpacks into a folder named after it without its extension.
        File out = new File(zip.getParentFile(), "pack");
        Await.atStandingClock(() -> alert(unpack).equals(app.getString(R.string.unzip_txt_success)));
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "b.txt")));
    }

    // ---- helpers ----

    /** Long-presses the row named {@code name}: the selection bar shows with that one item. */
    private FileOperationView select(FileManagerActivity activity, String name) {
        SystemClock.sleep(1100); // rows ignore taps that follow each other closely
        row(name).performLongClick();
        idle();
        // The bar is the one instance held by FileOperationViewHolder, not a view looked up in the
        // activity.
        FileOperationView bar = FileOperationViewHolder.INSTANCE.getView();
        assertTrue(bar.isShowing());
        // The pressed row must be the first item in the bar's selection.
        assertEquals(name, bar.getData().getFirst().getDisplayName());
        return bar;
    }

    /** Opens the bar's more panel and taps {@code action} in it. */
    private void more(FileManagerActivity activity, FileOperationView bar, int action) {
        bar.findViewById(R.id.tv_more).performClick();
        // Spaces the two taps apart, as the row taps are spaced in select.
        SystemClock.sleep(1100);
        bar.findViewById(action).performClick();
        idle();
    }

    /** In the paste dialog's folder picker, opens {@code folder} and pastes there. */
    private void paste(FragmentActivity activity, File folder) {
        FilePasteDialog dialog = shown(activity, FilePasteDialog.class);
        // The folder picker is the first child fragment of the paste dialog.
        FileManagerFragment picker = (FileManagerFragment) dialog.getChildFragmentManager().getFragments().get(0);
        // Waits for the picker's first path before moving it, then waits for it to reach the
        // folder before tapping paste.
        Await.atStandingClock(() -> picker.getCurrentPath() != null);
        picker.navigateTo(folder);
        Await.atStandingClock(() -> folder.getPath().equals(picker.getCurrentPath()));
        dialog.requireView().findViewById(R.id.tv_paste).performClick();
        idle();
    }

    private MsBaseInfo info(String name) {
        // names is built from nodes in the same order, so one index is valid in both lists.
        return ((FileManagerNode) nodes().get(names().indexOf(name))).getInfo();
    }

    private View row(String name) {
        RecyclerView list = fragment().requireView().findViewById(R.id.recyclerView);
        int position = names().indexOf(name);
        assertTrue(name + " not listed", position >= 0);
        // Adapter positions count header views first, so the data index is shifted by the header
        // count.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position + adapter().getHeaderLayoutCount());
        // A row without a holder has not been laid out, so the list is laid out once more and the
        // lookup is repeated.
        if (holder == null) {
            layout(list);
            holder = list.findViewHolderForAdapterPosition(position + adapter().getHeaderLayoutCount());
        }
        return holder.itemView;
    }

    /** Taps the more button of the row named {@code name}, leaving the main looper as it is. */
    private void rowMore(String name) {
        SystemClock.sleep(1100);
        // This helper does not idle, so whatever the tap posts stays queued for the caller.
        row(name).findViewById(R.id.iv_more).performClick();
    }

    /** Taps the entry reading {@code entry} in the popup menu last shown. */
    private void pick(String entry) {
        idle();
        // Delegates to ArchivePickerPlayerTest's static pick with this test's application.
        ArchivePickerPlayerTest.pick(app, entry);
    }

    private EditDialog newFolderDialog(FileManagerActivity activity) {
        SystemClock.sleep(1100);
        activity.findViewById(R.id.iv_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.list);
        // Laying out the popup's list creates its rows, so getChildAt can reach them.
        layout(list);
        // Taps the menu row at child index 2.
        list.getChildAt(2).performClick();
        return shown(activity, EditDialog.class);
    }

    private static void type(DialogFragment dialog, String text) {
        ((EditText) dialog.requireView().findViewById(R.id.et_edit)).setText(text);
    }

    /** The dialog of that class now showing in the activity or in one of its fragments. */
    private <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        // Idles first so a dialog whose show was just posted is already in the fragment manager.
        idle();
        T found = find(activity.getSupportFragmentManager().getFragments(), type);
        assertNotNull(type.getSimpleName() + " not shown", found);
        return found;
    }

    private static <T> T find(List<Fragment> fragments, Class<T> type) {
        // Searches from the end of the list, so later fragments are tried first. It goes into
        // child managers so dialogs shown from fragments are found. A match must be added and have
        // a view.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager().getFragments(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The result title a compress dialog shows once done, or "" before. */
    private static String alert(DialogFragment dialog) {
        TextView title = dialog.getView() == null ? null : dialog.getView().findViewById(R.id.tv_alert_title);
        // A missing view or title yields "", so waits compare against a plain string.
        return title == null ? "" : title.getText().toString();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Returns null on any read failure, including a missing file, so a wait comparing with
            // equals just keeps polling.
            return null;
        }
    }

    private FileManagerActivity open(File folder) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Opening goes through startWithTarget's intent, the way the app starts the screen.
        FileManagerActivity.startWithTarget(host, folder.getPath());
        Intent intent = shadowOf(host).getNextStartedActivity();
        controller = Robolectric.buildActivity(FileManagerActivity.class, intent).setup();
        // open returns only once the list shows at least one row.
        Await.atStandingClock(() -> !nodes().isEmpty());
        return controller.get();
    }

    private FileManagerFragment fragment() {
        return (FileManagerFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private FileManagerAdapter adapter() {
        RecyclerView list = fragment().requireView().findViewById(R.id.recyclerView);
        return (FileManagerAdapter) list.getAdapter();
    }

    private List<BaseNode> nodes() {
        // Before the fragment or its view exists this gives an empty list, so callers can poll.
        return fragment() == null || fragment().getView() == null ? new ArrayList<>() : adapter().getData();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (BaseNode node : nodes()) {
            // Every node in this list is taken to be a FileManagerNode.
            names.add(((FileManagerNode) node).getInfo().getDisplayName());
        }
        return names;
    }

    private List<String> crumbs() {
        RecyclerView top = fragment().requireView().findViewById(R.id.rvTop);
        List<String> paths = new ArrayList<>();
        for (FileManagerNavInfo info : ((FolderNavigationAdapter) top.getAdapter()).getData()) {
            paths.add(info.getPath());
        }
        return paths;
    }

    /** Opens the toolbar's more menu and taps its item at {@code index}, then waits for the list to reload. */
    private void menu(FileManagerActivity activity, int index) {
        // Waits until the names differ from before, so the chosen item must change the list's
        // order or contents.
        List<String> before = names();
        SystemClock.sleep(1100);
        activity.findViewById(R.id.iv_more).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.list);
        layout(list);
        list.getChildAt(index).performClick();
        idle();
        Await.atStandingClock(() -> !names().equals(before));
    }

    private static void layout(View view) {
        // Measures at a fixed width of 1080 and a height of at most 1920, then lays out at the
        // measured height so the children exist.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private File write(String relative, String text, long modified) throws Exception {
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes());
        }
        // The modification time is set after writing, because writing would update it.
        file.setLastModified(modified);
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean awaitQuietly(BooleanSupplier done) {
        // A five-second deadline, polled every 20 ms. It returns false on timeout instead of
        // failing the test.
        long end = System.currentTimeMillis() + 5_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }
}
