/*
 * Carries a list of MsBaseInfo items and uploads a "KF_Common_Delete_File" statistics event each
 * time an instance is built.
 */
package com.pelrivik.android.keepfile.event

import com.cylerix.android.keepclean.statistics.UpEventUtil
import com.pelrivik.android.keepfile.model.MsBaseInfo

class DeleteEvent(val data: List<MsBaseInfo>) {
    init {
        UpEventUtil.uploadEvent("KF_Common_Delete_File")
    }
}
