/*
 * Compression home screen: it colours the toolbar and status bar, places HomeTopFragment in the
 * container, and makes the storage row open a file chooser. Chosen paths are handed straight to a
 * new FileDoCompressDialog, which starts compressing them.
 */
package com.pelrivik.android.keepfile.ui.compress

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.cylerix.android.keepfile.R
import com.pelrivik.android.keepfile.dialog.FileChooseDialog
import com.pelrivik.android.keepfile.dialog.FileDoCompressDialog
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.home.home.HomeTopFragment
import kotlinx.android.synthetic.main.activity_new_compress.*

/**
 * 新压缩首页
 */
class NewCompressActivity: BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_new_compress

    companion object {
        /**
         * A null Activity starts nothing.
         */
        fun start(context: Activity?) {
            context?.startActivity(Intent(context, NewCompressActivity::class.java))
        }
    }

    override fun initData() {
        toolbar.setTitle(R.string.vip_txt_privilege02)
        toolbar.setBackgroundResource(R.color.c1)
    }

    override fun initListeners() {
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // Each tap builds a fresh chooser, clears any earlier selection and shows it.
        lly_storage.setOnClickListener {
            FileChooseDialog().apply {
                setEventListener(object : FileChooseDialog.OnEventListener {
                    override fun onFilesChosen(paths: ArrayList<String>) {
                        FileDoCompressDialog().apply {
                            // The value 1 is passed through unchanged to startCompress.
                            startCompress(paths, 1)
                        }
                    }
                })
                clearSelectionAndShow()
            }
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        // commitAllowingStateLoss lets the fragment swap go ahead even if the activity state has
        // already been saved.
        supportFragmentManager.beginTransaction().replace(R.id.fly_container, HomeTopFragment.newInstance()).commitAllowingStateLoss()
    }
}
