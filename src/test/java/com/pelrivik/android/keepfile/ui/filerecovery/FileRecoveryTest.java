package com.pelrivik.android.keepfile.ui.filerecovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepfile.R;
import com.google.android.material.tabs.TabLayout;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.keepfile.dialog.ConfirmDialog;
import com.pelrivik.android.keepfile.ui.filerecovery.activity.FileRecoveryActivity;
import com.pelrivik.android.keepfile.ui.filerecovery.activity.TrashFileShowActivity;
import com.pelrivik.android.keepfile.ui.filerecovery.adapter.LocalSubImageAdapter;
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashFileModel;
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateVedio;
import com.pelrivik.android.keepfile.ui.filerecovery.constants.PathConstants;
import com.pelrivik.android.keepfile.ui.filerecovery.fragment.TrashImageFragment;
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil;
import com.pelrivik.android.testing.Await;
import com.syvitia.common.DisplayUtil;
import com.pelrivik.android.testing.ShadowFileImageDecoder;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import javax.imageio.ImageIO;

/** File recovery: the scan finds images left in the apps' trash folders, and one is saved back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
// The app keeps the storage root it reads first, while aTrashedImageIsFoundAndRecovered writes under its own case's root: it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FileRecoveryTest {

    @Before
    public void storageWithAllFilesAccess() {
        // the scan view's animation runs for good: frames come only as the clock is moved on
        ShadowChoreographer.setPaused(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // all-files access, which the scan needs from Android 11
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                "android:manage_external_storage", Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void aTrashedImageIsFoundAndRecovered() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File trashed = new File(root, "Android/data/com.example.gallery/files/.trash/IMG_0001.jpg");
        trashed.getParentFile().mkdirs();
        writeJpeg(trashed);
        // a file that only claims to be an image is passed over
        Files.write(new File(trashed.getParentFile(), "fake.jpg").toPath(), "not an image at all".getBytes());

        FileRecoveryActivity recovery = Robolectric.buildActivity(FileRecoveryActivity.class).setup().get();
        Await.withClockRunning(GetTrashFileUtil.INSTANCE::isScanFinished);
        TabLayout tabs = recovery.findViewById(R.id.tabLayout);
        TextView imageCount = tabs.getTabAt(0).getCustomView().findViewById(R.id.number_text);
        Await.withClockRunning(() -> "1".equals(imageCount.getText().toString()));
        assertEquals(trashed.getAbsolutePath(), GetTrashFileUtil.INSTANCE.getLargeImageList().get(0).getFilePath());

        // the image tab lists it; a tap opens it
        TrashImageFragment images = null;
        for (Fragment fragment : recovery.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TrashImageFragment) {
                images = (TrashImageFragment) fragment;
            }
        }
        assertNotNull(images);
        RecyclerView list = images.requireView().findViewById(R.id.rvImageList);
        Await.withClockRunning(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.trash_image_ll).performClick();
        Intent show = shadowOf(recovery).getNextStartedActivity();
        assertEquals(TrashFileShowActivity.class.getName(), show.getComponent().getClassName());

        TrashFileShowActivity page = Robolectric.buildActivity(TrashFileShowActivity.class, show).setup().get();
        waitOutClickGuard();
        page.findViewById(R.id.trash_recovery_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog confirm = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfirmDialog) {
                confirm = (ConfirmDialog) fragment;
            }
        }
        assertNotNull(confirm);
        confirm.requireView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File restored = new File(root, "KeepFiles/.trash_thumb/IMG_0001.jpg");
        assertTrue(restored.exists());
        assertTrue(Arrays.equals(Files.readAllBytes(trashed.toPath()), Files.readAllBytes(restored.toPath())));
        assertEquals(page.getString(R.string.Scan_photo_recover), ShadowToast.getTextOfLatestToast());
    }

    // an intent that names no file type gets the image layout, and the page shows the file as an image
    @Test
    public void aFileShownWithoutATypeOpensAsAnImage() throws Exception {
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/IMG_0003.jpg");
        image.getParentFile().mkdirs();
        writeJpeg(image);
        Intent show = new Intent(RuntimeEnvironment.getApplication(), TrashFileShowActivity.class)
                .putExtra(TrashFileShowActivity.Companion.getFilePathKey(), image.getAbsolutePath());
        TrashFileShowActivity page = Robolectric.buildActivity(TrashFileShowActivity.class, show).setup().pause().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.show_trash_image).getVisibility());
    }

    // the sub-image list inflates its image cell, sized to a third of the width less the margins
    @Test
    public void theSubImageListBindsItsImageCell() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LocalSubImageAdapter adapter = new LocalSubImageAdapter();
        TrashFileModel model = new TrashFileModel();
        model.filePath = "/sdcard/DCIM/IMG_0002.jpg";
        adapter.setList(Collections.singletonList(model));
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(adapter);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View image = list.getChildAt(0).findViewById(R.id.trash_image);
        assertEquals((DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(30f)) / 3, image.getLayoutParams().width);
    }

    // a video queued for deletion is left out of the video tab's count, as it is out of the list
    @Test
    public void theVideoTabDoesNotCountAVideoPendingDeletion() throws Exception {
        // an MP4-headed file over 20 KB, five seconds long, with a frame for its thumbnail; put under the data
        // folder the scan walks (its storage root is read once, when the app first needs it)
        File video = new File(PathConstants.Companion.getAndroidDataDir(), "com.example.video/files/.trash/VID_0001.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[30_000]);
        String path = video.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "100");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "100");
        ShadowMediaMetadataRetriever.addFrame(path, 2_500_000L, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        FileRecoveryActivity recovery = Robolectric.buildActivity(FileRecoveryActivity.class).setup().get();
        Await.withClockRunning(GetTrashFileUtil.INSTANCE::isScanFinished);
        TabLayout tabs = recovery.findViewById(R.id.tabLayout);
        TextView videoCount = tabs.getTabAt(1).getCustomView().findViewById(R.id.number_text);
        Await.withClockRunning(() -> "1".equals(videoCount.getText().toString()));

        // deleted while listed, as TrashFileShowActivity queues it, then the update it posts
        GetTrashFileUtil.INSTANCE.getNeedDeleteList().add(GetTrashFileUtil.INSTANCE.getSmallVideoList().get(0));
        EventBus.getDefault().post(new UpdateVedio());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", videoCount.getText().toString());
    }

    // A real JPEG of noise, large enough (over 50 KB) to be listed among the large images.
    private static void writeJpeg(File file) throws Exception {
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        ImageIO.write(image, "jpg", file);
        assertTrue(file.length() > 51200);
    }

    // Buttons ignore a second tap within half a second of the last one, the app-wide click time surviving other tests.
    private static void waitOutClickGuard() {
        while (CommonUtil.isFastClick()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
