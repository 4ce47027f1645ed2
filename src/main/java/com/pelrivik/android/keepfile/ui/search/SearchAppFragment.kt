/*
 * Lists the installed apps that match the current search word in a 4-column grid inside a
 * swipe-refresh page. The word comes from SearchActivity.getSearchWord when listeners are set up,
 * and later from SearchWordEvent posts on RxBus. Each change starts a refresh that calls
 * AppModule.searchApps on the IO thread and shows the result on the main thread. Tapping an app
 * starts its PkgInfo intent.
 */
package com.pelrivik.android.keepfile.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.SearchWordEvent
import com.pelrivik.android.keepfile.model.PkgInfo
import com.pelrivik.android.keepfile.module.AppModule
import com.pelrivik.android.keepfile.ui.base.SwipeRefreshFragment
import com.pelrivik.android.keepfile.widget.adapter.SearchAppAdapter
import io.reactivex.functions.Consumer

/**
 * desc: 应用
 *
 */
class SearchAppFragment : SwipeRefreshFragment() {

    private lateinit var gridLayoutManager: GridLayoutManager
    private var searchWord: String ?= null

    override val adapter: SearchAppAdapter = SearchAppAdapter()
    private val appModule: AppModule = AppModule()


    /**************load data**************************************/
    private fun loadApps(isRefresh: Boolean) {

        // With no word, the refresh indicator is stopped and nothing is queried, so the adapter
        // keeps its earlier data.
        if (TextUtils.isEmpty(searchWord)) {
            setRefreshing(false)
            return
        }
        // The query is bound to the fragment lifecycle. Both success and error stop the refresh
        // indicator, and an error leaves the old list in place.
        appModule.searchApps(this.searchWord!!).compose(RxJavaEt.getIo2MainObsT<ArrayList<PkgInfo>>()).compose(bindToLifecycle()).subscribe(Consumer<ArrayList<PkgInfo>>{
            setRefreshing(false)
            adapter.setNewData(it)
        }, Consumer<Throwable> {
            setRefreshing(false)
        })

    }

    override fun initListener() {
        val searchTip = getString(R.string.search_txt_searching)
        setHeadTip(searchTip)
        // Picks up a query posted before this fragment existed, which the event subscription alone
        // would miss.
        this.searchWord = SearchActivity.getSearchWord()
        startRefresh()
    }

    
    override fun loadMoreData() {
        loadApps(false)
    }
    override fun refreshData() {
        loadApps(true)
    }

    override fun initData() {
        super.initData()
        adapter.setOnItemClickListener { adapter, _, position -> run {
            val pkgInfo = adapter.getItem(position) as PkgInfo
            activity?.startActivity(pkgInfo.intent)
        } }
        // Each new word replaces the stored one and triggers a new refresh.
        RxBus.getInstance().observe(SearchWordEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe { event ->
                searchWord = event.word
                startRefresh()
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search_app
    }

    override fun shouldShowFooter(): Boolean {
        return false
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        super.initView(inflateView, savedInstanceState)
        gridLayoutManager = GridLayoutManager(context!!.applicationContext, 4)
        // In a 4-column grid, the header, footer and empty views each take a full row, while app
        // items take one cell each.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // 头部、底部和空视图占满一行
                return when (adapter.getItemViewType(position)) {
                    BaseQuickAdapter.HEADER_VIEW, BaseQuickAdapter.FOOTER_VIEW, BaseQuickAdapter.EMPTY_VIEW -> 4
                    else -> {
                        1
                    }
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        val footer = layoutInflater.inflate(R.layout.layout_search_footer, recyclerView, false)
        // The footer is added at index 0, and shouldShowFooter returns false.
        adapter.addFooterView(footer, 0)
    }
}
