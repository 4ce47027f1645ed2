/*
 * Writes three rows straight into the Room index through its DAO. It reads them back by path, in
 * one-row jpg pages and by a count over two extensions, all on a worker thread.
 */
package com.pelrivik.android.keepfile.module.db;

import static org.junit.Assert.assertEquals;

import com.pelrivik.android.keepfile.model.FileCategory;
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executors;

/** The app's file index: rows kept in Room come back by path, by extension page and by age. */
@RunWith(RobolectricTestRunner.class)
public class KeepFileDbTest {

    @Test
    public void indexedFilesComeBackByPathExtensionAndAge() throws Exception {
        RuntimeEnvironment.getApplication();
        // the app reaches Room from its worker threads
        Executors.newSingleThreadExecutor().submit(this::indexAndQuery).get();
    }

    /**
     * Returns Void so the method reference is a Callable, and a failed assertion reaches the test
     * through get().
     */
    private Void indexAndQuery() {
        MsDao dao = KeepFileDb.Companion.getInstance().msDao();
        dao.insertAll(Arrays.asList(
                new MsEntity(1L, "a.jpg", 100, "/sdcard/DCIM/a.jpg", 10, "jpg", FileCategory.IMG),
                new MsEntity(2L, "b.jpg", 300, "/sdcard/DCIM/b.jpg", 20, "jpg", FileCategory.IMG),
                new MsEntity(3L, "c.pdf", 200, "/sdcard/Docs/c.pdf", 30, "pdf", FileCategory.DOC)));

        assertEquals("c.pdf", dao.queryByPath("/sdcard/Docs/c.pdf").get(0).getDisplayName());
        // The calls with 1, 0 and then 1, 1 each return one jpg row: b.jpg first, then a.jpg.
        List<MsEntity> newestJpg = dao.getPagedByExt(1, 0, new HashSet<>(Collections.singletonList("jpg"))).blockingGet();
        assertEquals("b.jpg", newestJpg.get(0).getDisplayName());
        List<MsEntity> secondPage = dao.getPagedByExt(1, 1, new HashSet<>(Collections.singletonList("jpg"))).blockingGet();
        assertEquals("a.jpg", secondPage.get(0).getDisplayName());
        // Two of the three rows pass the threshold of 150 across jpg and pdf.
        assertEquals(2, dao.countNewerThan(150, new HashSet<>(Arrays.asList("jpg", "pdf"))));
        return null;
    }
}
