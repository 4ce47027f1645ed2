/*
 * Shows a vertical list of recommended features, each one identified by an integer code.
 * loadRecommendData reorders the codes in funcList so they start at the recommended one. It then
 * drops the current page's code, and also the recommended code unless notDisplayedFirst is set,
 * before giving the list to UseReportAdapter. The adapter maps each code to an icon and three
 * texts. A row tap stores the code in recommendType and passes it to handleRecommendClick.
 */
package com.cylerix.android.keepclean.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.BaseApp

/**
 * A null context falls back to the application context from BaseApp.
 */
class NewRecommendListView(context: Context?, attributeSet: AttributeSet? = null) :
    NewRecommendSingleLineView(context ?: BaseApp.getInstance().application, attributeSet),
    View.OnClickListener {

    /**
     * When true, the recommended code stays in the list, as its first entry.
     */
    var notDisplayedFirst = false

    /**
     * The order of codes here sets the rotation order; the adapter also handles codes 1 and 3, but
     * they only appear if added here.
     */
    val funcList: ArrayList<Int> = arrayListOf(0, 2, 4)

    init {
        // Inflation must come first so the RecyclerView exists before anything looks it up.
        inflateLayout()
        bindClickListener()
    }

    override fun loadRecommendData(recomType: Int, currentType: Int, listView: NewRecommendListView?) {
        funType = currentType
        val filterList = ArrayList<Int?>()
        val index = funcList.indexOf(recomType)
        // A recomType that is not in funcList starts the rotation at index 0.
        var realIndex = if (index != -1) index else 0

        // 排序,剔除当前页面
        for (i in 0 until funcList.size) {
            // The modulo keeps realIndex in range, so each code is added exactly once; recomType 2
            // with the default list gives 2, 4, 0.
            filterList.add(funcList[realIndex])
            realIndex++
            realIndex %= funcList.size
        }
        if (!notDisplayedFirst) {
            // Removes by value, not by index, since the list holds Int?; a code that is not in the
            // list leaves it unchanged.
            filterList.remove(recomType)
        }
        // Continuing the example, currentType 0 with notDisplayedFirst false leaves only 4.
        filterList.remove(currentType)
        findViewById<RecyclerView>(R.id.rvRecomList)?.adapter = UseReportAdapter(filterList, object : OnClickItemListening {
            override fun onItemClick(newRecommend: Int) {
                recommendType = newRecommend
                handleRecommendClick(newRecommend)
            }
        })
    }

    override fun onClick(v: View?) {

    }

    override fun bindClickListener() {

    }


    override fun inflateLayout() {
        try {
            // A failed inflation is only logged, so the safe-call lookup below finds no
            // RecyclerView and sets no layout manager.
            LayoutInflater.from(context).inflate(R.layout.view_new_recommend_list, this)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        findViewById<RecyclerView>(R.id.rvRecomList)?.layoutManager = LinearLayoutManager(context)
    }

    class UseReportAdapter(
        list: MutableList<Int?>?,
        private val listening: OnClickItemListening
    ) :
        BaseQuickAdapter<Int?, BaseViewHolder>(R.layout.view_new_recommend_list_item, list) {

        /**
         * Null entries are skipped and codes outside 0 to 4 set no content, so those rows keep
         * whatever the item layout or a recycled holder already shows.
         */
        override fun convert(holder: BaseViewHolder, item: Int?) {
            if (item == null) {
                return
            }
            run {
                // The listener passes the row's code, not its position, so callers get the same
                // codes as funcList.
                holder.getView<View>(R.id.recom_layout).setOnClickListener { listening.onItemClick(item) }
                when (item) {
                    0 -> {
                        holder.setImageResource(R.id.iv_rec_icon, R.drawable.svg_icon_rubbish)
                        holder.setText(R.id.tv_rec_title, R.string.Home_JunkFiles)
                        holder.setText(R.id.tv_rec_desc, R.string.New_Result_Clean_txt)
                        holder.setText(R.id.btn_rec, R.string.Featurerecommendation_DeepClean_Action)
                    }
                    1 -> {
                        holder.setImageResource(R.id.iv_rec_icon, R.drawable.ic_icon_process_manager)
                        holder.setText(R.id.tv_rec_title, R.string.Home_fuction_process)
                        holder.setText(R.id.tv_rec_desc, R.string.Result_suggestion_background)
                        holder.setText(R.id.btn_rec, R.string.Home_Ball_ButtonScan)
                    }
                    2 -> {
                        holder.setImageResource(R.id.iv_rec_icon, R.drawable.ic_icon_attery_safety)
                        holder.setText(R.id.tv_rec_title, R.string.virus_title_btn)
                        holder.setText(R.id.tv_rec_desc, R.string.Safety_AutoContent3)
                        holder.setText(R.id.btn_rec, R.string.Home_Ball_ButtonScan)
                    }
                    3 -> {
                        holder.setImageResource(R.id.iv_rec_icon, R.drawable.ic_icon_cpu)
                        holder.setText(R.id.tv_rec_title, R.string.TempMon_Home_Title1)
                        holder.setText(R.id.tv_rec_desc, R.string.Result_suggetion_cpu)
                        holder.setText(R.id.btn_rec, R.string.Home_mainfunction_analyze)
                    }
                    4 -> {
                        holder.setImageResource(R.id.iv_rec_icon, R.drawable.ic_icon_application)
                        holder.setText(R.id.tv_rec_title, R.string.AppCleaning_appclean1)
                        holder.setText(R.id.tv_rec_desc, R.string.Home_AppCleaning_Content)
                        holder.setText(R.id.btn_rec, R.string.Featurerecommendation_DeepClean_Action)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    interface OnClickItemListening {
        fun onItemClick(newRecommend: Int)
    }
}
