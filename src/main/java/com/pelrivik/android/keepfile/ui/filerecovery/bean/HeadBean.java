package com.pelrivik.android.keepfile.ui.filerecovery.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

/**
 * Date header row of the recovery lists (type 1); modifyTime is the day shown.
 */
public class HeadBean implements Serializable, MultiItemEntity {

    public long modifyTime;

    @Override
    public int getItemType() {
        return 1;
    }

}
