package com.syvitia.libs.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Sharing files from the app hands them to the system's share sheet, one or many. */
@RunWith(RobolectricTestRunner.class)
public class SystemShareTest {

    @Test
    public void oneFileGoesAsSendAndSeveralAsSendMultiple() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Uri a = Uri.parse("content://com.pelrivik.android.keepfile.fileprovider/external/a.jpg");
        Uri b = Uri.parse("content://com.pelrivik.android.keepfile.fileprovider/external/b.jpg");

        new SystemShareUtil.Builder(page).setFile(a, "image/jpeg").setTitle("Share").share();
        Intent one = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        new SystemShareUtil.Builder(page).setFiles(Arrays.asList(a, b), "image/jpeg").setTitle("Share").share();
        Intent many = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);

        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals(a, one.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals(Arrays.asList(a, b), many.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals("image/jpeg", many.getType());
    }
}
