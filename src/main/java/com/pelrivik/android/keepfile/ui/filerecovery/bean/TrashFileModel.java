/*
 * Holds one file entry as public fields with matching getters and setters, plus string tags for
 * the file kind and int codes for upload and download stages. Identity rests on filePath alone:
 * equals and hashCode both read only it, so two entries with the same path count as one in a
 * HashSet even when name, size or progress differ. Ordering rests on modifyTime instead, through
 * compareTo. The class is Serializable, and its subclasses add only a view type and, for some, an
 * extra path.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class TrashFileModel implements Comparable<TrashFileModel>, Serializable {

    /**
     * Set only through the constructor or setId; it plays no part in equals, hashCode or ordering.
     */
    public int id;
    public String fileImageUrl;
    public String name;
    /**
     * Text kept alongside the numeric fileSize; nothing here derives one from the other or keeps
     * them in step.
     */
    public String size;
    /**
     * Not assigned by the long constructor, so it stays 0 unless setFileSize is called.
     */
    public long fileSize;
    public String typeImageUrl;
    /**
     * The getter returns and the setter stores this same array reference, so a change made through
     * either side shows through the other.
     */
    public byte[] fileImagebytes;
    public String filePath;
    public boolean isChecked;
    /**
     * Meant to match one of the type tags below, but the setter accepts any string and nothing
     * here checks it.
     */
    public String type;
    public long duration;
    /**
     * The only value compareTo reads.
     */
    public long modifyTime;
    public String thumbPath;
    public int downloadPercentage; // 下载百分比
    public int uploadPercentage; // 备份百分比
    public String hasDownloadSize; // 已经下载大小
    public String downloadSpeed;  // 下载速度
    public int allFileNums;
    /**
     * Boxed, so it may be null; getEffectiveTime hands it back as is, and unboxing it to a long at
     * a caller throws on null.
     */
    public Long effectiveTime;
    /**
     * A free int: the setter accepts any number, not only the stage codes declared below.
     */
    public int state;
    /**
     * comeFrom, date and deviceId are left null by the long constructor and change only through
     * their setters.
     */
    public String comeFrom;
    public String date;
    public String deviceId; // 设备的唯一ID


    /**
     * Type tags compared as strings; VEDIO_TYPE holds the text VIDEO_TYPE, so comparisons should
     * go through the constant rather than a literal copied from its name.
     */
    public static final String EPUM_TYPE = "EPUM_TYPE";
    public static final String VEDIO_TYPE = "VIDEO_TYPE";
    public static final String AUDIO_TYPE = "AUDIO_TYPE";
    public static final String IMAGE_TYPE = "IMAGE_TYPE";
    public static final String DOCUMENT_TYPE = "DOCUMENT_TYPE";
    public static final String ZIP_TYPE = "ZIP_TYPE";
    public static final String USER_APK_TYPE = "USER_APK_TYPE";
    public static final String SYSTEM_APK_TYPE = "SYSTEM_APK_TYPE";
    public static final String OTHER_TYPE = "OTHER_TYPE";
    public static final String CONNECT_TYPE = "CONNECT_TYPE";
    public static final String CLOUD_GUIDE_TYPE = "CLOUD_GUIDE_TYPE"; // 向导页面

    /**
     * Upload stages take 1 to 5 and download stages 6 to 10; the ranges do not overlap, so a
     * single code shows which direction it belongs to.
     */
    public static final int WILL_UPLOAD = 1;
    public static final int UPLOADING = 2;
    public static final int UPLOAD_PAUSE = 3;
    public static final int UPLOAD_END = 4;
    public static final int UPLOAD_CANCEL = 5;

    public static final int WILL_DOWMLOAD = 6;
    public static final int DOWMLOADING = 7;
    public static final int DOWMLOAD_PAUSE = 8;
    public static final int DOWMLOAD_END = 9;
    public static final int DOWMLOAD_CANCEL = 10;

    /**
     * Uses getClass rather than instanceof, so a TrashAudioBean and a TrashVedioBean with the same
     * filePath are unequal; same-class objects match when filePath is equal, including when both
     * paths are null, through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TrashFileModel trashFileBean = (TrashFileModel) o;
        return Objects.equals(filePath, trashFileBean.filePath);
    }

    public int getAllFileNums() {
        return allFileNums;
    }

    /**
     * Each static get method returns the public constant of the same name unchanged, so reading
     * the field or calling the method gives the same value.
     */
    public static String getCloudGuideType() {
        return CLOUD_GUIDE_TYPE;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public String getDate() {
        return date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getDuration() {
        return duration;
    }

    public Long getEffectiveTime() {
        return effectiveTime;
    }

    public String getFileImageUrl() {
        return fileImageUrl;
    }

    public byte[] getFileImagebytes() {
        return fileImagebytes;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getHasDownloadSize() {
        return hasDownloadSize;
    }

    public int getId() {
        return id;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public String getType() {
        return type;
    }

    public String getTypeImageUrl() {
        return typeImageUrl;
    }

    public static int getUPLOADING() {
        return UPLOADING;
    }

    public static int getUploadCancel() {
        return UPLOAD_CANCEL;
    }

    public static int getUploadEnd() {
        return UPLOAD_END;
    }

    public static int getUploadPause() {
        return UPLOAD_PAUSE;
    }

    public int getUploadPercentage() {
        return uploadPercentage;
    }

    public static int getWillUpload() {
        return WILL_UPLOAD;
    }

    public static int getDOWMLOADING() {
        return DOWMLOADING;
    }

    public static int getDowmloadCancel() {
        return DOWMLOAD_CANCEL;
    }

    public static int getDowmloadEnd() {
        return DOWMLOAD_END;
    }

    public static int getDowmloadPause() {
        return DOWMLOAD_PAUSE;
    }

    public static int getWillDowmload() {
        return WILL_DOWMLOAD;
    }

    /**
     * Hashes filePath alone to stay in step with equals; a null path hashes to 0. Changing
     * filePath after an entry is put in a HashSet or HashMap leaves it under its old hash, where
     * lookups no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(filePath);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setAllFileNums(int allFileNums) {
        this.allFileNums = allFileNums;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public static String getConnectType() {
        return CONNECT_TYPE;
    }

    public static String getDocumentType() {
        return DOCUMENT_TYPE;
    }

    public static String getEpumType() {
        return EPUM_TYPE;
    }

    public static String getImageType() {
        return IMAGE_TYPE;
    }

    public static String getOtherType() {
        return OTHER_TYPE;
    }

    public static String getSystemApkType() {
        return SYSTEM_APK_TYPE;
    }

    public static String getUserApkType() {
        return USER_APK_TYPE;
    }

    public static String getVideoType() {
        return VEDIO_TYPE;
    }

    public static String getZipType() {
        return ZIP_TYPE;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public static String getAudioType() {
        return AUDIO_TYPE;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEffectiveTime(Long effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public void setFileImageUrl(String fileImageUrl) {
        this.fileImageUrl = fileImageUrl;
    }

    public void setFileImagebytes(byte[] fileImagebytes) {
        this.fileImagebytes = fileImagebytes;
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHasDownloadSize(String hasDownloadSize) {
        this.hasDownloadSize = hasDownloadSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeImageUrl(String typeImageUrl) {
        this.typeImageUrl = typeImageUrl;
    }

    public void setUploadPercentage(int uploadPercentage) {
        this.uploadPercentage = uploadPercentage;
    }

    /**
     * Lists every field in declaration order; fileImagebytes is expanded element by element, and a
     * null array or a null effectiveTime prints as null.
     */
    @Override
    public String toString() {
        return "TrashFileBean{" +
                "id=" + id +
                ", fileImageUrl='" + fileImageUrl + '\'' +
                ", name='" + name + '\'' +
                ", size='" + size + '\'' +
                ", fileSize=" + fileSize +
                ", typeImageUrl='" + typeImageUrl + '\'' +
                ", fileImagebytes=" + Arrays.toString(fileImagebytes) +
                ", filePath='" + filePath + '\'' +
                ", isChecked=" + isChecked +
                ", type='" + type + '\'' +
                ", duration=" + duration +
                ", modifyTime=" + modifyTime +
                ", thumbPath='" + thumbPath + '\'' +
                ", downloadPercentage=" + downloadPercentage +
                ", uploadPercentage=" + uploadPercentage +
                ", hasDownloadSize='" + hasDownloadSize + '\'' +
                ", downloadSpeed='" + downloadSpeed + '\'' +
                ", allFileNums=" + allFileNums +
                ", effectiveTime=" + effectiveTime +
                ", state=" + state +
                ", comeFrom='" + comeFrom + '\'' +
                ", date='" + date + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    /**
     * Copies 19 arguments into the field of the same name; fileSize, comeFrom, date and deviceId
     * are not among them and keep their defaults of 0 or null. The byte array is stored as given,
     * not copied.
     */
    public TrashFileModel(int id, String fileImageUrl, String name, String size, String typeImageUrl, byte[] fileImagebytes, String filePath, boolean isChecked, String type, long duration, long modifyTime, String thumbPath, int downloadPercentage, int uploadPercentage, String hasDownloadSize, String downloadSpeed, int allFileNums, Long effectiveTime, int state) {
        this.id = id;
        this.fileImageUrl = fileImageUrl;
        this.name = name;
        this.size = size;
        this.typeImageUrl = typeImageUrl;
        this.fileImagebytes = fileImagebytes;
        this.filePath = filePath;
        this.isChecked = isChecked;
        this.type = type;
        this.duration = duration;
        this.modifyTime = modifyTime;
        this.thumbPath = thumbPath;
        this.downloadPercentage = downloadPercentage;
        this.uploadPercentage = uploadPercentage;
        this.hasDownloadSize = hasDownloadSize;
        this.downloadSpeed = downloadSpeed;
        this.allFileNums = allFileNums;
        this.effectiveTime = effectiveTime;
        this.state = state;
    }

    /**
     * The subclasses declare no constructors, so their implicit constructors call this one;
     * removing it would stop them from compiling.
     */
    public TrashFileModel() {
    }

    /**
     * Ascending by modifyTime through Long.compareTo, which cannot overflow the way subtracting
     * two longs can: 100 against 200 gives -1, so the older entry sorts first. A null argument
     * throws NullPointerException. Two entries with the same modifyTime compare as 0 even when
     * their paths differ, so a TreeSet built on this order keeps only one of them while equals
     * still treats them as distinct.
     */
    @Override
    public int compareTo(TrashFileModel o) {
        return Long.valueOf(modifyTime).compareTo(o.getModifyTime());
    }
}
