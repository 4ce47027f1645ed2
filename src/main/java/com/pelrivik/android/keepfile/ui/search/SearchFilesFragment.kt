/*
 * Shows paged folder matches from MediaStoreModule.searchRowInfo in a CategoryAdapter list with
 * pull-to-refresh and load-more. A refresh sets pageIndex back to zero and replaces the list. Each
 * load-more appends the next page to it. The search word is read from SearchActivity in initData
 * and replaced whenever a SearchWordEvent arrives on RxBus, and each time startRefresh follows.
 * Move, copy, rename and delete callbacks from the adapter also call startRefresh.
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
import com.pelrivik.android.keepfile.widget.adapter.view.EmptyLoadMoreView

class SearchFilesFragment : SwipeRefreshFragment() {
    private val categoryAdapter = CategoryAdapter()
    private var searchWord: String? = null
    private val mediaStoreModule = MediaStoreModule()
    /**
     * Zero-based page to request next. It counts the pages loaded since the last refresh, so after
     * a refresh it is 1 and the first load-more asks for page 1.
     */
    private var pageIndex = 0
    override val adapter: BaseQuickAdapter<*, out BaseViewHolder> get() {
        return categoryAdapter
    }

    override fun loadMoreData() {
        loadData(false)
    }

    /**
     * With no search word, this stops both the refresh spinner and load-more and returns without a
     * query. On success, a refresh replaces the data, while a load-more appends it and ends paging
     * when a page comes back empty.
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
        mediaStoreModule.searchRowInfo(searchWord!!, pageIndex)
            .map {
                mediaStoreModule.convertDataToNode(it)
            }
            .compose(RxJavaEt.getIo2MainObsT())
            .compose(bindToLifecycle())
            .subscribe({
                if (isRefresh) {
                    setRefreshing(false)
                } else {
                    if (it.isEmpty()) {
                        getLoadMoreModule().loadMoreEnd()
                    } else {
                        getLoadMoreModule().loadMoreComplete()
                    }
                }
                if (isRefresh) {
                    categoryAdapter.setNewData(it.toMutableList())
                    // Turning load-more back on here lets paging resume after an earlier empty
                    // page called loadMoreEnd.
                    getLoadMoreModule().isEnableLoadMore = true
                } else {
                    categoryAdapter.addData(it)
                }
                // the page only advances after a successful load
                pageIndex++
            }, {
                // On failure pageIndex stays unchanged, so a retried load-more asks for the same
                // page again.
                if (isRefresh) {
                    setRefreshing(false)
                } else {
                    getLoadMoreModule().loadMoreFail()
                }
            })
    }

    override fun refreshData() {
        // Closes any file-operation view that is still shown before the list is reloaded from page
        // 0.
        FileOperationViewHolder.getView()?.dismiss()
        loadData(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        super.initView(inflateView, savedInstanceState)
        val footView = layoutInflater.inflate(R.layout.layout_search_footer, recyclerView, false)
        categoryAdapter.addFooterView(footView, 0)
    }

    override fun initData() {
        setHeadTip(getString(R.string.search_txt_searching))
        getLoadMoreModule().loadMoreView = EmptyLoadMoreView()
        getLoadMoreModule().isEnableLoadMore = true
        // The word is read before startRefresh, so the first query already uses it.
        searchWord = SearchActivity.getSearchWord()
        startRefresh()
    }

    override fun initListener() {
        super.initListener()
        categoryAdapter.operationSuccessCallback = (object :
            CategoryAdapter.OperationSuccessCallback {
            override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                startRefresh()
            }

            override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                startRefresh()
            }

            override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                // A rename refreshes only after ConfigConstants.timeout, while the other
                // operations refresh at once.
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
        categoryAdapter.onClickEventCallback = (object : CategoryAdapter.OnClickEventCallback {
            override fun onClickEvent() {
            }
        })
        RxBus.getInstance().observe(SearchWordEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                // The new word replaces the old one before startRefresh, so the next load queries
                // with it.
                searchWord = it.word
                startRefresh()
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the callback so the adapter no longer holds the anonymous object, which calls
        // back into this fragment.
        categoryAdapter.operationSuccessCallback = (null)
    }
}
