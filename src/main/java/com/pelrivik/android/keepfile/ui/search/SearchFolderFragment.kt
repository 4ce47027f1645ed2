/*
 * Lists folders whose data comes from MediaStoreModule.searchFolders, page by page, in a
 * SearchFolderAdapter with pull-to-refresh and load-more. Refresh and load-more share pageIndex. A
 * refresh resets it and replaces the rows, and a load-more appends the following page. The word to
 * search starts from SearchActivity and is swapped on every SearchWordEvent from RxBus, followed
 * by startRefresh. The adapter takes CategoryAdapter's callback types, and file operations
 * reported through them call startRefresh.
 */
package com.pelrivik.android.keepfile.ui.search

import android.os.Bundle
import android.view.View
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.constant.ConfigConstants
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.SearchWordEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.SwipeRefreshFragment
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import com.pelrivik.android.keepfile.widget.adapter.SearchFolderAdapter
import com.pelrivik.android.keepfile.widget.adapter.view.EmptyLoadMoreView

class SearchFolderFragment : SwipeRefreshFragment() {
    private val folderAdapter = SearchFolderAdapter()
    private var searchWord: String? = null
    private val mediaStoreModule = MediaStoreModule()
    /**
     * Next zero-based page for searchFolders. Each successful load adds one, so two successful
     * load-mores after a refresh leave it at 3.
     */
    private var pageIndex = 0
    override val adapter: BaseQuickAdapter<*, out BaseViewHolder> get() {
        return folderAdapter
    }

    override fun loadMoreData() {
        loadData(false)
    }

    /**
     * An empty or null word stops the spinner and completes load-more without querying. Otherwise
     * the page is fetched and then mapped with convertBaseDataToNode. A refresh's result replaces
     * the rows, and a load-more's result is appended.
     */
    private fun loadData(isRefresh: Boolean) {
        if (searchWord.isNullOrEmpty()) {
            setRefreshing(false)
            getLoadMoreModule().loadMoreComplete()
            return
        }
        if (isRefresh) {
            pageIndex = 0
        }
        // The !! is covered by the isNullOrEmpty return above.
        mediaStoreModule.searchFolders(searchWord!!, pageIndex)
            .map {
                mediaStoreModule.convertBaseDataToNode(it)
            }
            .compose(RxJavaEt.getIo2MainObsT())
            .compose(bindToLifecycle())
            .subscribe({
                if (isRefresh) {
                    setRefreshing(false)
                } else {
                    // An empty page during load-more marks the end, so no further page is
                    // requested until a refresh re-enables load-more.
                    if (it.isEmpty()) {
                        getLoadMoreModule().loadMoreEnd()
                    } else {
                        getLoadMoreModule().loadMoreComplete()
                    }
                }
                if (isRefresh) {
                    folderAdapter.setNewData(it.toMutableList())
                    // Re-enabled on every refresh, because a previous loadMoreEnd may have stopped
                    // paging for an older word.
                    getLoadMoreModule().isEnableLoadMore = true
                } else {
                    folderAdapter.addData(it)
                }
                // the page only advances after a successful load
                pageIndex++
            }, {
                // pageIndex is not advanced on error, so retrying load-more repeats the failed
                // page.
                if (isRefresh) {
                    setRefreshing(false)
                } else {
                    getLoadMoreModule().loadMoreFail()
                }
            })
    }

    override fun refreshData() {
        // Dismisses a file-operation view left open before reloading from page 0.
        FileOperationViewHolder.getView()?.dismiss()
        loadData(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        super.initView(inflateView, savedInstanceState)
        val footView = layoutInflater.inflate(R.layout.layout_search_footer, recyclerView, false)
        // The footer goes in at index 0 of the adapter's footer layout.
        folderAdapter.addFooterView(footView, 0)
    }

    override fun initData() {
        setHeadTip(getString(R.string.search_txt_searching))
        getLoadMoreModule().loadMoreView = EmptyLoadMoreView()
        getLoadMoreModule().isEnableLoadMore = true
        // Taken before the first startRefresh so the initial query uses the current word.
        searchWord = SearchActivity.getSearchWord()
        startRefresh()
    }

    override fun initListener() {
        super.initListener()
        folderAdapter.operationSuccessCallback = (object :
            CategoryAdapter.OperationSuccessCallback {
            override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                startRefresh()
            }

            override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                startRefresh()
            }

            override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                // The refresh after a rename waits ConfigConstants.timeout, while move, copy and
                // delete refresh immediately.
                BaseApp.postDelayed({
                    startRefresh()
                }, ConfigConstants.timeout)
            }

            override fun onDeleted(deleteData: List<MsBaseInfo>) {
                AdHelper.showInsertAd(
                    activity,
                    "Delete_Common_Insert"
                )
                startRefresh()
            }
        })
        folderAdapter.onClickEventCallback = (object : CategoryAdapter.OnClickEventCallback {
            override fun onClickEvent() {
            }
        })
        RxBus.getInstance().observe(SearchWordEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                // Each event overwrites searchWord and then calls startRefresh. The subscription
                // is bound to the fragment's lifecycle.
                searchWord = it.word
                startRefresh()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the adapter's reference to the anonymous callback, which captures this fragment.
        folderAdapter.operationSuccessCallback = (null)
    }
}
