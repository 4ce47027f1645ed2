/*
 * Browses storage folders in a list with a breadcrumb bar above it, and can run as a normal
 * browser or as one of two picker modes. Every load goes through getData. It asks MediaStoreModule
 * for a folder's entries, or for getAllFiles() when the folder is null. It then drops hidden
 * entries unless shown, sorts folders first and wraps each entry in a FileManagerNode. After that
 * it rebuilds the breadcrumbs, sets the list and restores a saved scroll position. currentFolder,
 * scrollPositions, showHidden and sortReversed are shared by the loader, the menu toggles and back
 * navigation. initView must set mode and create mAdapter before getData's subscriber uses them.
 */
package com.pelrivik.android.keepfile.ui.home.folder

import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.chad.library.adapter.base.entity.node.BaseNode
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.common.Constants
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.constant.OpPageFrom
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.dialog.EditDialog
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.model.FileManagerNavInfo
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.module.RegexModule
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.uitls.ALog
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import com.pelrivik.android.keepfile.uitls.StorageUtils
import com.pelrivik.android.keepfile.widget.FastScroller
import com.pelrivik.android.keepfile.widget.RefreshHeadView
import com.pelrivik.android.keepfile.widget.SimplyMenuPopupWindow
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter
import com.pelrivik.android.keepfile.widget.adapter.node.FileManagerNode
import kotlinx.android.synthetic.main.fragment_file_manager.*
import java.io.File
import java.util.Locale

class FileManagerFragment : BaseFragment() {
    /**
     * Read from the "mode" argument in initView. NORMAL binds the activity's more button and logs
     * the page origin. The picker modes hide the summary and pick a picker adapter mode.
     */
    enum class Mode {
        NORMAL,
        PICKER,
        PICKER_ALL
    }

    private lateinit var mAdapter: FileManagerAdapter
    private var startFolder: File? = null
    private var currentFolder: File? = null
    private val navAdapter = FolderNavigationAdapter()
    private val mediaStore = MediaStoreModule()
    private var mode = Mode.NORMAL
    /**
     * Keyed by folder absolutePath. Holds the first visible adapter position saved on leaving a
     * folder, so that returning to the folder scrolls back to it.
     */
    private val scrollPositions = HashMap<String, Int>()
    private var sortReversed = false
    private var showHidden = false
    private lateinit var simplyMenu: SimplyMenuPopupWindow
    /**
     * Set in initListener when StorageUtils reports more than one volume. isBackHandled uses it to
     * decide whether back from a root crumb returns to the null-folder listing.
     */
    private var hasMultipleVolumes = false
    private var volumeRemovable = false

    private var callback: Callback? = null

    /**
     * Returns the adapter position of the first attached child view, or -1 when nothing is laid
     * out, for example an empty list. recordScrollPosition then saves nothing.
     */
    private fun getFirstVisiblePosition(): Int {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (layoutManager.childCount > 0) {
            val view = layoutManager.getChildAt(0)
            if (view != null) {
                return layoutManager.getPosition(view)
            }
        }
        return -1
    }

    private fun initNavRecycler() {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvTop.layoutManager = linearLayoutManager
        rvTop.adapter = navAdapter
    }

    /**
     * Validation order matters: first the forbidden-character pattern, then an existing file, then
     * a leading dot. A dotted name asks for confirmation, and the directory is created from the
     * confirm dialog's onCancel callback, while its onConfirm leaves both dialogs open.
     */
    private fun newFolder() {
        val folder = currentFolder ?: return
        val editDialog = EditDialog()
        editDialog.setContent(getString(R.string.file_txt_newfolder))
        editDialog.setEditText(getString(R.string.file_txt_newfolder))
        editDialog.setListener(object : EditDialog.OnBtnClickListener {
            private val pattern = RegexModule.getPattern()

            override fun onConfirm(dialog: EditDialog) {
                val name = dialog.getInputText()
                val dir = File(folder.path, name)
                // A match against RegexModule's pattern means the name is rejected, and the toast
                // appends the characters / \ : * ? " < > |.
                if (pattern.matcher(name).matches()) {
                    val str = getString(R.string.operation_txt_newfolder_err) + "/\\:*?\"<>|"
                    KfToastUtils.showToast(str)
                } else if (dir.exists()) {
                    KfToastUtils.showToastRes(R.string.operation_txt_rename_err1)
                } else if (name.indexOf(".") == 0) {
                    val confirmDialog = ConfirmDialog()
                    confirmDialog.setContent(getString(R.string.file_txt_hide3))
                    confirmDialog.setListener(object : ConfirmDialog.OnBtnClickListener {
                        override fun onConfirm(dialog: ConfirmDialog) {
                        }

                        override fun onCancel(dialog: ConfirmDialog) {
                            confirmDialog.dismiss()
                            createDirectory(editDialog, dir)
                        }
                    })
                    confirmDialog.showIn(childFragmentManager)
                } else {
                    createDirectory(editDialog, dir)
                }
            }

            override fun onCancel(dialog: EditDialog) {
            }
        })
        editDialog.showIn(childFragmentManager)
    }

    /**
     * Reloads the same folder so the new filter takes effect. getData saves and then restores the
     * scroll position, so the view stays near where it was.
     */
    private fun toggleHidden() {
        showHidden = !showHidden
        refreshFolder(currentFolder)
    }

    /**
     * Reloading reapplies sortData with the flipped order.
     */
    private fun toggleSort() {
        sortReversed = !sortReversed
        refreshFolder(currentFolder)
    }

    /**
     * getData calls this before it reassigns currentFolder, so the position is stored under the
     * folder being left.
     */
    private fun recordScrollPosition() {
        val folder = currentFolder ?: return
        val firstVisiblePosition = getFirstVisiblePosition()
        if (firstVisiblePosition >= 0) {
            val path = folder.absolutePath
            scrollPositions[path] = firstVisiblePosition
            ALog.infoWithTag(TAG, "recordScrollPosition $path = $firstVisiblePosition")
        }
    }

    /**
     * A missing or negative entry scrolls to the top. Folders opened through the adapter's first
     * callback have their entry cleared, so they open at the top.
     */
    private fun scrollToRecordPosition() {
        val folder = currentFolder ?: return
        val path = folder.absolutePath
        val i = scrollPositions[path]
        if (i == null || i < 0) {
            scrollToItemPosition(0)
            ALog.infoWithTag(TAG, "scrollToRecordPosition $path to Top")
        } else {
            scrollToItemPosition(i)
            ALog.infoWithTag(TAG, "scrollToRecordPosition $path = $i")
        }
    }

    /**
     * Returns without loading when the refresh layout view is not available, for example before
     * the view exists.
     */
    private fun refreshFolder(folder: File?) {
        if (srlRefresh == null) {
            return
        }
        srlRefresh.setRefreshing(true)
        getData(folder)
    }

    /**
     * A file is resolved to its parent directory. The crumb root is the external storage
     * directory, or else the first volume whose path prefixes the folder, which also supplies the
     * removable flag. The loop gathers the folder and its ancestors until one lies outside the
     * root. For example, with root /storage/emulated/0 and folder .../0/DCIM/Camera, it gathers
     * [Camera, DCIM, 0]. These are reversed to [0, DCIM, Camera], and only crumb 0 carries
     * isRemovable.
     */
    private fun buildNavigation(folder: File?) {
        val file: File = if (folder == null) {
            return
        } else if (folder.isDirectory) {
            folder
        } else {
            folder.parentFile ?: return
        }
        val folders = ArrayList<File>()
        var path = Environment.getExternalStorageDirectory().path
        var isRemovable = false
        if (!file.startsWith(path)) {
            val usbOTGFolders = StorageUtils.getVolumes(context)
            for (volume in usbOTGFolders) {
                if (file.startsWith(volume.path)) {
                    isRemovable = volume.isRemovable
                    path = volume.path
                    break
                }
            }
        }
        var current: File = file
        while (true) {
            val dir = current
            if (!dir.startsWith(path)) {
                folders.reverse()
                navAdapter.setNewData(null)
                var nextIndex = 0
                while (true) {
                    val index = nextIndex
                    if (index < folders.size) {
                        val nav = folders[index]
                        val folderNavInfo =
                            FileManagerNavInfo(nav.path, nav.name, if (index == 0) isRemovable else false)
                        navAdapter.addData(folderNavInfo)
                        nextIndex = index + 1
                    } else {
                        // Keeps the last crumb, the current folder, in view.
                        rvTop.scrollToPosition(navAdapter.data.size - 1)
                        return
                    }
                }
            }
            folders.add(dir)
            // A null parent ends the walk without touching the existing crumbs.
            current = dir.parentFile ?: return
        }
    }

    /**
     * With several crumbs, back opens the second-to-last crumb unless the last crumb is the start
     * folder, in which case the default handling runs. With one crumb on a multi-volume device,
     * back switches to storage mode and loads the null-folder listing instead.
     */
    override fun isBackHandled(): Boolean {
        if (navAdapter.data.isEmpty()) {
            return super.isBackHandled()
        }
        var size = navAdapter.data.size
        return if (size != 1) {
            val startFolder = startFolder
            var lastPath: String?
            if (startFolder == null) {
                openNavItem(navAdapter.data[navAdapter.data.size - 2])
                return true
            }
            size = navAdapter.data.size - 1
            lastPath = navAdapter.data[size].path
            if (lastPath != startFolder.absolutePath) {
                openNavItem(navAdapter.data[navAdapter.data.size - 2])
                return true
            }
            super.isBackHandled()
        } else if (hasMultipleVolumes && currentFolder != null) {
            callback?.onStorageModeChanged(true)
            refreshFolder(null)
            true
        } else {
            super.isBackHandled()
        }
    }

    fun getCurrentPath(): String? {
        return currentFolder?.path
    }

    override fun initListener() {
        // On a single volume the fragment always opens a concrete folder: startFolder, or else the
        // external storage root. On multiple volumes currentFolder stays null unless startFolder
        // is set, so the first load uses getAllFiles().
        hasMultipleVolumes = StorageUtils.getVolumes(context).size > 1
        if (!hasMultipleVolumes) {
            val file = startFolder ?: Environment.getExternalStorageDirectory()
            currentFolder = file
            if (file != null) {
                callback?.onStorageModeChanged(false)
                refreshFolder(currentFolder)
            }
            return
        }
        if (startFolder != null) {
            currentFolder = startFolder
        }
        callback?.onStorageModeChanged(true)
        refreshFolder(currentFolder)
    }

    override fun initData() {
        // The listener's onRefreshing() reloads the current folder on pull. Load more does nothing, since the
        // load model is NONE.
        srlRefresh.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onRefreshing() {
                getData(currentFolder)
            }

            override fun onLoadMore() {
            }
        })
        // Only NORMAL mode binds the activity's iv_more view. Picker modes open the menu through
        // showMenu.
        if (mode == Mode.NORMAL) {
            activity?.findViewById<View>(R.id.iv_more)?.setOnClickListener { v -> onMoreClick(v) }
        }
        navAdapter.setOnItemClickListener { _, _, i -> onNavItemClick(i) }
    }

    override fun onResume() {
        super.onResume()
        if (mode == Mode.NORMAL) {
            PageFromHolder.logFrom(OpPageFrom.FILE_MANAGER)
        }
        // Reloads the current folder each time the fragment resumes, so changes made elsewhere
        // show up.
        refreshFolder(currentFolder)
    }

    fun setStartFolder(file: File?) {
        startFolder = file
    }

    /**
     * getFiles already receives showHidden, but this filter also covers the getAllFiles() listing.
     */
    private fun filterHidden(list: MutableList<MsBaseInfo>): MutableList<MsBaseInfo> {
        return if (showHidden) list else list.filter { !it.isHidden() }.toMutableList()
    }

    /**
     * false sorts before true, so folders come before files. Reversed order shows the newest
     * modified first by negating the seconds. Otherwise entries are ordered by lowercase name. For
     * example, folder "b", file "A.txt" and folder "a" come out as a, b, A.txt.
     */
    private fun sortData(list: MutableList<MsBaseInfo>): MutableList<MsBaseInfo> {
        return if (sortReversed) {
            list.sortedWith(compareBy(
                { it !is MsFolderInfo },
                { -it.dateModifiedInSeconds }
            )).toMutableList()
        } else {
            list.sortedWith(compareBy(
                { it !is MsFolderInfo },
                { it.displayName.lowercase(Locale.getDefault()) }
            )).toMutableList()
        }
    }

    /**
     * Negative positions are ignored. An offset of 0 puts the item at the top edge.
     */
    private fun scrollToItemPosition(i: Int) {
        val linearLayoutManager = recyclerView.layoutManager as LinearLayoutManager
        if (i >= 0) {
            linearLayoutManager.scrollToPositionWithOffset(i, 0)
        }
    }

    /**
     * Labels reflect the current state. Item indexes are 0 for sort, 1 for hidden and 2 for new
     * folder. Item 2 is removed when currentFolder is null, so newFolder cannot be reached without
     * a folder.
     */
    private fun showSortMenu(view: View) {
        val activity = activity ?: return
        val items = arrayListOf<String>()
        items.add(getString(if (sortReversed) R.string.file_txt_sort1 else R.string.file_txt_sort2))
        items.add(getString(if (showHidden) R.string.file_txt_hide2 else R.string.file_txt_hide))
        items.add(getString(R.string.file_txt_newfolder))
        if (currentFolder == null) {
            items.removeAt(items.size - 1)
        }
        simplyMenu = SimplyMenuPopupWindow(
            activity,
            items
        ) { _, _, i ->
            when (i) {
                0 -> {
                    toggleSort()
                }
                1 -> {
                    toggleHidden()
                }
                2 -> {
                    newFolder()
                }
            }
            simplyMenu.dismiss()
        }
        // NORMAL mode anchors the menu to the view. Picker modes place it at the bottom-end of the
        // window.
        if (mode == Mode.NORMAL) {
            simplyMenu.showMenuAt(view)
        } else {
            simplyMenu.showAtLocation(view, Gravity.BOTTOM or Gravity.END, 0, view.height)
        }
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_manager
    }

    override fun initView(view: View?, bundle: Bundle?) {
        super.initView(view, bundle)
        (arguments?.getSerializable("mode"))?.let { mode = it as Mode }
        val headView = RefreshHeadView(requireContext())
        headView.setBackground(R.color.white)
        srlRefresh.setRefreshHeadView(headView)
        srlRefresh.setLoadMoreModel(LoadModel.NONE)
        recyclerView.layoutManager = LinearLayoutManager(context)
        context?.run {
            recyclerView.addItemDecoration(FastScroller(recyclerView))
        }
        val adapterMode = when (mode) {
            Mode.PICKER -> CategoryAdapter.Mode.FILE_DIR_PICKER
            Mode.PICKER_ALL -> CategoryAdapter.Mode.FILE_ALL_PICKER
            else -> CategoryAdapter.Mode.NORMAL
        }
        // The first callback clears the target folder's saved position, so it opens at the top.
        // The second records the chosen item's removable flag before loading it.
        mAdapter = FileManagerAdapter(adapterMode, {
            clearScrollPosition(it.data)
            refreshFolder(File(it.data))
        }, {
            volumeRemovable = it.isRemovable
            refreshFolder(File(it.data))
        })
        navAdapter.currentPath = startFolder?.absolutePath ?: ""
        recyclerView.adapter = mAdapter
        initNavRecycler()
        setTransparentBackground()
        if (mode == Mode.PICKER || mode == Mode.PICKER_ALL) {
            tvSum.visibility = View.GONE
        }
    }

    /**
     * The folder and file counts are captured variables, incremented in the node-mapping step and
     * read in the subscriber. currentFolder is switched before the load, so the error path can
     * restore it. buildNavigation runs after observeOn(RxJavaEt.scheduler()), on the same
     * scheduler as the subscriber's view updates. bindToLifecycle ends the stream with the
     * fragment's lifecycle.
     */
    private fun getData(folder: File?) {
        FileOperationViewHolder.getView()?.dismiss()
        recordScrollPosition()
        val previousFolder = currentFolder
        currentFolder = folder
        var folderCount = 0
        var fileCount = 0
        (if (folder == null) {
            mediaStore.getAllFiles()
        } else {
            mediaStore.getFiles(folder, showHidden)
        }).map { filterHidden(it.toMutableList()) }
            .map { sortData(it) }
            .map<MutableList<BaseNode>> {
                it.map { info ->
                    FileManagerNode(info).apply {
                        if (info is MsFolderInfo) {
                            folderCount++
                        } else {
                            fileCount++
                        }
                    }
                }.toMutableList()
            }
            .observeOn(RxJavaEt.scheduler())
            .map { list ->
                buildNavigation(folder)
                list
            }
            .compose(bindToLifecycle())
            .subscribe({ list ->
                srlRefresh.refreshComplete()
                mAdapter.setNewData(list)
                scrollToRecordPosition()
                // The summary shows the folder count and the file count separated by a tab.
                tvSum.text =
                    getString(R.string.file_txt_folder, folderCount.toString()) + "\t" + getString(
                        R.string.file_txt_files,
                        fileCount.toString()
                    )
            }, { throwable ->
                L.logDebug(throwable.message)
                // Restores the folder that is still on screen, so later refreshes and back
                // navigation use it.
                currentFolder = previousFolder
                srlRefresh.refreshComplete()
            })
    }

    private fun clearScrollPosition(path: String) {
        ALog.infoWithTag(TAG, "clearScrollPosition $path")
        scrollPositions.remove(path)
    }

    private fun onMoreClick(v: View) {
        if (CommonUtil.isFastClick()) {
            return
        }
        showSortMenu(v)
    }

    private fun onNavItemClick(i: Int) {
        openNavItem(navAdapter.data[i])
    }

    fun navigateTo(folder: File?) {
        if (folder == null) {
            refreshFolder(startFolder)
            return
        }
        refreshFolder(folder)
    }

    /**
     * Registers the new path with MediaStore through scanPaths before reloading, so the
     * MediaStore-backed listing can include the new folder.
     */
    private fun createDirectory(dialog: EditDialog, dir: File) {
        dialog.dismiss()
        dir.mkdirs()
        MediaStoreModule.scanPaths(dir.canonicalPath)
        refreshFolder(currentFolder)
    }

    private fun openNavItem(item: FileManagerNavInfo) {
        FileOperationViewHolder.getView()?.dismiss()
        val file = File(item.path)
        // Do not navigate above the start folder unless it is the storage root
        startFolder?.run {
            // Blocks navigation to an ancestor of the start folder. For example, with start
            // /storage/emulated/0/Download and item /storage/emulated/0, the item path is
            // contained in the start path and is shorter, so the method returns. The check uses
            // string containment.
            if (!(absolutePath == Constants.externalStoragePath || !absolutePath.contains(item.path) || item.path.length >= absolutePath.length)) {
                return
            }
        }
        if (!file.exists()) {
            L.logDebug("不存在的文件夹 ${file.name}")
            return
        }
        if (srlRefresh == null) {
            return
        }
        // Coming from the null-folder listing, old crumbs are cleared before buildNavigation fills
        // them for the opened folder.
        if (currentFolder == null) {
            navAdapter.setNewData(ArrayList())
        }
        srlRefresh.setRefreshing(true)
        getData(file)
    }

    /**
     * Has no effect in NORMAL mode, where iv_more opens the menu instead.
     */
    fun showMenu(view: View) {
        if (mode == Mode.NORMAL) {
            return
        }
        showSortMenu(view)
    }

    companion object {
        private val TAG = FileManagerFragment::class.java.simpleName

        /**
         * Stores mode as a serializable argument, which initView reads back.
         */
        fun newInstance(mode: Mode = Mode.NORMAL): FileManagerFragment {
            return FileManagerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("mode", mode)
                }
            }
        }
    }

    /**
     * Receives true on multi-volume paths, including when back leaves to the null-folder listing,
     * and false when a single volume opens directly.
     */
    interface Callback {
        fun onStorageModeChanged(isStorage: Boolean)
    }
}
