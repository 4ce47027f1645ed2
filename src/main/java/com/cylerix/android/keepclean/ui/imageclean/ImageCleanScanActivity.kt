/*
 * Runs a photo-cleanup scan: six background loaders (screenshots, large images, similar groups,
 * invalid images, thumbnail-directory files, duplicate groups) run alongside a progress animation
 * on the main thread, and Observable.zip waits for one emission from each. The zip function then
 * waits for minTimeElapsed, which a delayed post sets after the scan duration. It sums counts and
 * sizes, stores them in ScanInfoHolder, packs the results into IntentModel.imageCleanData and
 * caches a total size. Back on the main thread the scan view ends, and the activity opens
 * ImageCleanMainActivity with that cached total, shows an interstitial ad and finishes. Lifecycle
 * callbacks pause, resume and dispose the animator, and back press asks for confirmation first.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat

import com.cylerix.android.keepclean.data.SimilarData
import com.cylerix.android.keepclean.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepclean.data.intentmodel.IntentModel
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.util.AppThreadPoolExecutor
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.ScanInfoHolder
import com.cylerix.android.keepfile.R
import com.syvitia.libs.statistics.CoreEvents
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.Constants
import com.pelrivik.android.base.common.dialog.CommonDialog
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.uitls.pauseValueAnimator
import com.pelrivik.android.keepfile.uitls.resumeValueAnimator
import com.pelrivik.android.keepfile.uitls.disposeValueAnimator
import com.pelrivik.android.statistics.UpEventUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.concurrent.TimeUnit

import kotlin.Pair

class ImageCleanScanActivity : BaseActivity() {
    /**
     * Three seconds, used both as the animator duration and as the delay before minTimeElapsed is
     * set, so the progress text and the minimum wait end together.
     */
    private val scanDurationMillis = TimeUnit.SECONDS.toMillis(3)
    private val animHoldMinimumMills = TimeUnit.SECONDS.toMillis(1)
    private var scanAnimator: ValueAnimator? = null

    private var interruptDialog: CommonDialog? = null

    /**
     * Written inside the zip function off the main thread and read by openResultPage, which runs
     * only after the subscriber has received the zip result.
     */
    private var totalSizeCache = 0L

    override fun getLayoutId() = R.layout.activity_imageclean_scan

    override fun initView() {
    }

    override fun initData() {
        val startTime = System.currentTimeMillis()
        reportEvent("KF_Sum_Album")
        CoreEvents.reportCoreFunction("Album")

        // Both calls run before the zip below is built and subscribed, so they finish before any
        // loader starts.
        AppThreadPoolExecutor.prepare()
        CleanUtils.getInstance().createTrashDir()

        // Once this fires, the zip function stops waiting; if every loader is faster, results
        // still appear no sooner than three seconds after start.
        BaseApp.postDelayed({
            minTimeElapsed = true
        }, scanDurationMillis)

        val animTimer = Timer()
        animTimer.cancel()
        // zip emits once, only after each of the seven sources has emitted; the combiner runs on
        // the thread of whichever source delivers last.
        val s = Observable.zip(
            startScanAnimation(),
            loadScreenshotFiles(),
            loadBigFiles(),
            loadSimilarFiles(),
            loadDimFiles(),
            loadThumbFiles(),
            loadRepeatFiles(),
        ) { anim, screenshotFiles, bigFiles, similarFiles, dimFiles, thumbFiles, repeatFiles ->
            // wait until the minimum scan duration has passed
            while (!minTimeElapsed) {
            }

            // Posted to the UI thread because the combiner may be running on a loader's background
            // thread.
            runOnUiThread { findViewById<ImageCleanScanView>(R.id.scanview)?.setProgressText("100") }

            // Counts and sizes add across all six sources; e.g. three screenshots totalling 2 MB
            // plus a duplicate map holding two 1 MB paths gives (5, 3 MB).
            val countAndSize = mergeCountAndSize(
                sumFileSizes(screenshotFiles),
                sumFileSizes(bigFiles),
                sumMapFileCountAndSize(similarFiles),
                sumFileSizes(dimFiles),
                sumFileSizes(thumbFiles),
                sumMapFileCountAndSize(repeatFiles)
            )
            // The merged pair is (count, size), so the arguments are swapped here: size is passed
            // first.
            ScanInfoHolder.saveImageScanResult(countAndSize.second, countAndSize.first)

            // The lists go to the shared IntentModel field; the result page's intent carries only
            // totalSizeCache.
            IntentModel.imageCleanData = ImageCleanFileData().also {
                it.blurryFiles = screenshotFiles
                it.similarFiles = bigFiles
                it.similarGroups = similarFiles
                it.pathGroups = repeatFiles
                it.thumbnailFiles = dimFiles
                it.junkFiles = thumbFiles
                totalSizeCache = computeTotalSize(it)
            }
            ""
        }
            .compose(bindToLifecycle<String>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { _ ->
                UpEventUtil.uploadLoadingTime(
                    System.currentTimeMillis() - startTime,
                    "timeconsuming_clean_photo"
                )
                findViewById<ImageCleanScanView>(R.id.scanview)?.end { runOnResume { openResultPage() } }
            }
    }

    private fun openResultPage() {
        // State loss is allowed because this can run after the activity's state has been saved.
        interruptDialog?.dismissAllowingStateLoss()
        startActivity(
            Intent(
                this@ImageCleanScanActivity,
                ImageCleanMainActivity::class.java
            ).also {
                it.putExtra("intent_param_total_size_cache", totalSizeCache)
            }
        )
        AdHelper.showInsertAd(
            this@ImageCleanScanActivity,
            "AlbumClean_Scan_Insert"
        ) // 普通插屏
        // Finishing removes the scan screen, so back from the result page does not return here.
        finish()
    }

    /**
     * 开始扫描动画
     * 返回动画播放状态
     */
    private fun startScanAnimation() =
        Observable
            .create<Boolean> { emitter ->
                scanAnimator =
                    ValueAnimator.ofInt(0, 100).also {
                        // Progress goes 0 to 100 over the same three seconds, and each update
                        // writes the value as the view's progress text.
                        it.duration = scanDurationMillis
                        it.addUpdateListener { animation ->
                            if (isActivityDestroyed) {
                                // Completing without onNext means zip never gets this source's
                                // item, so no result is built and the result page is never opened.
                                emitter.onComplete()
                                return@addUpdateListener
                            }
                            val animatedValue = animation.animatedValue as Int
                            findViewById<ImageCleanScanView>(R.id.scanview)?.setProgressText(
                                animatedValue.toString()
                            )
                        }
                        it.addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                super.onAnimationEnd(animation)
                                // The single true item is what zip needs from this source; the
                                // combiner ignores its value.
                                emitter.onNext(true)
                                emitter.onComplete()
                            }
                        })
                        it.start()
                    }
            }
            .subscribeOn(AndroidSchedulers.mainThread())

    /**
     * 查询大文件
     * 返回大文件
     */
    private fun loadBigFiles() =
        Observable
            .create<ArrayList<File>> { emitter ->
                emitter.onNext(CleanUtils.getInstance().largeImages as ArrayList<File>)
                // Each loader emits exactly one result and then completes, which gives zip one
                // item per source.
                emitter.onComplete()
            }
            .compose(bindToLifecycle<ArrayList<File>>())
            .subscribeOn(Schedulers.io())

    /**
     * 查询损坏文件
     * 返回图片损坏文件
     */
    private fun loadDimFiles() =
        Observable
            .create<ArrayList<File>> { emitter ->
                emitter.onNext(CleanUtils.getInstance().findInvalidImages(Constants.externalStoragePath) as ArrayList<File>)
                // Invalid images are looked for under the external storage root path.
                emitter.onComplete()
            }
            .compose(bindToLifecycle<ArrayList<File>>())
            .subscribeOn(Schedulers.io())

    /**
     * 查询屏幕截图图片
     * 返回屏幕截图图片
     */
    private fun loadScreenshotFiles() =
        Observable
            .create<ArrayList<File>> { emitter ->
                emitter.onNext(CleanUtils.getInstance().screenshots as ArrayList<File>)
                emitter.onComplete()
            }
            .compose(bindToLifecycle<ArrayList<File>>())
            .subscribeOn(Schedulers.io())

    /**
     * 查询相似图片
     * 返回结果
     */
    private fun loadSimilarFiles() =
        Observable
            .create<HashMap<String, java.util.ArrayList<String>>> { emitter ->
                emitter.onNext(
                    SimilarData.loadSimilarData()
                )
                emitter.onComplete()
            }
            .compose(bindToLifecycle<HashMap<String, java.util.ArrayList<String>>>())
            .subscribeOn(Schedulers.io())

    /**
     * 查询修复文件
     * 返回图片修复文件
     */
    private fun loadThumbFiles() =
        Observable
            .create<ArrayList<File>> { emitter ->
                emitter.onNext(CleanUtils.getInstance().thumbnailDirFiles as ArrayList<File>)
                emitter.onComplete()
            }
            .compose(bindToLifecycle<ArrayList<File>>())
            .subscribeOn(Schedulers.io())

    /**
     * 查询重复文件
     * 返回结果
     */
    private fun loadRepeatFiles() =
        Observable
            .create<HashMap<String, ArrayList<String>>> { emitter ->
                emitter.onNext(CleanUtils.getInstance().duplicateImages as HashMap<String, ArrayList<String>>)
                emitter.onComplete()
            }
            .compose(bindToLifecycle<HashMap<String, ArrayList<String>>>())
            .subscribeOn(Schedulers.io())

    override fun initOthers(bundle: Bundle?) {
        // Marks that the image-clean screen has been visited.
        SPHelper.getInstance().putBoolean("is_first_to_image_clean", false)
        setStatusBarColor(R.color.anim_blue)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
        titleBar?.setSubPageTitle(R.string.Home_PictureCleanup)
    }

    override fun onBackPressed() {
        // The dialog is built once and reused; its confirm action calls super.onBackPressed, which
        // skips this override and closes the activity.
        if (interruptDialog == null) {
            interruptDialog =
                CommonDialog(
                    getString(R.string.InterruptScanCheckContent),
                    getString(R.string.InterruptScan),
                    { super.onBackPressed() },
                    true
                )
        }
        interruptDialog?.show(supportFragmentManager, "")
    }

    override fun onPause() {
        super.onPause()
        // Paused with the activity so the progress does not run while it is hidden; onResume
        // continues it from the same point.
        scanAnimator?.let { it.pauseValueAnimator() }
    }

    override fun onResume() {
        super.onResume()
        scanAnimator?.let { it.resumeValueAnimator() }
    }

    override fun onStop() {
        super.onStop()
        // Disposed only when the activity is being destroyed; an ordinary stop keeps the animator
        // so onResume can continue it.
        if (isActivityDestroyed) {
            scanAnimator?.let { it.disposeValueAnimator() }
        }
    }

    override fun initListeners() {}

    private val File.fileSize
        get() = CleanUtils.getInstance().getFileLength(this)

    /**
     * Gives (count, summed lengths); e.g. two files of 100 and 250 bytes give (2, 350).
     */
    private val ArrayList<File>.fileSize: Pair<Int, Long>
        get() {
            return Pair<Int, Long>(
                this.size,
                this.sumOf { it.fileSize }
            )
        }

    /**
     * Each path in a group counts as one file.
     */
    private val String.count
        get() = 1

    private val String.fileSize
        get() = CleanUtils.getInstance().getPathLength(this)

    /**
     * Flattens every group and ignores the keys; e.g. {a:[p1,p2], b:[p3]} gives count 3 and the
     * summed lengths of p1, p2 and p3. An empty map gives (0, 0).
     */
    private fun HashMap<String, ArrayList<String>>.fileSize(): Pair<Int, Long> {
        var size = 0L;
        var count = 0;
        this.values.forEach { arrayList ->
            arrayList.forEach {
                size += it.fileSize
                count += it.count
            }
        }
        return Pair(count, size)
    }

    /**
     * 计算文件大小
     */
    private fun sumFileSizes(arrayList: ArrayList<File>) = arrayList.fileSize

    /**
     * Keeps only the size half of the map's (count, size) pair.
     */
    private fun sumMapFileSizes(map: HashMap<String, ArrayList<String>>) = map.fileSize().second

    private fun sumMapFileCountAndSize(map: HashMap<String, ArrayList<String>>) = map.fileSize()

    /**
     * Adds the pairs field by field; with no arguments the result is (0, 0).
     */
    private fun mergeCountAndSize(vararg pairs: Pair<Int, Long>): Pair<Int, Long> {
        var size = 0L;
        var count = 0;
        pairs.forEach {
            count += it.first
            size += it.second
        }
        return Pair(count, size)
    }

    /**
     * 分析数据
     */
    private fun computeTotalSize(data: ImageCleanFileData) =
        (CleanUtils.getInstance().totalSize(data.thumbnailFiles) +
            CleanUtils.getInstance().totalSize(data.similarFiles) +
            sumMapFileSizes(data.pathGroups) +
            CleanUtils.getInstance().totalSize(data.blurryFiles) +
            sumMapFileSizes(data.similarGroups) +
            CleanUtils.getInstance().totalSize(data.junkFiles)).also {
                // The byte total becomes a value and a unit; formatting with Locale.ENGLISH keeps
                // a dot as the decimal separator, so 1.26 is stored as "1.3" followed by the unit.
                val storageSize = StorageUtil.convertStorageSize(it)
                val storageStr = String.format(Locale.ENGLISH, "%.1f", storageSize.value)
                // A zero total removes the stored description instead of saving "0.0".
                if (storageSize.value == 0.0) {
                    SPHelper.getInstance().remove("image_clean_decri_mainactivity")
                } else {
                    SPHelper.getInstance()
                        .putString("image_clean_decri_mainactivity", storageStr + storageSize.unit)
                }
            }

    /**
     * Volatile so the zip function, spinning on another thread, sees the write made by the delayed
     * callback.
     */
    @Volatile
    private var minTimeElapsed = false
}
