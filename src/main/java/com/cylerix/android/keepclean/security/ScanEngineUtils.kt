/*
 * Wraps one shared ScanEngine and keeps scan results and user-ignored threats in SPHelper under
 * two keys. initEngine loads the engine against the app cache directory; scanApplication resolves
 * a package's APK and turns a positive engine id into a ThreatInfo. toScanInstalledApplication
 * scans one app and scanAllInstalledApp scans every non-system app on an io thread, each reporting
 * to a callback on the main thread. The fields stopRequested, scanFinished and threats coordinate
 * full scans: a new full scan sets stopRequested, waits for scanFinished, then resets all three.
 * Stored lists are read back through getPendingThreats and getIgnoredThreats, which drop apps no
 * longer installed and files no longer on disk.
 */
package com.cylerix.android.keepclean.security

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.text.TextUtils
import com.cylerix.android.keepclean.data.ThreatInfo
import com.cylerix.android.keepclean.data.ThreatInfoList
import com.cylerix.android.keepclean.notification.newui.NotifyVirusActivity
import com.cylerix.android.keepclean.receiver.AppInstallReceiver
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.base.BaseFragment
import com.syvitia.android.antivirus.ScanEngine
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.FileUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ScanEngineUtils {
    /**
     * Checked before each app in the full-scan loop; cleared only once a new full scan has waited
     * for the previous one.
     */
    private var stopRequested: Boolean = false
    /**
     * Results of the current or most recent full scan; scanAllInstalledApp replaces it with an
     * empty list when it starts.
     */
    private var threats: ArrayList<ThreatInfo>? = null
    private var scanEngine: ScanEngine? = null
    private var app: Application = BaseApp.getInstance().getApplication()
    private var cacheDir: File? = null

    /**
     * Keeps stored ignored entries that still apply: app entries whose package is installed and
     * file entries whose path exists. Returns an empty list when nothing is stored; the stored
     * list itself is not rewritten.
     */
    fun getIgnoredThreats(): ArrayList<ThreatInfo> {
        val finalThreats = ArrayList<ThreatInfo>()
        val threatList = SPHelper.getInstance().getObject(
            "ignore_threat_info_list_new",
            ThreatInfoList::class.java
        )
        val threatInfos = threatList?.list
        if (threatInfos != null) {
            for (threatInfo in threatInfos) {
                if (threatInfo.isApplication()) {
                    if (AppInstallReceiver.isInstalled(threatInfo.packageName)) {
                        finalThreats.add(threatInfo)
                    }
                } else {
                    if (FileUtils.isFileExistsByPath(threatInfo.fileFullPath)) {
                        finalThreats.add(threatInfo)
                    }
                }
            }
        }
        return finalThreats
    }

    fun getThreats(): ArrayList<ThreatInfo>? = threats

    fun setThreats(threatInfos: ArrayList<ThreatInfo>?) {
        threats = threatInfos
    }

    fun initEngine() {
        // Rebuilds the engine after releaseEngine has nulled scanEngine and cacheDir. Any
        // throwable from creating or loading it is caught, so callers carry on even when loading
        // fails.
        if (scanEngine == null || cacheDir == null || app == null) {
            app = BaseApp.getInstance().getApplication()
            cacheDir = File(app.cacheDir.absolutePath)
            try {
                scanEngine = ScanEngine()
                scanEngine?.load(app, cacheDir)
                scanEngine?.setDeepScan(true)
            } catch (throwable: Throwable) {
            }
        }
    }

    fun isStopRequested() = stopRequested

    /**
     * Nulling both fields makes the next initEngine call build and load a fresh engine.
     */
    fun releaseEngine() {
        scanEngine?.release()
        scanEngine = null
        cacheDir = null
    }

    /**
     * Setting stopRequested also stops a scanAllInstalledApp loop that is running.
     */
    fun stopScanAndGetThreats(): ArrayList<ThreatInfo> {
        stopRequested = true
        return threats ?: ArrayList()
    }

    /**
     * Returns the installed APK at ApplicationInfo.sourceDir; gives null for a null or empty name
     * and when the lookup throws, for example for a package that is not installed.
     */
    private fun getApkFile(packageName: String?): File? {
        if (TextUtils.isEmpty(packageName)) return null
        return try {
            val pm = BaseApp.getInstance().getApplication().packageManager
            val ai = pm.getApplicationInfo(packageName!!, 0)
            File(ai.sourceDir)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A positive id from the engine counts as a detection and is mapped to a virus name; a null
     * name or an exception yields null. For example, an id of 0 gives null, while an id of 3 with
     * a name gives a ThreatInfo holding the package, label, APK path and that name.
     */
    private fun scanApplication(packageName: String, appName: String): ThreatInfo? {
        val file = getApkFile(packageName)
        val viruId = scanEngine?.scan(file)
        if (file != null && viruId!! > 0) {
            return try {
                val virusName = scanEngine?.getVirusName(viruId) ?: return null
                ThreatInfo(packageName, appName, file.absolutePath, virusName)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * 删除病毒文件
     */
    @JvmStatic
    fun deleteThreatFile(threatInfo: ThreatInfo): Boolean {
        // Returns what FileUtils reports for the delete; an exception becomes false.
        return try {
            FileUtils.deleteFileOrDirByPath(threatInfo.fileFullPath)
        } catch (e: Exception) {
            false
        }
    }

    /**
     * A null context falls back to the application context and a null info does nothing. App
     * threats are gated by the install-notification preference and file threats by the file one;
     * both default to true when unset.
     */
    fun showNotification(context: Context?, icon: String?, title: String?, info: ThreatInfo?) {
        var context = context
        if (context == null) {
            context = BaseApp.getInstance().getApplication()
        }
        if (info == null) {
            return
        }

        if (info.isApplication()) {
            if (!SPHelper.getInstance().getBoolean("SHOW_SAFE_INSTALL_NOTIFICATION", true)) {
                return
            }
        } else if (!info.isApplication()) {
            if (!SPHelper.getInstance().getBoolean("SHOW_SAFE_FILE_NOTIFICATION", true)) {
                return
            }
        }
        NotifyVirusActivity.show(context!!, info)
    }

    /**
     * 保存扫描结果
     */
    @JvmStatic
    fun saveScanResults(result: ArrayList<ThreatInfo>?, isFirst: Boolean) {
        // Null or empty results leave storage untouched, so even with isFirst set, a scan with no
        // findings keeps the previously saved list.
        if (result == null || result.isEmpty()) return
        var threatList = SPHelper.getInstance().getObject(
            "scan_threat_info_list_new",
            ThreatInfoList::class.java
        )
        if (threatList == null) {
            threatList = ThreatInfoList()
        }
        if (threatList.list == null) {
            threatList.list = ArrayList()
        }
        if (isFirst) {
            threatList.list?.clear()
        }
        // Stored app entries match by package name and stored file entries by path; unmatched
        // results are inserted at index 0. Merging [A, B] into an empty list stores [B, A].
        for (threatInfo in result) {
            val fileFullPath = threatInfo.fileFullPath
            if (threatList.list?.any {
                    if (it.isApplication()) it.packageName == threatInfo.packageName else it.fileFullPath.equals(fileFullPath)
                } != true
            ) {
                threatList.list?.add(0, threatInfo)
            }
        }
        SPHelper.getInstance().putObject("scan_threat_info_list_new", threatList)
    }

    @JvmStatic
    fun removeIgnoredThreat(info: ThreatInfo?) {
        if (info == null) return
        val threatList = SPHelper.getInstance().getObject(
            "ignore_threat_info_list_new",
            ThreatInfoList::class.java
        )
        // Writes back only when a non-empty list is stored, and removes just the last matching
        // entry, so any other duplicates stay.
        if (ObjectUtils.isNotEmpty(threatList?.list)) {

            val index: Int = threatList?.list?.indexOfLast {
                if (it.isApplication()) it.packageName == info.packageName else it.fileFullPath == info.fileFullPath
            } ?: -1
            if (index != -1) {
                threatList?.list?.removeAt(index)
            }
            SPHelper.getInstance().putObject("ignore_threat_info_list_new", threatList)
        }
    }

    @JvmStatic
    fun addIgnoredThreat(info: ThreatInfo?) {
        if (info == null) {
            return
        }

        // Creates the stored list on first use, puts info at the front unless an app entry with
        // the same package or a file entry with the same path is already there, then saves.
        var threatList = SPHelper.getInstance().getObject(
            "ignore_threat_info_list_new",
            ThreatInfoList::class.java
        )
        if (threatList == null) {
            threatList = ThreatInfoList()
        }

        if (threatList.list == null) {
            threatList.list = ArrayList()
        }

        if (threatList.list?.any {
                if (it.isApplication()) it.packageName == info.packageName else it.fileFullPath.equals(info.fileFullPath)
            } != true
        ) {
            threatList.list?.add(0, info)
        }

        SPHelper.getInstance().putObject("ignore_threat_info_list_new", threatList)
    }


    fun toScanInstalledApplication(
        appInfo: ApplicationInfo,
        mActivity: BaseActivity?,
        mFragment: BaseFragment?,
        callBack: ScanEngineUtils.OnSecurityScanInstalledApplicationCallBack?
    ) {
        // A finished full scan releases the engine, so it is loaded again here before scanning.
        initEngine() // 确保扫描引擎已初始化
        try {
            // Emits a single list, empty or holding the one threat found, then completes;
            // subscribeOn runs this block on an io thread.
            var observable = Observable.create(ObservableOnSubscribe<ArrayList<ThreatInfo>> { emitter ->
                val threatInfoList: ArrayList<ThreatInfo> = ArrayList()
                val threatInfo =
                    scanApplication(appInfo.packageName, getAppLabel(appInfo))
                if (threatInfo != null) threatInfoList.add(threatInfo)
                emitter.onNext(threatInfoList)
                emitter.onComplete()
            })
            bindLifecycle(observable, mActivity, mFragment)
            // The activity takes precedence over the fragment; with both null the stream is not
            // bound to any lifecycle.
            if (mActivity != null) {
                observable = observable.compose(mActivity.bindToLifecycle())
            } else if (mFragment != null) {
                observable = observable.compose(mFragment.bindToLifecycle())
            }
            // observeOn delivers callback calls on the main thread.
            observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<ArrayList<ThreatInfo>> {
                    override fun onNext(value: ArrayList<ThreatInfo>) {
                        callBack?.onScanFinished(value)
                    }

                    override fun onComplete() {
                        // The engine is released after a single-app scan unless a full scan is
                        // still using it; the next scan calls initEngine() again.
                        if (scanFinished) releaseEngine()
                    }

                    // Errors are only logged; the callback is not called in this case.
                    override fun onError(e: Throwable) {
                        L.logDebug("scanInstalledApplication error: " + e.message)
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        } catch (ex: Throwable) {
            // An exception while building or subscribing is reported as an empty result.
            callBack?.onScanFinished(ArrayList())
        }
    }

    private fun bindLifecycle(
        observable: Observable<ArrayList<ThreatInfo>>,
        mActivity: BaseActivity?,
        mFragment: BaseFragment?

    ) {
        var boundToActivity = false
        if (mActivity != null && observable.compose(mActivity.bindToLifecycle()) != null) {
            boundToActivity = true
        }
        if (boundToActivity) {
        } else if (mFragment != null && observable.compose(mFragment.bindToLifecycle()) != null) {
        }
    }

    /**
     * The label returned by the package manager is what scanApplication receives as the app name.
     */
    fun getAppLabel(info: ApplicationInfo): String {
        val pm = BaseApp.getInstance().getApplication().packageManager
        return info.loadLabel(pm).toString()
    }


    /**
     * onProgress is called with the index of the app just scanned, the total number of apps and
     * the number of threats found so far.
     */
    interface OnSecurityScanInstalledApplicationCallBack {
        fun onScanFinished(threats: ArrayList<ThreatInfo>?)
        fun onProgress(i: Int, appNums: Int, fileNums: Int)
    }

    /**
     * Starts from stored scan results, skips any entry that matches a current ignored entry (by
     * package for ignored apps, by path for ignored files), then keeps only installed apps and
     * existing files.
     */
    fun getPendingThreats(): ArrayList<ThreatInfo> {
        var finalThreats = ArrayList<ThreatInfo>()
        val threatList = SPHelper.getInstance().getObject(
            "scan_threat_info_list_new",
            ThreatInfoList::class.java
        )
        val ignoredThreats = getIgnoredThreats()

        val threatInfos = threatList?.list
        if (threatInfos != null) {
            for (threatInfo in threatInfos) {
                if (ignoredThreats.any {
                        if (it.isApplication()) it.packageName == threatInfo.packageName else it.fileFullPath == threatInfo.fileFullPath
                    }
                ) {
                    continue
                }

                if (threatInfo.isApplication()) {
                    if (AppInstallReceiver.isInstalled(threatInfo.packageName)) {
                        finalThreats.add(threatInfo)
                    }
                } else {
                    if (FileUtils.isFileExistsByPath(threatInfo.fileFullPath)) {
                        finalThreats.add(threatInfo)
                    }
                }
            }
        }
        return finalThreats
    }

    // true 扫描完成
    private var scanFinished: Boolean = true

    fun setStopRequested(value: Boolean) {
        stopRequested = value
    }

    fun scanAllInstalledApp(callBack: OnSecurityScanInstalledApplicationCallBack?) {
        // Setting stopRequested makes a scan already in its loop stop scanning further apps, so
        // a new call first cancels the running one and then waits for it to finish.
        MainScope().launch {
            setStopRequested(true)
            withContext(Dispatchers.IO) {
                // 等待上一次扫描完成后再发起扫描
                while (!scanFinished) {
                    delay(300)
                }
            }
            initEngine() // 确保扫描引擎已初始化

            // scanFinished goes false before the reset so that another call waits for this scan;
            // stopRequested is cleared only after waiting, because clearing it earlier would let
            // the old loop carry on.
            scanFinished = false
            setStopRequested(false)
            threats = ArrayList()
            var total = 0
            val observable =
                Observable.create<Int> { emitter ->
                    val applications = AppInstallReceiver.getNonSystemApps()
                    // Set on the io thread before the first onNext, then read by onNext as the
                    // total count.
                    total = applications?.size ?: 0
                    val threatList = getIgnoredThreats()
                    if (applications != null) {
                        var i = 0
                        for (application in applications) {
                            // Once stop is requested the stream completes and the remaining
                            // iterations skip scanning; the Rx emitter drops the later onNext and
                            // onComplete calls, so the observer completes once.
                            if (isStopRequested()) {
                                emitter.onComplete()
                                continue
                            }
                            val threatInfo =
                                scanApplication(
                                    application.packageName,
                                    application.appName
                                )
                            if (threatInfo != null) {
                                // 跳过已忽略的威胁
                                if (!threatList.any { it.packageName == threatInfo.packageName || it.fileFullPath == threatInfo.fileFullPath }) {
                                    threats?.add(threatInfo)
                                }
                            }
                            // Progress values are zero-based, so with 20 apps the last call
                            // reports 19 of 20.
                            emitter.onNext(i)
                            i++
                        }
                    }

                    emitter.onComplete()
                }
            observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<Int> {
                    override fun onNext(value: Int) {
                        callBack?.onProgress(value, total, threats?.size ?: 0)
                    }

                    // The collected threats go to the callback, then the engine is released and
                    // the scan is marked finished for the next waiting call.
                    override fun onComplete() {
                        callBack?.onScanFinished(threats)
                        releaseEngine()
                        scanFinished = true
                    }

                    // Resetting the flag on error keeps later scans from waiting forever; here the
                    // engine is not released and onScanFinished is not called.
                    override fun onError(e: Throwable) {
                        L.logDebug("scanInstalledApplication error: " + e.message)
                        scanFinished = true
                    }

                    override fun onSubscribe(d: Disposable) {
                    }
                })
        }
    }
}
