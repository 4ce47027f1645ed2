/*
 * Builds the default receive-share activity from share intents shaped as another app would send
 * them, then reads the title and content views it fills. A text share, a multi-file share, a file
 * behind a content URI and a share without a MIME type each take their own path through the
 * screen.
 */
package com.syvitia.libs.share.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.syvitia.libs.share.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Another app shares into this one: the receive-share screen shows what arrived. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveShareTest {

    @Test
    public void sharedTextArrivesWithItsSubject() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Notes").putExtra(Intent.EXTRA_TEXT, "buy milk");

        // setup runs the activity through create, start and resume, so the views are filled when
        // get returns.
        DefaultReceiveShareActivity screen = Robolectric.buildActivity(DefaultReceiveShareActivity.class, share).setup().get();

        assertEquals("Notes", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("buy milk", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void sharedFilesArriveByNameAndCount() throws IOException {
        ArrayList<Uri> files = new ArrayList<>();
        // Each file holds its own name as content, and the URIs point at real files under the
        // device's Download folder.
        File shared = new File(Environment.getExternalStorageDirectory(), "Download");
        shared.mkdirs();
        for (String name : new String[] {"report.pdf", "plan.pdf"}) {
            File file = new File(shared, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
            files.add(Uri.fromFile(file));
        }
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);

        DefaultReceiveShareActivity screen = Robolectric.buildActivity(DefaultReceiveShareActivity.class, share).setup().get();

        // The title shows the first file's name and the content shows the count with its counter
        // suffix: two files give 2个.
        assertEquals("report.pdf", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2个", ((TextView) screen.findViewById(R.id.tv_content)).getText().toString());
    }

    // a known app's FileProvider URI holding the storage path: with no provider answering, the path is read off it
    @Test
    public void aFileSharedThroughAKnownAppsProviderArrivesByName() throws IOException {
        File shared = new File(Environment.getExternalStorageDirectory(), "Download");
        shared.mkdirs();
        File file = new File(shared, "a.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("a.pdf".getBytes());
        }
        // The part after the /external segment is the file's absolute path; the screen is expected
        // to take the name a.pdf from it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM,
                Uri.parse("content://cn.wps.moffice_eng.fileprovider/external" + file.getAbsolutePath()));

        DefaultReceiveShareActivity screen = Robolectric.buildActivity(DefaultReceiveShareActivity.class, share).setup().get();

        assertEquals("a.pdf", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aShareWithoutATypeClosesTheScreen() {
        // Only the type is missing; the text extra alone does not keep the screen open.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "x");

        DefaultReceiveShareActivity screen = Robolectric.buildActivity(DefaultReceiveShareActivity.class, share).setup().get();

        assertTrue(screen.isFinishing());
    }
}
