/*
 * Shows trashed videos found by the background scan as a grid grouped by day, filtered to either
 * the small or the large video list. A daemon Timer polls GetTrashFileUtil and posts refreshData
 * to the main-thread handler until the scan reports finished. The filter buttons and UpdateVedio
 * events call refreshData as well. refreshData copies the chosen list, drops entries queued in
 * needDeleteList, groups and sorts them, and rebuilds dataList with a HeadBean before each day; it
 * then sends handler messages so the adapter is notified. initListener builds the list before
 * starting the timer, and the timer and EventBus registration are released in onStop when
 * finishing or else in onDestroy.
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
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.ui.filerecovery.activity.TrashFileShowActivity
import com.pelrivik.android.keepfile.ui.filerecovery.adapter.ImageMultiItemAdapter
import com.pelrivik.android.keepfile.ui.filerecovery.bean.HeadBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.LocalVedioTrashHasTitleModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashFileModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateVedio
import com.pelrivik.android.keepfile.ui.filerecovery.decoration.GridMarginDecoration
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.LocalTrashDataUtil
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_trash_vedio.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the adapter's click callbacks, but only video clicks do anything here; image and
 * audio clicks just log.
 */
class TrashVedioFragment : BaseFragment(), ImageMultiItemAdapter.ClickListener {
    val TAG = "TrashVedioFragment"

    /**
     * Null until initRecyclerView runs, so a MSG_REFRESH handled before then does nothing because
     * of the safe call.
     */
    var adapter: ImageMultiItemAdapter? = null
    var currentState = STATE_LESS_TEN;// 当前状态：大图 或小图（垃圾文件）
    /**
     * Flat list of day headers and video beans handed to the adapter; refreshData rebuilds it in
     * place. Every shown call to refreshData runs on the main thread (handler posts, click
     * listeners, MAIN EventBus delivery), so only that thread touches it.
     */
    private val dataList: ArrayList<MultiItemEntity> = ArrayList()

    /**
     * Bound to the main looper, so messages sent from refreshData are handled on the UI thread
     * after the current work finishes.
     */
    private val handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                MSG_REFRESH -> {
                    Log.d(TAG, "handleMessage start.................................................")
                    adapter?.notifyDataSetChanged()
                    Log.d(TAG, "handleMessage end.................................................")
                }

                MSG_SHOW_LIST -> {
                    // Visibility is null when the synthetic view is not available, and then
                    // neither branch changes anything; the list is only shown if it is currently
                    // hidden.
                    val visibility = rvVedioList?.visibility
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        showRecyclerView()
                    }
                }

                MSG_SHOW_EMPTY -> {
                    val visibility = emptyview?.visibility
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        showEmptyView()
                    }
                }
            }
        }
    }

    /**
     * Working copies reused on every refresh: cleared, refilled from the scan result, then
     * filtered, so removals never touch GetTrashFileUtil's own lists.
     */
    private var largeVedioList = ArrayList<TrashVedioBean>()
    private var smallVedioList = ArrayList<TrashVedioBean>()


    fun showRecyclerView() {
        emptyview?.visibility = View.GONE
        rvVedioList?.visibility = View.VISIBLE
    }

    fun showEmptyView() {
        emptyview?.visibility = View.VISIBLE
        rvVedioList?.visibility = View.GONE
    }


    fun initRecyclerView() {
        adapter = ImageMultiItemAdapter(dataList)
        adapter?.itemClickListener = this
        rvVedioList?.adapter = adapter
        // Adds a 5dp margin around grid cells.
        val gridMarginDecoration = GridMarginDecoration(DisplayUtil.dpToPx(5f))
        rvVedioList?.addItemDecoration(gridMarginDecoration)
        val gridLayoutManager = GridLayoutManager(activity, TrashImageFragment.spanCount)
        // View type 3 takes TrashImageFragment.singleSpan cells, and type 1 and every other type
        // fill the whole row. For example, if spanCount were 4 and singleSpan 1, four type-3 items
        // would share a row, while any other item would sit alone on its row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(p0: Int): Int {
                when (adapter?.getItemViewType(p0)) {
                    1 -> {
                        return TrashImageFragment.spanCount
                    }
                    3 -> {
                        return TrashImageFragment.singleSpan
                    }
                    else -> {
                        return TrashImageFragment.spanCount

                    }
                }

            }

        }
        rvVedioList?.layoutManager = gridLayoutManager
    }

    /**
     * run() executes on the Timer thread, not the UI thread, so refreshData() is posted to the
     * main thread through the handler and only reaches the views through handler messages.
     */
    private var timerTask: TimerTask = object : TimerTask() {
        override fun run() {
            // 判断Activity存活状态必须先不为null,再isFinishing的值,不然会抛NullPointException
            if (activity?.isFinishing == false) {
                // Reached only while the activity is attached and not finishing; with a null
                // activity the tick is skipped but the timer keeps firing.
                Log.i(TAG, "mTimerTask is start..")
                Log.i(TAG, "hasScanFinish is。。。。。。。。。。。。。。" + GetTrashFileUtil.isScanFinished())
                // On the tick that sees the scan finished, two refreshes are queued (this one and
                // the unconditional one below) and no later ticks run.
                if (GetTrashFileUtil.isScanFinished()) {
                    handler.post { refreshData(currentState) }
                    stopTimer()
                }
                handler.post { refreshData(currentState) }
                // run方法在非UI线程中执行, 扫描结束再通知UI更新, 止步timerTask的调用
            }
        }
    }


    /**
     * true makes the timer thread a daemon, so it does not keep the process alive.
     */
    private val timer = Timer(true)


    /**
     * Disables the button of the filter already shown, so only the other filter can be tapped.
     */
    fun updateFilterButtons() {
        if (currentState == STATE_LESS_TEN) {
            less_ten_image?.isClickable = false
            more_ten_image?.isClickable = true
        } else {
            less_ten_image?.isClickable = true
            more_ten_image?.isClickable = false
        }
    }

    /**
     * Runs the task at once, then every refreshPeriod ms. A TimerTask can be scheduled only once
     * and a cancelled Timer accepts no new tasks, so this works once per fragment instance.
     */
    fun startTimer() {
        timer.schedule(timerTask, 0L, TrashImageFragment.refreshPeriod.toLong())
        // 第一个参数：是你创建的TimerTask对象。
        // 第二个参数：是第一次执行run()方法前的延迟，单位毫秒。
        // 第三个参数：是每隔多久再次调用run()方法，单位毫秒。
    }

    /**
     * Called from the timer thread when the scan ends and again from onStop/onDestroy; repeated
     * cancel calls have no further effect, and a run already in progress finishes.
     */
    fun stopTimer() {
        timer.cancel()
        timer.purge()
        timerTask.cancel()
    }


    override fun getLayoutId(): Int = R.layout.fragment_trash_vedio

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        // Hides the bars of the base fragment for this screen.
        hideStatusBar()
        hideTitleBar()
    }

    /**
     * Nothing to do here; all setup happens in initListener.
     */
    override fun initData() = Unit

    override fun initListener() {
        // Paired with the unregister calls in onStop and onDestroy.
        EventBus.getDefault().register(this)
        updateFilterButtons()

        L.logInfo(TAG, "initData start")
        // The double-click guard drops rapid taps. State is switched before refreshData, which
        // runs directly on the main thread here.
        less_ten_image?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            currentState = STATE_LESS_TEN
            updateFilterButtons()
            more_ten_image?.setImageResource(R.drawable.ic_un_choose)
            less_ten_image?.setImageResource(R.drawable.ic_choose)

            refreshData(currentState)
        }

        more_ten_image?.setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            currentState = STATE_MORE_TEN
            updateFilterButtons()
            more_ten_image?.setImageResource(R.drawable.ic_choose)
            less_ten_image?.setImageResource(R.drawable.ic_un_choose)
            refreshData(currentState)
        }
        // The adapter is created before the timer starts, so the first posted refresh has an
        // adapter to notify.
        initRecyclerView()
        Log.i(TAG, "startTimer start" + System.currentTimeMillis())
        startTimer()
        Log.i(TAG, "startTimer end" + System.currentTimeMillis())

    }


    /**
     * Rebuilds dataList for state 1 (small) or state 2 (large). If the chosen source list is null,
     * data stays null, dataList keeps its previous content, and the messages below are still sent.
     */
    fun refreshData(state: Int) {
        Log.i(TAG, "CheckTrashImage largeImageList?.size is:" + GetTrashFileUtil.largeImageList?.size)
        Log.i(TAG, "CheckTrashImage smallImageList?.size is" + GetTrashFileUtil.smallImageList?.size)
        Log.i(TAG, "CheckTrashImage smallvedioList?.size is:" + GetTrashFileUtil.smallVideoList?.size)
        Log.i(TAG, "CheckTrashImage largeVedioList?.size is" + GetTrashFileUtil.largeVideoList?.size)
        Log.i(TAG, "CheckTrashImage smallAudioList?.size is:" + GetTrashFileUtil.smallAudioList?.size)
        Log.i(TAG, "CheckTrashImage largeAudioList?.size is" + GetTrashFileUtil.largeAudioList?.size)
        var data: ArrayList<LocalVedioTrashHasTitleModel>? = null
        if (STATE_MORE_TEN == state) {
            GetTrashFileUtil.largeVideoList?.let {
                largeVedioList.clear()
                // addAll copies the references into the local list, so the removals below change
                // only this fragment's view of the scan.
                largeVedioList.addAll(it)
                // 难点：遍历largeVideoList里的每一项，判断是否删除列表needDeleteList中存在拿一项，如果存在，则将需要被删除的项从largeVedioList删除
                if (GetTrashFileUtil.needDeleteList.size > 0) {
                    var iterator: Iterator<TrashFileModel> = GetTrashFileUtil.needDeleteList.iterator()
                    while (iterator.hasNext()) {
                        var trashFileModel = iterator.next()
                        var type = trashFileModel.type
                        var id = trashFileModel.id
                        Log.i(TAG, "id is" + id)

                        // Only VIDEO_TYPE entries apply, and each removes at most the first video
                        // with the same id. E.g. deletes for ids 5 and 9 against copied ids [5, 7]
                        // leave [7], and 9 just logs a failure.
                        if (type == "VIDEO_TYPE") {
                            var find = largeVedioList.find {
                                return@find it.id == id
                            }
                            if (find != null) {
                                largeVedioList.remove(find)
                                Log.i(TAG, "delete large vedio success")

                            } else {
                                Log.i(TAG, "delete large vedio fail")
                            }

                        }
                    }
                }
                Log.i(TAG, "copyLargeImageList start  System.currentTimeMillis()" + System.currentTimeMillis())
                // Groups the filtered videos into per-day models, each carrying createTime and its
                // list.
                data = LocalTrashDataUtil.groupVideosByDay(largeVedioList)
                Log.i(TAG, "copyLargeImageList end System.currentTimeMillis()" + System.currentTimeMillis())
                Log.i(TAG, "data size is" + data?.size)
            }
        } else {
            GetTrashFileUtil.smallVideoList?.let {
                smallVedioList.clear()
                smallVedioList.addAll(it)
                // Same filtering as the large branch, applied to the small list.
                if (GetTrashFileUtil.needDeleteList.size > 0) {
                    var iterator: MutableIterator<TrashFileModel> = GetTrashFileUtil.needDeleteList.iterator()
                    while (iterator.hasNext()) {
                        var trashFileModel = iterator.next()
                        var type = trashFileModel.type
                        var id = trashFileModel.id
                        Log.i(TAG, "id is" + id)
                        if (type == "VIDEO_TYPE") {
                            var find = smallVedioList.find {
                                return@find it.id == id
                            }
                            if (find != null) {
                                smallVedioList.remove(find)
                                Log.i(TAG, "delete small vedio success")
                            } else {
                                Log.i(TAG, "delete small vedio fail")

                            }
                        }
                    }
                }
                Log.i(TAG, "copysmallImageList start .currentTimeMillis()" + System.currentTimeMillis())
                data = LocalTrashDataUtil.groupVideosByDay(smallVedioList)
                Log.i(TAG, "copysmallImageList end currentTimeMillis()" + System.currentTimeMillis())
                Log.i(TAG, "data size is" + data?.size)
            }
        }
        data?.let {
            // Newest day first.
            it.sortByDescending {
                return@sortByDescending it.createTime
            }
            // Flattened as header, then that day's items. E.g. day t2 with 2 videos and day t1
            // with 1, with t2 newer, give [Head(t2), v, v, Head(t1), v], size 5.
            dataList.clear()
            for (datum in it) {
                var time = datum.createTime
                var headBean = HeadBean()
                headBean.modifyTime = time
                dataList.add(headBean)
                for (dataBean in datum.list) {
                    dataList.add(dataBean)
                }
            }

            Log.i(TAG, "end3 System.currentTimeMillis()" + System.currentTimeMillis())
            Log.i(TAG, "newDatas size is:" + dataList.size)
        }

        // Sends MSG_HAS_DATA or MSG_NO_DATA, whose codes come from TrashImageFragment, and then
        // MSG_REFRESH so the adapter redraws from the rebuilt dataList.
        if (dataList.size > 0) {
            val message = Message.obtain()
            message.what = TrashImageFragment.MSG_HAS_DATA
            handler.sendMessage(message)
        } else {
            val message = Message.obtain()
            message.what = TrashImageFragment.MSG_NO_DATA
            handler.sendMessage(message)
        }

        val message = Message.obtain()
        message.what = MSG_REFRESH
        handler.sendMessage(message)
    }


    override fun onResume() {
        super.onResume()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The timer is stopped and the EventBus registration from initListener is released here only
     * when the activity is finishing. On an ordinary stop both stay active until onDestroy.
     */
    override fun onStop() {
        super.onStop()
        if (activity != null && activity!!.isFinishing) {
            stopTimer()
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer whether or not onStop already did. The isRegistered check is needed
        // because onStop may already have unregistered when the activity was finishing.
        stopTimer()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Delivered on the main thread. An update is applied only when mode matches the
     * filter on screen, so an update for state 2 is ignored while state 1 is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateVedio(updateVedio: UpdateVedio) {
        Log.i(TAG, "updateVedio?.currentStatus is:" + updateVedio?.mode)
        Log.i(TAG, "state.currentStatus is:" + currentState)
        if (updateVedio?.mode == currentState) {
            refreshData(currentState)
        }
    }


    /**
     * Opens the detail screen with the file type, path, id and the bean itself as extras; a null
     * bean gives null path and id extras.
     */
    override fun onVideoClick(holder: BaseViewHolder?, bean: TrashVedioBean?) {
        Log.i(TAG, "vedioClick vedio is" + bean.toString())
        var intent = Intent(getContext(), TrashFileShowActivity::class.java)
        intent.putExtra(TrashFileShowActivity.fileTypeKey, TrashFileShowActivity.vedioTypeKey)
        intent.putExtra(TrashFileShowActivity.filePathKey, bean?.filePath)
        intent.putExtra(TrashFileShowActivity.fileIdKey, bean?.id)
        intent.putExtra(TrashFileShowActivity.fileKey, bean)
        startActivity(intent)
    }

    /**
     * Images are not listed by this fragment; this callback only logs.
     */
    override fun onImageClick(holder: BaseViewHolder?, bean: TrashImageBean?) {
        Log.i(TAG, "vedioClick audio is")
    }

    /**
     * Audio is not listed by this fragment; this callback only logs.
     */
    override fun onAudioClick(holder: BaseViewHolder?, bean: TrashAudioBean?) {
        Log.i(TAG, "vedioClick audio is")

    }

    /**
     * State values 1 and 2 are compared with currentState and UpdateVedio.mode. Message codes 0 to
     * 2 are the ones the handler matches, and the getters expose these private constants to other
     * classes.
     */
    companion object {
        private val STATE_LESS_TEN = 1
        fun getLessTenState(): Int {
            return STATE_LESS_TEN
        }

        private val STATE_MORE_TEN = 2
        fun getMoreTenState(): Int {
            return STATE_MORE_TEN
        }

        private val MSG_REFRESH = 0
        fun getMsgRefresh(): Int {
            return MSG_REFRESH
        }

        private val MSG_SHOW_LIST = 1
        fun getMsgShowList(): Int {
            return MSG_SHOW_LIST
        }

        private val MSG_SHOW_EMPTY = 2
        fun getMsgShowEmpty(): Int {
            return MSG_SHOW_EMPTY
        }
    }

}
