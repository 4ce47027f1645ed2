/*
 * Main settings screen: shows the current language name and opens the language and notification
 * setting screens. The language screen is started for result with request code 1001, and when that
 * request returns, onActivityResult calls initData again to refresh the displayed language name
 * whatever the result code is.
 */
package com.pelrivik.android.keepfile.ui.setting

import android.content.Intent
import android.os.Bundle
import com.android.pelrivik.language.LocalManageUtil
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun initData() {
        // Reads the name from LocalManageUtil on each call, so running initData again updates the
        // label.
        tvLang.text = LocalManageUtil.getLanguageName(this)
    }

    override fun initListeners() {

        layoutLang.setOnClickListener {
            startActivityForResult(Intent(this, LanguageActivity::class.java), 1001)
        }

        tvNotice.setOnClickListener {
        }

        ll_notify_setting.setOnClickListener {
            startActivity(Intent(this, NotificationSettingActivity::class.java))
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = getString(R.string.sidebar_txt_settings)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            initData()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting
}
