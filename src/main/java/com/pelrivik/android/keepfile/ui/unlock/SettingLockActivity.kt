/*
 * Lets the user draw a lock pattern on a PatternLockerView with custom hit, normal and line views.
 * Each completed pattern goes to PatternHelper, which keeps the state across attempts and supplies
 * the hint text. After each attempt the view is put into its error state when PatternHelper is not
 * ok, and the hint is refreshed. When the drawing is cleared and PatternHelper reports finished,
 * the "type" extra chooses the exit: reset type 1 posts PrivateCloseEvent and shows a toast, while
 * any other value opens UnlockActivity; both paths then finish.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.event.PrivateCloseEvent
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.unlock.gesture.LinkedLineView
import com.pelrivik.android.keepfile.ui.unlock.gesture.PatternHelper
import com.pelrivik.android.keepfile.ui.unlock.gesture.RippleLockerHitCellView
import com.pelrivik.android.keepfile.ui.unlock.gesture.RippleLockerNormalCellView
import com.pelrivik.android.keepfile.uitls.KfToastUtils

import kotlinx.android.synthetic.main.activity_setting_lock.*

class SettingLockActivity : BaseActivity() {
    // Assigned at the end of initOthers; the !! uses in matchPattern, updateHint and
    // onPatternSucceeded rely on it being set before the user can draw.
    private var patternHelper: PatternHelper? = null

    override fun beforeOnCreate() {
        super.beforeOnCreate()
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(com.cylerix.android.keepfile.R.color.c5)
        iv_back?.setOnClickListener { onBackClick(it) }
        patternLockerView.setHitCellView(RippleLockerHitCellView())
        patternLockerView.setNormalCellView(RippleLockerNormalCellView())
        patternLockerView.setLinkedLineView(LinkedLineView())
        patternLockerView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onChange(view: PatternLockerView, hitIndexList: MutableList<Int>) {

            }

            override fun onStart(view: PatternLockerView) {
            }

            override fun onClear(view: PatternLockerView) {
                // Leaving the screen is checked on onClear, not onComplete, so it happens only
                // after the locker view clears the drawn pattern.
                this@SettingLockActivity.onPatternSucceeded()
            }

            override fun onComplete(
                view: PatternLockerView,
                hitIndexList: MutableList<Int>
            ) {
                // Passes true to view.updateStatus when the entered pattern is not valid. matchPattern must
                // run before updateHint, because the hint reads the pattern state matchPattern
                // stores.
                view.updateStatus(this@SettingLockActivity.matchPattern(hitIndexList).not())
                this@SettingLockActivity.updateHint()
            }
        })
        //默认为输入图案
        textMsg.setText(getString(com.cylerix.android.keepfile.R.string.secret_txt_setpassword))
        patternHelper = PatternHelper(this)
    }


    override fun initData() {

    }

    override fun initListeners() {

    }

    /**
     * 设置页面布局
     */
    override fun getLayoutId(): Int {
        return com.cylerix.android.keepfile.R.layout.activity_setting_lock
    }

    private fun onPatternSucceeded() {
        // While isFinish is false nothing happens and the user keeps drawing.
        if (patternHelper!!.isFinish()) {
            // A missing extra reads as defaultType 0, so a plain launch such as openSecret's ends
            // in UnlockActivity.
            if (intent.getIntExtra("type",
                    Companion.defaultType
                ) == Companion.resetType) {
                // Posted before finish, so PrivateDocActivity and PrivateSettingActivity, which
                // subscribe to this event, close as well.
                RxBus.getInstance().post(PrivateCloseEvent())
                KfToastUtils.showToast(com.cylerix.android.keepfile.R.string.dialog_reset_psw_success)
            } else {
                startActivity(Intent(this, UnlockActivity::class.java))
            }
            finish()
        }
    }

    private fun matchPattern(pattern: List<Int>): Boolean {
        // updatePattern runs first so that isOk reports on this attempt rather than the previous
        // one.
        patternHelper!!.updatePattern(pattern)
        return patternHelper!!.isOk()
    }

    private fun updateHint() {
        // getMessage reads the state that matchPattern stored for the latest attempt.
        textMsg.setText(patternHelper!!.getMessage())
        textMsg.setTextColor(
            if (patternHelper!!.isOk()) ContextCompat.getColor(
                this,
                com.cylerix.android.keepfile.R.color.white
            ) else ContextCompat.getColor(
                this,
                com.cylerix.android.keepfile.R.color.white
            )
        )
    }


    private fun onBackClick(@Suppress("UNused_PARAMETER") v: View) {
        finish()
    }

    companion object {
        /**
         * Values for the "type" extra; only the reset value is exposed, through getResetType.
         */
        private var defaultType = 0
        private var resetType = 1

        fun getResetType(): Int {
            return resetType
        }

        /**
         * Callers pass getResetType() for reset mode; any other value behaves like the default and
         * leads to UnlockActivity.
         */
        fun start(context: Context, type: Int) {
            val intent = Intent(context, SettingLockActivity::class.java)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
