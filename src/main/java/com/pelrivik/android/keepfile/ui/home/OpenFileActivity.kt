/*
 * Opens a file handed to the app by an intent and passes supported archives on for extraction,
 * with a FileManagerFragment as the page for picking the destination folder. initOthers resolves
 * the path through getFilePath and getMimeType, rejects missing paths and non-files, and without
 * storage permission forwards both values to SplashActivity under the same extra keys these
 * helpers read first. Only when both the MIME type and CompressManager accept the file does
 * handleCompress run; every other case closes the page. ToFileManagerEvent posts from RxBus change
 * the fragment's start folder. finish is overridden so a plain call only re-registers the activity
 * with ActivityManager, so exits here call super.finish.
 */
package com.pelrivik.android.keepfile.ui.home

import android.content.ContentResolver
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.model.MsZipInfo
import com.pelrivik.android.keepfile.ui.SplashActivity
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.common.NodeFileOpenUtils
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerFragment
import com.pelrivik.android.keepfile.uitls.ALog
import com.pelrivik.android.keepfile.uitls.UriUtils
import com.pelrivik.android.keepfile.uitls.compress.CompressManager
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper
import kotlinx.android.synthetic.main.activity_open_file.*
import java.io.File

class OpenFileActivity: BaseActivity() {

    /**
     * Created with the activity, so initData and onToFileManagerEvent always work on this same
     * fragment instance.
     */
    private val fileManagerFragment = FileManagerFragment()

    private fun hasStoragePermission(): Boolean {
        return PermissionHelper.hasStoragePermission()
    }


    /**
     * 获取MIME类型
     */
    private fun getMimeType(intent: Intent): String? {
        // The extra wins over intent.type, so a relaunch carrying "MIME_TYPE" keeps the type of
        // the first launch.
        val innerMimeType = intent.getStringExtra("MIME_TYPE")
        if (null != innerMimeType) {
            ALog.infoWithTag(TAG,"Inner getMimeType =$innerMimeType")
            return innerMimeType
        }
        val mimeType = intent.type
        ALog.infoWithTag(TAG,"Outer getMimeType =$mimeType")
        return mimeType
    }

    override fun initData() {
        toolbar.title = getString(R.string.unzip_title_endplace)
        supportFragmentManager.beginTransaction().replace(R.id.fly_container, fileManagerFragment)
            .commitAllowingStateLoss()
    }

    override fun getLayoutId() = R.layout.activity_open_file

    override fun initListeners() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick)

        RxBus.getInstance().observe(ToFileManagerEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                onToFileManagerEvent(it)
            }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        val intent = intent
        val filePath = getFilePath(intent)
        val mimeType = getMimeType(intent)
        // super.finish is needed because the overridden finish does not close the page.
        if (TextUtils.isEmpty(filePath)) {
            ALog.errorWithTag(TAG,"filePath = Null")
            super.finish()
            return
        }
        val file = File(filePath!!)
        // Catches stale or failed resolutions, such as a path to a directory or a file that was
        // deleted.
        if (file.exists().not() || file.isFile.not()) {
            ALog.errorWithTag(TAG,"$filePath is Not Exists Or Not File")
            super.finish()
            return
        }
        // Permission is checked only after the path is known to be a real file, so the splash
        // screen never receives a bad path.
        if (hasStoragePermission().not()) {
            ALog.errorWithTag(TAG,"No Permission")
            val extras = Bundle()
            extras.putString("FILE_PATH", filePath)
            extras.putString("MIME_TYPE", mimeType)

            SplashActivity.openSplashFromFile(this, extras)
            super.finish()
            return
        }
        setStatusBarColorRes(R.color.c1)
        toolbar.setBackgroundResource(R.color.c1)
        // Both checks must pass. A null or generic type such as application/octet-stream fails
        // contains even for a .zip file, and then the page closes.
        if (ARCHIVE_MIME_TYPES.contains(mimeType) && CompressManager.isSupportedArchive(
                filePath
            )
        ) {
            ALog.infoWithTag(TAG,"handleCompress")
            handleCompress(filePath)
        } else {
            ALog.errorWithTag(TAG,"MIME_TYPE No Support")
            super.finish()
        }
    }


    /**
     * The page stays open. The posted call only records it in ActivityManager if it is missing
     * there.
     */
    override fun finish() {
        BaseApp.getMainHandler().post {
            pushActivityIfNeeded()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Package install permission can be queried only from Android O on. The pending APK is
        // installed once permission is granted, and the path is cleared so a later result cannot
        // install it again.
        if (requestCode == 9487 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (packageManager != null && packageManager.canRequestPackageInstalls() && ObjectUtils.isNotEmpty(
                    OpenFileUtil.pendingInstallPath
                )
            ) {
                OpenFileUtil.installApk(this, OpenFileUtil.pendingInstallPath)
                OpenFileUtil.pendingInstallPath = ""
            }
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed reaches the overridden finish, which does not close, so super.finish
        // is called right after it.
        super.onBackPressed()
        super.finish()
    }

    private fun handleCompress(filePath: String) {
        val compressFile = MsZipInfo()
        compressFile.data = filePath
        // The extension comes from CompressManager and not from the MIME type, so that
        // NodeFileOpenUtils sees the same format that isSupportedArchive accepted.
        compressFile.ext = CompressManager.getExtension(filePath)
        NodeFileOpenUtils().openFile(this, compressFile)
    }

    @Suppress("UNUSED_PARAMETER")
    private fun onNavigationClick(view: View) {
        onBackPressed()
    }


    companion object {
        private val ARCHIVE_MIME_TYPES = setOf(
            "application/zip",
            "application/rar",
            "application/x-rar-compressed",
            "application/x-7z-compressed"
        )
    }

    /**
     * 选择生成文件存储路径回调
     */
    private fun onToFileManagerEvent(it: ToFileManagerEvent) {
        val path = it.path
        // A null or empty path clears the start folder instead of keeping an earlier one.
        if (!TextUtils.isEmpty(path)) {
            val destFolder = File(path!!)
            fileManagerFragment.setStartFolder(destFolder)
        } else {
            fileManagerFragment.setStartFolder(null)
        }

        // The fragment navigates right away only while it is resumed. Otherwise only the stored
        // start folder changes.
        if (fileManagerFragment.isResumed) {
            fileManagerFragment.navigateTo(null)
        }
    }

    /**
     * 当前页面未在ActivityManager中记录时将其加入
     */
    private fun pushActivityIfNeeded() {
        if (!ActivityManager.getInstance().isActivityExist(OpenFileActivity::class.java.name)) {
            ALog.warnWithTag(TAG,"finish pushActivity")
            ActivityManager.getInstance().pushActivity(this)
        }
    }

    /**
     * 获取文件路径
     */
    private fun getFilePath(intent: Intent): String? {
        // Resolution order: the "FILE_PATH" extra, then for content URIs the MediaStore data path,
        // the provider path and finally a copy in the cache. For file URIs the URI path is used.
        // Other schemes or no URI give null.
        var filePath = intent.getStringExtra("FILE_PATH")
        if (null != filePath) {
            ALog.infoWithTag(TAG,"Inner getFilePath =$filePath")
            return filePath
        }
        val inputUri = intent.data
        val scheme = inputUri?.scheme
        if (ContentResolver.SCHEME_CONTENT == scheme) {
            filePath = UriUtils.getDataPath(inputUri!!, this.contentResolver)
            ALog.infoWithTag(TAG,"content MediaStore getFilePath =$filePath")
            if (null == filePath) {
                filePath = UriUtils.getFilePathFromProvider(this, inputUri)
                ALog.infoWithTag(TAG,"content FileProvider getFilePath =$filePath")
            }
            if (null == filePath) {
                filePath = UriUtils.copyToCache(this, inputUri)
                ALog.infoWithTag(TAG,"content Stream getFilePath =$filePath")
            }
        } else if (ContentResolver.SCHEME_FILE == scheme) {
            filePath = inputUri!!.path
            ALog.infoWithTag(TAG,"file getFilePath =$filePath")
        }
        return filePath
    }
}
