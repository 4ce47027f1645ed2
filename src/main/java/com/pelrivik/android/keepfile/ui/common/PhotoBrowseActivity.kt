/*
 * A full-screen photo viewer that pages through a list of file paths and keeps one serializable
 * MsBaseInfo, data, describing the photo currently shown. start() stores the paths in a static
 * companion list before launching, and initData hands that list to the pager adapter, so the list
 * must be set before the activity is created. Page changes, RxBus rename events and deletions all
 * rewrite data's path, name and extension, so copy, move, rename, open-as, lock and detail act on
 * the visible photo. Tapping a photo toggles the toolbars and system bars, which start hidden.
 */
package com.pelrivik.android.keepfile.ui.common

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.viewpager.widget.ViewPager

import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.coustom.dialog.DialogUtils
import com.pelrivik.android.base.utils.BarUtils
import com.pelrivik.android.base.utils.TimeUtil
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.dialog.FileDetailDialog
import com.pelrivik.android.keepfile.dialog.FilePasteDialog
import com.pelrivik.android.keepfile.dialog.FileRenameDialog
import com.pelrivik.android.keepfile.dialog.LoadingDialog
import com.pelrivik.android.keepfile.et.RxJavaEt
import com.pelrivik.android.keepfile.event.DeleteEvent
import com.pelrivik.android.keepfile.event.RenameEvent
import com.pelrivik.android.keepfile.model.MsBaseInfo
import com.pelrivik.android.keepfile.module.MediaStoreModule
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.common.adapter.PhotoBrowsePagerAdapter
import com.pelrivik.android.keepfile.ui.unlock.LockFileUtils
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import com.pelrivik.android.keepfile.widget.SimplyMenuPopupWindow

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.io.File

import kotlinx.android.synthetic.main.activity_photobrowse.*

class PhotoBrowseActivity : BaseActivity() {
    // Assigned in initData through setAdapter; since it is lateinit, any getAdapter() call before
    // that throws.
    private lateinit var adapter: PhotoBrowsePagerAdapter
    // Mutable record of the file on screen. It starts from the intent extra and is overwritten on
    // page select, rename and delete, so menu actions always read it fresh.
    private lateinit var data: MsBaseInfo
    // Loading dialog shown only while files are being locked, created on first use.
    private val copyDialog by lazy {
        LoadingDialog()
    }

    // Uses the appbar's visibility as the single record of whether the bars are shown, so hideBars
    // and showBars must keep appbar in step with the bottom bar.
    private val callable: PhotoBrowsePagerAdapter.PhoneCallable = object : PhotoBrowsePagerAdapter.PhoneCallable {
        override fun onPhotoTap() {
            if (appbar.visibility == View.VISIBLE) {
                hideBars()
            } else {
                showBars()
            }
        }
    }

    companion object {
        /**
         * Static and shared by every instance: each start() call replaces it, and it is not part
         * of the intent.
         */
        private var pathList: List<String> = ArrayList()

        fun setPathList(pathList: List<String>) {
            this.pathList = pathList
        }

        /**
         * A null context is ignored silently. currentPosition -1 leaves the pager on its first
         * page.
         */
        fun start(context: Context?, pathList: List<String>, currentPosition: Int, data: MsBaseInfo) {
            if (context != null) {
                setPathList(pathList)
                val intent = Intent(context, PhotoBrowseActivity::class.java)
                intent.putExtra("currentPosition", currentPosition)
                intent.putExtra("data", data)
                context.startActivity(intent)
            }
        }
    }

    fun getAdapter(): PhotoBrowsePagerAdapter {
        return adapter
    }

    override fun beforeOnCreate() {
        super.beforeOnCreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BarUtils.setStatusBarVisible(this, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photobrowse
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .navigationBarColor(R.color.black)
            .fitsSystemWindows(false)
            .init()
        // fitsSystemWindows is false, so the appbar is pushed down by the status bar height by
        // hand to avoid drawing under it.
        val params = appbar.layoutParams as RelativeLayout.LayoutParams
        params.setMargins(0, BarUtils.getStatusBarHeight(), 0, 0)
        appbar.layoutParams = params
        iv_more.visibility = View.VISIBLE
        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The viewer opens with every bar hidden; the first tap shows them.
        hideBars()
    }

    override fun initData() {
        val currentPosition = intent.getIntExtra("currentPosition", 0)
        // Requires the "data" extra; a missing extra fails this non-null cast.
        data = intent.getSerializableExtra("data") as MsBaseInfo
        setAdapter(PhotoBrowsePagerAdapter())
        getAdapter().run {
            // The adapter gets the same list object held in the companion, so later in-place edits
            // affect both.
            setDataList(pathList)
            setPhoneCallable(callable)
            viewPagerPhoto.adapter = this
            if (currentPosition != -1) {
                viewPagerPhoto.currentItem = currentPosition
            }
            // A single photo or position 0 always opens on page 0, whatever the earlier branch
            // set.
            if (count == 1 || currentPosition == 0) {
                viewPagerPhoto.currentItem = 0
            }
        }
        updateTitle()
    }

    override fun initListeners() {
        iv_more.setOnClickListener {
            showMoreMenu(iv_more)
        }
        btnShare.setOnClickListener {
            // Share reads the path from the adapter, while detail reads data.data; both follow the
            // current page.
            val item = getAdapter().getItem(viewPagerPhoto.currentItem)
            NodeFileOpenUtils().shareFiles(this, listOf(item))
        }
        btnDetail.setOnClickListener {
            FileDetailDialog().run {
                setPath(data.data)
                showInTopActivity()
            }
        }
        btnDel.setOnClickListener {
            showDeleteDialog()
        }
        viewPagerPhoto.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(i: Int, v: Float, i1: Int) {

            }

            // Keeps data in step with the newly selected page so later menu actions and the detail
            // dialog target it.
            override fun onPageSelected(i: Int) {
                updateTitle()
                val file = File(getAdapter().dataList[i])
                data.data = file.absolutePath
                data.displayName = file.name
                data.ext = FileUtils.getFileExtension(file.name)
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
        // bindToLifecycle ends the subscription with the activity; updates are applied on the main
        // thread because they touch views.
        RxBus.getInstance()
            .observe(RenameEvent::class.java)
            .compose(bindToLifecycle())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { renameEvent ->
                val oldFilePath = this@PhotoBrowseActivity.data.data
                LogUtils.d(getPageTag(), "文件老路径为$oldFilePath")
                // Keeps the directory and swaps the name, e.g. /sdcard/DCIM/a.jpg with newName
                // b.jpg gives /sdcard/DCIM/b.jpg.
                val file = oldFilePath.substring(0, oldFilePath.lastIndexOf(File.separator)) + File.separator + renameEvent.newName
                this@PhotoBrowseActivity.data.data = file
                this@PhotoBrowseActivity.data.displayName = renameEvent.newName
                // The rename is assumed to concern the current page, so only that adapter slot is
                // replaced.
                getAdapter().dataList[viewPagerPhoto.currentItem] = file
                LogUtils.d(getPageTag(), "文件重命名路径为" + this@PhotoBrowseActivity.data.data)
                this@PhotoBrowseActivity.data.ext = FileUtils.getFileExtension(renameEvent.newName)
            })
    }

    private fun showMoreMenu(v: View) {
        // A photo counts as locked when its absolute path equals data.data; a null result means
        // nothing is locked.
        val lockedFiles = LockFileUtils.listLockFiles()
        var isLocked = false
        if (null != lockedFiles) {
            for (file: File in lockedFiles) {
                if (file.absolutePath == data.data) {
                    isLocked = true
                }
            }
        }
        val list: ArrayList<String>
        // Locked photos get only four entries, so position 4 (lock) cannot be chosen for them.
        if (isLocked) {
            list = arrayListOf(
                getString(R.string.operation_txt_copy),
                getString(R.string.operation_txt_move),
                getString(R.string.operation_txt_rename),
                getString(R.string.open_type)
            )
        } else {
            list = arrayListOf(
                getString(R.string.operation_txt_copy),
                getString(R.string.operation_txt_move),
                getString(R.string.operation_txt_rename),
                getString(R.string.open_type),
                getString(R.string.operation_txt_secret)
            )
        }
        // Declared before construction so the click lambda can dismiss the very window it belongs
        // to.
        var simplyMenu: SimplyMenuPopupWindow? = null
        simplyMenu = SimplyMenuPopupWindow(this, list) { _, _, pos ->
            when (pos) {
                0 -> {
                    val dialog = FilePasteDialog()
                    dialog.setData(ArrayList<MsBaseInfo>().apply { add(data) }, FilePasteDialog.Type.COPY)
                    dialog.showInTopActivity()
                }
                1 -> {
                    val dialog = FilePasteDialog()
                    dialog.setData(ArrayList<MsBaseInfo>().apply { add(data) }, FilePasteDialog.Type.MOVE)
                    dialog.showInTopActivity()
                }
                2 -> {
                    FileRenameDialog().apply {
                        setFileInfo(data)
                        showInTopActivity()
                    }
                }
                3 -> {
                    NodeFileOpenUtils().openAsImage(this, data)
                }
                4 -> {
                    showPrivateAddConfirmDialog()
                }
            }
            simplyMenu?.dismiss()
        }
        simplyMenu?.showMenuAt(v)
    }

    private fun showPrivateAddConfirmDialog() {
        ConfirmDialog().apply {
            setContentRes(R.string.operation_txt_secret_warn)
            setListener(object : ConfirmDialog.OnBtnClickListener {
                // The locking work is attached to onCancel; onConfirm does nothing.
                override fun onCancel(confirmDialog: ConfirmDialog) {
                    copyDialog.showInTopActivity()
                    val selectedList: ArrayList<MsBaseInfo> = arrayListOf(data)
                    // onResult only closes the loading dialog; onSuccess deletes the originals,
                    // closes the viewer and shows a toast.
                    LockFileUtils.lockFiles(selectedList, object : LockFileUtils.LockCallBack {
                        override fun onResult(list: MutableList<MsBaseInfo>?) {
                            copyDialog.dismiss()
                        }

                        override fun onSuccess() {
                            deleteFiles(selectedList)
                            copyDialog.dismiss()
                            finish()
                            KfToastUtils.showToast(R.string.operation_txt_rename_tips1)
                        }
                    })

                    // The confirm dialog closes right away, without waiting for the lock to
                    // finish.
                    this@apply.dismiss()
                }

                override fun onConfirm(confirmDialog: ConfirmDialog) {

                }

            })
            showInTopActivity()
        }
    }

    // Deletes the files off the main thread, then posts a DeleteEvent for them
    fun deleteFiles(data: List<MsBaseInfo>) {
        // Each path is deleted and then passed to MediaStoreModule.scanPaths; one 0 is emitted
        // after the whole loop and its value is ignored.
        Observable.create<Int> {
            for (info in data) {
                FileUtils.delete(info.data)
                MediaStoreModule.scanPaths(info.data)
            }
            it.onNext(0)
            it.onComplete()
        }
            .compose(RxJavaEt.getIo2MainObsT<Int>())
            .subscribe(Consumer {
                // The event carries the full list that was given, not only the files that were
                // really removed.
                RxBus.getInstance().post(DeleteEvent(data))
            })
    }

    // Returns silently on an empty path or a missing file. If File.delete returns false, nothing
    // changes and no event is posted.
    private fun deleteCurrentFile() {
        val currentIndex = viewPagerPhoto.currentItem
        val filePath = getAdapter().getItem(currentIndex)
        if (TextUtils.isEmpty(filePath)) {
            return
        }
        val file = File(filePath)
        if (!file.exists()) {
            return
        }
        if (file.delete()) {
            // data still describes the deleted page here, so listeners receive the removed file.
            RxBus.getInstance().post(DeleteEvent(arrayListOf(data)))
            // The adapter's list is edited in place and then set again, so the shared companion
            // list shrinks too.
            val newList: MutableList<String> = getAdapter().dataList
            newList.removeAt(currentIndex)
            getAdapter().setDataList(newList)
            // Deleting the last photo closes the viewer.
            if (newList.size == 0) {
                finish()
            } else {
                getAdapter().notifyDataSetChanged()
                // Deleting index 3 of 5 moves to index 2, and the page listener refreshes data.
                // Deleting index 0 keeps index 0, which now shows the former second photo, so data
                // is refreshed here directly.
                if (currentIndex > 0) {
                    viewPagerPhoto.currentItem = currentIndex - 1
                } else {
                    viewPagerPhoto.currentItem = 0
                    val file = File(getAdapter().dataList[0])
                    data.data = file.absolutePath
                    data.displayName = file.name
                    data.ext = FileUtils.getFileExtension(file.name)
                }
            }
        }
    }

    private fun hideBars() {
        // INVISIBLE rather than GONE keeps the bars' layout space, so the photo does not jump when
        // they toggle.
        appbar.visibility = View.INVISIBLE
        layoutBottomBar.visibility = View.INVISIBLE
        BarUtils.setSystemBarsVisible(this@PhotoBrowseActivity.window, false)
    }

    private fun showBars() {
        appbar.visibility = View.VISIBLE
        layoutBottomBar.visibility = View.VISIBLE
        BarUtils.setSystemBarsVisible(this@PhotoBrowseActivity.window, true)
    }

    private fun showDeleteDialog() {
        // The positive button deletes the current photo. The negative button has no listener and
        // only closes the dialog.
        DialogUtils.createDualButtonDialog(
            this,
            getString(R.string.operation_txt_delete_warn) + "\n\n",
            R.string.operation_txt_delete,
            R.string.common_cancel,
            DialogInterface.OnClickListener { dialog, _ ->
                deleteCurrentFile()
                dialog.dismiss()
            },
            null
        ).show()
    }

    // An empty list leaves the title as it is. Otherwise the file's lastModified time gives the
    // date for the title and the clock time for the subtitle.
    private fun updateTitle() {
        if (getAdapter().dataList.size == 0) {
            return
        }
        val file = File(getAdapter().dataList[this.viewPagerPhoto.currentItem])
        val time = file.lastModified()
        toolbar.title = TimeUtil.formatDate(time)
        toolbar.subtitle = TimeUtil.formatTime(time)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    // Must run before any getAdapter() call; initData calls it first.
    fun setAdapter(adapter: PhotoBrowsePagerAdapter) {
        this.adapter = adapter
    }
}
