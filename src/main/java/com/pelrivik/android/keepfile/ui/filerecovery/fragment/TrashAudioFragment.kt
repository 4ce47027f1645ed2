/*
 * Shows the trash audio files found by a scan as a list grouped by day, switching between a small
 * set and a large set of files. initListener subscribes to EventBus, wires the two mode buttons,
 * binds the RecyclerView to the shared newData list and starts a timer. Each timer tick posts
 * loadData to a main-thread handler until GetTrashFileUtil reports the scan finished. loadData
 * copies the scan list for the current mode, drops audio entries queued for deletion, groups them,
 * rebuilds newData as a header row followed by that day's files, then queues handler messages that
 * switch between the list and the empty view and refresh the adapter. UpdateAudio events also
 * trigger a reload, and view lookups go through a cache that is cleared when the view is
 * destroyed.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepclean.widget.EmptyView
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.ui.filerecovery.activity.TrashFileShowActivity
import com.pelrivik.android.keepfile.ui.filerecovery.adapter.ImageMultiItemAdapter
import com.pelrivik.android.keepfile.ui.filerecovery.bean.HeadBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.LocalAudioTrashHasTitleModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateAudio
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.LocalTrashDataUtil
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers itself as the adapter's click listener, but only audio clicks do anything; image and
 * video clicks just log.
 */
class TrashAudioFragment : BaseFragment(), ImageMultiItemAdapter.ClickListener {
    companion object {
        private val MODE_LESS = 1
        private val MODE_MORE = 2
        /**
         * Message codes read by handler.handleMessage; loadData sends one of the two SHOW codes
         * and then NOTIFY_DATA.
         */
        val MSG_NOTIFY_DATA = 0
        val MSG_SHOW_LIST = 1
        val MSG_SHOW_EMPTY = 2
    }

    /**
     * MODE_LESS loads the small audio list and MODE_MORE the large one; the same value is compared
     * against UpdateAudio.mode.
     */
    var mCurrentMode: Int = MODE_LESS
        /**
         * Only onLessClick and onMoreClick change the mode; updateAudio and the timer read it to
         * decide which list to reload.
         */
        private set
    override fun getLayoutId(): Int = R.layout.fragment_trash_audio
    override fun initData() {}

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        hideStatusBar()
        hideTitleBar()
    }

    var mAdapter: ImageMultiItemAdapter? = null
        private set
    /**
     * The one list the adapter holds; loadData clears and refills it in place, so it must never be
     * reassigned or the adapter would keep showing the old instance.
     */
    private val newData = ArrayList<MultiItemEntity>()

    override fun initListener() {
        L.logInfo(TAG, "initData start")
        EventBus.getDefault().register(this)
        updateArrowState()
        findCachedView<AppCompatImageView>(R.id.less_one_image)?.setOnClickListener { view -> onLessClick(this, view) }
        findCachedView<AppCompatImageView>(R.id.more_one_image)?.setOnClickListener { view -> onMoreClick(this, view) }
        // The adapter is built before startTimer because the timer's first run fires at once and
        // posts a reload that ends with notifyDataSetChanged.
        initRecyclerView()
        startTimer()
    }

    fun initRecyclerView() {
        mAdapter = ImageMultiItemAdapter(newData)
        mAdapter?.setItemClickListener(this)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        findCachedView<RecyclerView>(R.id.rvAudioList)?.layoutManager = manager
        findCachedView<RecyclerView>(R.id.rvAudioList)?.adapter = mAdapter
        // The child-click callback forwards to onItemChildClick, whose body is empty.
        mAdapter?.setOnItemChildClickListener { adapter, v, position -> onItemChildClick(adapter, v, position) }
    }

    /**
     * Sets only clickability, not the button images: the button for the mode already selected is
     * disabled, so tapping it does not reload.
     */
    fun updateArrowState() {
        if (mCurrentMode == MODE_LESS) {
            findCachedView<AppCompatImageView>(R.id.less_one_image)?.isClickable = false
            findCachedView<AppCompatImageView>(R.id.more_one_image)?.isClickable = true
        } else {
            findCachedView<AppCompatImageView>(R.id.less_one_image)?.isClickable = true
            findCachedView<AppCompatImageView>(R.id.more_one_image)?.isClickable = false
        }
    }

    /**
     * Runs on the main thread, whether posted by the timer, called from a button click or called
     * from updateAudio. It filters a copy, so removing entries never touches GetTrashFileUtil's
     * own lists. Example: large list ids 1, 2 and 3; needDeleteList holds AUDIO_TYPE id 2 and an
     * image entry with id 3; only id 2 is removed, leaving 1 and 3.
     */
    fun loadData(mode: Int) {
        Log.i(TAG, "CheckTrashImage largeImageList?.size is:${GetTrashFileUtil.largeImageList?.size}")
        Log.i(TAG, "CheckTrashImage smallImageList?.size is${GetTrashFileUtil.smallImageList?.size}")
        Log.i(TAG, "CheckTrashImage smallvedioList?.size is:${ GetTrashFileUtil.smallVideoList?.size}")
        Log.i(TAG, "CheckTrashImage largeVedioList?.size is${GetTrashFileUtil.largeVideoList?.size}")
        Log.i(TAG, "CheckTrashImage smallAudioList?.size is:${GetTrashFileUtil.smallAudioList?.size}")
        Log.i(TAG, "CheckTrashImage largeAudioList?.size is${GetTrashFileUtil.largeAudioList?.size}")

        // Stays null when the chosen source list is null; newData is then left unchanged, so the
        // rows from the previous load stay on screen.
        var tempList: ArrayList<LocalAudioTrashHasTitleModel>? = null
        if (MODE_MORE == mode) {
            if (GetTrashFileUtil.largeAudioList != null) {
                largeAudioList.clear()
                largeAudioList.addAll(GetTrashFileUtil.largeAudioList!!)
                // Drop audio files that are already queued for deletion
                if (GetTrashFileUtil.needDeleteList.size > 0) {
                    for (trashFileModel in GetTrashFileUtil.needDeleteList) {
                        val type = trashFileModel.type
                        val id = trashFileModel.id
                        Log.i(TAG, "id is" + id)
                        if (type == "AUDIO_TYPE") {
                            // find returns the first match only, so each queued entry removes at
                            // most one copy of a duplicated id.
                            val deleteAudio = largeAudioList?.find { it.id == id }
                            if (deleteAudio != null) {
                                largeAudioList.remove(deleteAudio)
                                Log.i(TAG, "delete large audio success")
                            } else Log.i(TAG, "delete large audio fail")
                        }
                    }
                }
                Log.i(TAG, "copyLargeImageList start  System.currentTimeMillis()" + System.currentTimeMillis())
                tempList = LocalTrashDataUtil.groupAudioByDay(largeAudioList)
                Log.i(TAG, "copyLargeImageList end System.currentTimeMillis()" + System.currentTimeMillis())
                Log.i(TAG, "data size is" + tempList?.size)
            }
        } else {
            if (GetTrashFileUtil.smallAudioList != null) {
                smallAudioList.clear()
                smallAudioList.addAll(GetTrashFileUtil.smallAudioList!!)
                // Drop audio files that are already queued for deletion
                if (GetTrashFileUtil.needDeleteList.size > 0) {
                    for (trashFileModel in GetTrashFileUtil.needDeleteList) {
                        val type = trashFileModel.type
                        val id = trashFileModel.id
                        Log.i(TAG, "id is" + id)
                        if (type == "AUDIO_TYPE") {
                            val deleteAudio = smallAudioList?.find { it.id == id }
                            if (deleteAudio != null) {
                                smallAudioList.remove(deleteAudio)
                                Log.i(TAG, "delete small audio success")
                            } else Log.i(TAG, "delete samll audio fail")
                        }
                    }
                }
                Log.i(TAG, "copysmallImageList start .currentTimeMillis()" + System.currentTimeMillis())
                tempList = LocalTrashDataUtil.groupAudioByDay(smallAudioList)
                Log.i(TAG, "copysmallImageList end currentTimeMillis()" + System.currentTimeMillis())
                Log.i(TAG, "data size is" + tempList?.size)
            }
        }
        if (tempList != null) {
            // Reverses the order of the day groups returned by groupAudioByDay before they are
            // turned into rows.
            tempList?.reverse()
            newData.clear()
            // Each group becomes a HeadBean carrying its createTime, followed by its files.
            // Example: groups of 2 and 3 files give 7 rows. A group whose list is null throws here
            // because of the !! on its list.
            for (it in tempList!!) {
                val time = it.createTime
                val itemHead = HeadBean()
                itemHead.modifyTime = time
                newData.add(itemHead)
                for (trashFileBean in it.list!!) {
                    newData.add(trashFileBean)
                }
            }
            Log.i(TAG, "end3 System.currentTimeMillis()" + System.currentTimeMillis())
            Log.i(TAG, "newDatas size is:${newData.size}")
        }
        // These messages are queued rather than handled at once, so the switch between list and
        // empty view happens after loadData returns, and before the NOTIFY_DATA message sent after
        // it.
        if (newData.size > 0) {
            val msg = Message.obtain()
            msg.what = MSG_SHOW_LIST
            handler.sendMessage(msg)
        } else {
            val msg = Message.obtain()
            msg.what = MSG_SHOW_EMPTY
            handler.sendMessage(msg)
        }

        val msg = Message.obtain()
        msg.what = MSG_NOTIFY_DATA
        handler.sendMessage(msg)
    }

    fun showEmptyView() {
        findCachedView<EmptyView>(R.id.emptyview)?.visibility = View.VISIBLE
        findCachedView<RecyclerView>(R.id.rvAudioList)?.visibility = View.GONE
    }

    fun showList() {
        findCachedView<EmptyView>(R.id.emptyview)?.visibility = View.GONE
        findCachedView<RecyclerView>(R.id.rvAudioList)?.visibility = View.VISIBLE
    }

   /**
    * Bound to the main looper, so calls posted from the Timer thread run on the UI thread. Each
    * SHOW branch acts only when its target view is currently hidden; a null visibility, meaning no
    * view was found, changes nothing.
    */
   private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_NOTIFY_DATA -> {
                    Log.d(TAG, "handleMessage start.................................................")
                    mAdapter?.notifyDataSetChanged()
                    Log.d(TAG, "handleMessage end.................................................")

                }
                MSG_SHOW_EMPTY -> {
                    // Read only to skip calling showEmptyView when the empty view is already
                    // visible.
                    var visibility: Int? = findCachedView<EmptyView>(R.id.emptyview)?.visibility
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        showEmptyView()
                    }
                }
                MSG_SHOW_LIST -> {
                    var visibility: Int? = findCachedView<RecyclerView>(R.id.rvAudioList)?.visibility
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        showList()
                    }
                }
            }
        }
    }

    /**
     * Fragment-owned working copies of the scan lists, reused across loads for each mode.
     */
    private val largeAudioList = ArrayList<TrashAudioBean>()
    private val smallAudioList = ArrayList<TrashAudioBean>()

    override fun onResume() {
        super.onResume()
    }

    override fun onStop() {
        super.onStop()
        // Here the timer and the EventBus subscription are torn down only when the activity is
        // finishing; a plain stop, such as moving to the background, keeps both running.
        if(activity != null && activity!!.isFinishing){
            stopTimer()
            EventBus.getDefault().unregister(this)
        }

    }

    /**
     * Covers the case where onStop did not tear things down. The isRegistered check avoids
     * unregistering twice after a finishing onStop. Removing the handler's callbacks drops any
     * reload already posted by the timer.
     */
    override fun onDestroy() {
        stopTimer()
        handler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. An event for the mode that is not shown is ignored; that mode
     * gets its own reload when the user switches to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateAudio(updateAudio: UpdateAudio) {
        val mode = updateAudio.mode
        if (mode == mCurrentMode) {
            loadData(mCurrentMode)
        }
    }

    /**
     * Passes the type, path, id and the bean itself to the detail screen; a null audio gives null
     * path and id extras.
     */
    override fun onAudioClick(holder: BaseViewHolder?, audio: TrashAudioBean?) {
        Log.i(TAG, "audioClick audio is" + audio?.toString())
        val intent = Intent(context, TrashFileShowActivity::class.java)
        intent.putExtra(TrashFileShowActivity.fileTypeKey,TrashFileShowActivity.audioTypeKey)
        intent.putExtra(TrashFileShowActivity.filePathKey,audio?.filePath)
        intent.putExtra(TrashFileShowActivity.fileIdKey,audio?.id)
        intent.putExtra(TrashFileShowActivity.fileKey,audio)
        startActivity(intent)
    }

    override fun onImageClick(holder: BaseViewHolder?, image: TrashImageBean?) {
        Log.i(TAG, "imageClick audio is")
    }

    override fun onVideoClick(holder: BaseViewHolder?, video: TrashVedioBean?) {
        Log.i(TAG, "vedioClick audio is")
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, v: View?, position: Int) {

    }

    /**
     * Receives the fragment explicitly as f, which is always this. The fast-double-click guard
     * drops rapid repeats. The method flips clickability and selection images together, then
     * reloads the small list.
     */
    private fun onLessClick(f: TrashAudioFragment, view: View) {
        if (CommonUtil.isFastDoubleClick()) return
        f.mCurrentMode = MODE_LESS
        f.findCachedView<AppCompatImageView>(R.id.less_one_image)?.isClickable = false
        f.findCachedView<AppCompatImageView>(R.id.more_one_image)?.isClickable = true
        f.findCachedView<AppCompatImageView>(R.id.more_one_image)?.setImageResource(R.drawable.ic_un_choose)
        f.findCachedView<AppCompatImageView>(R.id.less_one_image)?.setImageResource(R.drawable.ic_choose)
        f.loadData(f.mCurrentMode)
    }

    /**
     * Mirror of onLessClick for the large list: it selects the more button, enables the less one
     * and reloads with MODE_MORE.
     */
    private fun onMoreClick(f: TrashAudioFragment, view: View) {
        if (com.pelrivik.android.base.utils.CommonUtil.isFastDoubleClick()) return
        f.mCurrentMode = MODE_MORE
        f.findCachedView<AppCompatImageView>(R.id.less_one_image)?.isClickable = true
        f.findCachedView<AppCompatImageView>(R.id.more_one_image)?.isClickable = false
        f.findCachedView<AppCompatImageView>(R.id.more_one_image)?.setImageResource(R.drawable.ic_choose)
        f.findCachedView<AppCompatImageView>(R.id.less_one_image)?.setImageResource(R.drawable.ic_un_choose)
        f.loadData(f.mCurrentMode)
    }


    /**
     * A daemon timer, so its thread does not keep the process alive. A Timer that has been
     * cancelled cannot be scheduled again, so startTimer can only take effect once per fragment
     * instance.
     */
    private val mTimer = Timer(true)
    // Reloads the list periodically until the trash scan has finished
    private val mTimerTask = object : TimerTask() {
        // Runs on the Timer thread, so all list work is posted to handler. The check on
        // activity?.isFinishing returns when the activity is null or finishing. Once the scan
        // reports finished, the timer is stopped, which makes this the last run.
        override fun run() {
            if (activity?.isFinishing != false) {
                return
            }
            Log.i(TAG, "mTimerTask is start..")
            Log.i(TAG, "hasScanFinish is。。。。。。。。。。。。。。" + GetTrashFileUtil.isScanFinished())
            if (GetTrashFileUtil.isScanFinished()) {
                handler.post { loadData(mCurrentMode) }
                stopTimer()
            }
            handler.post { loadData(mCurrentMode) }
        }
    }



    fun startTimer() {
        // The first run happens immediately because the delay is 0, then every
        // TrashImageFragment.refreshPeriod milliseconds on the Timer's background thread.
        mTimer?.schedule(mTimerTask, 0, TrashImageFragment.refreshPeriod)
    }

    /**
     * Cancels both the timer and the task and purges the timer's queue; calling it again, as
     * onDestroy does after onStop, only repeats the cancellation.
     */
    fun stopTimer() {
        mTimer?.cancel()
        mTimer?.purge()
        mTimerTask?.cancel()
    }
    val TAG = "TrashAudioFragment"


    /**
     * Maps view ids to looked-up views so repeated findCachedView calls skip findViewById.
     */
    private val viewCache = mutableMapOf<Int, View?>()

     fun clearViewCache() {
        viewCache.clear()
    }

     /**
      * getOrPut treats a stored null as absent, so an id not found, for example before the view
      * exists, is looked up again on the next call. The cast to T is not checked at runtime
      * because of type erasure, so a wrong type only fails where the result is used.
      */
     fun <T : View> findCachedView(id: Int): T? {
        return viewCache.getOrPut(id) {
            var view: View? = null
            this.view?.let {
                view = it.findViewById(id)
                if (view != null)
                    return@getOrPut view
            }
            return@getOrPut null
        } as? T
    }


    /**
     * Clearing the cache keeps views from a destroyed layout from being returned after the
     * fragment creates a new view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


}
