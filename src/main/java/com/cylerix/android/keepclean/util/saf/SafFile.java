/*
 * Wraps one document under the Android/data tree, reached through the Storage Access Framework and
 * the context's ContentResolver. The public constructor maps a storage-relative name to a document
 * URI and queries it once for existence and type. getChildren and getTotalSize lazily query the
 * direct children, build child SafFile objects through the package constructor, and record each
 * child's size. getPath rebuilds a file-system path from the name or, for children, from the
 * document URI.
 */
package com.cylerix.android.keepclean.util.saf;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SafFile {
    private String name;
    private String path;
    private Uri documentUri;
    private Context context;
    private boolean directory;
    private boolean present;

    /**
     * Both lists are filled together by loadChildren; childSizes holds one entry per child in the
     * same order, with 0 for directories.
     */
    List<SafFile> children;
    List<Long> childSizes;
    /**
     * -1 means the sum has not been computed yet; getTotalSize replaces it with the summed
     * childSizes.
     */
    private long cachedSize = -1;

    // Android/data 目录的树 uri
    private static Uri ROOT_URI = Uri.parse(SafUtils.toTreeUri(SafUtils.storageRoot + "Android/data"));

    /**
     * name is relative to the storage root, so "Android/data/x" gives the document id
     * "primary:Android/data/x". loadInfo then sets directory and present, and leaves present false
     * if the query fails.
     */
    public SafFile(Context context, String name) {
        this.name = name;
        this.documentUri = DocumentsContract.buildDocumentUriUsingTree(ROOT_URI, "primary:" + this.name);
        this.context = context;
        loadInfo();
    }

    /**
     * Used by loadChildren for rows already read from the provider, so present is set without
     * another query. name stays null, which makes getPath derive the path from documentUri.
     */
    SafFile(Context context, Uri documentUri, String name, boolean directory,
            long size, long lastModified) {
        this.documentUri = documentUri;
        this.context = context;
        this.directory = directory;
        present = true;
    }

    /**
     * present is cleared only when the provider reports success; any exception yields false and
     * leaves present unchanged.
     */
    public boolean delete() {
        try {
            ContentResolver resolver = context.getContentResolver();
            boolean result = DocumentsContract.deleteDocument(resolver, documentUri);
            if(result) {
                present = false;
            }
            return result;
        } catch (Exception e) {
        }
        return false;
    }
    public boolean exists() {
        return present;
    }

    public String getPath() {
        if(path == null) {
            // Children have no name, so the tree prefix is cut from the URI text and encoded
            // slashes are restored: a URI ending in document/primary%3AAndroid%2Fdata%2Fx becomes
            // storageRoot + "Android/data/x".
            if (name == null) {
                if (documentUri != null) {
                    String childUri = documentUri.toString();
                    childUri = childUri.replace("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fdata/document/primary%3A", "");
                    childUri = childUri.replace("%2F", "/");
                    path = SafUtils.storageRoot + childUri;
                    return path;
                }
                return null;
            }
            path = SafUtils.storageRoot + name;
        }

        return path;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * The list is loaded on the first call only; later calls return the same list even if the
     * directory has changed.
     */
    public List<SafFile> getChildren() {
        if(children == null) {
            loadChildren();
        }
        return children;
    }



    /**
     * Sums only the direct children's sizes, with directories counting 0: files of 100 and 50
     * bytes plus one folder give 150. When getChildren has already loaded the lists, cachedSize is
     * still -1, and the second branch computes the sum.
     */
    public long getTotalSize() {
        long totalSize = 0;
        if(childSizes == null) {
            loadChildren();
            for (long size : childSizes) {
                totalSize += size;
            }
            cachedSize = totalSize;
        }
        else if(cachedSize == -1){
            for (long size : childSizes) {
                totalSize += size;
            }
            cachedSize = totalSize;
        }
        else {
            totalSize = cachedSize;
        }
        return totalSize;
    }

    // 加载孩子节点
    private void loadChildren() {
        ContentResolver cr = context.getContentResolver();
        // Children are listed through the child-documents URI for this document's own id.
        Uri rootChildrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(documentUri,
                DocumentsContract.getDocumentId(documentUri));
        Cursor c = null;
        List<Uri> fileUri = new ArrayList<Uri>();
        List<Long> fileSize = new ArrayList<Long>();
        children = new ArrayList<>();
        try {
            c = cr.query(rootChildrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_SIZE, DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null);
            // A null cursor throws here and lands in the catch, leaving children empty; a failure
            // partway keeps the rows read so far.
            while (c.moveToNext()) {
                final String documentId = c.getString(0);
                Uri uri= DocumentsContract.buildDocumentUriUsingTree(ROOT_URI, documentId);
                fileUri.add(uri);
                final String mimeType = c.getString(2);
                final String name = c.getString(3);
                // Directories are recognised by the provider's directory MIME type.
                final boolean isDir = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
                long size = c.getLong(1);
                if(isDir) {
                    fileSize.add((long) 0);
                }
                else {
                    fileSize.add(size);
                }
                long mtime = c.getLong(4);
                SafFile child = new SafFile(context, uri, name, isDir, size, mtime);
                children.add(child);
            }
        } catch (Exception e) {
            Log.w("1", "Failed query: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        childSizes = fileSize;
    }

    // 加载信息
    private void loadInfo() {
        ContentResolver cr = context.getContentResolver();
        Cursor c = null;
        try {
            c = cr.query(documentUri, new String[] { DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_SIZE, DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_LAST_MODIFIED}, null, null, null);
            if (c.moveToFirst()) {
                final String mimeType = c.getString(2);
                final String name = c.getString(3);
                directory = DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
                long size = c.getLong(1);
                long mtime = c.getLong(4);
                present = true;
            } else {
                present = false;
            }
        } catch (Exception e) {
            Log.w("1", "Failed query: " + e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
