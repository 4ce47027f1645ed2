/*
 * Immutable upload-apply result: an exists flag plus bucket, path and domain strings.
 */
package com.pelrivik.android.keepfile.data.net.model

data class UploadApplyInfo(val exists: Boolean, val bucket: String, val path: String, val domain: String)
