/*
 * Shows recoverable trash images in a three-column grid, in one of two modes (LARGE_MODE or
 * SMALL_MODE), and refreshes while a shared scan in GetTrashFileUtil is still running. A TimerTask
 * on its own thread posts loadData to a main-looper Handler every 3000 ms and stops once the scan
 * reports finished. loadData copies the current mode's list, drops entries queued in
 * needDeleteList, groups the rest by day and flattens them into the shared items list. It then
 * sends handler messages that switch between the empty view and the grid and redraw the adapter.
 * An UpdateImage event for the current mode also reloads; onStop (when finishing) or onDestroy
 * cancels the timer and EventBus registration.
 */
package com.pelrivik.android.keepfile.ui.filerecovery.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.keepfile.ui.base.BaseFragment
import com.pelrivik.android.keepfile.ui.filerecovery.activity.TrashFileShowActivity
import com.pelrivik.android.keepfile.ui.filerecovery.adapter.ImageMultiItemAdapter
import com.pelrivik.android.keepfile.ui.filerecovery.bean.HeadBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.LocalTrashHasTitleModel
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashAudioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashImageBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.TrashVedioBean
import com.pelrivik.android.keepfile.ui.filerecovery.bean.UpdateImage
import com.pelrivik.android.keepfile.ui.filerecovery.decoration.GridMarginDecoration
import com.pelrivik.android.keepfile.ui.filerecovery.util.GetTrashFileUtil
import com.pelrivik.android.keepfile.ui.filerecovery.util.LocalTrashDataUtil
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.fragment_trash_image.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements the adapter's click callbacks; only image clicks do anything here.
 */
class TrashImageFragment : BaseFragment(), ImageMultiItemAdapter.ClickListener{
    val TAG="TrashImageFragment"

    /**
     * Null until setupRecyclerView runs; the handler uses ?. so a refresh before then is skipped.
     */
    var adapter: ImageMultiItemAdapter? = null
    //主线程处理刷新列表、切换列表与空视图
    private var handler:Handler = object : Handler(Looper.getMainLooper()) {
        // Each branch switches views only when the target is not already visible. A null synthetic
        // view gives a null visibility, which matches neither GONE nor INVISIBLE, so nothing
        // happens.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REFRESH -> {
                    Log.d(TAG, "handleMessage start.................................................")
                    adapter?.notifyDataSetChanged()
                    Log.d(TAG, "handleMessage end.................................................")
                }
                MSG_HAS_DATA -> {
                    val visibility = rvImageList?.visibility
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        showRecyclerView()
                    }
                }
                MSG_NO_DATA -> {
                    val visibility = emptyview?.visibility
                    if (visibility == View.GONE || visibility == View.INVISIBLE) {
                        showEmptyView()
                    }
                }
            }
        }
    }
    /**
     * Read when each posted lambda runs on the main thread, not when the timer fires, so a mode
     * switch in between is honoured.
     */
    var mode= LARGE_MODE
    /**
     * The same instance is handed to the adapter in setupRecyclerView; loadData must clear and
     * refill it in place, or notifyDataSetChanged would redraw a list the adapter no longer holds.
     */
    private var items = ArrayList<MultiItemEntity>()
    /**
     * Working copies, so removing queued deletions never mutates GetTrashFileUtil's own lists.
     */
    private var largeImages= ArrayList<TrashImageBean>()
    private var smallImages= ArrayList<TrashImageBean>()
    //定时器
    private var timer=Timer(true)

    //收到图片更新事件且类型与当前模式一致时重新加载数据
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateImage(updateImage:UpdateImage){
        Log.i(TAG,"updateImage is:"+updateImage.toString())
        // Events for the other mode are ignored; that list is rebuilt when the user switches
        // modes.
        if(updateImage.mode== mode){
            loadData(mode)
        }
    }

    /**
     * Runs on the Timer's own thread, not the main thread, so each loadData is posted to the
     * handler. Polling goes on only while the host activity exists and is not finishing.
     */
    private var timerTask= object :TimerTask(){
        override fun run() {
            // With no activity attached, null == false is false, so the tick does nothing.
            if (activity?.isFinishing == false){
                Log.i(TAG,"mTimerTask is start..")
                Log.i(TAG,"isMainThread is"+getIsMainThread())
                Log.i(TAG,"hasScanFinish is。。。。。。。。。。。。。。"+GetTrashFileUtil.isScanFinished())
                // After the scan finishes, one last load is posted and the timer is cancelled;
                // until then every tick posts a load.
                if(GetTrashFileUtil.isScanFinished()){
                    handler.post { loadData(mode) }
                    stopTimer()
                }else{
                    handler.post { loadData(mode) }
                }

            }
        }

    }

    override fun getLayoutId(): Int {
       return R.layout.fragment_trash_image
    }

    override fun initView(inflateView: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "initView start.................................................")
        hideStatusBar()
        hideTitleBar()
    }

    /**
     * The button for the active mode is made unclickable so a second tap cannot reload the same
     * mode.
     */
    fun updateClickableState(){
        if(mode== LARGE_MODE){
                large_image?.isClickable=false
            small_image?.isClickable=true
        }else{
                large_image?.isClickable=true
            small_image?.isClickable=false
        }
    }

    override fun initListener() {
        updateClickableState()
        EventBus.getDefault().register(this)
        Log.d(TAG, "initData start.................................................")

        large_image?.setOnClickListener {
            // Taps that CommonUtil.isFastDoubleClick rejects are dropped before mode changes.
            if(CommonUtil.isFastDoubleClick()){
                return@setOnClickListener
            }
            mode= LARGE_MODE
            large_image?.isClickable=false
            small_image?.isClickable=true
            small_image?.setImageResource(R.drawable.ic_un_choose)
            large_image?.setImageResource(R.drawable.ic_choose)
            // Called directly, so the reload runs synchronously on the main thread.
            loadData(mode)
        }
        small_image?.setOnClickListener {
            if(CommonUtil.isFastDoubleClick()){
                return@setOnClickListener
            }
            mode= SMALL_MODE
            large_image?.isClickable=true
            small_image?.isClickable=false
            small_image?.setImageResource(R.drawable.ic_choose)
            large_image?.setImageResource(R.drawable.ic_un_choose)
            loadData(mode)
        }
        // The adapter is built before the timer starts, so the first tick, scheduled at zero
        // delay, has an adapter to refresh.
        setupRecyclerView()
        startTimer()
    }
    /**
     * Compares the main looper's thread with the calling thread; used only in the timer's log
     * line.
     */
    public fun getIsMainThread():Boolean{
        return Looper.getMainLooper().getThread()===Thread.currentThread()
    }
    override fun initData() {

    }

    /**
     * Runs on the main thread. If the source list for the mode is null,
     * items keeps its previous contents and the view still gets a refresh.
     */
    fun loadData(mode:Int){
        // Stays null when the mode's source list is null (not yet produced), which skips the
        // rebuild below.
        var newDatas: ArrayList<LocalTrashHasTitleModel>?=null
        Log.i(TAG,"CheckTrashImage largeImageList?.size is:"+GetTrashFileUtil.largeImageList?.size)
        Log.i(TAG,"CheckTrashImage smallImageList?.size is"+ GetTrashFileUtil.smallImageList?.size)
        Log.i(TAG,"CheckTrashImage smallvedioList?.size is:"+GetTrashFileUtil.smallVideoList?.size)
        Log.i(TAG,"CheckTrashImage largeVedioList?.size is"+ GetTrashFileUtil.largeVideoList?.size)
        Log.i(TAG,"CheckTrashImage smallAudioList?.size is:"+GetTrashFileUtil.smallAudioList?.size)
        Log.i(TAG,"CheckTrashImage largeAudioList?.size is"+ GetTrashFileUtil.largeAudioList?.size)
        if(LARGE_MODE== mode){
            val largeImageLists:ArrayList<TrashImageBean>?= GetTrashFileUtil.largeImageList
            if(largeImageLists!=null){
                largeImages.clear()
                largeImages.addAll(largeImageLists)
                //移除待删除列表中的图片
                if(GetTrashFileUtil.needDeleteList.size>0){
                    for(model in GetTrashFileUtil.needDeleteList){
                        val type=model.type
                        val id=model.id
                        Log.i(TAG,"id is"+id)
                        if(type== "IMAGE_TYPE"){
                            var findTag:TrashImageBean?=null
                            for (trashImageBean in largeImages){
                                if(trashImageBean.id==id){
                                    findTag=trashImageBean
                                    break
                                }

                            }
                            if(findTag!=null){
                                largeImages.remove(findTag)
                                Log.i(TAG,"delete large image success")

                            }else{
                                Log.i(TAG,"delete large image fail")
                            }

                        }
                    }
                }
                Log.i(TAG,"copyLargeImageList start  System.currentTimeMillis()"+System.currentTimeMillis())
                // Returns day groups, each carrying createTime and a list of images, read by the
                // flattening loop below.
                newDatas=LocalTrashDataUtil.groupImagesByDay(largeImages)
                Log.i(TAG,"copyLargeImageList end System.currentTimeMillis()"+System.currentTimeMillis())
                Log.i(TAG,"data size is"+newDatas?.size)
            }
        }else{
            val smallImageLists:ArrayList<TrashImageBean>?= GetTrashFileUtil.smallImageList
            // Same filtering as the large branch, applied to the small list and small copy.
            if(smallImageLists!=null){
                smallImages.clear()
                smallImages.addAll(smallImageLists)
                //移除待删除列表中的图片
                if(GetTrashFileUtil.needDeleteList.size>0){
                    for(model in GetTrashFileUtil.needDeleteList){
                        val type=model.type
                        val id=model.id
                        Log.i(TAG,"id is"+id)
                        if(type== "IMAGE_TYPE"){
                            var findTag:TrashImageBean?=null
                            for ( trashImageBean in smallImages){
                                if(trashImageBean.id==id){
                                    findTag=trashImageBean
                                    break
                                }

                            }
                            if(findTag!=null){
                                smallImages.remove(findTag)
                                Log.i(TAG,"delete small image success")

                            }else{
                                Log.i(TAG,"delete samll image fail")
                            }

                        }
                    }
                }
                Log.i(TAG,"copysmallImageList start .currentTimeMillis()"+System.currentTimeMillis())
                newDatas=LocalTrashDataUtil.groupImagesByDay(smallImages)
                Log.i(TAG,"copysmallImageList end currentTimeMillis()"+System.currentTimeMillis())
                Log.i(TAG,"data size is"+newDatas?.size)
            }

        }
        if (newDatas!=null){
            // Sorts by LocalTrashHasTitleModel's own ordering, so the day order on screen is
            // defined there.
            newDatas?.sort()
            // Flattens into one HeadBean per day followed by its images. Example: days with 2 and
            // 1 images give 5 items: head, image, image, head, image.
            items.clear()
            for (item in newDatas){
                val timeTitle=item.createTime
                val titleBean = HeadBean()
                titleBean.modifyTime = timeTitle
                items.add(titleBean)
                for (image in item.list){
                    items.add(image)
                }
            }

            Log.i(TAG,"end3 System.currentTimeMillis()"+System.currentTimeMillis())
            Log.i(TAG,"newDatas size is:"+items.size)
        }
        // The visibility message is queued before MSG_REFRESH, so the right view is shown before
        // the adapter redraws. Both run after this call returns, since loadData is already on the
        // main thread.
        if(items.size>0){
            val msg=Message.obtain()
            msg.what= MSG_HAS_DATA
            handler.sendMessage(msg)
        }else{
            val msg=Message.obtain()
            msg.what= MSG_NO_DATA
            handler.sendMessage(msg)
        }
        val msg=Message.obtain()
        msg.what= MSG_REFRESH
        handler.sendMessage(msg)
    }

    /**
     * Both views are null-safe, so calling before the layout exists does nothing.
     */
    fun showEmptyView(){
        emptyview?.visibility=View.VISIBLE
        rvImageList?.visibility=View.GONE
    }

      fun showRecyclerView(){
        emptyview?.visibility=View.GONE
        rvImageList?.visibility=View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        Log.i(TAG,"onCreateView start ......")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.i(TAG,"onCreate start ......")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Removing all callbacks and messages drops pending loadData posts. The isRegistered check
     * skips unregistering when onStop already did it.
     */
    override fun onDestroy() {
        stopTimer()
        handler.removeCallbacksAndMessages(null)
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }
    companion object{
        /**
         * Message codes handled by the handler's when branches.
         */
        val MSG_REFRESH=0
        val MSG_HAS_DATA=1
        val MSG_NO_DATA=2
        //GridLayoutManager 的列数与单格跨度
        val spanCount=3
        /**
         * Evaluates to 1, one grid cell.
         */
        val singleSpan=0+1
        val LARGE_MODE=1
        val SMALL_MODE=2
        //刷新界面时间间隔，3000ms
        val refreshPeriod=3000L

    }

    fun setupRecyclerView() {
        adapter=ImageMultiItemAdapter(items)
        adapter?.setItemClickListener(this)
        // Spacing is 5dp converted to pixels; setupRecyclerView runs once from initListener, so
        // the decoration is added once.
        rvImageList?.addItemDecoration(GridMarginDecoration(DisplayUtil.dpToPx(5f)))
        val gridLayoutManager=GridLayoutManager(activity,spanCount)
        gridLayoutManager.spanSizeLookup= object : GridLayoutManager.SpanSizeLookup(){
            // View type 1 and unknown types fill the row (3 spans); type 2 takes one span, so
            // three such items share a row.
            override fun getSpanSize(position: Int): Int {
                val itemType=adapter?.getItemViewType(position)
                return when(itemType){
                    1->{
                        spanCount
                    }
                    2->{
                        singleSpan
                    }
                    else->{
                        spanCount
                    }
                }
            }

        }
        rvImageList?.layoutManager  = gridLayoutManager
        rvImageList?.adapter=adapter
    }

    /**
     * Passes type, path, id and the bean itself. A null bean gives null path and id extras rather
     * than skipping the launch.
     */
    override fun onImageClick(holder: BaseViewHolder?, imageBean: TrashImageBean?) {
        Log.i(TAG,"imageClick image is"+imageBean?.toString())
        val intent = Intent(context, TrashFileShowActivity::class.java)
        intent.putExtra(TrashFileShowActivity.fileTypeKey, TrashFileShowActivity.imageTypeKey)
        intent.putExtra(TrashFileShowActivity.filePathKey, imageBean?.filePath)
        intent.putExtra(TrashFileShowActivity.fileIdKey, imageBean?.id)
        intent.putExtra(TrashFileShowActivity.fileKey, imageBean)
        startActivity(intent)
    }

    /**
     * Only logs.
     */
    override fun onAudioClick(holder: BaseViewHolder?, audioBean: TrashAudioBean?) {
        Log.i(TAG,"audioClick is")
    }

    /**
     * Only logs.
     */
    override fun onVideoClick(holder: BaseViewHolder?, videoBean: TrashVedioBean?) {
        Log.i(TAG,"vedioClick is")
    }
    /**
     * Cleanup happens here when the activity is finishing, otherwise in onDestroy.
     * A stop while it is merely in the background keeps the timer polling.
     */
    override fun onStop() {
        super.onStop()
        // Unregisters without checking isRegistered; onDestroy checks before it unregisters again.
        if ((activity !=null)&&(activity!!.isFinishing)){
            stopTimer()
            EventBus.getDefault().unregister(this)
        }
    }


    fun startTimer() {
        // First run at zero delay, then a fixed delay of refreshPeriod (3000 ms) between runs.
        timer?.schedule(timerTask,0,refreshPeriod)
    }

    fun stopTimer() {
        // Timer.cancel and TimerTask.cancel may be called again with no effect, so the
        // scan-finished path and onStop/onDestroy can all call this; purge clears the cancelled
        // task from the queue.
        timer?.cancel()
        timer?.purge()
        timerTask?.cancel()
    }
}
