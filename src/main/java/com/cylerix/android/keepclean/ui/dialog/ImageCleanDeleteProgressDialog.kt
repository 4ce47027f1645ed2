/*
 * Shows a progress dialog while image paths are handled one at a time on an IO thread, with mode
 * choosing the work: 0 passes each path to CleanUtils.cleanPath, 1 copies each file out of the
 * trash to a path decoded from its name, and 2 copies each file into the trash folder and then
 * deletes the original. setData must supply the paths and callback before initData runs. initData
 * records each path's size, and cleanImage advances processedCount while the main thread redraws
 * the counter and bar. On completion or cancel, StatusCallBack gets the processed paths and a
 * released size, and a toast reports the count.
 */
package com.cylerix.android.keepclean.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepclean.constants.FileConstants
import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepclean.ui.imageclean.TrashActivity
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.L

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.dialog_imageclean_file_delete.*

import java.io.File

/**
 * 描述： 直接删除、刷新进度条界面
 */
class ImageCleanDeleteProgressDialog(val mode: Int) : BaseDialog() {
    /**
     * Assigned only through setData; because it is lateinit, reading it in initData before setData
     * has run throws.
     */
    private lateinit var imagePathList: ArrayList<String>
    /**
     * Filled in initData in the same order as imagePathList, so cancelling can sum the sizes of
     * the first processedCount entries.
     */
    private var imagePathListSizes = ArrayList<Long>()
    /**
     * Raised in cleanImage after each path; because paths finish in list order, it is also the
     * length of the finished prefix of imagePathList.
     */
    private var processedCount: Int = 0
    /**
     * Only mode 2 adds to this; it is passed to onSizeReleased on completion.
     */
    private var totalSize: Long = 0
    /**
     * Written at the front of each trash file name in mode 2.
     */
    private  var  trashId = 0
    private lateinit var disposable: Disposable
    /**
     * Lets a caller also give the trashId used when building trash file names.
     */
    constructor(mode: Int, trashId: Int) : this(mode){
        this.trashId = trashId
    }

    /**
     * Only setData assigns this, since the setter is private.
     */
    var statusCallBack: StatusCallBack? = null
        private set

    override fun getLayoutId(): Int {
        return R.layout.dialog_imageclean_file_delete
    }

    override fun initViews(view: View) {

    }

    override fun initEvents() = btnCancel.setOnClickListener(this::onCancelClicked)

    override fun initData() {
        if(mode==1){
            tvDesc.text = getString(R.string.Picturecleaning_Recycle_restoring)
            btnCancel.text = getString(R.string.Picturecleaning_Recycle_cancelrestore)

        }else{
            tvDesc.text = getString(R.string.PictureCleanup_Deleting)
            btnCancel.text = getString(R.string.PictureCleanup_Deleting_Cancel)

        }
        imagePathList.forEach {
            imagePathListSizes.add(CleanUtils.getInstance().getPathLength(it))
        }
        tvTotalNum.text = "/" + imagePathList.size

        // cleanImage does its work synchronously inside flatMap on the IO thread and returns a
        // single count, so paths finish in list order; each count is delivered on the main thread.
        Observable.fromIterable(imagePathList).flatMap(Function<String, ObservableSource<Int>> { path -> cleanImage(path) })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Any> {
                    override fun onComplete() {
                        // After 500 ms, results go out only if the dialog is still visible;
                        // otherwise the callback never hears of completion.
                        BaseApp.postDelayed({
                            if (isVisible) {
                                LogUtil.logDebug("ImageCleanDeleteProgressDialog", "onComplete,isVisible true")
                                statusCallBack?.onComplete()
                                if(mode==1){
                                    ToastUtils.showShortToast( getString(R.string.Picturecleaning_Recycle_restoresuccess, imagePathList.size.toString()))
                                }else{
                                    ToastUtils.showShortToast( getString(R.string.Picturecleaning_Recycle_deletesuccess, imagePathList.size.toString()))
                                }

                                statusCallBack?.onPathsProcessed(imagePathList)
                                LogUtil.logDebug("ImageCleanDeleteProgressDialog", "图片清理，回调Size${totalSize}")
                                statusCallBack?.onSizeReleased(totalSize)
                                dismissAllowingStateLoss()
                            } else {
                                LogUtil.logDebug("ImageCleanDeleteProgressDialog", "onComplete完成,isVisible false")
                            }
                        }, 500)


                    }

                    override fun onSubscribe(d: Disposable) {
                        // Stored so onCancelClicked can stop the remaining paths.
                        disposable = d
                    }

                    override fun onNext(value: Any) {
                        updateProgress((value as Number).toInt())
                    }

                    override fun onError(e: Throwable) {
                        e.printStackTrace()
                    }

                    private fun updateProgress(value: Int) {
                        if (tvDeleteum != null) {
                            tvDeleteum.text = processedCount.toString()
                            // The bar shows the processed count as a percentage of the list: 3 of
                            // 12 gives 3 * 100 / 12 = 25.
                            progressView.progress = (tvDeleteum.text.toString().toDouble() * 100 / imagePathList.size).toInt()
                        }


                    }

                })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent) = false
    /**
     * Must be called before the dialog's initData runs, because imagePathList is lateinit.
     */
    fun setData(imagePathList: ArrayList<String>, statusCallBack: StatusCallBack) {
        this.imagePathList = imagePathList
        this.statusCallBack = statusCallBack

    }

    private fun cleanImage(path: String): ObservableSource<Int> {
        when(mode){
            0 ->{
                CleanUtils.getInstance().cleanPath(path)
            }1 ->{
                val file = File(path)
                // A trash name is trashId, then separator, then the encoded original path, so
                // element 1 after splitting is the encoded path that decodePath turns back into
                // the restore target.
                val newFileName = CleanUtils.decodePath(file.name.split(TrashActivity.separator)[1])
                // The trash copy is deleted only when the copy back succeeded, so a failed copy
                // leaves the file in the trash.
                if (FileUtils.copyFile(File(path), File(newFileName))) {
                    FileUtils.deleteFileOrDirByPath(path)
                }
            }2 ->{
                totalSize += CleanUtils.getInstance().getPathLength(path)
                val file = File(path)
                // The name joins trashId, TrashActivity.separator and the encoded absolute path,
                // which is the form mode 1 splits apart when restoring.
                val trashFile =
                    File(FileConstants.TRASH_PATH + File.separator + "$trashId${TrashActivity.separator}" + CleanUtils.encodePath(
                        File(
                            path
                        ).getAbsolutePath()
                    ));
                L.logDebug("=========== " +file.absolutePath)
                L.logDebug("===========" +trashFile.getAbsolutePath())
                val copied = FileUtils.copyFile(file,trashFile)
                L.logDebug("===========" +copied)
                // The original is removed only when the copy succeeded.
                if (copied) {
                    L.logDebug("===========" +FileUtils.deleteFileOrDirByPath(path))
                }
            }
        }
        processedCount++
        try {
            // Holds each path for at least 100 ms so progress steps stay visible; an interrupt
            // restores the thread's interrupt flag.
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
            Thread.currentThread().interrupt()
        } catch (e: Exception) {
            e.printStackTrace()

        }

        // The running count is emitted as the item that onNext turns into the progress display.
        return Observable.just(processedCount)
    }

    /**
     * Cancelling disposes the stream, then reports only the first processedCount paths and the sum
     * of their stored sizes: two finished paths of 10 and 20 bytes report 30.
     */
    private fun onCancelClicked(v: View) {
        statusCallBack?.onCancel()
        dismissAllowingStateLoss()
        disposable.dispose()
        statusCallBack?.onPathsProcessed(ArrayList(imagePathList.subList(0, processedCount)))
        var deletedSize: Long = 0
        for (i in 0 until processedCount) {
            deletedSize += imagePathListSizes[i]
        }

        statusCallBack?.onSizeReleased(deletedSize)
        if(mode==1){
            ToastUtils.showShortToast( getString(R.string.Picturecleaning_Recycle_restoresuccess, processedCount.toString()))
        }else{
            ToastUtils.showShortToast( getString(R.string.Picturecleaning_Recycle_deletesuccess, processedCount.toString()))
        }

    }

    companion object

    /**
     * Both completion and cancel call onPathsProcessed and then onSizeReleased, after onComplete
     * or onCancel.
     */
    interface StatusCallBack {
        fun onCancel()
        fun onComplete()
        fun onPathsProcessed(paths: ArrayList<String>)
        fun onSizeReleased(size: Long)
    }
}
