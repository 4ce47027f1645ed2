/*
 * Shows the list of private files and keeps it current. On setup, a RecyclerView gets a
 * CategoryAdapter in PRIVATE mode, and LockFileUtils.loadLockFiles fills it; a toolbar overflow
 * menu with a single entry opens PrivateSettingActivity. Every successful delete, move, copy or
 * rename reported by the adapter reloads the whole list, and a delete first shows an interstitial
 * ad. A lifecycle-bound PrivateCloseEvent subscription finishes the screen, and on entry a
 * PrivateMailDialog may be shown depending on two stored preferences.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.constant.Constants
import com.pelrivik.android.keepfile.dialog.PrivateMailDialog
import com.pelrivik.android.keepfile.event.PrivateCloseEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.widget.SimplyMenuPopupWindow
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter

import kotlinx.android.synthetic.main.activity_private_doc.*

class PrivateDocActivity: BaseActivity() {
    // Lazy, so the adapter is built on first use in initOthers. That same instance is then shared
    // by loadFiles, the callback set in initListeners and the cleanup in onDestroy.
    private val lockAdapter: CategoryAdapter by lazy {
        CategoryAdapter(CategoryAdapter.Mode.PRIVATE)
    }

    private val simplyMenu: SimplyMenuPopupWindow by lazy {
        // The popup holds one item, so only position 0 opens settings, and any tap dismisses the
        // popup. Referring to simplyMenu inside its own initializer works because the click lambda
        // runs only after the lazy value has been assigned.
        SimplyMenuPopupWindow(
            this@PrivateDocActivity,
            arrayListOf(getString(com.cylerix.android.keepfile.R.string.common_set))
        ) { _, _, pos ->
            if (pos == 0) {
                openSettings()
            }
            simplyMenu.dismiss()
        }
    }

    /**
     * 设置页面布局
     */
    override fun getLayoutId(): Int {
        return com.cylerix.android.keepfile.R.layout.activity_private_doc
    }

    // The layout manager and adapter are attached to rv before loadFiles runs, so the first data
    // set lands in a list that is already wired up.
    override fun initOthers(savedInstanceState: Bundle?) {
        reportEvent("KF_Sum_Enter_Directory")
        setStatusBarColorRes(com.cylerix.android.keepfile.R.color.c1)
        toolbar?.setNavigationIcon(com.cylerix.android.keepfile.R.drawable.nav_ic_return)
        toolbar?.setNavigationOnClickListener { onBackClick(it) }
        toolbar?.setTitle(getString(com.cylerix.android.keepfile.R.string.homepage_txt_secret))
        // The safe calls mean a view missing from the layout is skipped rather than failing.
        iv_more?.visibility = View.VISIBLE
        iv_more?.setOnClickListener { showMenu(it) }
        rv?.layoutManager = LinearLayoutManager(this)
        rv?.adapter = lockAdapter
        lockAdapter.setEmptyView(com.cylerix.android.keepfile.R.layout.layout_empty_private)
        loadFiles()
    }

    override fun initData() {

    }

    override fun initListeners() {
        // No callback patches the adapter in place; each one rereads every locked file through
        // loadFiles, so the list always matches storage after an operation.
        lockAdapter.operationSuccessCallback = (object :CategoryAdapter.OperationSuccessCallback{
            override fun onDeleted(deleteData: List<MsBaseInfo>) {
                AdHelper.showInsertAd(this@PrivateDocActivity,
                    "Delete_Common_Insert"
                )
                loadFiles()
            }

            override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                loadFiles()
            }

            override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                loadFiles()
            }

            override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                loadFiles()
            }

        })
        // bindToLifecycle ends the subscription together with this activity, and any
        // PrivateCloseEvent delivered here finishes the screen.
        RxBus.getInstance()
            .observeSticky(PrivateCloseEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                closeOnEvent(it)
            }
        // The dialog opens only when the saved mail tag is null or empty and mailShowTag is true
        // or has never been stored, because its default is true.
        val tag = SPHelper.getInstance().getString(Constants.mailTag, "")
        if (tag.isNullOrEmpty() && SPHelper.getInstance().getBoolean(Constants.mailShowTag, true)) {
            //没有设置邮箱，判断是否展示弹框
            val mailDialog = PrivateMailDialog(0)
            mailDialog.show(supportFragmentManager, PrivateMailDialog::class.java.simpleName)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored. canRequestPackageInstalls exists only from API 26,
        // hence the version check.
        if (requestCode == 9487) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
            ) {
                val packageManager = packageManager
                if (packageManager != null &&
                    packageManager.canRequestPackageInstalls() &&
                    ObjectUtils.isNotEmpty(OpenFileUtil.pendingInstallPath)
                ) {
                    OpenFileUtil.installApk(
                        this,
                        OpenFileUtil.pendingInstallPath
                    )
                    // Clearing the pending path afterwards means a later result with the same code
                    // will not install the same APK again.
                    OpenFileUtil.pendingInstallPath = ""
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter's reference to the anonymous callback, which points back to this
        // activity.
        lockAdapter.operationSuccessCallback = (null)
    }

    // Replaces the adapter's entire data set with a fresh read each time rather than merging
    // changes.
    private fun loadFiles() {
        lockAdapter.setNewData(LockFileUtils.loadLockFiles(this))
    }

    private fun showMenu(v: View) {
        simplyMenu.showAsDropDown(v)
    }

    private fun openSettings() {
        startActivity(Intent(this, PrivateSettingActivity::class.java))
    }

    private fun closeOnEvent(@Suppress("UNused_PARAMETER") event: PrivateCloseEvent) {
        finish()
    }

    private fun onBackClick(@Suppress("UNused_PARAMETER") v: View) {
        onBackPressed()
    }
}
