/*
 * Shows recent media rows from the local database as a paged list of grouped nodes. loadData
 * queries one page on the io thread and converts it into RecentRowInfo and then into BaseNode
 * rows. onDataLoaded or onLoadError then updates the adapter and the refresh or load-more state.
 * pageIndex is the only paging state, and every refresh resets it. A full reload happens on the
 * first listener setup, on each DbSyncSuccessEvent, from refreshData, and through startRefresh
 * after each file operation that the adapter reports.
 */
package com.pelrivik.android.keepfile.ui.recentfile

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.constant.ConfigConstants
import com.pelrivik.android.keepfile.event.DbSyncSuccessEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.RecentRowInfo
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import com.pelrivik.android.keepfile.ui.base.SwipeRefreshFragment
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RecentFileFragment : SwipeRefreshFragment() {
    /**
     * Page number passed to the query. A refresh resets it to 0, and each successful load adds
     * one, so after a refresh the next load-more asks for page 1.
     */
    private var pageIndex = 0
    private val columnCount = 4
    private val mediaStore = MediaStoreModule()

    private fun onDataLoaded(refresh: Boolean, data: List<BaseNode>) {
        // This advances even when the page is empty, so a later load-more skips past that index.
        pageIndex++
        if (refresh) {
            this.setRefreshing(false)
        } else {
            // An empty page in load-more mode means the end of the data, so load-more is told to
            // stop. A non-empty page only marks that request as complete.
            if (data.isEmpty()) {
                getLoadMoreModule().loadMoreEnd()
            } else {
                getLoadMoreModule().loadMoreComplete()
            }
        }
        // A refresh replaces the whole adapter list, while load-more appends to it.
        if (refresh) {
            adapter.setNewData(data as MutableList<BaseNode>)
        } else {
            adapter.addData(data)
        }
    }

    private fun groupIntoNodes(data: List<RecentRowInfo>): List<BaseNode> {
        return mediaStore.groupIntoNodes(columnCount, data)
    }

    /**
     * The query and both map steps run on the io thread, and the result arrives on the main
     * thread. bindToLifecycle disposes the chain with the fragment's lifecycle, so late results
     * are not delivered after that point.
     */
    private fun loadData(refresh: Boolean) {
        if (refresh) {
            pageIndex = 0
        }
        // The page is read with pageIndex and a fixed 100, then toFileInfos and groupIntoNodes
        // turn it into folder rows whose images and videos are laid out columnCount per line.
        KeepFileDb.getInstance()
            .msDao()
            .getPagedByExt(100, pageIndex, mediaStore.getQueryFilter())
            .map { this.toFileInfos(it) }
            .map { this.groupIntoNodes(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({ data ->
                onDataLoaded(refresh, data)
            }, {
                // A failure leaves pageIndex unchanged, so a retry reads the same page again.
                onLoadError(refresh, it)
            })
    }

    private fun toFileInfos(data: List<MsEntity>): List<RecentRowInfo> {
        return mediaStore.toFileInfos(data)
    }

    
    /**
     * Any open file-operation view is dismissed before the list reloads from page 0.
     */
    override fun refreshData() {
        FileOperationViewHolder.getView()?.dismiss()
        loadData(true)
    }

    override val adapter = CategoryAdapter()
    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        super.initView(inflateView, savedInstanceState)
        // Lets the header and the empty layout show together when the list has no rows.
        adapter.headerWithEmptyEnable = true
        adapter.setEmptyView(R.layout.layout_empty_home)
        setBackgroundColorRes(R.color.white)
        setHeadBackground(R.color.white)
        // Each reported move, copy, rename or delete refreshes the list so that it matches the
        // changed files.
        adapter.operationSuccessCallback = (object :
            CategoryAdapter.OperationSuccessCallback {
            override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                startRefresh()
            }

            override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                startRefresh()
            }

            override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                // A rename refreshes only after ConfigConstants.timeout has passed, not at once.
                BaseApp.postDelayed({
                    startRefresh()
                }, ConfigConstants.timeout)

            }

            override fun onDeleted(deleteData: List<MsBaseInfo>) {
                // The interstitial ad is requested before the refresh starts.
                AdHelper.showInsertAd(activity, "Delete_Common_Insert")
                startRefresh()
            }

        })

        adapter.onClickEventCallback = (object : CategoryAdapter.OnClickEventCallback {
            override fun onClickEvent() {
            }

        })
    }

    override fun loadMoreData() {
    }

    /**
     * The first page is loaded here as a refresh.
     */
    override fun initListener() {
        loadData(true)
    }

    override fun initData() {
        super.initData()
        // Each database sync event reloads from page 0 on the main thread, and the subscription
        // ends with the fragment's lifecycle.
        RxBus.getInstance().observe(DbSyncSuccessEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe { onDbSyncSuccess(it) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only on Android O and above, and only if the app may now request package installs, is
        // the pending APK installed. The path is then cleared so that the same APK is not
        // installed a second time.
        if (requestCode == 9487) {//安装未知应用权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A missing context or package manager counts as no permission.
                val canInstallApks = context?.packageManager?.canRequestPackageInstalls() ?: false
                if (canInstallApks) {
                    if (ObjectUtils.isNotEmpty(OpenFileUtil.pendingInstallPath)) {
                        OpenFileUtil.installApk(context, OpenFileUtil.pendingInstallPath)
                        OpenFileUtil.pendingInstallPath = ""
                    }
                }
            }
        }
    }

    private fun onDbSyncSuccess(event: DbSyncSuccessEvent) {
        loadData(true)
    }

    /**
     * A failed refresh stops the spinner, and a failed load-more is marked failed so it can be
     * retried.
     */
    private fun onLoadError(refresh: Boolean, throwable: Throwable) {
        if (refresh) {
            this.setRefreshing(false)
        } else {
            getLoadMoreModule().loadMoreFail()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
