/*
 * Serializable request that carries one setting flag, which is on (1) by default.
 */
package com.pelrivik.android.keepfile.data.net.model

import java.io.Serializable

class SettingUpdateReq : Serializable {
    var fileReport: Int = 1 //文件报告 1:开启 0:关闭
}
