/*
 * Hosts the recent-files screen. start opens it with an explicit intent. The base activity then
 * takes the layout from getLayoutId and calls initOthers, which styles the status bar and toolbar,
 * logs an entry event and puts a new RecentFileFragment into vgContainer.
 */
package com.pelrivik.android.keepfile.ui.recentfile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_recent_file.*

class RecentFileActivity : BaseActivity() {
    companion object {
        /**
         * 最近文件
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentFileActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_recent_file
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        reportEvent("KF_Sum_Enter_Directory")
        // The built-in title bar is hidden, so the toolbar is the only header and its back icon
        // calls onBackPressed.
        titleBar.visibility = View.GONE
        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = "${getString(R.string.homepage_txt_recent)}"
        // commitAllowingStateLoss lets the replace go through even after the activity state is
        // saved, instead of throwing.
        supportFragmentManager.beginTransaction()
            .replace(R.id.vgContainer, RecentFileFragment())
            .commitAllowingStateLoss()
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

}
