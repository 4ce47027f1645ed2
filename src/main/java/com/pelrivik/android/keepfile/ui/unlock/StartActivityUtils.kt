/*
 * Entry points into the private area. openSecret opens UnlockActivity when PatternHelper reports a
 * saved pattern, otherwise SettingLockActivity with no type extra, so it runs in default mode.
 * openPrivateEntry shows PrivateMailDialog(1) when no mail tag is stored and opens
 * VerifyMailActivity otherwise.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.constant.Constants
import com.pelrivik.android.keepfile.dialog.PrivateMailDialog
import com.pelrivik.android.keepfile.ui.unlock.gesture.PatternHelper

class StartActivityUtils {

    companion object {
        /**
         * 开启锁屏打开私有区域
         */
        fun openSecret(context: Context?) {
            if (PatternHelper(context).isPatternSet()) {
                // With a null context the safe calls skip starting any activity.
                context?.startActivity(Intent(context, UnlockActivity::class.java))
            } else {
                context?.startActivity(Intent(context, SettingLockActivity::class.java))
            }
        }

        fun openPrivateEntry(context: FragmentActivity) {
            val tag = SPHelper.getInstance().getString(Constants.mailTag, "")
            // A stored empty string counts the same as a missing tag.
            if (tag.isNullOrEmpty()) {
                //没有设置邮箱，弹框
                val mailDialog = PrivateMailDialog(1)
                mailDialog.show(context.supportFragmentManager, PrivateMailDialog::class.java.simpleName)
            } else {
                context.startActivity(
                    Intent(
                        context,
                        VerifyMailActivity::class.java
                    )
                )
            }
        }
    }


}
