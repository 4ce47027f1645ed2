/*
 * Shows a three-column grid of home shortcut entries and opens the screen that matches the tapped
 * entry. newInstance puts the default HomeTopEntity list and mode 2 into the arguments; initView
 * reads the mode and initListener hands the list to the adapter. A tap can go through a permission
 * gate from OperateCallBack; openItem then reports an event in mode 1 only and routes by
 * homeTopType. HomeTopAdapter fills each cell from an installed package or from resource ids.
 */
package com.pelrivik.android.keepfile.ui.home.home

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.AppUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.model.HomeTopEntity
import com.pelrivik.android.keepfile.model.HomeTopType
import com.pelrivik.android.keepfile.module.AppModule
import com.pelrivik.android.keepfile.ui.apps.AppFolderActivity
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.ui.category.CategoryActivity
import com.pelrivik.android.keepfile.ui.unlock.StartActivityUtils
import com.pelrivik.android.keepfile.widget.recylerview.GridVerticalSpaceItemDecoration

class HomeTopFragment : BaseFragment() {
    /**
     * Set through setOperateCallBack; when it is null, taps open items with no permission check.
     */
    private var operateCallBack: HomeFragment.OperateCallBack? = null
    private val adapter = HomeTopAdapter()
    /**
     * Stays 1 unless the arguments say otherwise. Mode 2, as set by newInstance, launches
     * categories through startFromMore and turns off click tracking.
     */
    private var mode = 1

    companion object {
        fun newInstance(): HomeTopFragment {
            val fragment = HomeTopFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("data", AppModule().getDefaultTopItems())
            bundle.putInt("mode", 2)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_top
    }

    override fun initData() {
        // Clicks that come too close together are dropped before any permission request is made.
        adapter.setOnItemClickListener { _, _, position ->
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnItemClickListener
            }
            // With a callback, the item opens only from onGranted, and a denial does nothing. With
            // no callback, the safe call yields null and the elvis branch opens the item at once.
            operateCallBack?.runWithPermission(object : HomeFragment.MainOpenPermissionCallback {
                override fun onGranted() {
                    openItem(position)
                }

                override fun onDenied() {
                }
            })
                ?: run {
                    openItem(position)
                }
        }
    }

    private fun openItem(position: Int) {
        val item = adapter.data[position]
        trackItemClick(item)
        when (item.homeTopType) {
            // MORE and APP both open AppFolderActivity; for APP entries, label holds the app name
            // that bindAppItem wrote back during binding.
            HomeTopType.MORE,
            HomeTopType.APP -> AppFolderActivity.start(this.context, item.label, item.pkg)
            HomeTopType.SECRET -> {
                StartActivityUtils.openSecret(activity)
            }
            else -> {
                if (mode == 2) {
                    CategoryActivity.startFromMore(this.context, item.homeTopType)
                } else {
                    CategoryActivity.start(this.context, item.homeTopType)
                }
            }
        }
    }

    override fun initListener() {
        arguments?.run {
            // Arguments are null unless set, for example by newInstance; in that case run is
            // skipped and nothing is loaded.
            val list = getParcelableArrayList<HomeTopEntity>("data")
            adapter.setNewData(list)
        }
    }

    fun setOperateCallBack(callBack: HomeFragment.OperateCallBack?): HomeTopFragment {
        operateCallBack = callBack
        return this
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        super.initView(view, savedInstanceState)
        // The field initializer runs before newInstance sets the arguments, so the mode is read
        // here; missing arguments fall back to 1.
        mode = arguments?.getInt("mode", 1) ?: 1
        requireView().run {
            val recycleView = findViewById<RecyclerView>(R.id.rv)
            // Removes the first existing decoration so that running this setup again on the same
            // RecyclerView does not stack a second spacing decoration.
            if (recycleView.itemDecorationCount > 0) {
                recycleView.removeItemDecorationAt(0)
            }
            recycleView.layoutManager = GridLayoutManager(recycleView.context, 3)
            recycleView.addItemDecoration(GridVerticalSpaceItemDecoration(3, 8f))
            recycleView.adapter = adapter
        }
    }

    private fun trackItemClick(item: HomeTopEntity) {
        // Events are reported only in mode 1, so instances built by newInstance (mode 2) send
        // none.
        if (mode == 1) {
            when (item.homeTopType) {
                HomeTopType.MORE -> reportEvent("KF_Home_Sort_Click", "More")
                HomeTopType.APP -> {
                    // APP clicks are reported only for the package names listed here; any other
                    // package sends no event.
                    item.pkg?.let {
                        when (it) {
                            "com.whatsapp" -> reportEvent("KF_Home_Sort_Click", "whatsapp")
                            "com.tencent.mm" -> reportEvent("KF_Home_Sort_Click", "wechat")
                            "com.instagram.android" -> reportEvent("KF_Home_Sort_Click", "instagram")
                            "com.instagram.layout" -> reportEvent("KF_Home_Sort_Click", "layout")
                            "com.twitter.android" -> reportEvent("KF_Home_Sort_Click", "twitter")
                            "com.instagram.boomerang" -> reportEvent("KF_Home_Sort_Click", "boomerang")
                            "com.facebook.katana" -> reportEvent("KF_Home_Sort_Click", "facebook")
                            "com.facebook.orca" -> reportEvent("KF_Home_Sort_Click", "messenger")
                        }
                    }
                }

                HomeTopType.SECRET -> reportEvent("KF_Home_Sort_Click", "Secret")
                HomeTopType.IMG -> reportEvent("KF_Home_Sort_Click", "Photo")
                HomeTopType.VIDEO -> reportEvent("KF_Home_Sort_Click", "Video")
                HomeTopType.DOC -> reportEvent("KF_Home_Sort_Click", "Document")
                HomeTopType.MUSIC -> reportEvent("KF_Home_Sort_Click", "Music")
                HomeTopType.APK -> reportEvent("KF_Home_Sort_Click", "APK")
                // ZIP entries are reported under the "RAR" label.
                HomeTopType.ZIP -> reportEvent("KF_Home_Sort_Click", "RAR")
                else -> {
                }
            }
        }
    }

    class HomeTopAdapter :
        BaseQuickAdapter<HomeTopEntity, BaseViewHolder>(R.layout.item_home_header_common) {
        /**
         * APP cells take their icon and name from the installed package; all other types use the
         * icon and name resources stored on the entity.
         */
        override fun convert(helper: BaseViewHolder, item: HomeTopEntity) {
            item?.run {
                if (homeTopType == HomeTopType.APP) {
                    bindAppItem(helper, item)
                } else {
                    bindResItem(helper, item)
                }
            }
        }

        private fun bindAppItem(
            helper: BaseViewHolder,
            item: HomeTopEntity
        ) {
            item.pkg?.run {
                // A failed icon lookup is swallowed, so the name below is still set.
                try {
                    helper.setImageDrawable(
                        R.id.iv_icon,
                        AppUtils.getAppIcon(this)
                    )
                } catch (t: Throwable) {
                }
                val appName = AppUtils.getAppName(this)
                // Writing the name back into the entity lets openItem pass it to AppFolderActivity
                // as the label.
                item.label = appName
                helper.setText(R.id.tv_name, appName)
            }

        }

        private fun bindResItem(
            helper: BaseViewHolder,
            item: HomeTopEntity
        ) {
            item.iconRes?.run {
                helper.setImageResource(R.id.iv_icon, this)
            }
            item.nameRes?.run {
                helper.setText(R.id.tv_name, this)
            }
        }
    }
}
