/*
 * Runs the home clean screen, where a set of cards (trash ring, file recovery, image clean, large
 * files, unused apps) each open a screen and show scan results. Card clicks go through an optional
 * OperateCallBack. When it reports a grant, the target screen opens and startScanIfPermitted runs.
 * startScanIfPermitted is also called from onResume: it starts the trash, file-recovery and
 * large-file scans once per fragment instance and rebuilds the unused-app card. The results come
 * back on the main thread, and RxBus events from other screens reload single cards. Shared fields
 * tie these steps together: startScanFlag, the sticky has* flags, a five-minute rebuild throttle
 * in lastRamShowTime, and waitingPermissionResult, which links the usage-permission dialog, the
 * settings screen and a one-second polling runnable.
 */
package com.pelrivik.android.keepfile.ui.home.clean

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.cylerix.android.keepclean.data.ImageCleanFileCache
import com.cylerix.android.keepclean.data.model.LargeFiles
import com.cylerix.android.keepclean.ui.clean.TrashCleanGlobalManager
import com.cylerix.android.keepclean.ui.dialog.PermissonSingleDialog
import com.cylerix.android.keepclean.ui.imageclean.ImageCleanScanActivity
import com.cylerix.android.keepclean.ui.largefile.LargeFileCleanActivity
import com.cylerix.android.keepclean.util.AppThreadPoolExecutor
import com.cylerix.android.keepclean.util.CleanPermissionHelper
import com.cylerix.android.keepclean.util.CleanUnitUtil
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.ImageScanCompleteEvent
import com.cylerix.android.keepclean.util.IntentUtil
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepclean.util.getAppUsePermissionText
import com.cylerix.android.keepclean.util.getMissingUsagePermissions
import com.cylerix.android.keepclean.util.getMissingUsagePermissionsAlt
import com.cylerix.android.keepclean.util.getNonSystemPackages
import com.cylerix.android.keepclean.util.isBackgroundPopPermissionGranted
import com.cylerix.android.keepclean.util.ScanInfoHolder
import com.cylerix.android.keepclean.widget.FloatWindow
import com.cylerix.android.keepclean.widget.ImageCleanItemViewLite
import com.cylerix.android.keepclean.widget.ImgRippleView
import com.cylerix.android.keepclean.widget.MainBigFileViewLite
import com.cylerix.android.keepclean.widget.MainRamCleanViewLite
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBaseActivity
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.ui.filerecovery.activity.FileRecoveryActivity
import com.pelrivik.android.keepfile.ui.filerecovery.activity.FileRecoveryCompleteEvent
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil
import com.pelrivik.android.keepfile.ui.home.MainActivity
import com.pelrivik.android.keepfile.ui.home.home.HomeFragment
import com.pelrivik.android.keepfile.uitls.AppUtils
import com.pelrivik.android.keepfile.widget.FileRecoveryLiteView
import io.reactivex.android.schedulers.AndroidSchedulers
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class CleanFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return  R.layout.fragment_clean
    }

    override fun initListener() {

    }

    private val tag = CleanFragment::class.java.name

    /**
     * When set, every card click first goes through handleOperate and only acts in onGranted. When
     * null, clicks open the target screen directly and never call startScanIfPermitted.
     */
    private var operateCallBack: OperateCallBack? = null
    /**
     * Returns this so the setter can be chained where the fragment is created.
     */
    fun setOperateCallBack(operateCallBack: OperateCallBack?): CleanFragment {
        this.operateCallBack = operateCallBack
        return this
    }

    interface OperateCallBack {
        /**
         * The Boolean result is ignored by every listener in this fragment; only the granted and
         * denied callbacks matter here.
         */
        fun handleOperate(callback: HomeFragment.MainOpenPermissionCallback? = null): Boolean
    }

    /**
     * All listeners are found through the fragment's view. If that view is null at this point,
     * every lookup yields null and no click handler or card is wired, though the RxBus
     * subscriptions below are still made.
     */
    override fun initData() {
        val onClickOpenFileRecovery = View.OnClickListener {
            // A rapid second tap returns at once, so one gesture cannot open two screens or start
            // two permission flows.
            if (CommonUtil.isFastClick()) return@OnClickListener
            if (operateCallBack != null){
                // The screen is opened before startScanIfPermitted, so the scan starts while the
                // user is already in the new activity. onDenied leaves everything unchanged.
                operateCallBack?.handleOperate(callback = object :HomeFragment.MainOpenPermissionCallback{
                    override fun onGranted() {
                        openFileRecovery()
                        startScanIfPermitted()
                    }

                    override fun onDenied() {
                    }

                })
            }else{
                openFileRecovery()
            }
        }
        // The whole card and its button share one listener, so both behave the same way.
        view?.findViewById<ConstraintLayout>(R.id.cl_card_file_recovery)?.setOnClickListener(onClickOpenFileRecovery)
        view?.findViewById<Button>(R.id.btn_card_file_recovery)?.setOnClickListener(onClickOpenFileRecovery)

        val onClickOpenTrashList = View.OnClickListener {
            //快速点击时不会进入
            if (CommonUtil.isFastClick()) return@OnClickListener

            if (operateCallBack != null){
                operateCallBack?.handleOperate(callback = object :HomeFragment.MainOpenPermissionCallback{
                    override fun onGranted() {
                        openTrashList()
                        startScanIfPermitted()
                    }

                    override fun onDenied() {
                    }

                })
            }else{
                openTrashList()
            }
        }
        // Five top-area views open the trash list with the same listener and guard.
        view?.findViewById<Button>(R.id.btn_clean)?.setOnClickListener(onClickOpenTrashList)
        view?.findViewById<ImgRippleView>(R.id.rippleview)?.setOnClickListener(onClickOpenTrashList)
        view?.findViewById<AppCompatImageView>(R.id.iv_top)?.setOnClickListener(onClickOpenTrashList)
        view?.findViewById<ConstraintLayout>(R.id.cl_top_mid)?.setOnClickListener(onClickOpenTrashList)
        view?.findViewById<TextView>(R.id.tv_top_mid_desc)?.setOnClickListener(onClickOpenTrashList)

        val onClickOpenImageClean = View.OnClickListener {
            //快速点击时不会进入
            if (CommonUtil.isFastClick()) return@OnClickListener

            if (operateCallBack != null){
                operateCallBack?.handleOperate(callback = object :HomeFragment.MainOpenPermissionCallback{
                    override fun onGranted() {
                        openImageClean()
                        startScanIfPermitted()
                    }

                    override fun onDenied() {
                    }

                })
            }else{
                openImageClean()
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.cardImage)?.setOnClickListener(onClickOpenImageClean)
        view?.findViewById<Button>(R.id.btn_card_image_clean)?.setOnClickListener(onClickOpenImageClean)

        // context may be null here if the fragment is detached; it is passed to IntentUtil
        // unchanged.
        val large_file_listener = View.OnClickListener {
            //快速点击时不会进入
            if (CommonUtil.isFastClick()) return@OnClickListener

            if (operateCallBack != null){
                operateCallBack?.handleOperate(callback = object :HomeFragment.MainOpenPermissionCallback{
                    override fun onGranted() {
                        IntentUtil.openLargeFileClean(context)
                        startScanIfPermitted()
                    }

                    override fun onDenied() {
                    }

                })
            }else{
                IntentUtil.openLargeFileClean(context)
            }
        }

        view?.findViewById<ConstraintLayout>(R.id.cl_card_big_file)?.setOnClickListener(large_file_listener)
        view?.findViewById<Button>(R.id.btn_card_big_file_clean)?.setOnClickListener(large_file_listener)
        
        // Each subscription is observed on the main thread because the handlers touch views.
        // bindToLifecycle ends the subscription with this fragment's lifecycle.
        RxBus.getInstance().observe(FileRecoveryCompleteEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<FileRecoveryCompleteEvent>())
            .subscribe { fileRecoveryCompleteEvent ->
                // 接收到文件恢复执行操作完毕事件
                LogUtil.logDebug(tag, "收到文件恢复执行操作完毕事件 - 开始文件恢复扫描")
                // Rescans the recovery images on IO and redraws that card once the recovery screen
                // reports it has finished.
                loadFileRecoveryImage()
            }

        RxBus.getInstance().observe(ImageScanCompleteEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<ImageScanCompleteEvent>())
            .subscribe { event: ImageScanCompleteEvent? ->
                // 扫描完毕之后刷新上面的几个大类
                LogUtil.logDebug(tag, "图片扫描完毕")
                // Only redraws from ImageCleanFileCache; no new scan is started here.
                refreshImageCleanCard()
            }

        //大文件清理
        RxBus.getInstance().observe(LargeFileCleanActivity.LargeImageCompleteEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle<LargeFileCleanActivity.LargeImageCompleteEvent>())
            .subscribe { event: LargeFileCleanActivity.LargeImageCompleteEvent? ->
                LogUtil.logDebug(tag, "收到大文件执行操作完毕事件 - 开始大文件扫描")
                // The large-file list is rescanned, because the large-file screen may have deleted
                // files.
                loadLargeFileData()
            }

    }

    /**
     * Starts the ripple animation on the top ring. refreshTopCard later swaps its bitmap and
     * restarts it.
     */
    override fun initView(rootView: View?, savedInstanceState: Bundle?) {
        hideTitleBar()
        removeStatusBar()

        view?.findViewById<ImgRippleView>(R.id.rippleview)?.start()
    }

    /**
     * hasFileRecoveryItems is sticky: once a scan finds files it stays true. For example, a first
     * scan of 3 files shows the list; a later scan of 0 files still rebuilds the container, now
     * with an empty list, instead of restoring the end icon.
     */
    private fun showFileRecoveryCard(deleteFileList: ArrayList<File>) {
        if (deleteFileList.size > 0) {
            hasFileRecoveryItems = true
        }

        if (hasFileRecoveryItems) {

            view?.findViewById<FrameLayout>(R.id.fl_container_file_recovery)?.removeAllViews()
            view?.findViewById<FrameLayout>(R.id.fl_container_file_recovery)?.addView(activity?.let {
                FileRecoveryLiteView(it, deleteFileList, 1)
            }
            )
            view?.findViewById<FrameLayout>(R.id.fl_container_file_recovery)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.iv_card_file_recovery_end)?.visibility = View.GONE
        }
    }

    /**
     * 大文件的描述和UI上的数据分开了
     */
    private fun showLargeFileCard(largeFiles: LargeFiles) {
        // The total is stored before any drawing, so the refreshBigFileCard call at the end reads
        // this scan's size instead of the previous one.
        ScanInfoHolder.saveLargeFilesScanResult(largeFiles.totalSize, largeFiles.count)

        if (largeFiles.count > 0) {
            // Sticky like hasFileRecoveryItems. After one non-empty result, later results with
            // zero files still replace the container view.
            hasLargeFileItems = true
        }

        if (hasLargeFileItems) {
            view?.findViewById<FrameLayout>(R.id.fl_container_bigfile)?.removeAllViews()
            view?.findViewById<FrameLayout>(R.id.fl_container_bigfile)?.addView(MainBigFileViewLite(context, largeFiles))
            view?.findViewById<FrameLayout>(R.id.fl_container_bigfile)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.iv_card_big_file_end)?.visibility = View.GONE
        }

        refreshBigFileCard()
    }

    /**
     * Kept so the confirm click and the polling runnable can dismiss the dialog; the runnable also
     * clears it.
     */
    private var permissionDialog: PermissonSingleDialog? = null
    /**
     * Set true by requestPermission. Whichever runs first, initRamCard or the polling runnable,
     * clears it and acts on it, so the success or failure event is reported once per trip to
     * settings.
     */
    private var waitingPermissionResult = false

    /**
     * On confirm, the dialog is dismissed, the click is reported and settings open. Polling for
     * the grant starts only when isBackgroundPopPermissionGranted returns true; otherwise
     * initRamCard on the next onResume checks the result.
     */
    private fun showPermissionDialog() {
        val dialog = PermissonSingleDialog()
        dialog.setPermission(getAppUsePermissionText(dialog.context))
        dialog.setMessageResId(R.string.PhoneBoost_AccessibilityPermission_Dialoge1)
        dialog.confirmClick = {
            if (permissionDialog != null && permissionDialog!!.isVisible) {
                permissionDialog?.dismissAllowingStateLoss()
            }
            dialog.reportEvent("KF_Permission_App_Allow")
            requestPermission()
            if (isBackgroundPopPermissionGranted(dialog.context)) {
                //这里开启定时器 有些是后台弹窗权限。。
                restartPermissionTimer()
            }
        }
        // Stored before showDialog so the confirm lambda, which runs later, sees this dialog
        // through the field.
        permissionDialog = dialog
        reportEvent("KF_Permission_App_Show")
        permissionDialog?.showDialog(activity?.supportFragmentManager)
    }

    /**
     * Chooses the image category with the most files and shows its preview and size.
     * hasImageCleanFiles is recomputed from the cache on every call, unlike the sticky flags of
     * the other cards.
     */
    private fun refreshImageCleanCard() {
        hasImageCleanFiles = !ImageCleanFileCache.isEmpty()
        if (!hasImageCleanFiles) {
            view?.findViewById<TextView>(R.id.tv_card_image_clean_desc)?.setText(R.string.Clean_txt_photocleaner)
        } else {
            var imageCleanSize = ""
            view?.findViewById<FrameLayout>(R.id.fl_container_image_clean)?.removeAllViews()
            // Returning here leaves the container emptied and skips refreshBigFileCard at the end.
            if (activity == null) {
                return
            }
            activity?.let {
                // The host must be an RxBaseActivity; any other host makes this cast throw
                // ClassCastException.
                val activity = it as RxBaseActivity

                val blurCount = ImageCleanFileCache.blurFiles.size
                val imageCount = ImageCleanFileCache.imageFiles.size
                val screenshotCount = ImageCleanFileCache.screenshotFiles.size
                val duplicateCount = ImageCleanFileCache.duplicateFiles.size
                // Ties go to the first branch in the order blur, image, screenshot, duplicate. For
                // example, blur 5, image 5, screenshot 2, duplicate 0 picks blur; blur 1, image 3,
                // screenshot 3 picks image.
                if (blurCount >= imageCount && blurCount >= screenshotCount && blurCount >= duplicateCount) {
                    //模糊图片
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_title)?.setText(context?.getString(R.string.PictureCleanup_BlurPicture))
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_desc)?.setText(ImageCleanFileCache.getBlurFilesSize())
                    imageCleanSize = ImageCleanFileCache.getBlurFilesSize()
                    // The number passed to ImageCleanItemViewLite differs per branch (3, 0, 1, 5)
                    // and goes with that branch's file list.
                    view?.findViewById<FrameLayout>(R.id.fl_container_image_clean)?.addView(
                        ImageCleanItemViewLite(
                            activity,
                            3,
                            ImageCleanFileCache.blurFiles
                        )
                    )
                } else if (imageCount >= blurCount && imageCount >= screenshotCount && imageCount >= duplicateCount) {
                    //截屏图片
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_title)?.setText(context?.getString(R.string.Picturecleaning_Screenshotpicture))
                    imageCleanSize = ImageCleanFileCache.getImageFilesSize()
                    view?.findViewById<FrameLayout>(R.id.fl_container_image_clean)?.addView(
                        ImageCleanItemViewLite(
                            activity,
                            0,
                            ImageCleanFileCache.imageFiles
                        )
                    )
                } else if (screenshotCount >= blurCount && screenshotCount >= imageCount && screenshotCount >= duplicateCount) {
                    //大图片
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_title)?.setText(context?.getString(R.string.Picturecleaning_Bigpicture))
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_desc)?.setText(ImageCleanFileCache.getScreenshotFilesSize())
                    imageCleanSize = ImageCleanFileCache.getScreenshotFilesSize()
                    view?.findViewById<FrameLayout>(R.id.fl_container_image_clean)?.addView(
                        ImageCleanItemViewLite(
                            activity,
                            1,
                            ImageCleanFileCache.screenshotFiles
                        )
                    )
                } else {
                    //相似图片（缩略图，高清图，美颜废片）
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_title)?.setText(context?.getString(R.string.PictureCleanup_Thumbnail))
                    view?.findViewById<TextView>(R.id.tv_card_image_clean_desc)?.setText(ImageCleanFileCache.getDuplicateFilesSize())
                    imageCleanSize = ImageCleanFileCache.getDuplicateFilesSize()
                    view?.findViewById<FrameLayout>(R.id.fl_container_image_clean)?.addView(
                        ImageCleanItemViewLite(
                            activity,
                            5,
                            ImageCleanFileCache.duplicateFiles
                        )
                    )
                }
            }

            // Builds the final description, whatever branch ran; any desc text set inside the
            // branches is replaced at the end.
            val string = SpannableString(
                getString(
                    R.string.common_txt_take_space,
                    imageCleanSize
                )
            )
            // The span start is where the placeholder sits in the raw template, and the span
            // length is that of the inserted size. For example, with the template "Takes %1$s" and
            // the size "12 MB", the span covers 6..11. This holds only if no text before the
            // placeholder changes length when formatted.
            val sizePos = getString(R.string.common_txt_take_space).indexOf("%1\$s")
            val sizeTxt = imageCleanSize
            string.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.home_btn_text_red
                    )
                ), sizePos, sizePos + sizeTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView>(R.id.tv_card_image_clean_desc)?.setText(string)
            view?.findViewById<FrameLayout>(R.id.fl_container_image_clean)?.visibility = View.VISIBLE
            view?.findViewById<AppCompatImageView>(R.id.iv_card_image_clean_end)?.visibility = View.GONE
        }
        // Also redraws the top card, because refreshBigFileCard calls refreshTopCard first.
        refreshBigFileCard()
    }



    /**
     * Holds the unused-app computation. It is cancelled before each relaunch so only the latest
     * run can fill the card. MainScope is not tied to the fragment, so the collector checks the
     * activity's state itself.
     */
    private var ramCardJob: Job? = null
    /**
     * Limits rebuilds to one per 300000 ms (5 minutes). Setting it to 0 forces the next call to
     * rebuild: this happens on a permission grant, a click into app management, or the polling
     * runnable.
     */
    private var lastRamShowTime = 0L
    /**
     * With usage access, builds the card for apps unused for 30 days, with their total size.
     * Without it, shows a card that opens the permission dialog. The result of a trip to settings
     * is reported here if one is pending.
     */
    private fun initRamCard() {
        val permissionList = getMissingUsagePermissions(context)
        // An empty list of missing usage permissions means access is granted.
        if (permissionList.size == 0) {
            //已获取权限
            if (waitingPermissionResult) {
                waitingPermissionResult = false
                reportEvent("KF_Permission_App_Allow_Success")
                // The throttle is reset so the card is built right after the grant, even if it was
                // built less than five minutes ago.
                lastRamShowTime = 0
            }
            // For example, if the card was built at 1,000,000 and it is now 1,200,000, the
            // difference of 200,000 is under 300,000, so the existing card is kept.
            if (System.currentTimeMillis() - lastRamShowTime < 300000L) {
                return
            }
            lastRamShowTime = System.currentTimeMillis()
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.removeAllViews()
            val mInflater = LayoutInflater.from(activity)
            val root = mInflater.inflate(
                R.layout.layout_home_header_clean_ram,
                null
            )
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.addView(root)
            // Fills the title placeholder with "4" followed by the week string, using text
            // replacement rather than format arguments.
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.findViewById<TextView>(R.id.tv_card_ram_title)?.text =
                getString(R.string.card_title_unused_app).replace(
                    "%1\$s", "4" + getString(R.string.report_title_time_week)
                )
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.findViewById<TextView>(R.id.tv_card_image_ram_desc)?.text =
                getString(R.string.common_txt_loading) //计算大小中
            ramCardJob?.cancel()
            ramCardJob = MainScope().launch {
                // Both values are captured by the flow and by the size callbacks. total is read in
                // collect after the emit, so it must be final by then.
                var total = 0L
                var pendingSizes = 0
                flow {
                    val installedApps = getNonSystemPackages(context)

                    val unUsedInstallApps = arrayListOf<PackageInfo>()

                    // Stats are queried from time 0 to now in yearly buckets, so all history the
                    // system keeps is covered.
                    val usm = BaseApp.instance.application.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
                    val stats =
                        usm.queryUsageStats(
                            UsageStatsManager.INTERVAL_YEARLY, 0L, System.currentTimeMillis()
                        )
                    // A package can appear in several buckets, so only its latest lastTimeUsed is
                    // kept. For example, buckets with 100 and 250 leave 250.
                    val map = HashMap<String, Long>()
                    stats.forEach {
                        val key = it.packageName
                        val pTime = it.lastTimeUsed // milliseconds
                        val time = map[key] ?: 0L
                        if (time < pTime) {
                            map[key] = pTime
                        }
                    }
                    val selfPack = BaseApp.instance.application.packageName
                    installedApps.forEach {
                        // This app itself is never listed as unused.
                        if (it.packageName == selfPack) return@forEach
                        // A package with no usage stats gets 0, so now minus 0 always exceeds
                        // MAX_TIME and it counts as unused.
                        val lastUseTime = map[it.packageName] ?: 0L
                        if (System.currentTimeMillis() - lastUseTime > MAX_TIME) {
                            // 不活跃应用
                            unUsedInstallApps.add(it)
                            // The app stays in the list even without applicationInfo; only its
                            // size is left out of total.
                            if (it.applicationInfo == null) return@forEach
                            // From O the size is read synchronously per uid. Older versions ask
                            // for it asynchronously; pendingSizes++ here is matched by pendingSizes-- in the
                            // callback.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                total += AppUtils.getUidStorageSize(it.applicationInfo.uid)
                            } else {
                                pendingSizes++
                                AppUtils.getAppSize(it.packageName) {
                                    total += it
                                    pendingSizes--
                                }
                            }
                        }
                    }
                    // On O and above every size was added synchronously and pendingSizes stays 0, so the
                    // list can be emitted at once.
                    if (pendingSizes == 0) {
                        emit(unUsedInstallApps)
                        return@flow
                    }
                    // 等待异步计算的应用大小全部返回
                    while (true) {
                        if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
                            return@flow
                        }

                        delay(100)
                        if (pendingSizes == 0) {
                            break
                        }
                    }
                    emit(unUsedInstallApps)
                }.flowOn(Dispatchers.IO).catch {
                }.collect {
                    // The collector may run after the user has left, so the activity is checked
                    // before touching views.
                    if (activity == null || activity!!.isFinishing || activity!!.isDestroyed) {
                        return@collect
                    }
                    // root is the layout this same call added to vgCardRamContainer. The cancel at
                    // the start of the next rebuild stops an older run from filling a stale
                    // layout.
                    val flContainer = root?.findViewById<ViewGroup>(R.id.fl_container_ram)
                    val btnCard = root?.findViewById<Button>(R.id.btn_card_ram)
                    // The preview gets the whole list, while the size covers only apps whose size
                    // could be read.
                    flContainer?.addView(MainRamCleanViewLite(context, it))

                    val sizeTxt = StorageUtil.formatStorageSize(total)
                    val string = SpannableString(
                        getString(
                            R.string.common_txt_take_space,
                            sizeTxt
                        )
                    )
                    // Same span technique as the image card: the red span starts where the
                    // placeholder sits and is as long as the formatted total.
                    val sizePos = getString(R.string.common_txt_take_space).indexOf("%1\$s")
                    string.setSpan(
                        ForegroundColorSpan(
                            resources.getColor(
                                R.color.home_btn_text_red
                            )
                        ), sizePos, sizePos + sizeTxt.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.findViewById<TextView>(R.id.tv_card_image_ram_desc)?.text =
                        string

                    val onClick = View.OnClickListener {
                        if (CommonUtil.isFastClick()) {
                            return@OnClickListener
                        }
                        // Clearing the throttle makes the next onResume rebuild the card, so apps
                        // removed in app management drop out.
                        lastRamShowTime = 0L
                        IntentUtil.openAppManage(activity)
                    }
                    view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)
                        ?.setOnClickListener(onClick)
                    btnCard?.setOnClickListener(onClick)
                }
            }
        } else {
            //没有获取权限
            if (waitingPermissionResult) {
                waitingPermissionResult = false
                reportEvent("KF_Permission_App_Allow_Failed")
            }
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.removeAllViews()
            val mInflater = LayoutInflater.from(activity)
            val root = mInflater.inflate(
                R.layout.layout_home_header_clean_ram_nopermission,
                null
            )
            val btnCard = root?.findViewById<Button>(R.id.btn_card_ram_no_permission)
            // Both the container and the button open the permission dialog, guarded against fast
            // double taps.
            val onClick = View.OnClickListener {
                if (CommonUtil.isFastClick()) {
                    return@OnClickListener
                }
                showPermissionDialog()
            }
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.setOnClickListener(onClick)
            btnCard?.setOnClickListener(onClick)
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.addView(root)
        }
    }

    /**
     * Opens the permission settings with request code 0, the same code the polling runnable later
     * passes to finishActivity. It then marks a result as pending and shows the floating window
     * 500 ms later, once settings has had time to appear.
     */
    private fun requestPermission() {
        PermissionsHelper.openPermissionSettings(
            activity,
            0
        )
        waitingPermissionResult = true
        BaseApp.postDelayed(Runnable {
            FloatWindow.show(
                context
            )
        }, 500)
    }

    /**
     * Removing the runnable before posting keeps a single one-second polling chain, even if the
     * dialog is confirmed twice. Any exception from the handler is swallowed.
     */
    private fun restartPermissionTimer() {
        try {
            BaseApp.mainHandler.removeCallbacks(checkPermissionRunnable)
            BaseApp.mainHandler.postDelayed(checkPermissionRunnable, 1000L)
        } catch (e: Throwable) {
        }
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled when the fragment is destroyed. Drawing
     * happens on the main thread, and its view lookups are null-safe if the view is gone.
     */
    private fun loadFileRecoveryImage() {
        lifecycleScope.launch(Dispatchers.IO) {
            val deleteFileList = GetTrashFileUtil.getBrandImageFiles()
            LogUtil.logDebug(tag, "文件恢复扫描完毕，数量为" + deleteFileList.size)
            withContext(Dispatchers.Main) {
                showFileRecoveryCard(deleteFileList)
            }
        }
    }


    /**
     * getLargeFiles(false) runs on IO. showLargeFileCard then saves the result to ScanInfoHolder
     * and redraws on the main thread.
     */
    private fun loadLargeFileData() {
        lifecycleScope.launch(Dispatchers.IO) {
            val largeFiles: LargeFiles = CleanUtils.getInstance().getLargeFiles(false)
            LogUtil.logDebug(tag, "大文件扫描完毕，数量为" + largeFiles.count)
            withContext(Dispatchers.Main) {
                showLargeFileCard(largeFiles)
            }
        }
    }

    /**
     * Reads the stored total instead of a fresh scan, so the card shows the last saved result. A
     * positive total is shown as red size text with one decimal; zero or less shows the tip text.
     */
    private fun refreshBigFileCard() {//更新大文件卡圈描述 和 图标

        refreshTopCard()

        val totalSize: Long = ScanInfoHolder.getLargeFilesTotalSize()
        if (totalSize > 0) {
            LogUtil.logDebug(tag, "大文件清理,total为" + totalSize)
            val sizeString = ConvertUtils.byte2FitMemorySize(totalSize, 1)
            val string = SpannableString(
                getString(
                    R.string.common_txt_take_space,
                    sizeString
                )
            )
            val sizePos = getString(R.string.common_txt_take_space).indexOf("%1\$s")
            string.setSpan(
                ForegroundColorSpan(resources.getColor(R.color.home_btn_text_red)), sizePos, sizePos + sizeString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            view?.findViewById<TextView>(R.id.tv_card_big_file_desc)?.setText(string)
        } else {
            view?.findViewById<TextView>(R.id.tv_card_big_file_desc)?.setText(R.string.clean_txt_bigfiletips)
        }

    }

    /****************************************打开系统操作*****************************************/
    /**
     * 打开文件恢复
     */
    private fun openFileRecovery() {
        // Started with the value 1, the same number FileRecoveryLiteView receives in
        // showFileRecoveryCard.
        FileRecoveryActivity.start(activity, 1)
    }

    /**
     * Set on the first call with storage permission and never reset. The trash, file-recovery and
     * large-file scans therefore start at most once per fragment instance; later loads come from
     * RxBus events.
     */
    private var startScanFlag = false //进入扫描全流程开始标志

    private fun openTrashList() {
        IntentUtil.openTrashList(activity, 0)
    }

    /**
     * 打开图片清理
     */
    private fun openImageClean() {
        startActivity(Intent(context, ImageCleanScanActivity::class.java))
    }

    /**************************************扫描文件操作********************************************/

    private var hasImageCleanFiles = false

    /**
     * If trash was cleaned in the last 300000 ms, shows the clean ring with a blue button and
     * forces the size to 0. Otherwise shows the orange ring and the trash manager's total. For
     * example, a clean 2 minutes ago shows the plain middle text even when the manager still holds
     * a size.
     */
    private fun refreshTopCard() {//更新卡圈描述
        val currentTimeMillis = System.currentTimeMillis()
        val lastCleanTime = SPHelper.instance.getLong("last_clean_trash_time", 0L)
        var totalSize = 0L

        if (currentTimeMillis - lastCleanTime < 300000L) {
            view?.findViewById<AppCompatImageView>(R.id.iv_top)?.setImageResource(R.mipmap.home_ring_02)
            view?.findViewById<ImgRippleView>(R.id.rippleview)?.setBitmapResource(R.mipmap.home_ring_02)
            view?.findViewById<ImgRippleView>(R.id.rippleview)?.start()
            view?.findViewById<Button>(R.id.btn_clean)?.setBackgroundResource(R.drawable.selector_btn_b1_blue)
            totalSize = 0L
        } else {
            view?.findViewById<AppCompatImageView>(R.id.iv_top)?.setImageResource(R.mipmap.home_ring_01)
            view?.findViewById<ImgRippleView>(R.id.rippleview)?.setBitmapResource(R.mipmap.home_ring_01)
            view?.findViewById<ImgRippleView>(R.id.rippleview)?.start()
            view?.findViewById<Button>(R.id.btn_clean)?.setBackgroundResource(R.drawable.selector_btn_b1_orange)
            // This total may still be zero if the trash scan has not finished; it is redrawn when
            // the scan calls onComplete.
            totalSize = TrashCleanGlobalManager.getInstance().totalSize
        }

        LogUtil.logDebug(tag, "垃圾清理,total为" + totalSize)

        if (totalSize > 0) {
            view?.findViewById<TextView>(R.id.tv_top_mid)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_top_mid_start)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_top_mid_end)?.visibility = View.VISIBLE
            // The size is split into a number and a unit shown in two separate views, which
            // replace the single middle text.
            var formatSize = StorageUtil.convertStorageSize(totalSize)
            view?.findViewById<TextView>(R.id.tv_top_mid_start)?.setText(CleanUnitUtil.formatNumber(formatSize.value))
            view?.findViewById<TextView>(R.id.tv_top_mid_end)?.setText(formatSize.unit)
        } else {
            view?.findViewById<TextView>(R.id.tv_top_mid)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.tv_top_mid_start)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.tv_top_mid_end)?.visibility = View.GONE
        }
    }

    /**
     * Returns true only on the call that starts the scans, which needs both storage permission and
     * the unset flag. Both paths end in initRamCard, which makes its own throttle and permission
     * checks.
     */
    fun startScanIfPermitted(): Boolean {
        if (!startScanFlag && CleanPermissionHelper.hasStoragePermission()) {
            startScanFlag = true
            TrashCleanGlobalManager.getInstance().startScan(
                false,
                object : TrashCleanGlobalManager.ScanCallback {
                    // The scan can finish after the fragment is detached, so the context is
                    // checked before redrawing the cards.
                    override fun onComplete() {
                        if (context != null) {
                            refreshBigFileCard()
                        } else {
                            LogUtil.logInfo(tag, "getContext为空")
                        }
                    }

                    override fun onError(e: Throwable) {}
                })

            loadFileRecoveryImage()

            AppThreadPoolExecutor.prepare()


            loadLargeFileData()
            // The unused-app container is made visible only here, so it stays hidden until a scan
            // has started with storage permission.
            view?.findViewById<FrameLayout>(R.id.vgCardRamContainer)?.visibility = android.view.View.VISIBLE
            initRamCard()
            return true
        }
        initRamCard()
        return false
    }

    private var hasFileRecoveryItems = false
    private var hasLargeFileItems = false

    /**
     * Called on every return to the screen, including coming back from settings or from a card's
     * activity.
     */
    override fun onResume() {
        super.onResume()
        LogUtil.logInfo(tag, "12313123,onResume")
        // When scanning starts now, the callbacks redraw the cards later; otherwise the large-file
        // card is redrawn from the stored totals at once.
        if (!startScanIfPermitted()) {
            refreshBigFileCard()
        }
        // Runs even after refreshBigFileCard, which already called it, so the top card is
        // refreshed on both paths.
        refreshTopCard()
        // Posted so the floating window shown by requestPermission closes once the user is back.
        BaseApp.post { FloatWindow.dismiss() }
    }

    override fun onStop() {
        super.onStop()
        // The ripple is stopped and released only when the activity is gone or finishing. A plain
        // move to the background keeps it for the next resume.
        if (activity == null || activity!!.isFinishing) {
            view?.findViewById<ImgRippleView>(R.id.rippleview)?.stop()
            view?.findViewById<ImgRippleView>(R.id.rippleview)?.release()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending poll so the runnable stops scheduling once the fragment is
        // destroyed.
        BaseApp.mainHandler.removeCallbacks(checkPermissionRunnable)
    }

    /**
     * This polls once a second until no usage permission is missing. It stops rescheduling once
     * the fragment is no longer added.
     */
    private val checkPermissionRunnable: Runnable = object : Runnable {
        // Runs on the main handler. When access is found, it dismisses the prompts and, if a
        // settings trip is pending, closes settings and starts MainActivity.
        override fun run() {
            L.logDebug("startCheckPermissionTimer run")
            val activity = activity
            // While the activity is missing or finishing, the check is retried each second only if
            // the fragment is still added.
            if (context == null || activity == null || activity.isFinishing) {
                if (isAdded) BaseApp.mainHandler.postDelayed(this, 1000L)
                return
            }
            var list: ArrayList<String>? = null
            try {
                // An exception leaves list null, which the next check treats the same as an empty
                // list, so polling stops.
                list = getMissingUsagePermissionsAlt(context)
            } catch (e: Exception) {
            }
            if (ObjectUtils.isNotEmpty(list)) {
                BaseApp.mainHandler.postDelayed(this, 1000L)
                return
            }
            // Clears any duplicate post of this runnable before the final step.
            BaseApp.mainHandler.removeCallbacks(this)
            BaseApp.post(object : Runnable {
                override fun run() {
                    val currentActivity = this@CleanFragment.activity
                    if (currentActivity == null || currentActivity.isFinishing) {
                        return
                    }
                    if (permissionDialog != null) {
                        permissionDialog?.dismissAllowingStateLoss()
                        permissionDialog = null
                    }
                    FloatWindow.dismiss()
                    // The dialog and floating window are dismissed in every case; the steps after
                    // this run only when requestPermission set the pending flag.
                    if (!waitingPermissionResult) {
                        return
                    }
                    waitingPermissionResult = false
                    FloatWindow.dismiss()
                    try {
                        // Request code 0 is the same one passed to
                        // PermissionsHelper.openPermissionSettings above.
                        currentActivity.finishActivity(0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Forces initRamCard to rebuild the unused-app card at once instead of waiting
                    // out the five minutes.
                    lastRamShowTime = 0
                    try {
                        val intent = Intent(context, MainActivity::class.java)
                        // MainActivity is started with INTENT_PARAM_MODE set to 11; if starting it
                        // fails, the stack trace is printed and nothing else happens.
                        intent.putExtra("INTENT_PARAM_MODE", 11)
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    companion object{
        /**
         * Thirty days in milliseconds, 30 × 24 × 3600 × 1000 = 2,592,000,000. The Long literal
         * keeps the product from overflowing Int.
         */
        private const val MAX_TIME = 30L * 24 * 3600 * 1000
    }
}
