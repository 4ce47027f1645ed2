/*
 * Shows one home category as a tabbed pager of CategoryFragment pages, with the category taken
 * from the "type" intent extra and the fragment kind from the "mode" extra. initOthers builds the
 * sort list, removes TYPE for some categories, and creates one fragment and tab title per entry.
 * initListeners subscribes to RxBus subtitle and open-folder events for this activity's lifecycle.
 * It also dismisses any file-operation view when the page changes. The companion start methods
 * write the static type and mode fields, then launch this class or, for ZIP through start,
 * CategoryCompressActivity.
 */
package com.pelrivik.android.keepfile.ui.category

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepfile.R
import com.google.android.material.appbar.AppBarLayout
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.keepfile.R.id
import com.pelrivik.android.keepfile.event.CategorySubtitleEvent
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.model.HomeTopType
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.FixFragmentAdapter
import io.reactivex.functions.Consumer

/**
 * Declared open so CategoryCompressActivity can swap the layout and the view lookup.
 */
open class CategoryActivity : BaseActivity() {
    /**
     * Only non-null lookups are stored, so an id missing from the layout is searched again on each
     * call.
     */
    private var viewCache: MutableMap<Int, View?> = mutableMapOf()

    override fun initListeners() {
        RxBus.getInstance().observe(CategorySubtitleEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                L.logInfo("self:$this")
                // A subtitle event that arrives while paused is dropped and not replayed on
                // resume.
                if (!isPaused()) {
                    (findView(id.toolbar) as Toolbar).subtitle = it.subTitle
                }
            })

        RxBus.getInstance().observe(ToFileManagerEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                // A null or empty path is ignored, so no FileManagerActivity is started.
                it.path?.let { path ->
                    if (!TextUtils.isEmpty(path)) {
                        FileManagerActivity.startWithTarget(this, path)
                    }
                }
            })
        (findView(id.vp) as ViewPager?)?.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            // Changing tab closes the file-operation view, if one is showing, so it cannot act on
            // the page just left.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val viewHolder = FileOperationViewHolder.getView()
                viewHolder?.dismiss()
            }
        })
    }

    override fun initData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 9487 on API 26+ is handled, where canRequestPackageInstalls exists.
        // The pending APK is installed only once installs are allowed, and clearing
        // pendingInstallPath stops a later result from installing it again.
        if (requestCode == 9487) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val permission = packageManager?.canRequestPackageInstalls() == true
                if (permission && ObjectUtils.isNotEmpty(OpenFileUtil.pendingInstallPath)) {
                    OpenFileUtil.installApk(this, OpenFileUtil.pendingInstallPath)
                    OpenFileUtil.pendingInstallPath = ""
                }
            }
        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        reportEvent("KF_Sum_Enter_Directory")
        setStatusBarColorRes(R.color.c1)
        (findView(id.toolbar) as Toolbar).setBackgroundResource(R.color.c3)

        // The elevation reset runs 500 ms later, and the isDestroyed check skips it if the screen
        // closed in the meantime.
        BaseApp.postDelayed(Runnable {
            if (this.isDestroyed) {
                return@Runnable
            }
            (findView(id.appbar) as AppBarLayout?)?.elevation = 0F
        }, 500)

        (findView(id.toolbar) as Toolbar).setNavigationOnClickListener { onBackPressed() }

        val type: HomeTopType = intent?.getSerializableExtra("type") as HomeTopType
        val list: MutableList<CategorySort> =
            mutableListOf(
                CategorySort.TYPE,
                CategorySort.TIME,
                CategorySort.FOLDER
            )

        // Removing index 0 drops TYPE, so IMG, VIDEO and APK get two tabs, TIME and FOLDER. MUSIC,
        // ZIP, DOWNLOAD and DOC keep all three.
        val toolbarTitle = when (type) {
            HomeTopType.IMG -> {
                list.removeAt(0)
                R.string.homepage_txt_photo
            }
            HomeTopType.VIDEO -> {
                list.removeAt(0)
                R.string.homepage_txt_video
            }
            HomeTopType.MUSIC -> R.string.homepage_txt_music
            HomeTopType.ZIP -> R.string.homepage_txt_zip
            HomeTopType.DOWNLOAD -> R.string.common_download
            HomeTopType.APK -> {
                list.removeAt(0)
                R.string.homepage_txt_apk
            }
            HomeTopType.DOC -> R.string.homepage_txt_doc
            else -> throw IllegalArgumentException("can't support this type")
        }
        (findView(id.toolbar) as Toolbar?)?.setTitle(toolbarTitle)

        val fragmentList: MutableList<Fragment> = mutableListOf()
        val titleList: MutableList<String> = mutableListOf()

        // Mode 2, set by startFromMore, builds compress fragments. Any other value, including the
        // default of 1, builds normal ones.
        var mode = readMode(this)
        for (i in 0 until list.size) {
            val fragment =
                if (mode == 2) {
                    CategoryFragment.newCompressInstance(type, list[i])
                } else {
                    CategoryFragment.newNormalInstance(type, list[i])
                }

            fragmentList.add(fragment)
            // Titles are added in the same order as fragments, so tab i labels page i.
            titleList.add(getString(list[i].res))
        }

        (findView(id.vp) as ViewPager?)?.adapter =
            FixFragmentAdapter(
                supportFragmentManager,
                titleList.toTypedArray(), fragmentList
            )
        (findView(id.stl_tab_layout) as SmartTabLayout?)?.setViewPager(findView(id.vp) as ViewPager?)
        (findView(id.vp) as ViewPager?)?.offscreenPageLimit = 2

        // This reads the type from this screen's intent extra.
        // For DOWNLOAD the list is TYPE, TIME, FOLDER, so index 1 opens on TIME.
        if (type == HomeTopType.DOWNLOAD) {
            (findView(id.vp) as ViewPager?)?.currentItem = 1
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_category
    }

    /**
     * Every lookup in this class goes through this method, so a subclass override also changes how
     * initListeners and initOthers find the toolbar and pager.
     */
    open fun findView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    /**
     * The static fields are shared by every instance and keep only the last launch's values.
     * readMode reads the intent instead.
     */
    companion object {
        private var topType: HomeTopType? = null
        private var mode: Int? = null

        fun getTopType(): HomeTopType? {
            return topType
        }

        /**
         * Returns the mode stored by start (1) or startFromMore (2), or null if neither has run.
         */
        fun getHomeEntry(): Int? {
            return mode
        }

        fun setTopType(topType: HomeTopType?) {
            Companion.topType = topType
        }

        fun setMode(mode: Int?) {
            Companion.mode = mode
        }

        /**
         * A null context does nothing. ZIP opens CategoryCompressActivity and every other type
         * opens this class, both with mode 1.
         */
        fun start(context: Context?, type: HomeTopType) {
            if (context != null) {
                setTopType(type)
                setMode(1)
                val intent =
                    when (type) {
                        HomeTopType.ZIP -> {
                            Intent(context, CategoryCompressActivity::class.java)
                        }
                        else -> {
                            Intent(context, CategoryActivity::class.java)
                        }
                    }
                intent.putExtra("type", type)
                intent.putExtra("mode", 1)
                context.startActivity(intent)
            }
        }

        /**
         * Unlike start, this always opens CategoryActivity, even for ZIP, and passes mode 2 so
         * compress fragments are built.
         */
        fun startFromMore(context: Context?, type: HomeTopType) {
            if (context != null) {
                setTopType(type)
                setMode(2)
                val intent = Intent(context, CategoryActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("mode", 2)
                context.startActivity(intent)
            }
        }

        /**
         * Falls back to 1 when there is no intent or no "mode" extra.
         */
        private fun readMode(activity: CategoryActivity) : Int {
            return activity.intent?.getIntExtra("mode", 1) ?: 1
        }
    }
}
