/*
 * Sorts large-file entries into five buckets, keeping a list and a running byte total for each.
 * addFile routes by path: names ending in .apk are parsed into an ApkInfo through the package
 * manager, and all others go by the code from FileTypeUtil. getCount and getTotalSize sum across
 * the buckets, and getAllBeans joins them in a fixed order. The setters replace a list or a total
 * on its own, so callers must keep each pair consistent.
 */
package com.cylerix.android.keepclean.data.model;

import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.FileTypeUtil;
import com.pelrivik.android.base.BaseApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LargeFiles {
    private long videoSize;
    private long audioSize;
    private long imageSize;
    private long otherSize;
    private long apkSize;
    private List<LargeFileBean> videoList = new ArrayList<>();
    private List<LargeFileBean> audioList = new ArrayList<>();
    private List<LargeFileBean> imageList = new ArrayList<>();
    private List<LargeFileBean> otherList = new ArrayList<>();
    private List<LargeFileBean> apkList = new ArrayList<>();

    /**
     * The bean and its path must be non-null, because endsWith is called on the path first.
     */
    public void addFile(LargeFileBean bean) {
        // The suffix test is case-sensitive, so a name like A.APK goes to FileTypeUtil instead. An
        // APK for which buildApkInfoFromFile returns null is left out of every bucket and total.
        if (bean.path.endsWith(".apk")) {
            ApkInfo item = CleanUtils.buildApkInfoFromFile(BaseApp.getInstance().getApplication().getPackageManager(), new File(bean.path));
            if (item != null) {
                bean.apkInfo = item;
                apkList.add(bean);
                // A 120-byte APK raises apkSize by 120, and getTotalSize by the same amount.
                apkSize += bean.size;
            }
        } else {
            int fileType = FileTypeUtil.getFileType(bean.path);
            // 9: video, 10: audio, 8: image
            if (fileType == 9) {
                videoList.add(bean);
                videoSize += bean.size;
            } else if (fileType == 10) {
                audioList.add(bean);
                audioSize += bean.size;
            } else if (fileType == 8) {
                imageList.add(bean);
                imageSize += bean.size;
            } else {
                otherList.add(bean);
                otherSize += bean.size;
            }
        }
    }

    /**
     * Returns a new list in the order video, audio, image, other, APK; the entries themselves are
     * shared, not copied.
     */
    public List<LargeFileBean> getAllBeans() {
        List<LargeFileBean> beans = new ArrayList<>();
        beans.addAll(videoList);
        beans.addAll(audioList);
        beans.addAll(imageList);
        beans.addAll(otherList);
        beans.addAll(apkList);
        return beans;
    }

    public List<LargeFileBean> getApkList() {
        return apkList;
    }

    public long getApkSize() {
        return apkSize;
    }

    public List<LargeFileBean> getAudioList() {
        return audioList;
    }

    public long getAudioSize() {
        return audioSize;
    }

    public int getCount() {
        return videoList.size() + audioList.size() + imageList.size() + otherList.size() + apkList.size();
    }

    public List<LargeFileBean> getImageList() {
        return imageList;
    }

    public long getImageSize() {
        return imageSize;
    }

    public List<LargeFileBean> getOtherList() {
        return otherList;
    }

    public long getOtherSize() {
        return otherSize;
    }

    public long getTotalSize() {
        return imageSize + videoSize + audioSize + otherSize + apkSize;
    }

    public List<LargeFileBean> getVideoList() {
        return videoList;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setApkList(List<LargeFileBean> apkList) {
        this.apkList = apkList;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public void setAudioList(List<LargeFileBean> audioList) {
        this.audioList = audioList;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public void setImageList(List<LargeFileBean> imageList) {
        this.imageList = imageList;
    }

    public void setImageSize(long imageSize) {
        this.imageSize = imageSize;
    }

    public void setOtherList(List<LargeFileBean> otherList) {
        this.otherList = otherList;
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }

    public void setVideoList(List<LargeFileBean> videoList) {
        this.videoList = videoList;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }
}
