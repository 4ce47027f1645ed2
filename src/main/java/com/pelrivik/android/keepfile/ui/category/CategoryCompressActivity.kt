/*
 * Runs the category screen on a layout with a compress card whose click opens NewCompressActivity.
 * The base class builds the tabs and listeners, while findView here keeps its own cache, which
 * every base lookup also uses. start sends only the ZIP type to this class.
 */
package com.pelrivik.android.keepfile.ui.category

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.R.id
import com.pelrivik.android.keepfile.event.ToFileManagerEvent
import com.pelrivik.android.keepfile.ui.compress.NewCompressActivity
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity
import io.reactivex.functions.Consumer

class CategoryCompressActivity : CategoryActivity() {
    private var compressViewCache: MutableMap<Int, View?> = mutableMapOf()

    override fun initData() {
        super.initData()
    }

    override fun initListeners() {
        super.initListeners()
        (findView(id.cv_compress) as ConstraintLayout).setOnClickListener {
            NewCompressActivity.start(this)
        }

        RxBus.getInstance().observe(ToFileManagerEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe(Consumer {
                it.path?.let { path ->
                    if (!TextUtils.isEmpty(path)) {
                        FileManagerActivity.startWithTarget(this, path)
                    }
                }
            })
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        // The status bar color is set after the base setup, so this call is the last one applied.
        super.initOthers(savedInstanceState)
        setStatusBarColorRes(R.color.c1)
    }

    /**
     * Because dispatch is virtual, the base class's toolbar, pager and tab lookups also resolve
     * through this cache.
     */
    override fun findView(id: Int): View? {
        var view = compressViewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                compressViewCache[id] = view
            }
        }
        return view
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_category_compress
    }
}
