/*
 * Scans for recoverable trash files each time the activity opens and shows the results in three
 * tabs (images, videos, audio), each backed by a fragment in a ViewPager2. initData registers the
 * activity on EventBus, makes sure the thumbnail directory exists, starts the scan through
 * GetTrashFileUtil and then builds the tabs. When the scan reports it is over, refreshCounts
 * computes the per-type totals into the shared tabCounts map and posts them to a main-looper
 * handler, which writes them into the tabs' custom views. After that, the scan view finishes its
 * animation, and the title and status bars switch from blue to the c1 colour. Later UpdateImage,
 * UpdateVedio and UpdateAudio events repeat the count refresh only once the scan has finished.
 * Pressing back while the scan view is showing opens an exit dialog instead of leaving, and
 * cleanup runs in onStop only when the activity is finishing.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.cylerix.android.keepclean.ui.dismissAllDialogs
import com.cylerix.android.keepclean.ui.base.BaseActivity
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog
import com.cylerix.android.keepfile.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ad.AdHelper
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateAudio
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateImage
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateVedio
import com.pelrivik.android.keepfile.ui.filerecovery.constants.PathConstants
import com.pelrivik.android.keepfile.ui.filerecovery.fragment.TrashAudioFragment
import com.pelrivik.android.keepfile.ui.filerecovery.fragment.TrashImageFragment
import com.pelrivik.android.keepfile.ui.filerecovery.fragment.TrashVedioFragment
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.LogUtil
import com.pelrivik.android.keepfile.uitls.permission.PermissionHelper

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 文件废纸篓界面
 * 每次跳转都会重新扫描
 */
class FileRecoveryActivity : BaseActivity() {
    /**
     * The three keys index tabCounts, and setTabNumber uses them to pick tab 0, 1 or 2.
     */
    companion object {
        private val imageKey: String = "IMAGE_KEY"
        private val vedioKey: String = "VEDIO_KEY"
        private val audioKey: String = "AUDIO_KEY"

        fun getImageKey(): String = imageKey
        fun getVedioKey(): String = vedioKey
        fun getAudioKey(): String = audioKey

        /**
         * Nothing happens when activity is null; value goes only to setPendingValue and is not put
         * into the intent.
         */
        fun start(activity: Activity?, value: Int?) {
            activity?.apply {
                setPendingValue(value)
                val intent = Intent(activity, FileRecoveryActivity::class.java)
                activity.startActivity(intent)
            }
        }

        fun setPendingValue(value: Int?) {}
    }

    /**
     * Created on the first back press during a scan and reused afterwards; it is dismissed from
     * onResume, from onStop when finishing, and after the scan ends.
     */
    private var exitDialog: TrashExitDialog? = null
    //每个Tab上面的数量
    private val tabCounts: HashMap<String, Int> = HashMap()

    /**
     * These blue colours stay in place only until the scan finishes; startScanTrash then replaces
     * them with c1.
     */
    override fun initOthers(bundle: Bundle?) {
        setStatusBarColor(R.color.anim_blue)
        titleBar?.setSubPageTitle(R.string.common_title_filerecovery)
        titleBar?.setBackgroundColorResource(ContextCompat.getColor(this, R.color.anim_blue))
    }

    /**
     * Called by TabLayoutMediator for each position; titles are in the same order as the
     * fragments, so position 0 is photo, 1 is video and 2 is voice.
     */
    private fun bindTabTitle(titles: ArrayList<String>, tab: TabLayout.Tab, position: Int) {
        tab.setText(titles[position])
    }

    /**
     * Inflating with a null parent means the root's layout params from XML are not applied; the
     * number starts as the string passed in and is later overwritten by setTabNumber.
     */
    private fun createTabView(title: String, number: String): View {
        Log.i(className, "getTabViewImage start")
        val tabView = LayoutInflater.from(this).inflate(R.layout.tab_recovery_item_view, null)
        val typeText = tabView.findViewById<TextView>(R.id.type_text)
        val numberText = tabView.findViewById<TextView>(R.id.number_text)
        typeText?.text = title
        numberText?.text = number
        return tabView
    }

    /**
     * 设置三个Tab及其对应的ViewPager
     */
    fun setupViewPager() {
        // The order of this list fixes the tab positions that setTabNumber relies on: image 0,
        // video 1, audio 2.
        val fragmentlist = ArrayList<Fragment>()
        fragmentlist.add(TrashImageFragment())
        fragmentlist.add(TrashVedioFragment())
        fragmentlist.add(TrashAudioFragment())

        var tabLayout1 = findViewById<TabLayout>(R.id.tabLayout)
        // Clears any existing tabs so the mediator can rebuild exactly three.
        tabLayout1?.removeAllTabs();
        val titles: ArrayList<String> =
            arrayListOf<String>(getString(R.string.homepage_txt_photo), getString(R.string.homepage_txt_video), getString(R.string.photo_reco_type_voice))
        val adapter = MyAdapter(supportFragmentManager, lifecycle)
        adapter.addFragments(fragmentlist)
        // A limit of 3 with three pages keeps every fragment alive, so switching tabs does not
        // recreate them.
        findViewById<ViewPager2>(R.id.recovery_viewpager)!!.setOffscreenPageLimit(3)
        findViewById<ViewPager2>(R.id.recovery_viewpager)!!.setAdapter(adapter)

        var tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        var viewpager2 = findViewById<ViewPager2>(R.id.recovery_viewpager)
        // attach() creates the tabs from the adapter, so the custom views below can only be set
        // after this call.
        TabLayoutMediator(
            tabLayout!!,
            viewpager2!!,
            TabLayoutMediator.TabConfigurationStrategy { tab, position ->
                bindTabTitle(titles, tab, position)
            }).attach()
        //每个Tab使用自定义的TabView
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(0)?.setCustomView(createTabView(resources.getString(R.string.homepage_txt_photo), "0"))
        // Tabs 1 and 2 get the same custom layout as tab 0, each with its count starting at "0".
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(1)?.setCustomView(createTabView(resources.getString(R.string.homepage_txt_video), "0"))
        findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(2)?.setCustomView(createTabView(resources.getString(R.string.photo_reco_type_voice), "0"))
        // Selected tabs show both texts in t6 and unselected tabs in t3; selecting a tab also
        // moves the pager to that position.
        findViewById<TabLayout>(R.id.tabLayout)?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.type_text)
                    ?.setTextColor(ContextCompat.getColor(this@FileRecoveryActivity, R.color.t6));
                tab?.customView?.findViewById<TextView>(R.id.number_text)
                    ?.setTextColor(ContextCompat.getColor(this@FileRecoveryActivity, R.color.t6));
                // pos is null only when tab is null, in which case the pager is left alone.
                val pos = tab?.getPosition()
                pos?.apply {
                    findViewById<ViewPager2>(R.id.recovery_viewpager)?.setCurrentItem(this)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<TextView>(R.id.type_text)
                    ?.setTextColor(ContextCompat.getColor(this@FileRecoveryActivity, R.color.t3));
                tab?.customView?.findViewById<TextView>(R.id.number_text)
                    ?.setTextColor(ContextCompat.getColor(this@FileRecoveryActivity, R.color.t3));
            }

        })
    }

    /**
     * While the scan view is visible, back toggles the exit dialog (shows it if hidden, dismisses
     * it if visible) rather than leaving; once the scan view is gone, back stops any scan and
     * leaves normally.
     */
    override fun onBackPressed() {
        L.logDebug("AdHelper-kf  onBackPressed")
        if (findViewById<FileRecoveryScanView>(R.id.scanview)?.visibility == View.VISIBLE) {
            if (exitDialog == null) {
                exitDialog = TrashExitDialog()
                exitDialog?.setConfirmListener { onExitConfirm(it) }
                exitDialog?.setBackListener { onExitCancel(it) }
                exitDialog?.setContent(getString(R.string.Cpu_analyze_txt1))
                exitDialog?.setConfirmText(getString(R.string.Cpu_analyze_txt2))
                exitDialog?.setCancelText(getString(R.string.Battery_analyze_txt6))
                // The cancel button leaves through super.onBackPressed without calling
                // stopScanTrash here; the scan is then stopped in onStop, because the activity is
                // finishing.
                exitDialog?.setCancelListener { super.onBackPressed() }
            }

            if (exitDialog?.isVisible == true) {
                L.logDebug("AdHelper-kf  onBackPressed dismissAllowingStateLoss")
                exitDialog?.dismissAllowingStateLoss()
            } else {
                L.logDebug("AdHelper-kf  onBackPressed show")
                exitDialog?.showIn(supportFragmentManager)
            }
        } else {
            GetTrashFileUtil.stopScanTrash()
            super.onBackPressed()
        }
    }

    private fun onExitConfirm(view: View) {

    }

    private fun onExitCancel(view: View) {

    }

    /**
     * Cleanup is limited to isFinishing so that moving to the background keeps the scan running
     * and the EventBus subscription active; this is where the registration from initData is
     * undone.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing) {
            GetTrashFileUtil.stopScanTrash()
            findViewById<FileRecoveryScanView>(R.id.scanview)?.playLottie()
            EventBus.getDefault().unregister(this)
            L.logDebug("AdHelper-kf  onStop dismissAllowingStateLoss")
            dismissAllDialogs(exitDialog)
        }
    }

    /**
     * Tells RxBus listeners that this screen is gone, once per destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        RxBus.getInstance().post(FileRecoveryCompleteEvent())
    }

    /**
     * If the scan view was hidden while the activity was not resumed, any exit dialog left open is
     * closed here.
     */
    override fun onResume() {
        super.onResume()
        findViewById<FileRecoveryScanView>(R.id.scanview)?.resumeLottie()
        if (findViewById<FileRecoveryScanView>(R.id.scanview)?.visibility != View.VISIBLE) {
            L.logDebug("AdHelper-kf  onResume GONE")
            exitDialog?.dismissAllowingStateLoss()
        } else {
            L.logDebug("AdHelper-kf  onResume VISIBLE")
        }
    }
    /**
     * Pairs with resumeLottie in onResume so the scan animation runs only while the activity is in
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        findViewById<FileRecoveryScanView>(R.id.scanview)?.pauseLottie()
    }

    /**
     * All three subscribers run on the main thread and ignore events until the scan has finished;
     * the first count after the scan comes from onScanOver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateImage(updateImage: UpdateImage) {
        Log.i(className, "updateImage is:$updateImage")
        if (GetTrashFileUtil.isScanFinished()) {
            refreshCounts()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVedio(updateVedio: UpdateVedio) {
        if (GetTrashFileUtil.isScanFinished()) {
            refreshCounts()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAudio(updateAudio: UpdateAudio) {
        if (GetTrashFileUtil.isScanFinished()) {
            refreshCounts()
        }
    }

    //刷新计数
    private fun refreshCounts() {
        // Each type's total is small plus large list size, minus the entries of that type in
        // needDeleteList, floored at 0. For example, 5 small and 3 large images with 2 IMAGE_TYPE
        // entries give 6; with 10 entries the result is 0.
        Log.i(
            className,
            "CheckTrashImage largeImageList?.size is:${GetTrashFileUtil.largeImageList?.size}"
        )
        Log.i(
            className,
            "CheckTrashImage smallImageList?.size is${GetTrashFileUtil.smallImageList?.size}"
        )
        Log.i(
            className,
            "CheckTrashImage smallvedioList?.size is:${GetTrashFileUtil.smallVideoList?.size}"
        )
        Log.i(
            className,
            "CheckTrashImage largeVedioList?.size is${GetTrashFileUtil.largeVideoList?.size}"
        )
        Log.i(
            className,
            "CheckTrashImage smallAudioList?.size is:${GetTrashFileUtil.smallAudioList?.size}"
        )
        Log.i(
            className,
            "CheckTrashImage largeAudioList?.size is${GetTrashFileUtil.largeAudioList?.size}"
        )
        // The let chain yields null if either list is null; that type is then not written to
        // tabCounts and its tab keeps its previous number.
        var imageSize =
            GetTrashFileUtil.smallImageList?.size?.let { smallSize ->
                GetTrashFileUtil.largeImageList?.size?.plus(smallSize)
            }
        var vedioSize =
            GetTrashFileUtil.smallVideoList?.size?.let { smallSize ->
                GetTrashFileUtil.largeVideoList?.size?.plus(smallSize)
            }
        var audioSize =
            GetTrashFileUtil.smallAudioList?.size?.let { smallSize ->
                GetTrashFileUtil.largeAudioList?.size?.plus(smallSize)
            }
        Log.i(this.className, "imageSize  is${imageSize}")
        Log.i(this.className, "vedioSize is:${vedioSize}")
        Log.i(this.className, "audioSize is${audioSize}")
        var needSubAudioNums = 0
        var needSubVedioNums = 0
        var needSubImageNums = 0
        // Entries are counted by their type string; a type other than the three listed adds to no
        // counter.
        if (GetTrashFileUtil.needDeleteList.size > 0) {
            GetTrashFileUtil.needDeleteList.forEach {
                Log.i(this.className, "type is ${it.type}")
                when (it.type) {
                    "AUDIO_TYPE" -> needSubAudioNums++
                    "IMAGE_TYPE" -> needSubImageNums++
                    "VIDEO_TYPE" -> needSubVedioNums++
                }
            }
        }
        Log.i(this.className, "needSubImageNums is${needSubImageNums}")
        Log.i(this.className, "needSubAudioNums is:${needSubAudioNums}")
        Log.i(this.className, "needSubVedioNums is${needSubVedioNums}")

        // Inside apply, this is the value captured before reassignment, so imageSize can be
        // overwritten safely; the same pattern repeats for video and audio.
        imageSize?.apply {
            if (this - needSubImageNums >= 0) {
                imageSize = this - needSubImageNums
            } else {
                imageSize = 0
            }
            tabCounts?.put(getImageKey(), imageSize!!)
        }

        vedioSize?.apply {
            if (this - needSubVedioNums >= 0) {
                vedioSize = this - needSubVedioNums
            } else {
                vedioSize = 0
            }
            tabCounts?.put(getVedioKey(), vedioSize!!)
        }

        audioSize?.apply {
            if (this - needSubAudioNums >= 0) {
                audioSize = this - needSubAudioNums
            } else {
                audioSize = 0
            }
            tabCounts?.put(getAudioKey(), audioSize!!)
        }

        // The message carries the tabCounts map itself with what = 0, and the handler applies it
        // on the main looper.
        val msg = Message.obtain(null, 0, tabCounts)
        handler?.sendMessage(msg)
    }

    /**
     * Reads each of the three keys from the posted map and updates only the tabs whose key is
     * present.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.d(className, "handleMessage start.................................................")
            val hashMap = msg.obj as HashMap<String, Int>
            val imageSize = hashMap.get(getImageKey())
            imageSize?.apply {
                setTabNumber(getImageKey(), imageSize)
            }
            val vedioSize = hashMap.get(getVedioKey())
            vedioSize?.apply {
                setTabNumber(getVedioKey(), vedioSize)
            }
            val audioSize = hashMap.get(getAudioKey())
            audioSize?.apply {
                setTabNumber(getAudioKey(), audioSize)
            }
        }
    }

    /**
     * Any type other than the image or video key falls through to tab 2; if that tab has no custom
     * view yet, nothing is written.
     */
    fun setTabNumber(type: String, size: Int) {
        var tabView: View? = null;
        if (getImageKey() == type) {
            tabView =
                findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(0)?.customView
        } else if (getVedioKey() == type) {
            tabView =
                findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(1)?.customView;
        } else {
            tabView =
                findViewById<TabLayout>(R.id.tabLayout)?.getTabAt(2)?.customView;
        }
        tabView?.findViewById<TextView>(R.id.number_text)?.text = "${size}"
    }

    /**
     * Returns the fragment instances built in setupViewPager, so a position always maps to the
     * same fragment object.
     */
    inner class MyAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
        FragmentStateAdapter(fragmentManager, lifecycle) {
        private val fragments = ArrayList<Fragment>()

        fun addFragments(fragments: ArrayList<Fragment>) {
            this.fragments.addAll(fragments)
        }

        override fun createFragment(position: Int): Fragment {
            return fragments[position]
        }

        override fun getItemCount(): Int {
            return fragments.size
        }
    }

    fun getExitDialog() = exitDialog

    /**
     * No scan starts without storage permission, so onScanOver and the counts that follow it never
     * run in that case.
     */
    fun startScanTrash() {
        if (PermissionHelper.hasStoragePermission()) {
            L.logDebug("AdHelper-kf  startScanTrash start...." )
            GetTrashFileUtil.startScanTrash(object : GetTrashFileUtil.ScanOverCallback {
                override fun onScanOver() {
                    L.logDebug("AdHelper-kf  onScanOver" )
                    // Both this check and the one inside finishScan are needed because each
                    // callback may arrive after the activity has been destroyed.
                    if (this@FileRecoveryActivity.isActivityDestroyed()) return
                    runOnResume {
                        L.logDebug("AdHelper-kf  onScanOver dismissAllowingStateLoss1" )
                        refreshCounts()
                        findViewById<FileRecoveryScanView>(R.id.scanview)?.finishScan {
                            if (this@FileRecoveryActivity.isActivityDestroyed()) return@finishScan
                            setLightStatusBar()
                            statusBarView?.setBackgroundColor(
                                ContextCompat.getColor(
                                    this@FileRecoveryActivity,
                                    R.color.c1
                                )
                            )
                            titleBar?.setBackgroundColorResource(
                                ContextCompat.getColor(
                                    this@FileRecoveryActivity,
                                    R.color.c1
                                )
                            )
                            titleBar?.setSubTitleColor(
                                ContextCompat.getColor(this@FileRecoveryActivity, R.color.t1))
                            titleBar?.setPageLeftBackDrawableTint(R.color.t1)
                            // Errors from dismissing the dialog are swallowed so the ad call below
                            // still runs.
                            try {
                                L.logDebug("AdHelper-kf  onScanOver dismissAllowingStateLoss" )
                                getExitDialog()?.dismissAllowingStateLoss()
                            } catch (e: Throwable) {
                            }
                            // The interstitial is requested only after the bars have been
                            // recoloured and the exit dialog closed.
                            AdHelper.showInsertAd(
                                this@FileRecoveryActivity,
                                "Recover_Scan_Insert"
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * Creates the thumbnail directory and any missing parents; the result of mkdirs is not
     * checked.
     */
    fun ensureTrashThumbDir() {
        val dir = File(PathConstants.trashThumbDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }

    override fun initListeners() {

    }

    /**
     * Clears two stored badge flags, then registers on EventBus before the scan starts so update
     * events sent during the scan are delivered.
     */
    override fun initData() {
        SPHelper.getInstance().putBoolean("new_recovery_info_clean_red_show", false)
        SPHelper.getInstance()
            .putBoolean("new_recovery_info_clean_main_red_show", false)
        EventBus.getDefault().register(this)
        ensureTrashThumbDir()
        startScanTrash()

        LogUtil.log(className, "FileRecoveryActivity");
        //点不同的Tab，会加载对应的Fragment。
        setupViewPager();
    }

    override fun initView() {
    }

    /**
     * The layout must contain tabLayout, recovery_viewpager and scanview, which are looked up by
     * id throughout the activity.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_file_recovery
    }
}
