/*
 * Reports whether the privacy policy was accepted, false when never stored.
 */
package com.pelrivik.android.keepfile.uitls

import com.pelrivik.android.base.utils.SPHelper

object SpUtil {
    fun isPrivacyPolicyAgreed(): Boolean {
        return SPHelper.getInstance().getBoolean("is_agreed_privacy_policy", false)
    }
}
