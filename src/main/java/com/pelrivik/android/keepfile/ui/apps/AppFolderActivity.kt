/*
 * Shows media files from one or more folders in a list with a size subtitle: either the folders
 * that AppModule returns for a package (type 0) or one given path (type 1). start and openActivity
 * put the type, title and package or path into the intent, and initData reads them, fills paths
 * and calls loadData. loadData queries MediaStoreModule off the main thread, sums file sizes,
 * groups rows into nodes and hands them to CategoryAdapter on the main thread. Each refresh and
 * each move, copy, rename or delete callback from the adapter reloads, and cancelLoad ensures only
 * the newest query can deliver.
 */
package com.pelrivik.android.keepfile.ui.apps

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.AppUtils
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.constant.ConfigConstants
import com.pelrivik.android.keepfile.constant.OpPageFrom
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.module.AppModule
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.widget.FastScroller
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter

import kotlinx.android.synthetic.main.activity_app_folfer.*

class AppFolderActivity : BaseActivity() {
    // Passed to groupIntoNodes as the number of items per node.
    private val spanCount = 4
    private val mMediaStoreModule = MediaStoreModule()
    private val categoryAdapter = CategoryAdapter()

    // Filled once in initData and reused unchanged by every reload.
    private var paths = ArrayList<String>()

    // Disposes the in-flight query; it is replaced on each loadData and cleared in onDestroy.
    private var cancelLoad: (() -> Unit)? = null

    /**
     * 加载文件数据
     */
    private fun loadData() {
        srlRefresh.isRefreshing = true
        // Locals per call, summed on the worker thread and read in the subscriber, so each load
        // starts from zero; files of 100, 200 and 700 bytes give totalSize 1000.
        var totalSize = 0L
        var totalCount = 0
        // Drops the earlier query so a slower, older result cannot overwrite the list after a
        // newer load starts.
        cancelLoad?.invoke()
        val disposable = mMediaStoreModule.queryRows(paths)
            .map {
                for (row in it) {
                    for (info in row.files) {
                        totalCount++
                        totalSize += info.size
                    }
                }
                return@map it
            }
            .map {
                // The row list, unchanged by the summing map above, is grouped here using
                // spanCount.
                return@map mMediaStoreModule.groupIntoNodes(spanCount, it)
            }
            .compose(RxJavaEt.getIo2MainObsT())
            .subscribe({
                srlRefresh.isRefreshing = false
                categoryAdapter.setNewData(it)

                // Update Subtitle
                val subtitle = getString(R.string.filepage_txt_size, ConvertUtils.byte2FitMemorySize(totalSize, 2))
                toolbar.subtitle = subtitle
            }, {
                srlRefresh.isRefreshing = false
            })
        // Set after subscribe, so the next loadData or onDestroy can dispose this query.
        cancelLoad = { disposable.dispose() }
    }

    override fun initData() {
        // A missing KEY_TYPE defaults to 0 and is treated as the package case.
        val type = intent.getIntExtra("KEY_TYPE", 0)
        val pathOrPkg = intent.getStringExtra("KEY_PATH_OR_PKG") ?: ""
        // With no package or path, nothing is loaded and paths stays empty; the refresh listener
        // would still query with no paths.
        if (TextUtils.isEmpty(pathOrPkg)) {
            return
        }

        if (type == 0) {
            // APP类型
            val appModule = AppModule()
            paths.addAll(appModule.getPathsByPackage(pathOrPkg))
            // The passed title wins; without one the app name for the package is used.
            toolbar.title = intent.getStringExtra("KEY_TITLE") ?: AppUtils.getAppName(pathOrPkg)
        } else if (type == 1) {
            // 最近打开文件更多
            paths.add(pathOrPkg)
            toolbar.title = intent.getStringExtra("KEY_TITLE") ?: ""
        }

        loadData()
    }

    override fun initListeners() {
        toolbar?.setNavigationOnClickListener { onBackPressed() }

        srlRefresh.setOnRefreshListener { loadData() }

        categoryAdapter.operationSuccessCallback = (object : CategoryAdapter.OperationSuccessCallback {
            override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                loadData()
            }

            override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                loadData()
            }

            // The reload is delayed by ConfigConstants.timeout and skipped if the activity is
            // finishing or destroyed by then.
            override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                // 重命名更新UI
                BaseApp.postDelayed({
                    if (!(isDestroyed || isFinishing)) {
                        loadData()
                    }
                }, ConfigConstants.timeout)
            }

            override fun onDeleted(deleteData: List<MsBaseInfo>) {
                // Shows the insert ad before reloading the list.
                AdHelper.showInsertAd(this@AppFolderActivity, "Delete_Common_Insert")
                loadData()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only results for request code 9487 on API 26 or higher are handled.
            requestCode == 9487
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> {
                val canInstallApks = packageManager?.canRequestPackageInstalls() ?: false
                // Installs only when the install permission is now granted and a path is pending,
                // then clears the path so the install is not repeated.
                if (canInstallApks && ObjectUtils.isNotEmpty(OpenFileUtil.pendingInstallPath)) {
                    OpenFileUtil.installApk(this, OpenFileUtil.pendingInstallPath)
                    OpenFileUtil.pendingInstallPath = ""
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the callback so adapter operations finishing later do not reload this activity,
        // then cancels any running query.
        categoryAdapter.operationSuccessCallback = (null)
        cancelLoad?.invoke()
        cancelLoad = null
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        reportEvent("KF_Sum_Enter_Directory")
        setStatusBarColorRes(R.color.c1)

        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        srlRefresh.setColorSchemeResources(R.color.c5)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(FastScroller(recyclerView))
        recyclerView.adapter = categoryAdapter
        categoryAdapter.setEmptyView(R.layout.layout_empty)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_app_folfer
    }

    companion object {

        /**
         * Logs the page-from source for the six listed packages only, then opens the screen as
         * type 0 with the package; a null context opens nothing.
         */
        fun start(context: Context?, title: String?, pkg: String?) {
            when (pkg) {
                "com.whatsapp" -> PageFromHolder.logFrom(OpPageFrom.WHATSAPP)
                "com.tencent.mm" -> PageFromHolder.logFrom(OpPageFrom.WECHAT)
                "com.instagram.android" -> PageFromHolder.logFrom(OpPageFrom.INSTAGRAM)
                "com.twitter.android" -> PageFromHolder.logFrom(OpPageFrom.TWITTER)
                "com.facebook.katana" -> PageFromHolder.logFrom(OpPageFrom.FACEBOOK)
                "com.facebook.orca" -> PageFromHolder.logFrom(OpPageFrom.MESSENGER)
            }
            context?.let {
                val intent = Intent(context, AppFolderActivity::class.java)
                intent.putExtra("KEY_TITLE", title)
                intent.putExtra("KEY_TYPE", 0)
                intent.putExtra("KEY_PATH_OR_PKG", pkg)
                context.startActivity(intent)
            }
        }

        /**
         * Always logs RECENT_MORE, then opens the screen as type 1, where the path itself is the
         * single folder to load.
         */
        fun openActivity(context: Context?, title: String?, path: String?) {
            PageFromHolder.logFrom(OpPageFrom.RECENT_MORE)
            context?.let {
                val intent = Intent(context, AppFolderActivity::class.java)
                intent.putExtra("KEY_TITLE", title)
                intent.putExtra("KEY_TYPE", 1)
                intent.putExtra("KEY_PATH_OR_PKG", path)
                context.startActivity(intent)
            }
        }
    }
}
