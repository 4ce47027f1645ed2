/*
 * Searches installed apps, files and folders for the current keyword and shows each result set in
 * its own section. A load is one RxJava chain: apps first, then files, then folders, with each
 * step writing its result into a shared field, and the views are updated only after all three
 * finish on the main thread. The keyword is read from SearchActivity at setup and replaced by each
 * SearchWordEvent. Pull-to-refresh and every successful copy, move, delete or rename in the file
 * and folder lists rerun the same load. initView builds the refresh header and adapters that
 * loadSearchResults and refreshViews later fill.
 */
package com.pelrivik.android.keepfile.ui.search

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.entity.node.BaseNode
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.constant.ConfigConstants
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.SearchWordEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.PkgInfo
import com.pelrivik.android.keepfile.module.AppModule
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.RefreshHeadView
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import com.pelrivik.android.keepfile.widget.adapter.SearchAppAdapter
import com.pelrivik.android.keepfile.widget.adapter.SearchFolderAdapter
import kotlinx.android.synthetic.main.layout_search_recent.*

class SearchRecentFragment : BaseFragment() {

    companion object {
    }

    private lateinit var appAdapter: SearchAppAdapter
    private lateinit var filesAdapter: CategoryAdapter
    private lateinit var folderAdapter: SearchFolderAdapter
    private lateinit var headView: RefreshHeadView
    // Current search term; while it is null or empty, loadSearchResults returns without doing
    // anything.
    private var keyword: String? = null


    private val appModule = AppModule()
    private val mediaStoreModule = MediaStoreModule()
    // Latest result of each search step, written inside the Rx chain and read together by
    // refreshViews; null until the first load completes.
    private var apps: ArrayList<PkgInfo>? = null
    private var files: MutableList<BaseNode>? = null
    private var folders: MutableList<BaseNode>? = null

    private fun initRecyclerView() {
        appAdapter = SearchAppAdapter()
                .apply {
                    // Opens the tapped app through its stored intent; nothing happens if the
                    // fragment has no activity.
                    setOnItemClickListener { adapter, _, position ->
                        val pkgInfo = adapter.getItem(position) as PkgInfo
                        activity?.startActivity(pkgInfo.intent)
                    }
                }
        rv_app.run {
            // Apps are shown four per row.
            layoutManager = GridLayoutManager(context.applicationContext, 4)
            adapter = appAdapter
        }

        filesAdapter = CategoryAdapter().apply {
            onClickEventCallback = (object : CategoryAdapter.OnClickEventCallback {
                override fun onClickEvent() {
                }

            })
            // Each successful operation reruns the whole search so the sections reflect the change
            // on disk.
            operationSuccessCallback = (object : CategoryAdapter.OperationSuccessCallback {
                override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                    loadSearchResults()
                }

                override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                    loadSearchResults()
                }

                override fun onDeleted(deleteData: List<MsBaseInfo>) {
                    // A deletion also shows an ad with this placement key before the reload.
                    AdHelper.showInsertAd(activity, "Delete_Common_Insert")
                    loadSearchResults()
                }

                override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                    // Unlike the other operations, a rename reloads only after
                    // ConfigConstants.timeout.
                    BaseApp.postDelayed({
                        loadSearchResults()
                    }, ConfigConstants.timeout)
                }

            })
        }
        rv_files.run {
            layoutManager = LinearLayoutManager(context.applicationContext)
            adapter = filesAdapter
        }
        folderAdapter = SearchFolderAdapter().apply {
            // Reuses CategoryAdapter's callback interface; unlike the files list, a rename here
            // reloads at once with no delay.
            operationSuccessCallback = (object : CategoryAdapter.OperationSuccessCallback {
                override fun onCopied(srcInfo: MsBaseInfo, destPath: String) {
                    loadSearchResults()
                }

                override fun onMoved(srcInfo: MsBaseInfo, destPath: String) {
                    loadSearchResults()
                }

                override fun onDeleted(deleteData: List<MsBaseInfo>) {
                    AdHelper.showInsertAd(activity, "Delete_Common_Insert")
                    loadSearchResults()
                }

                override fun onRenamed(srcInfo: MsBaseInfo, newName: String) {
                    loadSearchResults()
                }

            })
            onClickEventCallback = (object : CategoryAdapter.OnClickEventCallback {
                override fun onClickEvent() {

                }

            })
        }
        rv_folder.run {
            layoutManager = LinearLayoutManager(context.applicationContext)
            // The footer is inflated with rv_app as layout parent but not attached, then added to
            // the folder list at index 0.
            folderAdapter.addFooterView(layoutInflater.inflate(R.layout.layout_search_footer, rv_app, false), 0)
            adapter = folderAdapter
        }
    }

    private fun initRefreshLayout() {
        headView = RefreshHeadView(requireContext())
        headView.setTip(getString(R.string.search_txt_searching))
        easylayout.run {
            setRefreshHeadView(headView)
            // Loading more is turned off, so only pull-down refresh triggers a load.
            setLoadMoreModel(LoadModel.NONE)
            addEasyEvent(object : EasyRefreshLayout.EasyEvent {
                override fun onRefreshing() {
                    // With no keyword, loadSearchResults returns early and would never stop the
                    // spinner, so it is stopped here.
                    if (TextUtils.isEmpty(keyword)) easylayout.refreshComplete()
                    loadSearchResults()

                }

                override fun onLoadMore() {

                }
            })
        }
    }


    private fun loadSearchResults() {

        if (TextUtils.isEmpty(keyword)) return
        // Closes the file-operation view if one is open, before the lists are replaced.
        FileOperationViewHolder.getView()?.dismiss()
        appModule.searchApps(keyword!!, 8)
                .map {
                    apps = it
                    ""
                }
                .flatMap { mediaStoreModule.searchFiles(keyword!!, 0, 8) }
                .map {
                    // Only the first three results are shown
                    val data = if (it.size > 3) it.subList(0, 3) else it
                    files = mediaStoreModule.convertBaseDataToNode(data).toMutableList()
                    ""
                }
                .flatMap { mediaStoreModule.searchFolders(keyword!!, 0, 8) }
                .map {
                    // Folders get the same cap: with five matches, subList(0, 3) keeps the first
                    // three, and with two matches the list stays whole.
                    val data = if (it.size > 3) it.subList(0, 3) else it
                    folders = mediaStoreModule.convertBaseDataToNode(data).toMutableList()
                    ""
                }
                .compose(RxJavaEt.getIo2MainObsT<String>())
                .compose(bindToLifecycle())
                .subscribe({
                    easylayout.refreshComplete()
                    refreshViews()
                }, {
                    // On failure the spinner stops and the list container is shown, but the
                    // adapters keep their previous data.
                    easylayout.refreshComplete()
                    showEmptyState(false)
                })

    }

    private fun refreshViews() {
        // The empty message appears only when all three sections have nothing to show.
        if (apps.isNullOrEmpty() && files.isNullOrEmpty() && folders.isNullOrEmpty()) {
            showEmptyState(true)
            return
        }
        showEmptyState(false)
        folderAdapter.setNewData(folders)
        tv_folder.visibility = if (folders.isNullOrEmpty()) View.GONE else View.VISIBLE
        filesAdapter.setNewData(files)
        tv_files.visibility = if (files.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The divider between the files and folder sections shows only when both headers are
        // visible.
        line_2.visibility = if (tv_files.visibility == View.VISIBLE && tv_folder.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        appAdapter.setNewData(apps)
        tv_app.visibility = if (apps.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The divider under the apps section needs apps plus at least one other section; for
        // example, apps and folders alone show line_1 and hide line_2.
        line_1.visibility = if (tv_app.visibility == View.VISIBLE && (tv_files.visibility == View.VISIBLE || tv_folder.visibility == View.VISIBLE)) View.VISIBLE else View.GONE
    }

    override fun initListener() {
        // Takes the starting keyword; both the empty message and the list stay hidden until the
        // first result arrives.
        keyword = SearchActivity.getSearchWord()
        tv_empty.visibility = View.GONE
        lly_list.visibility = View.GONE
        loadSearchResults()

    }

    override fun initData() {
        // Each new SearchWordEvent replaces the keyword and reruns the search; the subscription
        // ends with the fragment lifecycle.
        RxBus.getInstance().observe(SearchWordEvent::class.java).compose(bindToLifecycle()).subscribe {
            keyword = it.word
            loadSearchResults()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the callbacks stops the adapters from reloading into a destroyed fragment.
        filesAdapter.operationSuccessCallback = (null)
        folderAdapter.operationSuccessCallback = (null)
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        initRefreshLayout()
        initRecyclerView()
    }


    private fun showEmptyState(show: Boolean) {
        // The empty message and the list container always have opposite visibility.
        tv_empty.visibility = if (show) View.VISIBLE else View.GONE
        lly_list.visibility = if (show) View.GONE else View.VISIBLE
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search_recent
    }

}
