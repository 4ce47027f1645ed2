/*
 * A screen of six buttons, each of which calls one ChangeAppIconUtil method: useDefaultIcon,
 * useRedIconOnly, useRedPlusIconOnly, disableAlternateIcons, switchToRedIcon or
 * switchToRedPlusIcon. Every handler first asks CommonUtil.isFastDoubleClick and returns early on
 * a rapid repeat tap. initView and initData do nothing, and initOthers only sets the status bar
 * colour and the page title.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.activity

import android.os.Bundle
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.filerecovery.util.ChangeAppIconUtil
import kotlinx.android.synthetic.main.activity_change_icon.*

class ChangeIconActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_change_icon

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListeners() {
        // The safe calls mean a button missing from the layout simply gets no listener.
        normal_button?.setOnClickListener {
            // A tap that comes too soon after the previous one is dropped, so the icon change does
            // not run twice.
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChangeAppIconUtil.useDefaultIcon()
        }
        red_button?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChangeAppIconUtil.useRedIconOnly()
        }
        redp_button?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChangeAppIconUtil.useRedPlusIconOnly()
        }
        normal_double_button?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChangeAppIconUtil.disableAlternateIcons()
        }
        red_double_button?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChangeAppIconUtil.switchToRedIcon()
        }
        redp_double_button?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            ChangeAppIconUtil.switchToRedPlusIcon()
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.colorPrimary)
        // The title is the shared file-recovery title string.
        titleBar.setSubPageTitle(R.string.common_title_filerecovery)
    }
}
