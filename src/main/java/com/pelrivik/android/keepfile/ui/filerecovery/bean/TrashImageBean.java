/*
 * Adds nothing to TrashFileModel except reporting item type 2 through MultiItemEntity for a
 * multi-item list adapter.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class TrashImageBean extends TrashFileModel implements Serializable, MultiItemEntity {

    @Override
    public int getItemType() {
        return 2;
    }

}
