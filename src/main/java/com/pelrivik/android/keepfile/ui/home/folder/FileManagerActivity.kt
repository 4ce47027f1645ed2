/*
 * Shows the app's file browser in a new FileManagerFragment. initOthers picks the start folder: an
 * explicit target path from startWithTarget first, then a secondary storage volume when start was
 * called with isSd true, and otherwise primary external storage. ToFileManagerEvent posts from
 * RxBus either navigate the fragment right away when it is resumed, or only set its start folder.
 * A non-empty event path also asks ActivityManager to finish activities up to this class first.
 */
package com.pelrivik.android.keepfile.ui.home.folder

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.uitls.StorageUtils
import kotlinx.android.synthetic.main.activity_file_manager.*
import java.io.File
import kotlin.jvm.JvmStatic

class FileManagerActivity : BaseActivity() {

    /**
     * Assigned at the end of initOthers. Until then it is null, and the safe calls in
     * onToFileManagerEvent do nothing.
     */
    private var fileManagerFragment: FileManagerFragment? = null


    override fun initData() {
    }

    override fun getLayoutId() = R.layout.activity_file_manager

    override fun initListeners() {
        toolbar.setNavigationOnClickListener(this::onNavigationClick)
        RxBus.getInstance().observe(ToFileManagerEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe {
                onToFileManagerEvent(it)
            }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        reportEvent("KF_Sum_Enter_Directory")
        setStatusBarColorRes(R.color.c1)
        toolbar.setBackgroundResource(R.color.c1)
        toolbar.title = getString(R.string.tab_txt_file)

        iv_more.visibility = View.VISIBLE
        val fragment = FileManagerFragment.newInstance()
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.fragment, fragment)
            .commitAllowingStateLoss()

        val targetFile = intent?.getStringExtra(INTENT_KEY_TARGET)
        // An empty target string counts as no target and falls through to the volume choice.
        val startFolder = if (targetFile != null && !TextUtils.isEmpty(targetFile)) {
            File(targetFile)
        } else {
            // The extra defaults to false, so only an explicit true selects another volume. A
            // missing extra opens primary external storage.
            if (intent?.getBooleanExtra(INTENT_KEY_IS_SD, false) == true) {
                val volumes = StorageUtils.getVolumes(this)
                var absolutePath = Environment.getExternalStorageDirectory().absolutePath
                for (info in volumes) {
                    if (info.path != absolutePath) {
                        absolutePath = info.path
                        break
                    }
                }
                File(absolutePath)
            } else {
                Environment.getExternalStorageDirectory()
            }
        }
        // The start folder is set after the transaction is committed. The same fragment object is
        // kept for later events.
        fragment.setStartFolder(startFolder)
        fileManagerFragment = fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Package install permission can be queried only from Android O on. The pending APK is
        // installed once and its path is cleared, as in OpenFileActivity.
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

    @Suppress("UNUSED_PARAMETER")
    private fun onNavigationClick(view: View) {
        // The toolbar's back arrow goes straight to super.onBackPressed.
        super.onBackPressed()
    }

    companion object {
        private const val INTENT_KEY_IS_SD = "intent_key_is_sd"
        private const val INTENT_KEY_TARGET = "INTENT_KEY_TARGET"

        @JvmStatic
        fun start(context: Context, isSd: Boolean) {
            val intent = Intent(context, FileManagerActivity::class.java)
            intent.putExtra(INTENT_KEY_IS_SD, isSd)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWithTarget(context: Context, targetFile: String) {
            val intent = Intent(context, FileManagerActivity::class.java)
            intent.putExtra(INTENT_KEY_TARGET, targetFile)
            context.startActivity(intent)
        }
    }

    private fun onToFileManagerEvent(it: ToFileManagerEvent) {
        val path = it.path
        if (!TextUtils.isEmpty(path)) {
            // The pages above this one are closed before navigating, so the event's folder appears
            // on this activity.
            ActivityManager.getInstance().finishActivitiesUntil(FileManagerActivity::class.java.name)
        }
        val fileManagerFragment = fileManagerFragment
        if (null != fileManagerFragment && fileManagerFragment.isResumed) {
            // A null path gives navigateTo(null), and what that means is left to the fragment.
            val destFolder = path?.let { File(it) }
            fileManagerFragment.navigateTo(destFolder)
        } else {
            // When the fragment is not resumed, the path is only stored as the start folder. An
            // empty path clears it.
            if (!TextUtils.isEmpty(path)) {
                val startFolder = File(path)
                fileManagerFragment?.setStartFolder(startFolder)
            } else {
                fileManagerFragment?.setStartFolder(null)
            }

        }
    }
}
