/*
 * Runs a search screen where a query typed into the input, passed in the start intent, or picked
 * from the history tags is shown in a tabbed ViewPager of result fragments. Every query goes
 * through the same steps: shrinkSearchBar, then saveHistory, then search. The search step stores
 * the word in the companion's static searchWord and posts a SearchWordEvent on RxBus. Fragments
 * that already exist react to the event, and fragments created later read getSearchWord. Search
 * history is one comma-joined string under the "search_history" key in SPHelper, newest first.
 * Clearing the input switches the screen back from results to the history list.
 */
package com.pelrivik.android.keepfile.ui.search

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cylerix.android.keepclean.util.LogUtil
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.common.OpenFileUtil
import com.pelrivik.android.base.utils.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.event.SearchWordEvent
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder
import com.pelrivik.android.keepfile.widget.adapter.HistoryTagAdapter
import com.pelrivik.android.keepfile.widget.recylerview.FlowLayoutManager
import kotlinx.android.synthetic.main.activity_search.*

/**
 * desc:搜索Activity
 *
 */
class SearchActivity : BaseActivity(), View.OnClickListener {

    // Holds the history tags shown in rv_history; refreshHistory replaces its data with a fresh
    // parse of the stored string.
    private val historyAdapter = HistoryTagAdapter()

    companion object {
        /**
         * 启动搜索界面
         */
        fun start(context: Context?, word: String?) {
            // A null context makes this a no-op, and an empty or null word is left out of the
            // intent, so initData opens in input mode.
            context?.let {
                val intent = Intent(it, SearchActivity::class.java)
                if (!TextUtils.isEmpty(word)) {
                    intent.putExtra("word", word)
                }
                it.startActivity(intent)
            }
        }

        /**
         * 获取搜索词条
         */
        private var searchWord : String ?= null
        // Backed by a static field, so it outlives this activity. initData resets it to null, and
        // search overwrites it with each query.
        fun getSearchWord() : String ?{
            return searchWord
        }
    }


    // The visibility of iv_search acts as a one-shot flag: the first search hides it and resizes
    // the bar, and later searches skip the resize.
    private fun shrinkSearchBar() {
        if (iv_search.visibility == View.VISIBLE) {
            iv_search.visibility = View.GONE
            val activeHeight = resources.getDimensionPixelOffset(R.dimen.search_bar_active_height)
            val activeTopMargin = resources.getDimensionPixelOffset(R.dimen.search_bar_active_marginTop)
            val layoutParam = cly_search_bar.layoutParams as ConstraintLayout.LayoutParams
            layoutParam.height = activeHeight
            layoutParam.topMargin = activeTopMargin
            cly_search_bar.layoutParams = layoutParam
            // 移动光标到最后一位
            val word = et_search.text.toString()
            // Places the cursor after the last character of the current text.
            et_search.setSelection(word.length)
        }
    }

    // Stores an empty string, which getHistory treats as "no history". The adapter's data is left
    // as is, and only the container is hidden.
    private fun clearHistory() {
        SPHelper.getInstance().putString("search_history", "")
        cly_history.visibility = View.GONE
    }

    // Splits the stored string on commas; for example "b,a,c" gives [b, a, c]. An empty string
    // gives an empty list instead of [""], so a blank tag never appears.
    private fun getHistory() : ArrayList<String> {
        val history = SPHelper.getInstance().getString("search_history", "")
        LogUtil.logDebug(getPageTag(), "getHistory = $history")
        val historyList: ArrayList<String> = ArrayList()
        if (history.isNotEmpty()) {
            historyList.addAll(history.split(","))
        }
        return historyList
    }

    private fun refreshHistory() {
        val historyList = getHistory()
        historyAdapter.setNewData(historyList)
        // The history panel is hidden when there is nothing to show.
        cly_history.visibility = if(historyList.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * 获取焦点
     */
    private fun focusSearchInput(text: EditText) {
        // Both focus flags are set before requestFocus, because a view that is not focusable does
        // not take focus.
        text.isFocusable = true
        text.isFocusableInTouchMode = true
        text.requestFocus()
        // 显示键盘
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    // Updates the static word before posting. A fragment that reads getSearchWord during its own
    // init then gets the same query that the event carries.
    private fun search(word: String) {
        // 搜索
        searchWord = word
        cly_history.visibility = View.GONE
        lly_result.visibility = View.VISIBLE
        RxBus.getInstance().post(SearchWordEvent(word))
    }

    override fun initData() {
        // Clears any query left over from an earlier instance, because the companion field is
        // static.
        searchWord = null
        // 显示历史记录
        refreshHistory()
        val word = intent?.getStringExtra("word")
        // With no word, the screen waits for input with the keyboard raised. With a word, it
        // searches at once, using the same steps as the keyboard search action.
        if (TextUtils.isEmpty(word)) {
            //弹出软件盘
            focusSearchInput(et_search)
        }
        else {
            shrinkSearchBar()
            saveHistory(word!!)
            // 搜索
            et_search.setText(word)
            et_search.setSelection(word.length)
            search(word)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 9487 on Android O (API 26) and above, where
        // canRequestPackageInstalls exists.
        if (requestCode == 9487 &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        ) {
            val packageManager = packageManager
            // 大于8的时候在这里处理权限问题
            if (packageManager != null && packageManager.canRequestPackageInstalls()) {
                // Installs the APK path left pending in OpenFileUtil once install permission is
                // granted. The path is then cleared so the same file is not installed again.
                if (ObjectUtils.isNotEmpty(OpenFileUtil.pendingInstallPath)) {
                    OpenFileUtil.installApk(this, OpenFileUtil.pendingInstallPath)
                    OpenFileUtil.pendingInstallPath = ""
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fly_search_clear -> {
                // 清空输入框
                et_search.setText("")
            }
            // Cancel closes the screen whatever the current input is.
            R.id.tv_search_cancel -> finish()
            R.id.tv_history_clear -> clearHistory()
        }
    }


    override fun initListeners() {
        // 清除搜索框输入（按钮）
        fly_search_clear.setOnClickListener(this)

        // 取消按钮
        tv_search_cancel.setOnClickListener(this)
        // 清除按钮
        tv_history_clear.setOnClickListener(this)

        // 处理输入框输入事件
        et_search.setOnEditorActionListener { _, actionId, _ ->
            when(actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    // 点击搜索key
                    val word = et_search.text.toString()
                    // A blank query is ignored: no history is saved and no event is posted.
                    if (word.isNotEmpty()) {
                        shrinkSearchBar()
                        saveHistory(word)
                        // 搜索
                        search(word)
                    }
                }
                else -> {

                }
            }
            // Returning false leaves the editor action unconsumed, so the default handling still
            // runs after this search.
            return@setOnEditorActionListener false
        }

        // 回车时隐藏键盘
        et_search.setOnKeyListener View@ { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Consumes Enter key events after hiding the keyboard, and lets all other keys
                // through.
                hideKeyboard(et_search)
                return@View true
            } else {
                return@View false
            }
        }

        // 监听输入框文本变化
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Text that is not empty shows the clear button and marks cancel as selected.
                // Empty text, including the setText("") from the clear button, switches back from
                // results to history and reloads it.
                if (et_search.text.toString().isNotEmpty()) {
                    fly_search_clear.visibility = View.VISIBLE
                    tv_search_cancel.isSelected = true
                } else {
                    fly_search_clear.visibility = View.GONE
                    tv_search_cancel.isSelected = false
                    // 显示历史出现的地方
                    cly_history.visibility = View.VISIBLE
                    lly_result.visibility = View.GONE
                    refreshHistory()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // fragment滑动重置文件操作展开列表
        vp_result.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Collapses any open file-operation view when the user swipes to another result
                // page.
                FileOperationViewHolder.getView()?.dismiss()
            }
        })

        // 滑动到目标目录
        RxBus.getInstance().observe(ToFileManagerEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe ({
                val path = it.path
                // Ignores events with a null or empty path, and otherwise opens
                // FileManagerActivity at that path.
                if (path != null && !TextUtils.isEmpty(path)) {
                    FileManagerActivity.startWithTarget(this, path)
                }
            })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        // Selecting a history tag runs the full search path and also fills the input, moves the
        // cursor to the end and hides the keyboard.
        historyAdapter.setOnItemClickListener { adapter, view, position ->
            run {
                val word = adapter.getItem(position) as String
                shrinkSearchBar()
                saveHistory(word)
                // 搜索
                et_search.setText(word)
                et_search.setSelection(word.length)
                hideKeyboard(et_search)
                search(word)
            }
        }
        rv_history.layoutManager = FlowLayoutManager()
        rv_history.adapter = historyAdapter
        //设置ViewPager
        val types = arrayListOf(SearchType.RECENT, SearchType.APP, SearchType.FILES, SearchType.FOLDER)
        vp_result.adapter = object : FragmentStatePagerAdapter(supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int {
                return types.size
            }
            override fun getItem(position: Int): Fragment {
                // Each SearchType value maps to its own fragment class, and the page order follows
                // the types list.
                return when (types[position]) {
                    SearchType.RECENT -> SearchRecentFragment()
                    SearchType.APP -> SearchAppFragment()
                    SearchType.FILES -> SearchFilesFragment()
                    SearchType.FOLDER -> SearchFolderFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return getString(types[position].res)
            }
        }
        vp_result.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
        // Links the tab strip stl_type to the pager, so tab titles come from getPageTitle.
        stl_type.setViewPager(vp_result)

        // 保持所有viewPager加载绑定
        vp_result.offscreenPageLimit = types.size
    }


    // Puts the word first, then copies the older entries without it, up to 10 entries in total.
    // For example, saving "b" over "a,b,c" builds "b,a,c," and then drops the trailing comma.
    private fun saveHistory(word: String) {
        // 保存搜索历史
        val historyList = getHistory()
        val history = StringBuilder()
        history.append(word).append(",")
        var index = 1
        historyList.forEach {
            // The index counts the entries written so far, starting at 1 for the new word. Once it
            // reaches 10, return@forEach skips the remaining items rather than stopping the loop.
            if (index >= 10) {
                return@forEach
            }
            if (it != word) {
                // 去重
                index++
                history.append(it).append(",")
            }
        }
        val result = history.substring(0, history.length - 1)
        SPHelper.getInstance().putString("search_history", result)
        LogUtil.logDebug(getPageTag(), "setHistory = $history")
        cly_history.visibility = View.VISIBLE
    }

    /** 隐藏键盘 */
    private fun hideKeyboard(mEditText: EditText) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Asks to hide the keyboard only when the input method manager reports it is active.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
        }
    }


}
