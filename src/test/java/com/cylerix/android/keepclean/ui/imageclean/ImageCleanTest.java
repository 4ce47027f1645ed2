/*
 * Robolectric tests for the image clean. They write real PNG files of chosen sizes into an emptied
 * storage and run the scan screen until it starts the main screen. The tests then read each group
 * view's files, keyed by its mode. One test deletes one of two identical pictures through the
 * sorted list and its confirm dialog, checks the copy named after its mode and encoded path in the
 * recycle bin, and restores it byte for byte. The other checks that a picture whose bin copy
 * fails, from the viewer or from the list, stays on storage. Helpers find started screens, shown
 * dialogs and adapter paths, and force RecyclerView layout.
 */
package com.cylerix.android.keepclean.ui.imageclean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.constants.FileConstants;
import com.cylerix.android.keepclean.data.intentmodel.IntentModel;
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.widget.ImageCleanItemView;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.testing.AppStorage;
import com.pelrivik.android.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/** The image clean sorts the pictures into their groups; a deleted duplicate goes to the recycle bin and comes back. */
@RunWith(RobolectricTestRunner.class)
public class ImageCleanTest {

    private final File root = new File(Constants.externalStoragePath);

    // the storage starts empty
    @Before
    public void emptyStorage() {
        // Runs before every test, so the scan groups only the pictures each test writes.
        AppStorage.empty();
    }

    @Test
    public void picturesAreGroupedAndADeletedDuplicateIsRestoredFromTheRecycleBin() throws Exception {
        // A 400 × 400 picture; the byte copy next to it makes an identical pair.
        File dup1 = image("Pictures/Images/trip.png", 400, 0);
        File dup2 = new File(root, "Pictures/Images/trip copy.png");
        Files.copy(dup1.toPath(), dup2.toPath());
        // At 60 × 60, this picture is expected in the blurry group.
        File blurry = image("Pictures/Images/tiny.png", 60, 0);
        // 1200 × 1200 padded to 6,000,000 bytes; it is expected in the big pictures group.
        File big = image("Pictures/Images/panorama.png", 1200, 6_000_000);
        // A path under DCIM/Screenshots puts it in the screenshots group.
        File shot = image("DCIM/Screenshots/screen.png", 400, 0);
        // Read before the delete, to compare against the restored file.
        byte[] dupBytes = Files.readAllBytes(dup2.toPath());

        // the clean tab opens the image scan
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.startActivity(new Intent(home, ImageCleanScanActivity.class));
        Robolectric.buildActivity(ImageCleanScanActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The scan starts the main screen from the application context, so the wait peeks at the
        // application's shadow.
        Await.withClockRunning(() -> started(ImageCleanMainActivity.class));
        ImageCleanMainActivity main = Robolectric.buildActivity(ImageCleanMainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        Map<Integer, ImageCleanItemView> groups = new HashMap<>();
        ViewGroup container = main.findViewById(R.id.vgContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            ImageCleanItemView group = (ImageCleanItemView) container.getChildAt(i);
            // Each group view is keyed by its mode; the asserts below read modes 0, 1, 3 and 4.
            groups.put(group.getMode(), group);
        }
        assertEquals(Arrays.asList(shot), groups.get(0).getFiledata()); // screenshots
        assertEquals(Arrays.asList(big), groups.get(1).getFiledata()); // big pictures
        assertEquals(Arrays.asList(blurry), groups.get(3).getFiledata()); // blurry pictures
        assertEquals(1, groups.get(4).getSortedData().size()); // identical pictures
        assertEquals(2, groups.get(4).getSortedData().values().iterator().next().size());
        assertTrue(groups.get(4).getSortedData().values().iterator().next().contains(dup2.getPath()));

        // the identical pictures' list: tick the copy and clean it
        groups.get(4).findViewById(R.id.view_card).performClick();
        Intent sortedIntent = shadowOf(main).getNextStartedActivity();
        ImageListSortedActivity sorted = Robolectric.buildActivity(ImageListSortedActivity.class, sortedIntent)
                .setup().get();
        RecyclerView rows = sorted.findViewById(R.id.rvGallery);
        layout(rows);
        View copyRow = null;
        // Matches rows by the path of the adapter item at the same index; this relies on the
        // 4000-pixel layout binding rows from position 0 with no scrolling.
        for (int i = 1; i < rows.getChildCount(); i++) {
            copyRow = rows.getChildAt(i);
            if (dup2.getPath().equals(sortedPath(sorted, i))) break;
        }
        copyRow.findViewById(R.id.iv_choose).performClick();
        sorted.findViewById(R.id.btnClean).performClick();
        // Idling lets the confirm dialog fragment attach before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        dialog(sorted, ImageCleanDeleteTipDialog.class).getDialog().findViewById(R.id.btnConfirm).performClick();
        // The bin copy is named "4", the identical pictures' mode, then the separator, then the
        // encoded absolute path, inside TRASH_PATH.
        File inBin = new File(FileConstants.Companion.getTRASH_PATH(), "4" + TrashActivity.Companion.getSeparator()
                + CleanUtils.encodePath(dup2.getAbsolutePath()));
        Await.withClockRunning(() -> !dup2.exists() && inBin.exists());
        // Only the ticked copy is moved; its twin stays.
        assertTrue(dup1.exists());

        // the recycle bin lists it; restoring puts it back where it was
        main.findViewById(R.id.p_title_bar_right_btn).performClick();
        ActivityController<TrashActivity> bin = Robolectric.buildActivity(TrashActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView binRows = bin.get().findViewById(R.id.rvTrash);
        // Waits for the bin's adapter to load two items before laying out and ticking the row at
        // index 1.
        Await.withClockRunning(() -> binRows.getAdapter().getItemCount() == 2);
        layout(binRows);
        binRows.getChildAt(1).findViewById(R.id.ivChoose).performClick();
        // Advances the main looper's clock two seconds, so delayed posts from the tick run before
        // recovering.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        bin.get().findViewById(R.id.btnRecover).performClick();
        Await.withClockRunning(() -> dup2.exists() && !inBin.exists());
        // The restored file must hold exactly the bytes read before the delete.
        assertArrayEquals(dupBytes, Files.readAllBytes(dup2.toPath()));
    }

    @Test
    public void aPictureWhoseRecycleBinCopyFailsStaysWhereItIs() throws Exception {
        // a long name: the recycle bin's copy, named after the whole path, goes past the file name limit
        String longName = "IMG_" + "holiday".repeat(32) + ".png";
        File viewed = image("Pictures/Images/" + longName, 60, 0);
        // Same name in another folder, for the list path of the clean.
        File listed = image("Pictures/Saved/" + longName, 60, 0);

        // the viewer's clean button, confirmed
        Intent view = new Intent(RuntimeEnvironment.getApplication(), ViewImageActivity.class)
                .putExtra("intent_path_image_path", viewed.getPath()).putExtra("intent_param_mode", 0)
                .putExtra("intent_param_filemode", 3);
        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class, view).setup().get();
        viewer.findViewById(R.id.btnDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(viewer, ImageCleanDeleteTipDialog.class).getDialog().findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmed delete leaves the picture on storage because its bin copy could not be
        // made.
        assertTrue(viewed.exists());

        // the list: select all, clean, confirmed
        IntentModel.INSTANCE.setSelectedPaths(new ArrayList<>(Arrays.asList(listed.getPath())));
        ImageListActivity list = Robolectric.buildActivity(ImageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageListActivity.class)
                        .putExtra("intent_file_mode", 3)).setup().get();
        list.findViewById(R.id.p_title_bar_right_btn).performClick();
        list.findViewById(R.id.btnClean).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(list, ImageCleanDeleteTipDialog.class).getDialog().findViewById(R.id.btnConfirm).performClick();
        RecyclerView rows = list.findViewById(R.id.rvGallery);
        // The row leaves the list, yet the file itself is kept.
        Await.withClockRunning(() -> rows.getAdapter().getItemCount() == 0);
        assertTrue(listed.exists());
    }

    private static boolean started(Class<?> screen) {
        // Peeks rather than takes, so repeated polling does not consume the intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    private static String sortedPath(ImageListSortedActivity sorted, int position) throws Exception {
        Object item = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) ((RecyclerView) sorted
                .findViewById(R.id.rvGallery)).getAdapter()).getData().get(position);
        // Reflection reads getPath from an item type this test does not name; setAccessible allows
        // the call when that class is not public.
        java.lang.reflect.Method path = item.getClass().getMethod("getPath");
        path.setAccessible(true);
        return (String) path.invoke(item);
    }

    private static <T extends DialogFragment> T dialog(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Returns the first attached fragment of the type; the search covers only the support
            // fragment manager.
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    // a PNG picture of size x size pixels, padded with trailing bytes to at least minBytes
    private File image(String relative, int size, int minBytes) throws Exception {
        File file = new File(root, relative);
        file.getParentFile().mkdirs();
        BufferedImage picture = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                // Colors vary with x, y and the path's length, wrapped by int overflow and masked
                // to 24-bit RGB, so pictures at different paths differ.
                picture.setRGB(x, y, (x * 7 + y * 13 + relative.length()) * 2654435 & 0xFFFFFF);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            ImageIO.write(picture, "png", out);
        }
        // Grows the file with zero bytes after the PNG data up to minBytes; a minBytes of 0 leaves
        // the file as written.
        if (file.length() < minBytes) {
            try (RandomAccessFile padded = new RandomAccessFile(file, "rw")) {
                padded.setLength(minBytes);
            }
        }
        return file;
    }

    private static void layout(RecyclerView list) {
        // An exact 1080 × 4000 measure and layout makes the RecyclerView bind its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

}
