/*
 * Pairs a source MsBaseInfo with the new name string.
 */
package com.pelrivik.android.keepfile.event

import com.pelrivik.android.keepfile.model.MsBaseInfo

class RenameEvent(val srcInfo: MsBaseInfo, val newName: String)
