/*
 * Describes one detected threat: the affected file path and the virus name, plus the owning app's
 * package and name when known.
 */
package com.cylerix.android.keepclean.data

import com.pelrivik.android.base.BaseLocalModel
import com.pelrivik.android.base.utils.ObjectUtils

data class ThreatInfo(var packageName: String?,//应用程序的包名
                      var appName: String?,//应用程序的名
                      var fileFullPath: String,//文件的路径
                      var virusName: String//病毒的名字
) : BaseLocalModel() {

    /**
     * An entry counts as an application when ObjectUtils.isEmpty reports its package name as not
     * empty.
     */
    fun isApplication(): Boolean {
        return !ObjectUtils.isEmpty(packageName)
    }
}
