/*
 * Collects feedback text, an optional contact email and up to three gallery images, then sends
 * them with device details through NetDataUtil. Chosen images live in two parallel lists:
 * chosenFiles holds the files, and uploadItems holds the grid rows the adapter draws, with an add
 * tile at the end while fewer than three images are chosen. On submit without images the model
 * goes out at once. With images, each file uploads through UploadToGCS, and each success stores
 * its URL. When the URL count reaches the file count, an UploadEvent travels over EventBus to
 * onUploadEvent, which sends the model with the URLs. EventBus registration starts in initOthers
 * and ends in onDestroy.
 */
package com.pelrivik.android.keepfile.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepclean.util.ToastUtils
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.permissions.XXPermissions
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.common.dialog.CommonDialog
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.GlideUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.NetworkUtils
import com.pelrivik.android.keepfile.data.RetrofitManager
import com.pelrivik.android.keepfile.data.net.model.FeedbackModel
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.uitls.EventBusUtils
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import com.pelrivik.android.keepfile.uitls.NetDataUtil
import com.pelrivik.android.keepfile.uitls.gcs.GCSTokenGet
import com.pelrivik.android.keepfile.uitls.gcs.UploadToGCS
import com.pelrivik.android.keepfile.widget.recylerview.GridItemDecoration
import java.io.File
import kotlinx.android.synthetic.main.activity_feedback.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedbackActivity : BaseActivity() {

    /** 图片适配器 */
    private lateinit var imageAdapter: ImageAdapter

    /** 最大支持三张图片 */
    private val maxImageCount = 3
    /**
     * Rows shown by the grid, one ImageItem per chosen image in the same order as chosenFiles,
     * plus a trailing AddItem while fewer than three are chosen; the adapter holds this same list,
     * so changes here appear after notifyDataSetChanged.
     */
    private val uploadItems = ArrayList<UploadItem>()

    /** 选择在图片列表中的位置 */
    private var selectedImageIndex = 0

    /** 选中的图片 */
    private var chosenFiles = ArrayList<File>()
    /**
     * Sent as the questions field of every FeedbackModel; this file only reads it.
     */
    private val questionList = ArrayList<String>()

    /** 已上传的图片链接 */
    private val uploadedUrls = ArrayList<String>()

    /** 间距 */
    private var gridSpacing: Int = 0

    /** 退出确认弹框 */
    private var exitDialog: CommonDialog? = null

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView() {
        // 初始化图片 (initData and initListeners use the adapter before initOthers runs)
        imageAdapter = ImageAdapter(this, uploadItems)
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        // 状态栏
        setStatusBarColorRes(R.color.c1)
        EventBusUtils.register(this)
        // Used both for the grid item decoration and for working out the grid height below.
        gridSpacing = resources.getDimensionPixelOffset(R.dimen.space_feedback_grid)

        // 标题
        titleBar.setSubPageTitle(R.string.Sidebar_Feedback)
        // The toolbar below carries the title and back arrow instead of titleBar.
        titleBar.visibility = View.GONE

        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        // The back arrow goes through onBackPressed, so the exit confirmation applies to it too.
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = getString(R.string.sidebar_txt_feed)

        rvImage.layoutManager = GridLayoutManager(this, 3)
        rvImage.adapter = this.imageAdapter
        rvImage.addItemDecoration(GridItemDecoration(gridSpacing, 3))
        // Height is one third of the screen width left after four gaps and 36dp, so a single row
        // of square tiles fits; e.g. width 1080, spacing 12, 36dp = 108px gives (1080 - 48 - 108)
        // / 3 = 308.
        rvImage.layoutParams = LinearLayout.LayoutParams(
            rvImage.layoutParams.width,
            (DisplayUtil.getScreenWidth() - gridSpacing * 4 - DisplayUtil.dpToPx(36f)) / 3
        )

        initExtra()

        // 初始化GCS
        initGcs()
    }

    private fun initExtra() {
    }

    override fun initData() {
        // The grid starts as a single add tile at position 0, and the photo count shows 0.
        uploadItems.add(AddItem())
        updatePhotoCount()
    }

    override fun initListeners() {
        // 输入框字数监听
        etContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Shows the untrimmed character count; onBackPressed reads this text to decide
                // whether to ask before leaving.
                val tvQuestionNum = findViewById<TextView>(R.id.tvQuestionNum)
                if (tvQuestionNum != null) {
                    tvQuestionNum.text = "${s.toString().length}"
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        // Item点击
        imageAdapter.setOnItemClickListener { _, _, position ->
            selectedImageIndex = position
            // 获取相册权限
            XXPermissions.with(this@FeedbackActivity)
                .permission("android.permission.READ_MEDIA_IMAGES")
                .request { _, all ->
                    if (all) {
                        // selectedImageIndex was set before the permission request, so
                        // onActivityResult can tell a replacement from a new pick; the picker
                        // opens only when every requested permission is granted.
                        startActivityForResult(
                            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                            3155
                        )
                    }
                }
        }

        // 内容输入框焦点监听
        etContent.setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }
        // 邮箱输入框焦点监听
        etEmailInput.setOnFocusChangeListener { v, hasFocus ->
            v.isSelected = hasFocus
        }

        // 确认提交
        btnCommit.setOnClickListener {
            submitFeedback()
        }
    }

    private fun submitFeedback() {
        // Drops URLs from an earlier attempt so the completion check in uploadImage counts only
        // this attempt's uploads.
        uploadedUrls.clear()
        val content = etContent.text.toString().trim()
        val email = etEmailInput.text.toString().trim()

        // The check runs on trimmed text, so whitespace-only feedback is rejected.
        if (TextUtils.isEmpty(content)) {
            KfToastUtils.showToast(R.string.more_feedback_txt_null)
            return
        }
        if (!NetworkUtils.isNetworkAvailable(this@FeedbackActivity)) {
            KfToastUtils.showToast(R.string.network_error)
            return
        }

        // Makes the button non-clickable until a failure path calls resetCommitButton, so a second
        // tap cannot start another submission.
        showCommitLoading()
        // This model carries no images; uploadImage does not read it, and the request with images
        // is built again in onUploadEvent.
        val postModel = FeedbackModel().apply {
            this.content = content
            this.cpuModel = DeviceUtils.getCpuModel()
            this.screen = DeviceUtils.getScreenResolution()
            this.dpi = DeviceUtils.getScreenDensity()
            this.ram = DeviceUtils.getTotalRamText()
            this.questions = questionList
            this.contact_info = email
        }

        if (chosenFiles.size > 0) {
            // 上传图片提交反馈
            for (index in 0 until chosenFiles.size) {
                // Uploads start together and may finish in any order, so uploadedUrls follows
                // completion order rather than chosenFiles order.
                uploadImage(chosenFiles[index].absolutePath, postModel)
            }
        } else {
            // 直接提交反馈
            submitModel(postModel)
        }
    }

    private fun submitModel(postModel: FeedbackModel) {
        NetDataUtil.submitFeedback(postModel, this, object : NetDataUtil.OnFeedbackListener {
            override fun onSuccess() {
                // 退出当前页面
                if ((isFinishing || isDestroyed)) return
                ToastUtils.showFeedbackSuccessToast(this@FeedbackActivity)
                // The one-second delay lets the success toast show before finishing; the check is
                // repeated because the activity may close during the wait.
                BaseApp.postDelayed(Runnable {
                    if ((isFinishing || isDestroyed)) return@Runnable
                    finish()
                }, 1000)

                L.logDebug("反馈成功")
            }

            override fun onFailure() {
                if ((isFinishing || isDestroyed)) return
                L.logDebug(getPageTag(), "反馈失败")
                // Restores the button so the user can try again.
                resetCommitButton()
                ToastUtils.showFeedbackFailureToast(this@FeedbackActivity)
            }

            override fun onComplete() {}
        })
    }

    /**
     * 上传图片成功后, 发起提交请求
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUploadEvent(event: UploadEvent) {
        // Inputs are read again when the event arrives, so text edited during the upload is what
        // gets sent.
        val content = etContent.text.toString().trim()
        val email = etEmailInput.text.toString().trim()

        val postModel = FeedbackModel().apply {
            this.content = content
            this.cpuModel = DeviceUtils.getCpuModel()
            this.screen = DeviceUtils.getScreenResolution()
            this.dpi = DeviceUtils.getScreenDensity()
            this.ram = DeviceUtils.getTotalRamText()
            this.questions = questionList
            this.contact_info = email
            // The model gets the uploadedUrls list itself, filled by the upload callbacks.
            this.images = uploadedUrls
        }
        submitModel(postModel)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 3155 is the request code used by the item click listener and by handlePermissionResult.
        when (requestCode) {
            3155 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.data?.let {
                        // A null or empty path means the pick is ignored and both lists stay
                        // unchanged.
                        val imagePath = getFilePathFromUri(this, it)
                        if (imagePath?.isNotEmpty() == true) {
                            val newPhotoFile = File(imagePath)
                            // Replace case: with files [a, b] and grid [a, b, add], tapping index
                            // 1 gives 2 > 1, so both lists swap the entry at 1 and the add tile
                            // stays.
                            if (chosenFiles.size > selectedImageIndex) { //原本已选择了，替换
                                chosenFiles.removeAt(selectedImageIndex)
                                chosenFiles.add(selectedImageIndex, newPhotoFile)
                                uploadItems.removeAt(selectedImageIndex)
                                uploadItems.add(selectedImageIndex, ImageItem(imagePath))
                            } else { //原本没选择,添加
                                // New pick from the add tile: with [a, b] and grid [a, b, add],
                                // tapping index 2 appends the file, removes the add tile and
                                // appends the image, giving [a, b, c].
                                chosenFiles.add(newPhotoFile)
                                if (uploadItems.size > selectedImageIndex)
                                    uploadItems.removeAt(selectedImageIndex)      // 删除"添加"
                                uploadItems.add(ImageItem(imagePath))
                            }

                            // 未到三张, 追加"添加"布局
                            if (uploadItems.size < maxImageCount && uploadItems.size == chosenFiles.size) {
                                // An add tile is appended only when the grid holds images alone
                                // and fewer than three, e.g. after the first pick [img] gives 1 <
                                // 3 and 1 == 1, so it becomes [img, add]; after a replacement the
                                // existing add tile makes the sizes differ.
                                uploadItems.add(AddItem())
                            }

                            // Refreshes the grid and the photo counter after either case.
                            updatePhotoCount()
                        }
                    }
                }
            }
        }

    }

    override fun onBackPressed() {
        // The counter text is "0" only when nothing is typed; otherwise a dialog asks first and
        // its confirm action calls finish.
        val num = tvQuestionNum.text
        if (num == "0") {
            super.onBackPressed()
        } else {
            // 退出提醒弹框
            exitDialog = CommonDialog(getString(R.string.Sidebar_Feedback_BackContent)) {
                finish()
            }
            // Avoids showing the dialog on an activity that is already finishing.
            if (!this@FeedbackActivity.isFinishing)
                exitDialog!!.show(supportFragmentManager, getPageTag())
        }
    }

    override fun onDestroy() {
        // Unregistered before teardown so no UploadEvent reaches a destroyed activity.
        EventBusUtils.unregister(this)
        super.onDestroy()
    }

    /**
     * 根据Uri获取图片的绝对路径
     * @param context 上下文对象
     * @param uri 图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private fun getFilePathFromUri(context: Context, uri: Uri?): String? {
        // Queries the MediaStore DATA column for the uri and reads it from the first row; a null
        // uri gives no cursor and the result stays null.
        var path: String? = null
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = uri?.let {
            context.contentResolver.query(
                it, filePathColumn, null,
                null, null
            )
        }
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            path = cursor.getString(columnIndex)
            cursor.close()
        }
        return path
    }

    private fun initGcs() {
        // Points the uploader at RetrofitManager.baseUrl; the listener adds no extra headers and
        // reports apply_token, file_key and name as excluded keys.
        UploadToGCS.getInstance().init(this, RetrofitManager.baseUrl)
        UploadToGCS.setExtendHeadersListener(object : GCSTokenGet.OnExtendHeadersListener {
            override fun getExtraHeaders(): Map<String, String>? = null

            override fun isKeyExcluded(key: String): Boolean {
                return "apply_token" == key || "file_key" == key || "name" == key
            }

        })
    }

    /**
     * postModel is not read here; each success adds its URL, and the success that makes the URL
     * count equal the file count posts UploadEvent, e.g. the second of two successes.
     */
    fun uploadImage(path: String, postModel: FeedbackModel) {
        UploadToGCS.getInstance().upload(
            "YOUR_GCS_UPLOAD_KEY",
            path,
            object : UploadToGCS.UploadFileListener {
                override fun onStart(uploadId: String) {}

                override fun onProgress(uploadId: String, progress: Long, total: Long) {}

                override fun onSuccess(uploadId: String, showUrl: String) {
                    // The stored token is cleared after every upload, whether it succeeds or
                    // fails.
                    UploadToGCS.getInstance().setToken(null)
                    uploadedUrls.add(showUrl)
                    if (uploadedUrls.size == chosenFiles.size) {
                        EventBusUtils.post(UploadEvent())
                    }
                }

                override fun onFailure(uploadId: String, error: String) {
                    // No event is posted on failure, so the count never reaches the file count and
                    // nothing is submitted this attempt; the button is reset and the error text
                    // shown.
                    resetCommitButton()
                    L.logDebug(uploadId, error)
                    com.blankj.utilcode.util.ToastUtils.showShort(error)
                    UploadToGCS.getInstance().setToken(null)
                }
            })
    }

    private fun updatePhotoCount() {
        // The lists change in place, so the whole grid is redrawn; tvPhotoNum shows chosen files,
        // not grid rows.
        imageAdapter.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvPhotoNum).text = chosenFiles.size.toString()
    }

    private fun showCommitLoading() {
        // Loading look for the button while the request is in progress.
        btnCommit.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_loading))
        btnCommit.text = getString(R.string.commit_loading)
        btnCommit.setTextColor(resources.getColor(R.color.t2))
        btnCommit.isClickable = false
    }

    private fun resetCommitButton() {
        // Restores the normal submit look and clickability.
        btnCommit.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_button_clean))
        btnCommit.text = getString(R.string.Sidebar_Feedback_Submit)
        btnCommit.setTextColor(resources.getColor(R.color.white))
        btnCommit.isClickable = true
    }

    /**
     * Type 0 rows use the add layout and type 1 rows the image layout.
     */
    inner class ImageAdapter(context: Context, data: MutableList<UploadItem>)
        : BaseMultiItemQuickAdapter<UploadItem, BaseViewHolder>(data) {

        init {
            addItemType(0, R.layout.item_feedback_image_add)
            addItemType(1, R.layout.item_feedback_image)
        }

        /**
         * Add tiles need no binding; image rows load the file and wire the delete button.
         */
        override fun convert(helper: BaseViewHolder, item: UploadItem) {
            when (item.itemType) {
                1 -> {
                    GlideUtils.loadRandomPlaceholder(
                        context,
                        (item as ImageItem).filePath,
                        helper.getView(R.id.ivImage)
                    )
                    // Removes the row and the file at the clicked position; when exactly two files
                    // remain, the grid had been full with no add tile, so one is appended. E.g.
                    // three images, delete one, then [img, img, add].
                    helper.getView<ImageView>(R.id.ivDel).setOnClickListener {
                        data.removeAt(helper.adapterPosition)
                        chosenFiles.removeAt(helper.adapterPosition)
                        if (chosenFiles.size == 2) {
                            data.add(AddItem())
                        }
                        updatePhotoCount()
                    }
                }
            }
        }

    }

    companion object {
        // Permission result for the image picker (FeedbackPermissionCallback): with every
        // permission granted the gallery opens; 3155 is matched in onActivityResult.
        @JvmStatic
        fun handlePermissionResult(activity: FeedbackActivity, list: List<*>?, all: Boolean) {
            if (all) {
                activity.startActivityForResult(
                    Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                    3155
                )
            }
        }
    }

}
