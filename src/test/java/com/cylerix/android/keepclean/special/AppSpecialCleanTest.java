/*
 * Runs the special clean for one messaging app from start to finish in Robolectric, and also binds
 * two row views directly. Before each test, shared storage is emptied and the cache-path helper's
 * map is rebuilt. The main test installs the package and waits for the install receiver to know
 * its name. It then creates sized cache and media files, opens the clean screen from a plain
 * activity, and waits for the scan. Next it checks the counts and sizes, cleans the cache, and
 * finally ticks and deletes one picture from the chooser page. The shared helpers lay out lists at
 * a fixed size and find a shown dialog fragment.
 */
package com.cylerix.android.keepclean.special;

import static com.pelrivik.android.testing.AppStorage.sized;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.adapter.expand.BaseExpandableAdapter;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.FileConstants;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.special.adapter.views.AppSpecialFileChildLinearView;
import com.cylerix.android.keepclean.special.adapter.views.AppSpecialFileGroupItemView;
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanNewActivity;
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanResultActivity;
import com.cylerix.android.keepclean.special.clean.AppSpecialMediaChooseActivity;
import com.cylerix.android.keepclean.special.command.AppSpecialExpandCommand;
import com.cylerix.android.keepclean.special.model.AppSpecialTimeExpandItemInfo;
import com.cylerix.android.keepclean.ui.clean.JunkCleanTest;
import com.cylerix.android.keepclean.ui.dialog.ImageCleanDeleteTipDialog;
import com.cylerix.android.keepclean.ui.imageclean.TrashActivity;
import com.cylerix.android.keepclean.util.AppCachePathHelper;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.testing.AppStorage;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.DevicePackages;

import io.reactivex.disposables.Disposable;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The special clean of a messaging app: its media is found and sized, its cache cleaned, chosen pictures binned. */
@RunWith(RobolectricTestRunner.class)
public class AppSpecialCleanTest {

    // the storage starts empty; the apps' cache folders are read into each test's new index as at a first start
    @Before
    public void emptyStorage() throws Exception {
        // AppCachePathHelper.INSTANCE is a singleton that outlives each test, so its map is
        // cleared first; loadCacheConfig then refills it from scratch instead of adding to entries
        // left by an earlier test.
        AppStorage.empty();
        Thread firstStart = new Thread(() -> {
            ((Map<?, ?>) ReflectionHelpers.getField(AppCachePathHelper.INSTANCE, "pathMap")).clear();
            ReflectionHelpers.callInstanceMethod(AppCachePathHelper.INSTANCE, "loadCacheConfig");
        });
        firstStart.start();
        // Joining blocks setup until the config load has finished, so the map is full before any
        // scan reads it.
        firstStart.join();
    }

    @Test
    public void whatsAppMediaIsSizedItsCacheCleanedAndChosenPicturesGoToTheRecycleBin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DevicePackages.install(app, "com.whatsapp", "WhatsApp");
        AppInstallReceiver.register(app); // as the keep-alive service does at start
        // the device's storage documents, whose Android/data tree the user granted the app
        Robolectric.setupContentProvider(JunkCleanTest.StorageDocuments.class, "com.android.externalstorage.documents");
        // The receiver records app names asynchronously, so the test polls with the clock running
        // until the new package's name is known.
        Await.withClockRunning(() -> "WhatsApp".equals(AppInstallReceiver.getAppName("com.whatsapp")));
        // Sizes are chosen so the totals are easy to check: the cache is 1000 bytes, the pictures
        // are 3000 + 2000 = 5000, and the video is 5000.
        File cache = sized("Android/data/com.whatsapp/cache/thumbs.bin", 1000);
        File photo = sized("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", 3000);
        File photo2 = sized("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", 2000);
        File video = sized("WhatsApp/Media/WhatsApp Video/VID-1.mp4", 5000);

        // the home screen's jump for one app; the scan animation runs until the scan is over
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        AppSpecialCleanNewActivity.start(home, "com.whatsapp");
        AppSpecialCleanNewActivity screen = Robolectric.buildActivity(AppSpecialCleanNewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cl_anim).getVisibility());
        Await.withClockRunning(() -> screen.findViewById(R.id.cl_anim).getVisibility() == View.GONE);
        // Two pictures summing to 5000 bytes, and one video of 5000 bytes, follow from the files
        // created above.
        assertEquals(screen.getString(R.string.AppCleaning_PictureContent, 2), text(screen, R.id.type_pic_desc));
        assertEquals(CleanUnitUtil.formatFileSize(5000), text(screen, R.id.type_pic_size));
        assertEquals(screen.getString(R.string.AppCleaning_VideoContent, 1), text(screen, R.id.type_video_desc));
        assertEquals(CleanUnitUtil.formatFileSize(5000), text(screen, R.id.type_video_size));
        RecyclerView thumbnails = screen.findViewById(R.id.recyclerViewTypePic);
        layout(thumbnails);
        // There is one thumbnail child for each picture, and it only exists once the list has been
        // measured and laid out.
        assertEquals(2, thumbnails.getChildCount());
        // 1000 bytes × 1.2 = 1200 bytes, and 1200 / 1024 = 1.17, giving "1.17KB".
        assertEquals("1.17KB", text(screen, R.id.trash_file_size)); // the cache, counted at 1.2 times

        // the clean button deletes the cache folder's files, not the media
        screen.findViewById(R.id.btn_clear).performClick();
        // The result screen is set up from the intent that the clean click started; the test then
        // waits for the cache file to disappear while the media files stay.
        Robolectric.buildActivity(AppSpecialCleanResultActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup();
        Await.withClockRunning(() -> !cache.exists());
        assertTrue(photo.exists() && photo2.exists() && video.exists());

        // the pictures page: the picture ticked and deleted goes to the recycle bin
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen.findViewById(R.id.type_pic_layout).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(AppSpecialMediaChooseActivity.class.getName(), chooser.getComponent().getClassName());
        AppSpecialMediaChooseActivity pictures = Robolectric.buildActivity(AppSpecialMediaChooseActivity.class, chooser)
                .setup().get();
        RecyclerView list = pictures.findViewById(R.id.file_recycler_view);
        layout(list);
        // The first child is the collapsed group header; clicking it expands the group, and the
        // second layout gives the new picture rows their views.
        list.getChildAt(0).performClick(); // the group opens
        layout(list);
        List<Object> rows = ((BaseExpandableAdapter) list.getAdapter()).getData();
        // The photo's adapter position is found by path rather than assumed, because the order of
        // the two pictures within the group is not fixed here.
        int photoRow = -1;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) instanceof Media && photo.getPath().equals(((Media) rows.get(i)).path)) photoRow = i;
        }
        assertEquals(3, rows.size()); // the group and its two pictures
        // Only the select box of IMG-1's row is clicked, so IMG-2 stays unticked.
        list.findViewHolderForAdapterPosition(photoRow).itemView.findViewById(R.id.item_select_media).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        pictures.findViewById(R.id.tv_media_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete click shows ImageCleanDeleteTipDialog as a fragment; its confirm button
        // starts the move to the bin.
        dialog(pictures, ImageCleanDeleteTipDialog.class).getDialog().findViewById(R.id.btnConfirm).performClick();
        // The bin entry's name is "8", the bin's separator, then the encoded absolute path of the
        // original file; the test waits until the original is gone and this entry exists.
        File inBin = new File(FileConstants.Companion.getTRASH_PATH(), "8" + TrashActivity.Companion.getSeparator()
                + CleanUtils.encodePath(photo.getAbsolutePath()));
        Await.withClockRunning(() -> !photo.exists() && inBin.exists());
        assertTrue(photo2.exists());
    }

    @Test
    public void audioRowsShowTheVoiceIconAndDocumentRowsTheFileIcon() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Each Media's last constructor argument picks the row's icon: 3 must give the voice icon
        // and 4 the file icon.
        assertEquals(R.drawable.ic_special_voice, rowIcon(screen, new Media("/sdcard/voice.opus", "voice.opus", 0, 10, 3)));
        assertEquals(R.drawable.ic_download_file, rowIcon(screen, new Media("/sdcard/notes.pdf", "notes.pdf", 0, 10, 4)));
    }

    @Test
    public void aRecycledGroupHeaderPostsTheExpandStateOfItsNewGroup() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The header is inflated and bound by hand, without a list, just as a recycled view holder
        // would be rebound to another group.
        AppSpecialFileGroupItemView header = new AppSpecialFileGroupItemView(0);
        header.initViews(screen.getLayoutInflater().inflate(header.getLayoutId(), null));
        List<Integer> posted = new ArrayList<>();
        Disposable watch = RxBus.getInstance().observe(AppSpecialExpandCommand.class)
                .subscribe(command -> posted.add(command.getPosition()));
        // The values posted, 3 and 5, are the groups' types, not the bind positions 0 and 1, so
        // each bind posts its new group's type as the command's position.
        header.bind(group(3), 0, 0);
        header.bind(group(5), 1, 1);
        // Disposing before the assertion keeps any later post from changing the list.
        watch.dispose();
        assertEquals(Arrays.asList(3, 5), posted);
    }

    private static AppSpecialTimeExpandItemInfo group(int type) {
        AppSpecialTimeExpandItemInfo group = new AppSpecialTimeExpandItemInfo();
        group.setType(type);
        // An empty media list gives the header a list to read when it is bound.
        group.setMediaList(new ArrayList<>());
        return group;
    }

    /**
     * Builds a file row outside any list, binds it, and returns the drawable resource id its icon
     * was created from, as the shadow records it.
     */
    private static int rowIcon(Activity screen, Media media) {
        AppSpecialFileChildLinearView row = new AppSpecialFileChildLinearView(1);
        View itemView = screen.getLayoutInflater().inflate(row.getLayoutId(), null);
        row.initViews(itemView);
        row.bind(media, 0, 0);
        return shadowOf(((ImageView) itemView.findViewById(R.id.item_file_icon)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test when none is shown.
     */
    private static <T extends Fragment> T dialog(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * A RecyclerView creates child views only after measure and layout; exact 1080 × 4000 specs do
     * this without a window and are tall enough for every row here.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }
}
