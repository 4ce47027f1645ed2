/*
 * Builds the image cleanup overview: one ImageCleanItemView per category of the ImageCleanFileData
 * taken from IntentModel.imageCleanData, plus a gallery entry, or an empty view when the data
 * reports nothing. It keeps a running byte total, seeded from an intent extra, and mirrors it as a
 * formatted string in SPHelper under image_clean_decri_mainactivity. Results for request codes 12
 * and 14 report deleted paths and a deleted size, which lower the total and are pruned from every
 * item view. Results from the trash screen, request 11, report restored entries, which go back
 * into the views whose mode matches and raise the total.
 */
package com.cylerix.android.keepclean.ui.imageclean

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.cylerix.android.keepclean.data.intentmodel.ImageCleanFileData
import com.cylerix.android.keepclean.data.intentmodel.IntentModel
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.util.AppThreadPoolExecutor
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepclean.widget.ImageCleanItemView
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.StorageUtil
import kotlinx.android.synthetic.main.activity_image_clean_main.*

import java.util.Locale

class ImageCleanMainActivity : BaseActivity() {

    /**
     * Bytes still counted as cleanable; starts at the intent extra, or 0 when the extra is absent.
     */
    private var totalCacheSize = 0L
    private var fileData: ImageCleanFileData? = null

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_clean_main
    }

    override fun initOthers(bundle: Bundle?) {
        totalCacheSize = intent.getLongExtra("intent_param_total_size_cache", 0L)
        setLightStatusBar()
        setStatusBarColor(R.color.c1)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c1))
        titleBar?.setSubTitleColor(ContextCompat.getColor(this, R.color.t1))
        titleBar?.setPageLeftBackDrawableTint(R.color.t1)

        titleBar?.setPageRightBtn(this, R.mipmap.icon_recycle_bin, -1)
        titleBar?.setSubPageTitle(R.string.Home_PictureCleanup)
        // Read before the static handoff is cleared, because refreshItemViews builds its views
        // from fileData.
        fileData = IntentModel.imageCleanData
        refreshItemViews()
        IntentModel.imageCleanData = null
    }

    override fun onTitleRightClick() {
        val intent = Intent(this, TrashActivity::class.java)
        startActivityForResult(intent, 11)
    }

    /**
     * Subtracts deleted bytes and rewrites the stored label. When the converted value is exactly
     * 0.0, the key is removed instead of storing a zero label. Locale.ENGLISH keeps a dot as the
     * decimal separator, so a value of 3.14159 with unit MB is stored as 3.1MB.
     */
    fun reduceTotalSize(size: Long) {
        totalCacheSize -= size
        val formatResult = StorageUtil.convertStorageSize(totalCacheSize)
        val formatSize = String.format(Locale.ENGLISH, "%.1f", formatResult.value)
        if (formatResult.value == 0.0) {
            SPHelper.getInstance().remove("image_clean_decri_mainactivity")
        } else {
            LogUtil.logDebug(className, "图片清理,删除的size为" + size + ",更新sp的值为" + formatSize + formatResult.unit)
            SPHelper.getInstance().putString("image_clean_decri_mainactivity", formatSize + formatResult.unit)
        }
    }

    /**
     * Same as reduceTotalSize, but adds the bytes of files restored from the trash.
     */
    fun increaseTotalSize(recoverSize: Long) {
        totalCacheSize += recoverSize
        val formatResult = StorageUtil.convertStorageSize(totalCacheSize)
        val formatSize = String.format(Locale.ENGLISH, "%.1f", formatResult.value)
        if (formatResult.value == 0.0) {
            SPHelper.getInstance().remove("image_clean_decri_mainactivity")
        } else {
            LogUtil.logDebug(className, "图片清理,恢复的size为" + recoverSize + ",更新sp的值为" + formatSize + formatResult.unit)
            SPHelper.getInstance().putString("image_clean_decri_mainactivity", formatSize + formatResult.unit)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            12, 14 -> {
                if (resultCode == RESULT_OK) {
                    data?.let { intent ->
                        val resultItems = intent.getSerializableExtra("intent_result_image_path") as ArrayList<String>
                        // The deleted size defaults to 0 when the extra is missing, which leaves
                        // the total unchanged.
                        val removeDeletedResultAmount = intent.getLongExtra("intent_result_image_delete_size", 0L)
                        reduceTotalSize(removeDeletedResultAmount)
                        val viewCount = vgContainer.childCount
                        for (i in 0 until viewCount) {
                            // The cast holds because refreshItemViews adds only ImageCleanItemView
                            // children; each view drops whichever of the returned paths it holds.
                            val itemView = vgContainer.getChildAt(i) as ImageCleanItemView
                            itemView.removeDeletedFiles(resultItems)
                        }
                    }
                }
            }
            11 -> {
                if (resultCode == RESULT_OK) {
                    data?.let {
                        val resultItems = it.getSerializableExtra("INTENT_RESULT_IMAGE_PATH") as ArrayList<String>
                        var increateResultSize = 0L
                        for (resultItem in resultItems) {
                            // each entry is "<view mode><separator><encoded path>"
                            val parts = resultItem.split(TrashActivity.separator)
                            val viewMode = parts[0].toInt()
                            val filePath = CleanUtils.decodePath(parts[1])
                            // Sizes are summed across all entries and applied once after the loop;
                            // for example, restoring files of 100 and 50 bytes raises the total by
                            // 150.
                            increateResultSize += CleanUtils.getInstance().getPathLength(filePath)
                            val viewCount = vgContainer.childCount
                            for (i in 0 until viewCount) {
                                val itemView = vgContainer.getChildAt(i) as ImageCleanItemView
                                // Only views whose mode equals the encoded mode get the file back,
                                // so these numbers must match the modes assigned in
                                // refreshItemViews.
                                if (itemView.mode == viewMode) {
                                    itemView.restoreFile(filePath)
                                }
                            }
                        }
                        increaseTotalSize(increateResultSize)
                    }
                }
            }
            else -> {}
        }
    }

    private fun refreshItemViews() {
        // Cleared first so that calling this again does not add a second set of views.
        vgContainer.removeAllViews()
        fileData?.let {
            // Modes 0 to 5 tag the category views, and trash results are routed back by these
            // numbers; the gallery view at the end uses a constructor without a mode.
            vgContainer.addView(ImageCleanItemView(this, 0, it.blurryFiles))
            vgContainer.addView(ImageCleanItemView(this, 1, it.similarFiles))
            vgContainer.addView(ImageCleanItemView(this, 2, it.similarGroups))
            vgContainer.addView(ImageCleanItemView(this, 3, it.thumbnailFiles))
            vgContainer.addView(ImageCleanItemView(this, 4, it.pathGroups))
            vgContainer.addView(ImageCleanItemView(this, 5, it.junkFiles))
            vgContainer.addView(ImageCleanItemView(this, it.galleries))
        }
        // A null fileData makes this comparison false, so the container stays visible with no
        // children rather than showing viewEmpty.
        if (fileData?.isEmpty() == true) {
            vgContainer.visibility = View.GONE
            viewEmpty.visibility = View.VISIBLE
        } else {
            vgContainer.visibility = View.VISIBLE
            viewEmpty.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Shuts down the shared AppThreadPoolExecutor when this screen is destroyed.
        AppThreadPoolExecutor.shutdown()
    }

    companion object
}
