/*
 * Changes one flag of the settings object saved in shared preferences under SpConstants.configKey.
 * It reads the object, sets the flag and writes it back, so the other fields stay as they were
 * read.
 */
package com.pelrivik.android.keepfile.manager

import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.constant.SpConstants
import com.pelrivik.android.keepfile.data.net.model.SettingUpdateReq

object SettingManager {

    fun updateFileReport(report: Boolean) {
        var req = SPHelper.getInstance().getObject(
            SpConstants.configKey,
            SettingUpdateReq::class.java
        )
        // No object is saved yet, so start from a default request.
        if (req == null) {
            req = SettingUpdateReq()
        }
        // Stored as an Int: true becomes 1 and false becomes 0.
        req.fileReport = if (report) 1 else 0
        SPHelper.getInstance().putObject(
            SpConstants.configKey,
            req
        )
    }
}
