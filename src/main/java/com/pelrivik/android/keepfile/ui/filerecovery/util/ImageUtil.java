/*
 * Copies a recovered file into a per-category directory taken from PathConstants, then has the
 * media scanner index it so other apps can see it; images are also inserted into MediaStore. The
 * three save methods share one shape: reject null or empty arguments, force a known extension onto
 * the name, copy with FileUtils.copyFileByPath, then scan. Each returns false at the first failed
 * step. getVideoDuration separately reads a media file's length in whole seconds.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.pelrivik.android.base.utils.FileProvider7;
import com.pelrivik.android.base.utils.FileUtils;
import com.pelrivik.android.keepfile.ui.filerecovery.constants.PathConstants;

import java.io.File;
import java.io.FileNotFoundException;

public class ImageUtil {

    /**
     * The extension test checks only the lowercased ending, without a dot, so "photo" becomes
     * "photo.png" while "IMG.JPG" is kept. If the target name already exists in the trash
     * thumbnail directory, the copy is skipped and the existing file is inserted and scanned.
     */
    public static boolean saveImage(Context context, File from, String filename) {
        if (from == null || TextUtils.isEmpty(filename) || context == null) {
            return false;
        }
        if (!filename.toLowerCase().endsWith("jpg") && !filename.toLowerCase().endsWith("png")
                && !filename.toLowerCase().endsWith("gif")
                && !filename.toLowerCase().endsWith("bmp")
                && !filename.toLowerCase().endsWith("tif")) {
            filename += ".png";
        }
        String newPath = PathConstants.Companion.getTrashThumbDir() + filename;
        File file = new File(newPath);
        if (!file.exists()) {
            boolean  copyResult = FileUtils.copyFileByPath(from.getAbsolutePath(), newPath);
            if (!copyResult) {
                Log.i("ImageUtil", "copyResult fail");
                return false;
            }
        }
        try {
            // A FileNotFoundException from insertImage returns false even though the copied file
            // already sits on disk.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), newPath, filename, null);
        } catch (FileNotFoundException e) {
            Log.i("ImageUtil", "insertImage error");
            e.printStackTrace();
            return false;
        }
        // 最后通知图库更新
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return true;
    }

    /**
     * Unlike saveImage, this always attempts the copy without checking for an existing target. A
     * name not ending in mp4, flv or mov gets ".mp4" appended.
     */
    public static boolean saveVideo(Context context, File from, String filename) {
        if (from == null || TextUtils.isEmpty(filename) || context == null) {
            return false;
        }
        if (!filename.toLowerCase().endsWith("mp4") && !filename.toLowerCase().endsWith("flv")
                && !filename.toLowerCase().endsWith("mov")) {
            filename += ".mp4";
        }
        String newPath = PathConstants.Companion.getMiuiDir() + filename;
        boolean  copyResult = FileUtils.copyFileByPath(from.getAbsolutePath(), newPath);
        if (!copyResult) {
            Log.i("ImageUtil", "copyResult fail");
            return false;
        }
        // The scanned path is rebuilt from the same directory and filename, so it names the file
        // just copied to newPath.
        MediaScannerConnection.scanFile(context, new String[]{new File(PathConstants.Companion.getMiuiDir() + filename).getPath()},
                null, null);
        return true;
    }

    /**
     * Same flow as saveVideo but into the audio directory, defaulting to ".mp3" when the name does
     * not end in mp3, wav or avi.
     */
    public static boolean saveAudio(Context context, File from, String filename) {
        if (from == null || TextUtils.isEmpty(filename) || context == null) {
            return false;
        }
        if (!filename.toLowerCase().endsWith("mp3") && !filename.toLowerCase().endsWith("wav")
                && !filename.toLowerCase().endsWith("avi")) {
            filename += ".mp3";
        }
        String newPath = PathConstants.Companion.getAudioDir() + filename;
        boolean  copyResult = FileUtils.copyFileByPath(from.getAbsolutePath(), newPath);
        if (!copyResult) {
            Log.i("ImageUtil", "copyResult fail");
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[]{new File(PathConstants.Companion.getAudioDir() + filename).getPath()},
                null, null);
        return true;
    }

    /**
     * Returns 0 when the source cannot be opened or has no duration, because the resulting
     * exception, including parseInt on null, is caught. The retriever is released in finally
     * either way.
     */
    public static int getVideoDuration(String url) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url);
            // Integer division truncates to whole seconds, so 90500 ms becomes 90.
            duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;// 时长(毫秒)
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);// 宽
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);// 高
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }
}
