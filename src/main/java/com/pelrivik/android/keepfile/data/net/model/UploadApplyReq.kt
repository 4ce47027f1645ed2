/*
 * Immutable upload-apply request: content hash, format, size and an integer type code.
 */
package com.pelrivik.android.keepfile.data.net.model

data class UploadApplyReq(val hash: String, val format: String, val size: Long, val type: Int)
