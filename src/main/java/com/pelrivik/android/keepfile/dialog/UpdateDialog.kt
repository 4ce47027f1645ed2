/*
 * Shows a version-update prompt filled from a VersionModel that must be passed to setVersionModel
 * before the dialog's views are initialized. force_type drives the behavior: 1 hides the later and
 * close controls, blocks cancelling and swallows keys, leaving only the update button. "Later"
 * records the version in the "ignore_version" string set unless force_type is 2. The update button
 * opens the app market page for this package.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager

import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.data.net.model.VersionModel
import com.pelrivik.android.keepfile.ui.base.BaseDialog

class UpdateDialog : BaseDialog() {

    private var versionModel: VersionModel? = null
    /** 稍后再说 **/
    private fun ignoreVersion(v: View?) {
        val verModel = versionModel
        // Runs only when a model exists and force_type is not 2; otherwise the dialog just closes
        // and nothing is recorded.
        if (!(verModel == null || verModel.force_type == 2)) {
            val version = verModel.version
            val set = SPHelper.getInstance().getStringSet("ignore_version")
            // The stored set is copied into a new HashSet, the version is added, and the whole set
            // is written back; adding the same version twice leaves the set unchanged.
            val ignoredVersions = HashSet<String>(set)
            ignoredVersions.add(version)
            SPHelper.getInstance().putStringSet("ignore_version", ignoredVersions)
        }
        this.dismiss()
    }

    /** 关闭 **/
    private fun closeDialog(v: View?) {
        this.dismiss()
    }

    /** 立即更新 **/
    private fun openAppMarket(v: View?) {
        // The dialog stays open after this call, so with a forced update it remains on screen when
        // the user comes back.
        CommonUtil.goToMarket(activity,
            context?.packageName
        )
    }

    fun setVersionModel(version: VersionModel){
        versionModel = version
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_update
    }

    override fun initView(view: View) {

    }


    /**
     * If setVersionModel was not called, nothing is filled in and the dialog keeps its default
     * cancelable state and visible controls.
     */
    override fun initData() {
        versionModel?.let {
            requireView().findViewById<TextView>(R.id.tvUpdateContent).setText(it.comment)
            requireView().findViewById<TextView>(R.id.tvUpdateContent).setMovementMethod(ScrollingMovementMethod.getInstance())

            // set cancel show
            requireView().findViewById<TextView>(R.id.tvNextTime).visibility =
                if (it.force_type == 1) View.GONE else View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.ivClose).visibility =
                if (it.force_type == 1) View.GONE else View.VISIBLE
            // Cancelable exactly when the later and close controls are visible, so a forced update
            // offers no dismissal path at all.
            isCancelable = it.force_type != 1
        }
    }


    override fun initListeners() {
        requireView().findViewById<TextView>(R.id.tvNextTime).setOnClickListener { v ->  this.ignoreVersion(v) }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { v -> this.closeDialog(v) }
        requireView().findViewById<TextView>(R.id.tvUpdate).setOnClickListener { v -> this.openAppMarket(v) }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        versionModel = null
    }

    /** 屏蔽返回键 **/
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Keys are consumed only for force_type 1; any other value, or no model, lets back
        // through.
        return versionModel?.force_type == 1
    }
}
