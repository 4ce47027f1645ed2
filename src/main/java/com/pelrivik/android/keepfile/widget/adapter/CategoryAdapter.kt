/*
 * Drives a grouped file list in a RecyclerView. Folder rows, image/video grid rows and single file
 * rows are each drawn by their own node provider. A tap opens the item, or toggles its selection
 * while the shared operation view is showing. Selection lives in each info's check flag and in the
 * lazily built FileOperationView; toggleItemCheck, toggleFolderCheck, selectSingleItem and
 * toggleAll keep the two in step, then recompute select-all from countItems. Copy, move, delete,
 * rename and dismiss events arrive over RxBus on the main thread and go to
 * operationSuccessCallback; rename first rewrites the path and database row on an io thread.
 */
package com.pelrivik.android.keepfile.widget.adapter

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.constant.PageFromHolder
import com.pelrivik.android.keepfile.event.CopyEvent
import com.pelrivik.android.keepfile.event.DeleteEvent
import com.pelrivik.android.keepfile.event.DismissEvent
import com.pelrivik.android.keepfile.event.MoveEvent
import com.pelrivik.android.keepfile.event.RenameEvent
import com.pelrivik.android.keepfile.model.FolderRowInfo
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.model.MsFolderInfo
import com.pelrivik.android.keepfile.model.MsImageInfo
import com.pelrivik.android.keepfile.model.MsVolumeInfo
import com.pelrivik.android.keepfile.model.RecentRowInfo
import com.pelrivik.android.keepfile.model.TimeRowInfo
import com.pelrivik.android.keepfile.model.TypeRowInfo
import com.pelrivik.android.keepfile.model.dbEntity.MsEntity
import com.pelrivik.android.keepfile.module.db.KeepFileDb
import com.pelrivik.android.keepfile.ui.apps.AppFolderActivity
import com.pelrivik.android.keepfile.ui.common.NodeFileOpenUtils
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.FileOperationPop
import com.pelrivik.android.keepfile.widget.FileOperationView
import com.pelrivik.android.keepfile.widget.ImgOrVideoContainer
import com.pelrivik.android.keepfile.widget.ImgOrVideoItem
import com.pelrivik.android.keepfile.widget.adapter.node.FolderNode
import com.pelrivik.android.keepfile.widget.adapter.node.ImgVideoNode
import com.pelrivik.android.keepfile.widget.adapter.node.OtherNode
import com.pelrivik.android.keepfile.widget.adapter.provider.FolderNodeProvider
import com.pelrivik.android.keepfile.widget.adapter.provider.ImgVideoNodeProvider
import com.pelrivik.android.keepfile.widget.adapter.provider.OtherFileNodeProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Subclasses customise folder, volume and file taps through the open hooks. mMode is fixed at
 * construction and passed on to the pieces that vary by mode.
 */
open class CategoryAdapter constructor(
    val mMode: Mode = Mode.NORMAL
) : BaseNodeAdapter(), LoadMoreModule {

    private val tag = "CategoryAdapter"

    /**
     * Receives the results of file operations reported over RxBus; when it is null, the events are
     * still received but have no effect.
     */
    var operationSuccessCallback: OperationSuccessCallback? = null
    /**
     * Notified when a tap is about to open an item or a folder row, before the item is opened;
     * taps that only toggle selection do not call it.
     */
    var onClickEventCallback: OnClickEventCallback? = null

    /**
     * Built on first access, so context must be available by then. Its select-all and dismiss
     * actions come back here through toggleAll, which checks or unchecks every item in data.
     */
    val fileOperationView: FileOperationView by lazy {
        FileOperationView(this.context).apply {
            setMode(this@CategoryAdapter.mMode)
            onActionCallback = object : FileOperationView.OnActionCallback {
                override fun onSelectAll(selectAll: Boolean) {
                    toggleAll(selectAll)
                }

                override fun onDismiss() {
                    toggleAll(false)
                }
            }
        }
    }
    /**
     * Created on the first child-view click and reused afterwards; it is reset before each menu is
     * prepared.
     */
    private var operationPop: FileOperationPop? = null
    /**
     * Holds every RxBus subscription made by registerEvents. A size of zero is the signal that
     * events must be registered again.
     */
    private val eventDisposables = CompositeDisposable()

    /**
     * Default handler for taps inside an image/video grid row. nodePosition must index an
     * ImgVideoNode in data, otherwise the cast throws; childPosition picks a cell within its
     * infos.
     */
    var onImgOrVideoItemClickListener: OnImgOrVideoItemClickListener = object : OnImgOrVideoItemClickListener {

        override fun onImgOrVideoItemClick(
            adapter: CategoryAdapter,
            itemView: ImgOrVideoItem,
            v: View,
            childPosition: Int,
            nodePosition: Int
        ) {
            val node = adapter.data[nodePosition] as ImgVideoNode
            // While multi-select is active, a cover tap only toggles that cell's check instead of
            // opening it.
            if (FileOperationViewHolder.isShowing()) {
                toggleItemCheck(itemView.checkBox, node.infos[childPosition], node)
                PageFromHolder.stop()
                return
            }
            val list = arrayListOf<MsBaseInfo>()
            if (node.infos[childPosition] is MsImageInfo) {
                // The gallery list is built from the images in every FolderNode row's files, in
                // data order. end counts them and clickPosition records where the tapped info
                // falls; clickPosition stays 0 if the info is not found there.
                var start = 0
                var end = 0
                var clickPosition = 0
                for (folderNode in adapter.data) {
                    if (folderNode is FolderNode) {
                        folderNode.rowInfo.files.forEach {
                            if (it is MsImageInfo) {
                                if (it == node.infos[childPosition]) {
                                    clickPosition = end
                                }
                                list.add(it)
                                end++
                            }
                        }
                    }
                }
                // Limit the gallery to a window of about 60 images around the clicked one
                val targetStart = clickPosition - 30
                val targetEnd = clickPosition + 30
                // With 100 images, a tap at 90 gives start 40 and end 100, a tap at 10 gives start
                // 0 and end 60, and a tap at 50 gives start 20 and end 80. subList excludes end,
                // so each window holds 60 images.
                if (targetEnd > end) {
                    val last = clickPosition - (60 - (end - clickPosition))
                    // With fewer than 60 images, last is negative, so start stays 0 and end stays
                    // the total, and the whole list is shown. For example, 20 images and a tap at
                    // 5 give last -40.
                    if (last >= 0){
                        start = last
                    }
                } else if (targetStart < 0) {
                    // Near the front the window runs from 0 to 60 when at least 60 images exist;
                    // otherwise end keeps the total.
                    val last = clickPosition + (60 - (clickPosition + 0))
                    if (last <= end){
                        end = last
                    }
                } else {
                    start = targetStart
                    end = targetEnd
                }
                NodeFileOpenUtils().openMediaBrowser(
                    v.context,
                    node.infos[childPosition],
                    list.subList(start, end)
                )

            } else {
                // Non-image cells open with an empty neighbour list.
                NodeFileOpenUtils().openMediaBrowser(
                    v.context,
                    node.infos[childPosition],
                    arrayListOf()
                )
            }
            PageFromHolder.start()
        }

        // Tapping a cell's check icon starts multi-select with that cell selected.
        // selectSingleItem does nothing if multi-select is already showing.
        override fun onItemClick(
            adapter: CategoryAdapter,
            v: View,
            childPosition: Int,
            nodePosition: Int
        ) {
            val node = adapter.data[nodePosition] as ImgVideoNode
            selectSingleItem(node.infos[childPosition], node)
            PageFromHolder.stop()
        }
    }
        /**
         * Callers can read this listener, but only this class can replace it.
         */
        private set

    /**
     * A long press on a cover behaves like tapping its check icon and always consumes the event.
     */
    var onImgOrVideoItemLongClickListener: OnImgOrVideoItemLongClickListener =
        object : OnImgOrVideoItemLongClickListener {
            override fun onItemLongClick(
                adapter: CategoryAdapter,
                v: View,
                childPosition: Int,
                nodePosition: Int
            ): Boolean {
                val node = data[nodePosition] as ImgVideoNode
                selectSingleItem(node.infos[childPosition], node)
                PageFromHolder.stop()
                return true
            }
        }

    // View types that carry no image/video container
    private val fullSpanTypes = setOf(
        BaseQuickAdapter.LOAD_MORE_VIEW,
        BaseQuickAdapter.HEADER_VIEW,
        BaseQuickAdapter.EMPTY_VIEW,
        BaseQuickAdapter.FOOTER_VIEW
    )

    /**
     * The providers are registered before any data is bound. The two child click ids route both
     * the check and more icons of a row to handleItemChildClick.
     */
    init {
        this.addFullSpanNodeProvider(FolderNodeProvider())
        this.addFullSpanNodeProvider(ImgVideoNodeProvider())
        this.addFullSpanNodeProvider(OtherFileNodeProvider(mMode))
        addChildClickViewIds(R.id.iv_check)
        addChildClickViewIds(R.id.iv_more)
        setOnItemChildClickListener { adapter, view, position ->
            handleItemChildClick(adapter, view, position)
        }
        setOnItemLongClickListener { adapter, view, position ->
            handleItemLongClick(adapter, view, position)
        }
        setOnItemClickListener { adapter, view, position ->
            handleItemClick(adapter, view, position)
        }
        // Subscribes at construction, so events are heard even before the adapter is attached.
        registerEvents()
    }

    /**
     * A long press starts multi-select on a single file row. Volumes and other rows return false,
     * which leaves the long press unconsumed.
     */
    private fun handleItemLongClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ): Boolean {
        val node = data[position]
        if (node is OtherNode && node.info !is MsVolumeInfo) {
            selectSingleItem(node.info, node)
            return true
        }
        return false
    }

    private fun handleItemClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // Rapid repeat taps are dropped before any state changes.
        if (CommonUtil.isFastDoubleClick()) {
            return
        }
        val node = data[position]
        var isSelectMore = FileOperationViewHolder.isShowing()
        if (node is OtherNode) {
            val info = node.info
            if (!isSelectMore) {
                onClickEventCallback?.onClickEvent()
                when (info) {
                    is MsFolderInfo -> {
                        onFolderClicked(info)
                    }
                    is MsVolumeInfo -> {
                        onVolumeClicked(info)
                    }
                    else -> {
                        // A subclass returning true from onFileClicked takes over the open;
                        // otherwise NodeFileOpenUtils opens the file.
                        if (!onFileClicked(info)) {
                            PageFromHolder.start()
                            NodeFileOpenUtils().openFile(
                                context,
                                info
                            )
                        }

                    }
                }
            } else {
                PageFromHolder.stop()
                // The row's CheckBox is found from the tapped view, so its state can be set
                // directly without rebinding.
                val cb = view.findViewById<CheckBox>(R.id.cb)
                toggleItemCheck(cb, info, node)
            }
        } else if (node is FolderNode) {
            if (isSelectMore) {
                PageFromHolder.stop()
                val cb = view.findViewById<CheckBox>(R.id.cb)
                toggleFolderCheck(
                    node,
                    cb,
                    position
                )
            } else {
                onClickEventCallback?.onClickEvent()
                val rowInfo = node.rowInfo
                // TypeRowInfo and FolderRowInfo rows expand or collapse their children;
                // TimeRowInfo rows do nothing on tap.
                when (rowInfo) {
                    is RecentRowInfo -> {
                        // A recent row without a package opens its folder by row name and path.
                        // One with a package opens the app folder screen, titled with the app
                        // name.
                        if (TextUtils.isEmpty(rowInfo.pkg)) {
                            AppFolderActivity.openActivity(
                                context,
                                rowInfo.rowName,
                                rowInfo.path
                            )
                        } else {
                            AppFolderActivity.start(
                                context,
                                AppUtils.getAppName(rowInfo.pkg),
                                rowInfo.pkg
                            )
                        }
                    }
                    is TypeRowInfo, is FolderRowInfo -> expandOrCollapse(position)
                    is TimeRowInfo -> {
                    }
                }
            }
        }
    }

    private fun handleItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        if (CommonUtil.isFastDoubleClick()) {
            return
        }
        if (operationPop == null) {
            operationPop = FileOperationPop(context)
        }
        val node = data[position]
        // Only single file rows get a menu; child clicks on other rows do nothing beyond creating
        // the popup.
        if (node is OtherNode) {
            // Screen coordinates are used so the menu side depends on where the icon sits on the
            // display, not on its place within the list.
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val y = location[1]
            operationPop?.reset()
            operationPop?.prepareMenu(node.info, mMode, object : FileOperationPop.OnPopItemClickListener {
                override fun onChoose() {
                    selectSingleItem(node.info, node)
                }

                // View delegates to a click on the icon's parent view, so whatever click handling
                // that parent has decides what happens.
                override fun onView() {
                    val parent: ViewParent? = view.parent
                    if (parent != null) {
                        (parent as View).performClick()
                    }
                }
            })
            // Items in the lower half of the screen get the menu above them
            if (y > DisplayUtil.getScreenHeight() / 2) {
                operationPop?.showAt(view)
            } else {
                operationPop?.showMenu(view)
            }
        }
    }

    /**
     * Hook for subclasses; the default ignores volume taps.
     */
    open fun onVolumeClicked(info:MsVolumeInfo){

    }

    /**
     * Hook for subclasses; the default ignores folder taps.
     */
    open fun onFolderClicked(info: MsFolderInfo){

    }

    /**
     * Return true when the subclass has handled the file. The default of false lets
     * handleItemClick open it.
     */
    open fun onFileClicked(info: MsBaseInfo):Boolean{
        return false
    }

    /**
     * Counts selectable leaf items: every info in a grid row plus one for each file row; folder
     * rows are not counted. For example, one grid with 4 infos and 2 file rows gives 6.
     */
    private fun countItems(): Int {
        var itemCount = 0
        for (node in data) {
            if (node is ImgVideoNode) {
                itemCount += node.infos.size
            } else if (node is OtherNode) {
                itemCount++
            }
        }
        return itemCount
    }

    /**
     * Each subscription switches to the main thread before touching callbacks or adapter data.
     * Calling this while subscriptions are still held would add duplicates, so every caller first
     * checks that eventDisposables is empty.
     */
    private fun registerEvents() {
        eventDisposables.add(RxBus.getInstance()
            .observe(CopyEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                onCopyEvent(
                    event
                )
            }))
        eventDisposables.add(RxBus.getInstance()
            .observe(MoveEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                onMoveEvent(event)
            }))
        eventDisposables.add(RxBus.getInstance()
            .observe(DeleteEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                onDeleteEvent(event)
            }))
        eventDisposables.add(RxBus.getInstance()
            .observe(RenameEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                onRenameEvent(
                    event
                )
            }))
        eventDisposables.add(RxBus.getInstance()
            .observe(DismissEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                onDismissEvent(
                    event
                )
            }))
    }

    // The list leaves the window when its screen is destroyed; the events are heard again if it
    // comes back.
    private val windowListener = object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            if (eventDisposables.size() == 0) {
                registerEvents()
            }
        }

        // clear disposes the subscriptions but keeps the container usable, so registerEvents can
        // add to it again later.
        override fun onViewDetachedFromWindow(v: View) {
            eventDisposables.clear()
        }
    }

    /**
     * init has already subscribed, so the size check stops a second set of subscriptions on the
     * first attach.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnAttachStateChangeListener(windowListener)
        if (eventDisposables.size() == 0) {
            registerEvents()
        }
    }

    /**
     * Removing the listener stops a RecyclerView this adapter has left from resubscribing it when
     * that view's window changes.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(windowListener)
        eventDisposables.clear()
    }

    /**
     * Maps each node class to the view type its provider handles; any other node class gets -1.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        val node = data[position]
        return when (node) {
            is FolderNode -> CategoryType.FOLDER.ordinal
            is ImgVideoNode -> CategoryType.IMG_VIDEO.ordinal
            is OtherNode -> CategoryType.OTHER.ordinal
            else -> -1
        }
    }

    /**
     * Grid-cell listeners are bound once per holder. The cell index is captured per slot, and the
     * row position is read only when the click happens, so recycled holders still report the right
     * row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder = super.onCreateViewHolder(parent, viewType)
        // Load-more, header, empty and footer views are returned without looking for a grid
        // container.
        if (fullSpanTypes.contains(viewType)) {
            return holder
        }
        // Rows without the container are returned unchanged.
        val iov = holder.itemView.findViewById<ImgOrVideoContainer>(R.id.iov_container) ?: return holder
        val items = iov.getAllItems()
        items.forEachIndexed { index, imgOrVideoItem ->
            bindClick(imgOrVideoItem.ivCover, holder) { v, p ->
                onImgOrVideoItemClickListener.onImgOrVideoItemClick(
                    this, imgOrVideoItem, v, index, p
                )
            }
            bindClick(imgOrVideoItem.ivCheck, holder) { v, p ->
                onImgOrVideoItemClickListener.onItemClick(
                    this,
                    v,
                    index,
                    p
                )
            }
            bindLongClick(imgOrVideoItem.ivCover, holder) { v, p ->
                onImgOrVideoItemLongClickListener.onItemLongClick(this, v, index, p)
            }

        }
        return holder
    }

    /**
     * The row position is resolved at long-press time through invokeLongClick.
     */
    private fun bindLongClick(view: View, holder: BaseViewHolder, function: (View, Int) -> Boolean) {
        view.isLongClickable = true
        view.setOnLongClickListener {
            invokeLongClick(holder, function, it, view)
        }
    }

    /**
     * The row position is resolved at click time through invokeClick, which also drops rapid
     * repeat taps.
     */
    private fun bindClick(view: View, holder: BaseViewHolder, function: (View, Int) -> Unit) {
        view.isClickable = true
        view.setOnClickListener {
            invokeClick(holder, function, it, view)
        }
    }

    /**
     * Forwards the copied info and destination to the callback, if one is set.
     */
    private fun onCopyEvent(event: CopyEvent) {
        operationSuccessCallback?.onCopied(event.srcInfo, event.destPath)
    }

    /**
     * Forwards the moved info and destination to the callback, if one is set.
     */
    private fun onMoveEvent(event: MoveEvent) {
        operationSuccessCallback?.onMoved(event.srcInfo, event.destPath)
    }

    /**
     * Forwards the deleted infos to the callback, if one is set.
     */
    private fun onDeleteEvent(event: DeleteEvent) {
        operationSuccessCallback?.onDeleted(event.data)
    }

    /**
     * The path and database update run on an io thread, and onRenamed fires on the main thread
     * afterwards. An exception thrown inside renameFile goes to logError instead, and onRenamed is
     * not called.
     */
    private fun onRenameEvent(event: RenameEvent) {
        val srcInfo = event.srcInfo
        val newName = event.newName
        Observable.just("").doOnNext(Consumer<String> { t ->
            renameFile(
                srcInfo,
                newName,
                t
            )
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { t ->
                onRenameSuccess(
                    srcInfo,
                    newName,
                    t
                )
            }, io.reactivex.functions.Consumer { e ->
                logError(
                    e
                )
            })
    }

    /**
     * Replaces the last path segment with newName, refreshes the extension, then writes the
     * tracked fields to the database row keyed by mediaId. For example, /a/b/c.txt with newName
     * d.pdf becomes /a/b/d.pdf with ext pdf. srcInfo is changed in place, and displayName is
     * written as it already was.
     */
    private fun renameFile(
        srcInfo: MsBaseInfo,
        newName: String,
        t: String
    ) {
        val filePath = srcInfo.data
        LogUtils.d(tag, "文件老路径为$filePath")
        srcInfo.data =
            filePath.substring(0, filePath.lastIndexOf(File.separator)) + File.separator + newName
        LogUtils.d(tag, "文件重命名路径为${srcInfo.data}")
        srcInfo.ext = FileUtils.getFileExtension(newName)
        val msEntity = MsEntity(srcInfo.mediaId)
        msEntity.displayName = srcInfo.displayName
        msEntity.dateModifiedInSeconds = srcInfo.dateModifiedInSeconds
        msEntity.data = srcInfo.data
        msEntity.size = srcInfo.size
        msEntity.ext = srcInfo.ext
        msEntity.category = srcInfo.category
        KeepFileDb.getInstance().msDao().update(msEntity)
    }

    private fun onRenameSuccess(
        srcInfo: MsBaseInfo,
        newName: String,
        t: String
    ) {
        operationSuccessCallback?.onRenamed(
            srcInfo,
            newName
        )
    }

    private fun logError(e: Throwable) {
        e.printStackTrace();
    }

    /**
     * Restores the more icon on every file row, which selectSingleItem had hidden.
     */
    private fun onDismissEvent(event: DismissEvent) {
        data.forEach {
            if (it is OtherNode) {
                it.info.showMoreIcon = true
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Flips the folder row's selection and applies it to every file in the row. The operation view
     * then gets only the newly checked files, or loses all the row's files.
     */
    private fun toggleFolderCheck(
        node: FolderNode,
        cb: CheckBox,
        position: Int
    ) {
        val rowInfo = node.rowInfo
        val selected = rowInfo.isSelected
        rowInfo.isSelected = !selected
        cb.isChecked = rowInfo.isSelected
        val list = arrayListOf<MsBaseInfo>()
        rowInfo.files.forEach {
            // Only files that were not already checked are collected, and this happens before
            // their check flag is overwritten. That way addItems never receives an item
            // that is already selected. Deselecting removes all of the row's files.
            if (rowInfo.isSelected && !it.check) {
                list.add(it)
            }
            it.check = rowInfo.isSelected
        }
        val childs = node.childNode
        childs?.size
        // Rebinds every row so the files' checkboxes show their new flags.
        notifyDataSetChanged()
        val infos = rowInfo.files
        if (rowInfo.isSelected) {
            fileOperationView.addItems(list)
        } else {
            fileOperationView.removeItems(infos)
        }
        // Select-all turns on only when every counted leaf item is selected, for example 6 counted
        // and 6 selected.
        val isAllChecked = countItems() == (fileOperationView.getSelectNum())
        fileOperationView.setSelAll(isAllChecked)
    }

    /**
     * Flips one info's check and mirrors it on the given checkbox and in the operation view, then
     * refreshes its folder row and the select-all state.
     */
    private fun toggleItemCheck(
        cb: CheckBox,
        fileInfo: MsBaseInfo,
        node: BaseNode
    ) {
        fileInfo.check = !fileInfo.check
        cb.isChecked = fileInfo.check
        if (fileInfo.check) {
            fileOperationView.addItem(fileInfo)
        } else {
            fileOperationView.removeItem(fileInfo)
        }
        updateSelectionState(node)
    }

    /**
     * Starts multi-select with one item checked. It does nothing when the operation view is
     * already showing, so it never adds a second item.
     */
    private fun selectSingleItem(fileInfo: MsBaseInfo, node: BaseNode) {
        if (FileOperationViewHolder.isShowing()) {
            return
        }
        fileInfo.check = true
        // Hides the more icon on every file row while selecting; onDismissEvent brings it back.
        data.forEach {
            if (it is OtherNode) {
                it.info.showMoreIcon = false
            }
        }
        notifyDataSetChanged()
        fileOperationView.showWith(fileInfo)
        notifyDataSetChanged()
        updateSelectionState(node)
    }

    /**
     * Refreshes the parent folder row of a file or grid node. findParentNode gives a data index,
     * so headerLayoutCount is added to reach the adapter position; for example, a parent at index
     * 2 with one header is notified at 3.
     */
    private fun updateSelectionState(node: BaseNode) {
        if (node is OtherNode || node is ImgVideoNode) {
            val folderNodeIndex = findParentNode(node)
            if (folderNodeIndex != -1) {
                val item = getItem(folderNodeIndex) as FolderNode
                item.isAllChecked()
                notifyItemChanged(folderNodeIndex + headerLayoutCount)
            }
        }
        val isAllChecked = countItems() == (fileOperationView.getSelectNum())
        fileOperationView.setSelAll(isAllChecked)
    }

    /**
     * Sets every file row and grid cell to the given state and marks folder rows the same way. On
     * select the operation view's data is replaced with the full list; on deselect it is emptied.
     */
    private fun toggleAll(selected: Boolean) {
        val list = arrayListOf<MsBaseInfo>()
        data.forEach {
            if (it is OtherNode) {
                it.info.check = selected
                if (selected) {
                    list.add(it.info)
                }
            } else if (it is ImgVideoNode) {
                it.infos.forEach { info ->
                    info.check = selected
                    if (selected) {
                        list.add(info)
                    }
                }
            } else if (it is FolderNode) {
                it.rowInfo.isSelected = selected
            }
        }
        if (selected) {
            fileOperationView.setData(list)
        } else {
            fileOperationView.clearItems()
        }
        fileOperationView.setSelAll(selected)
        notifyDataSetChanged()
    }

    /**
     * Fired just before a tap opens an item or a folder row.
     */
    interface OnClickEventCallback {
        fun onClickEvent()
    }

    /**
     * Called on the main thread after the matching RxBus event; onRenamed comes only after
     * renameFile has finished.
     */
    interface OperationSuccessCallback {

        fun onMoved(srcInfo: MsBaseInfo, destPath: String)

        fun onCopied(srcInfo: MsBaseInfo, destPath: String)

        fun onRenamed(srcInfo: MsBaseInfo, newName: String)

        fun onDeleted(operateInfoList: List<MsBaseInfo>)

    }

    /**
     * Ignores rapid repeat taps and holders no longer bound to a position. With one header,
     * adapter position 3 reaches function as data index 2.
     */
    private fun invokeClick(
        holder: BaseViewHolder,
        function: (View, Int) -> Unit,
        it: View,
        view: View
    ) {
        if (CommonUtil.isFastDoubleClick()) {
            return
        }
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            function(view, position.minus(headerLayoutCount))//减去header
        }
    }

    /**
     * Works like invokeClick but without the double-click guard. It returns false when the holder
     * has no position, so the long press is not consumed.
     */
    private fun invokeLongClick(
        holder: BaseViewHolder,
        function: (View, Int) -> Boolean,
        it: View,
        view: View
    ): Boolean {
        val position = holder.adapterPosition
        return if (position != RecyclerView.NO_POSITION) {
            function(view, position.minus(headerLayoutCount))//减去header
        } else false
    }

    /**
     * Passed to FileOperationView, OtherFileNodeProvider and the popup menu so each can vary by
     * mode.
     */
    enum class Mode {
        NORMAL, FILE_DIR_PICKER, FILE_ALL_PICKER, PRIVATE, COMPRESS
    }

    /**
     * childPosition is the cell slot within a grid row, and nodePosition is the data index of that
     * row.
     */
    interface OnImgOrVideoItemClickListener {
        fun onImgOrVideoItemClick(
            adapter: CategoryAdapter,
            itemView: ImgOrVideoItem,
            v: View,
            childPosition: Int,
            nodePosition: Int
        )

        fun onItemClick(
            adapter: CategoryAdapter,
            v: View,
            childPosition: Int,
            nodePosition: Int
        )
    }

    /**
     * Returning true consumes the long press.
     */
    interface OnImgOrVideoItemLongClickListener {
        fun onItemLongClick(
            adapter: CategoryAdapter,
            v: View,
            childPosition: Int,
            nodePosition: Int
        ): Boolean
    }


}
