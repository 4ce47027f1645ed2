/*
 * Adds a second thumbnail path to TrashFileModel and reports item type 3 through MultiItemEntity,
 * which a multi-item list adapter reads to pick the row layout. Its fields, toString and getter
 * and setter match the audio bean, and only the item type tells the two apart in a list. Because
 * the parent's equals compares classes, this bean never equals an audio or image bean with the
 * same filePath.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.Arrays;

public class TrashVedioBean extends TrashFileModel implements Serializable, MultiItemEntity {

    /**
     * Separate from the inherited thumbPath; nothing here fills one from the other, and both
     * appear in toString.
     */
    public String thumbFilePath;


    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    /**
     * Puts thumbFilePath first, then every inherited field in the parent's order, expanding
     * fileImagebytes element by element.
     */
    @Override
    public String toString() {
        return "TrashVedioBean{" +
                "thumbFilePath='" + thumbFilePath + '\'' +
                ", id=" + id +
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
     * Fixed at 3, distinct from the 2 of the image bean and the 4 of the audio bean, so the
     * adapter can keep the three row kinds apart.
     */
    @Override
    public int getItemType() {
        return 3;
    }
}
