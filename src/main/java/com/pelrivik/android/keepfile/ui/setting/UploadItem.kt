/*
 * Declares a sealed UploadItem base type for multi-type adapter rows.
 */
package com.pelrivik.android.keepfile.ui.setting

import com.chad.library.adapter.base.entity.MultiItemEntity

sealed class UploadItem : MultiItemEntity
