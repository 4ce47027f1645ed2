/*
 * Abstract list fragment that hosts a subclass-supplied adapter in a pull-to-refresh RecyclerView,
 * sending pull-down to refreshData and the adapter's load-more callbacks to loadMoreData. The
 * subclass provides adapter as an abstract property, which initView reads to bind the list, add
 * the empty view and the optional footer, and set up the load-more module. The refresh header is
 * nullable: it is created only when a context is available, and the tip and background setters do
 * nothing without it. initListener uses easylayout, so it needs initView to have run first.
 */
package com.pelrivik.android.keepfile.ui.base

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.BaseLoadMoreModule
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.keepfile.widget.FastScroller
import com.pelrivik.android.keepfile.widget.RefreshHeadView
import com.pelrivik.android.keepfile.widget.adapter.view.EmptyLoadMoreView

/**
 * 基类
 */
abstract class SwipeRefreshFragment : BaseFragment() {
    /**
     * Stays null if initView runs without a context, and every use goes through a safe call.
     */
    private var headView: RefreshHeadView? = null
    /**
     * Open so subclasses can swap in another layout manager; initView assigns it to the
     * RecyclerView.
     */
    open val layoutManager = LinearLayoutManager(context)
    lateinit var recyclerView: RecyclerView
    lateinit var easylayout: EasyRefreshLayout
    /**
     * Abstract, so each subclass supplies its adapter through an override rather than by
     * assignment.
     */
    abstract val adapter: BaseQuickAdapter<*, out BaseViewHolder>


    override fun getLayoutId() = R.layout.layout_swipe_refresh

    /**
     * Subclasses return false to skip adding the common footer in initView.
     */
    open fun shouldShowFooter(): Boolean {
        return true
    }

    /**
     * Subclasses return false to skip attaching the FastScroller decoration.
     */
    open fun isFastScrollEnabled(): Boolean {
        return true
    }

    /**
     * Shows the refresh indicator and then calls refreshData itself.
     */
    fun startRefresh() {
        easylayout.setRefreshing(true)
        refreshData()
    }

    fun getLoadMoreModule(): BaseLoadMoreModule {
        // Returns the adapter's existing module, or casts the adapter to LoadMoreModule and adds
        // one; the cast throws if the adapter does not implement that interface.
        return adapter.loadMoreModule ?: (adapter as LoadMoreModule).addLoadMoreModule(adapter)
    }

    protected fun setHeadTip(tip: String) {
        // Has no effect when the header was never created.
        headView?.setTip(tip)
    }

    override fun initListener() {
        easylayout.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onRefreshing() {
                refreshData()
            }

            // Intentionally empty: the layout's own load-more is LoadModel.NONE, and paging runs
            // through the adapter module's listener below.
            override fun onLoadMore() {

            }
        })
        getLoadMoreModule().setOnLoadMoreListener {
            // 加载更多数据
            loadMoreData()
        }

    }

    // 刷新数据
    abstract fun refreshData()

    // 加载更多数据
    abstract fun loadMoreData()

    fun setHeadBackground(color: Int) {
        headView?.setBackground(color)
    }

    fun setRefreshing(refreshing: Boolean) {
        // false ends the current refresh with refreshComplete, and true starts the indicator.
        if (!refreshing) {
            easylayout.refreshComplete()
        } else {
            easylayout.setRefreshing(refreshing)
        }
    }

    /**
     * Takes a colour resource id and applies the resolved colour to both the list and the refresh
     * layout.
     */
    fun setBackgroundColorRes(color: Int) {
        recyclerView.setBackgroundColor(resources.getColor(color))
        easylayout.setBackgroundColor(resources.getColor(color))
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        super.initView(inflateView, savedInstanceState)
        // Created only if the fragment currently has a context, so the header passed on the next
        // line can be null.
        headView = context?.let { RefreshHeadView(it) }
        easylayout = inflateView.findViewById(R.id.easylayout)
        easylayout.setRefreshHeadView(headView)
        easylayout.setLoadMoreModel(LoadModel.NONE)
        recyclerView = inflateView!!.findViewById(R.id.rv)
        recyclerView!!.layoutManager = layoutManager
        recyclerView!!.adapter = adapter
        if (isFastScrollEnabled()) {
            context?.let { recyclerView!!.addItemDecoration(FastScroller(recyclerView!!)) }
        }
        // The adapter shows this layout whenever its data list is empty.
        adapter!!.setEmptyView(R.layout.layout_empty)
        if (shouldShowFooter()) {
            val footView = layoutInflater.inflate(R.layout.layout_common_footer, recyclerView, false)
            adapter!!.addFooterView(footView)
        }
        // Installs an empty load-more view and leaves load-more disabled with auto-load on, so
        // loadMoreData fires only once a subclass enables it.
        getLoadMoreModule()?.loadMoreView = EmptyLoadMoreView()
        getLoadMoreModule()?.isEnableLoadMore = false
        getLoadMoreModule()?.isAutoLoadMore = true
    }
}
