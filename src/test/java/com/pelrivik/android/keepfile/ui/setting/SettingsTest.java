package com.pelrivik.android.keepfile.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.LocaleList;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.pelrivik.language.LocalManageUtil;
import com.cylerix.android.keepfile.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivik.android.keepfile.dialog.ConfirmDialog;
import com.pelrivik.android.keepfile.module.DeviceMediaStore;
import com.pelrivik.android.testing.Await;
import com.pelrivik.android.testing.StandInServers;
import com.pelrivik.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

/** Settings screens: the language the user picks, and feedback sent with a picture. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Application app;
    /**
     * Only the feedback test starts it; it stays null otherwise, hence the null check in tearDown.
     */
    private ApiServer server;
    /**
     * Captured before each test so tearDown can put the default locale back.
     */
    private Locale deviceLocale;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        deviceLocale = Locale.getDefault();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
        // the language choice sets the JVM's default locale; later tests start from the device's
        Locale.setDefault(deviceLocale);
        // Resets the LocaleList default as well, with the device locale as its only entry.
        LocaleList.setDefault(new LocaleList(deviceLocale));
    }

    @Test
    public void theChosenLanguageSticksAfterTheRestart() {
        LanguageActivity page = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The list is measured and laid out by hand so that its rows exist as children before row
        // searches them.
        layOut(list);
        View portuguese = row(list, "Português");

        portuguese.performClick();
        // Running the main looper lets the click show the confirm dialog before confirm looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(page);

        // the app restarts from its launcher with the new language
        Intent relaunch = shadowOf(page).getNextStartedActivity();
        // Only the component is compared, so the relaunch intent's extras and flags are not
        // checked.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), relaunch.getComponent());
        // ShadowProcess records the kill instead of ending the JVM, so the test continues after
        // it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals("pt", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // pages opened afterwards are in Portuguese and the list marks it as the current language
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("pt", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The stored selection read through LocalManageUtil matches the row the user picked.
        assertEquals("Português", LocalManageUtil.getSelectedModel().getSettingDisplayName());
        RecyclerView list2 = again.findViewById(R.id.recyclerView);
        layOut(list2);
        // iv_icon marks the current language: it shows on the Portuguese row and not on the
        // English row.
        assertEquals(View.VISIBLE, row(list2, "Português").findViewById(R.id.iv_icon).getVisibility());
        assertTrue(row(list2, "English").findViewById(R.id.iv_icon).getVisibility() != View.VISIBLE);
    }

    @Test
    public void feedbackWithAPictureReachesTheServer() throws Exception {
        StandInServers.awaitDeviceId(app);
        server = StandInServers.startApi();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The file sits under the emulated external storage root, which the line above set to
        // mounted.
        File picture = new File(Environment.getExternalStorageDirectory(), "Pictures/screen.png");
        picture.getParentFile().mkdirs();
        byte[] content = "\u0089PNG picture of the problem".getBytes("ISO-8859-1");
        Files.write(picture.toPath(), content);
        // the gallery the picker returns from
        Robolectric.setupContentProvider(DeviceMediaStore.class, "media");
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, picture.getAbsolutePath());
        // The inserted row's uri is what the picker result hands back, served by the provider
        // registered above.
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Granting READ_MEDIA_IMAGES lets the screen read the picked picture.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        RecyclerView images = page.findViewById(R.id.rvImage);
        layOut(images);
        // Once laid out, the first image slot exists as a child, and clicking it opens the picker.
        images.getChildAt(0).performClick();
        // The request is kept, and receiveResult answers that same intent as if the gallery had
        // returned the picked uri.
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The count label reads 1 once the picked picture has been added.
        assertEquals("1", ((TextView) page.findViewById(R.id.tvPhotoNum)).getText().toString());

        ((EditText) page.findViewById(R.id.etContent)).setText("The list does not scroll");
        ((EditText) page.findViewById(R.id.etEmailInput)).setText("user@example.com");
        page.findViewById(R.id.btnCommit).performClick();

        // The clock runs until the server holds at least one feedback entry.
        Await.withClockRunning(() -> !server.getFeedback().isEmpty());
        JsonObject sent = server.getFeedback().get(0);
        assertEquals("The list does not scroll", sent.get("content").getAsString());
        assertEquals("user@example.com", sent.get("contact_info").getAsString());
        JsonArray urls = sent.getAsJsonArray("images");
        assertEquals(1, urls.size());
        // The image URL points under the server's /feedback/ path; the URL itself is the assertion
        // message if the check fails.
        assertTrue(urls.get(0).getAsString(), urls.get(0).getAsString().startsWith(server.getBaseUrl() + "/feedback/"));
        assertTrue(urls.get(0).getAsString().endsWith("/screen.png"));
        // the picture itself arrived, and the app reported it done
        Await.withClockRunning(() -> server.getUploads().values().stream().anyMatch(u -> u.get("finished").getAsBoolean()));
        assertEquals(0, server.getRejectedCount());
    }

    /**
     * Runs pending main-thread work, then lays the list out at 720 by 4000 pixels so that the rows
     * the tests look for are bound as children.
     */
    private static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
    }

    /**
     * Linear search of the bound children by their tv_name text; only laid-out rows are searched,
     * and a missing row fails the test with its name.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Takes the last ConfirmDialog in the fragment list, asserts that one exists, taps its confirm
     * button and runs what the tap posted.
     */
    private static void confirm(LanguageActivity page) {
        ConfirmDialog dialog = null;
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ConfirmDialog) {
                dialog = (ConfirmDialog) fragment;
            }
        }
        assertNotNull(dialog);
        dialog.requireView().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
