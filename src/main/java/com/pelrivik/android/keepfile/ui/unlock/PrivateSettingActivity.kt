/*
 * Private-area settings screen: a fingerprint checkbox stored under Constants.fingerTag (default
 * true) and a row that opens SettingLockActivity in reset mode. It finishes on PrivateCloseEvent,
 * which SettingLockActivity posts after a successful reset, so this screen closes along with the
 * pattern screen.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton

import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.constant.Constants
import com.pelrivik.android.keepfile.event.PrivateCloseEvent
import com.pelrivik.android.keepfile.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_private_setting.*

class PrivateSettingActivity : BaseActivity() {
    private fun closeOnEvent(@Suppress("UNused_PARAMETER") event: PrivateCloseEvent) {
        finish()
    }

    /**
     * 设置页面布局
     */
    override fun getLayoutId(): Int {
        return com.cylerix.android.keepfile.R.layout.activity_private_setting
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(com.cylerix.android.keepfile.R.color.c1)
        toolbar.setNavigationIcon(com.cylerix.android.keepfile.R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener { onBackClick(it) }
        toolbar.setTitle(getString(com.cylerix.android.keepfile.R.string.homepage_txt_secret))
        ll_update_pwd.setOnClickListener { openLockSettings(it) }
    }

    override fun initData() {
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write the preference back.
        cb_finger.isChecked = SPHelper.getInstance()
            .getBoolean(Constants.fingerTag, true)
        cb_finger.setOnCheckedChangeListener { buttonView, isChecked ->
            onFingerprintToggled(buttonView, isChecked)
        }
    }

    override fun initListeners() {
        // The subscription is bound to the lifecycle, so it stops delivering once this activity is
        // destroyed.
        RxBus.getInstance()
            .observeSticky(PrivateCloseEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                closeOnEvent(it)
            }
    }

    private fun openLockSettings(@Suppress("UNused_PARAMETER") v: View) {
        // Passing the reset type makes a successful pattern post PrivateCloseEvent and show a
        // toast instead of opening UnlockActivity.
        SettingLockActivity.start(this, SettingLockActivity.getResetType())
    }

    private fun onFingerprintToggled(@Suppress("UNused_PARAMETER") v: CompoundButton, @Suppress("UNused_PARAMETER") flag: Boolean) {
        // Each toggle is saved at once; only flag is used.
        SPHelper.getInstance().putBoolean(Constants.fingerTag, flag)
    }

    private fun onBackClick(@Suppress("UNused_PARAMETER") v: View) {
        onBackPressed()
    }
}
