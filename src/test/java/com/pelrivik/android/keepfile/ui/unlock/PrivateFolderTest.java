/*
 * Covers the private folder under Robolectric, with mounted emulated storage, storage permissions
 * granted and no saved pattern. The first test sets a pattern through SettingLockActivity,
 * checking the too-short and mismatched cases, then unlocks with a wrong pattern and then the
 * right one. The second test writes a file and moves it into the private store through the
 * per-file popup menu and the confirm dialog. It then finds the file in PrivateDocActivity and
 * restores it through the same menu in private mode. The helpers build that menu, tap popup rows
 * by label, confirm dialogs and draw patterns with touch events.
 */
package com.pelrivik.android.keepfile.ui.unlock;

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
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepfile.R;
import com.github.ihsg.patternlocker.PatternLockerView;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.dialog.ConfirmDialog;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.model.MsFileInfo;
import com.pelrivik.android.keepfile.widget.FileOperationPop;
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter;
import com.pelrivik.android.keepfile.widget.adapter.node.FolderNode;
import com.pelrivik.android.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** The private folder: a pattern lock in front of it, files moved into it and back out. */
@RunWith(RobolectricTestRunner.class)
public class PrivateFolderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no saved pattern, openSecret asks for a new one in the first test.
        SPHelper.getInstance().remove("PRIVATE_PATTERN");
    }

    @Test
    public void aPatternDrawnTwiceLocksTheFolderAndOnlyThatPatternOpensIt() {
        Activity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        // no pattern yet: the home tile asks for one
        StartActivityUtils.Companion.openSecret(home);
        Intent setting = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingLockActivity.class.getName(), setting.getComponent().getClassName());
        SettingLockActivity lock = Robolectric.buildActivity(SettingLockActivity.class, setting).setup().get();
        PatternLockerView lockView = lock.findViewById(R.id.patternLockerView);

        // too short, then a different second drawing: nothing is saved
        draw(lockView, 0, 1, 2);
        // Three cells fall below the four-cell minimum that the message names.
        assertEquals(lock.getString(R.string.secret_txt_pattern_short, 4), text(lock, R.id.textMsg));
        draw(lockView, 0, 1, 2, 5);
        // A valid first drawing followed by a different second drawing gives the mismatch message.
        draw(lockView, 0, 3, 6, 7);
        assertEquals(lock.getString(R.string.secret_txt_pattern_differ), text(lock, R.id.textMsg));
        assertFalse(lock.isFinishing());

        // After a mismatch the flow starts over, so this drawing counts as a first one again.
        draw(lockView, 0, 1, 2, 5, 8);
        assertEquals(lock.getString(R.string.secret_txt_pattern_again), text(lock, R.id.textMsg));
        draw(lockView, 0, 1, 2, 5, 8);
        // The matching second drawing saves the pattern, finishes the screen and moves on to the
        // lock screen.
        assertTrue(lock.isFinishing());
        Intent unlockIntent = shadowOf(lock).getNextStartedActivity();
        assertEquals(UnlockActivity.class.getName(), unlockIntent.getComponent().getClassName());

        // with a pattern saved the home tile goes to the lock screen
        StartActivityUtils.Companion.openSecret(home);
        assertEquals(UnlockActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The lock screen is built from the intent that SettingLockActivity started.
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, unlockIntent).setup().get();
        PatternLockerView unlockView = unlock.findViewById(R.id.patternLockerView);
        // 0-1-2-5 is only the first four cells of the saved 0-1-2-5-8, and it is refused like any
        // other wrong pattern.
        draw(unlockView, 0, 1, 2, 5);
        assertEquals(unlock.getString(R.string.secret_txt_unlock_again), text(unlock, R.id.mVerifyResult));
        assertNull(shadowOf(unlock).getNextStartedActivity());
        assertFalse(unlock.isFinishing());

        draw(unlockView, 0, 1, 2, 5, 8);
        // The right pattern opens the document list and finishes the lock screen.
        Intent docs = shadowOf(unlock).getNextStartedActivity();
        assertEquals(PrivateDocActivity.class.getName(), docs.getComponent().getClassName());
        assertTrue(unlock.isFinishing());
    }

    @Test
    public void aFileMovedToPrivateLeavesItsFolderAndComesBackOnRestore() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Documents");
        folder.mkdirs();
        File file = new File(folder, "notes.txt");
        Files.write(file.toPath(), "secret notes".getBytes(StandardCharsets.UTF_8));
        // The moved file's expected location is its absolute path with each / replaced by @#~,
        // under .keepfile/lockfile on the storage root; for example, /s/Documents/notes.txt
        // becomes @#~s@#~Documents@#~notes.txt.
        File locked = new File(Environment.getExternalStorageDirectory(),
                ".keepfile/lockfile/" + file.getAbsolutePath().replace("/", "@#~"));

        // A bare activity hosts the menu, because openMenu builds the menu itself.
        AppCompatActivity browser = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MsFileInfo info = new MsFileInfo();
        info.setData(file.getAbsolutePath());
        info.setDisplayName(file.getName());
        openMenu(browser, info, CategoryAdapter.Mode.NORMAL);
        pick(browser.getString(R.string.operation_txt_secret));
        // confirm fails the test if no ConfirmDialog is attached.
        confirm(browser);

        // Polled until the original is gone and the locked copy exists.
        Await.atStandingClock(() -> !file.exists() && locked.exists());
        assertEquals("secret notes", new String(Files.readAllBytes(locked.toPath()), StandardCharsets.UTF_8));

        // the private folder lists it; its menu puts it back where it was
        ActivityController<PrivateDocActivity> docs = Robolectric.buildActivity(PrivateDocActivity.class).setup();
        RecyclerView list = docs.get().findViewById(com.pelrivik.android.keepfile.R.id.rv);
        CategoryAdapter adapter = (CategoryAdapter) list.getAdapter();
        // The list's first item is a folder node, and the locked file is the first file in its
        // row.
        FolderNode folderNode = (FolderNode) adapter.getData().get(0);
        MsBaseInfo lockedInfo = folderNode.getRowInfo().getFiles().get(0);
        assertEquals("notes.txt", lockedInfo.getDisplayName());

        // PRIVATE mode gives the menu its restore entry.
        openMenu(docs.get(), lockedInfo, CategoryAdapter.Mode.PRIVATE);
        pick(docs.get().getString(R.string.secret_txt_remove));

        Await.atStandingClock(() -> file.exists() && !locked.exists());
        assertEquals("secret notes", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    // The per-file menu as the file lists show it.
    private static void openMenu(Activity host, MsBaseInfo info, CategoryAdapter.Mode mode) {
        View anchor = host.getWindow().getDecorView();
        FileOperationPop pop = new FileOperationPop(host);
        pop.prepareMenu(info, mode, new FileOperationPop.OnPopItemClickListener() {
            @Override
            public void onView() {
            }

            @Override
            public void onChoose() {
            }
        });
        pop.showAt(anchor);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry of the popup menu last shown (the private-folder and lock screens' menus). */
    static void pick(String entry) {
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records popups on the application, so the latest one is found without the
        // host activity.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        RecyclerView rv = popup.getContentView().findViewById(R.id.list);
        // Laid out at 600 by 2000 pixels so that the rows are bound as children to search.
        rv.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 600, 2000);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (entry.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /**
     * Taps confirm on the first attached ConfirmDialog and fails the test when none is attached.
     */
    private static void confirm(AppCompatActivity host) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfirmDialog) {
                fragment.requireView().findViewById(R.id.btn_confirm).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no confirm dialog");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // A finger through the cells (0-8, row by row), then the second the view keeps the drawing up.
    private static void draw(PatternLockerView view, int... cells) {
        shadowOf(Looper.getMainLooper()).idle();
        // A zero width would put every cell at 0,0, so the view must be laid out before drawing.
        assertTrue("pattern view not laid out", view.getWidth() > 0);
        float unitX = view.getWidth() / 8f;
        float unitY = view.getHeight() / 8f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = (cells[i] % 3 * 3 + 1) * unitX;
            float y = (cells[i] / 3 * 3 + 1) * unitY;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            // The lift comes on the last cell, one millisecond after the last move.
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }
}
