/*
 * Pairs a source MsBaseInfo with the destination path string.
 */
package com.pelrivik.android.keepfile.event

import com.pelrivik.android.keepfile.model.MsBaseInfo

class MoveEvent(val srcInfo: MsBaseInfo, val destPath: String)
