/*
 * Confirms the user's email with a server-sent code before letting the app lock be reset. The
 * address saved under Constants.mailTag is what both requests send, each with business = 1; the
 * text in et_mail is only shown. A successful send starts a 60-second countdown that keeps the
 * get-code button disabled, while a failed send re-enables it and shows a toast. Submitting a
 * non-empty code disables submit until the server answers. On success the screen opens
 * SettingLockActivity in reset mode and finishes.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.os.Bundle
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.constant.Constants
import com.pelrivik.android.keepfile.data.DataManager
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.uitls.KfToastUtils
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_verify_mail.*

class VerifyMailActivity : BaseActivity() {
    private var isCounting = false
    private var countdownDisposable: Disposable? = null // 验证码倒计时

    override fun getLayoutId(): Int = R.layout.activity_verify_mail

    override fun initData() {
        // The saved address is only displayed here. The requests below read the preference again
        // rather than this field.
        et_mail.setText(SPHelper.getInstance().getString(Constants.mailTag, ""))
    }

    override fun initListeners() {
        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener(::onBackClicked)
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        tv_get_code.setOnClickListener(::onGetCodeClicked)
        btn_submit.setOnClickListener(::onSubmitClicked)
    }

    private fun onBackClicked(view: View) {
        onBackPressed()
    }

    private fun onGetCodeClicked(view: View) {
        sendVerifyMail()
    }

    // 获取验证码
    fun sendVerifyMail() {
        val params = HashMap<String, Any?>()
        params["business"] = 1
        params["email"] = SPHelper.getInstance().getString(Constants.mailTag, "")
        // The request runs on the io scheduler and its handlers run on the main thread.
        // bindToLifecycle drops the result if the activity ends first.
        DataManager.getInstance().sendCode(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer(::onSendMailResult), Consumer(::onSendMailError))
    }

    // 获取验证码结果处理
    private fun onSendMailResult(responseModel: ResponseModel<*>) {
        if (responseModel.success) {
            // 发送成功，开启倒计时
            startCountdown()
        } else {
            // 重置获取验证码按钮
            resetGetCodeButton()
            KfToastUtils.showToast(R.string.refresh_loaderror_retry)
        }
    }

    // 开启验证码倒计时
    fun startCountdown() {
        et_code.requestFocus()
        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 through 60, the first immediately and then
        // one per second. The label therefore counts from 60s down to 0s before completion resets
        // the button. The disposable is kept so onDestroy can stop the timer.
        countdownDisposable = Flowable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(Consumer(::onCountdownTick))
            .doOnComplete(Action {
                onCountdownFinished()
            })
            .subscribe()
    }

    // 倒计时每秒回调
    private fun onCountdownTick(time: Long) {
        tv_get_code.isClickable = false
        tv_get_code.isEnabled = false
        // Worked example: tick 15 shows "45s", and tick 60 shows "0s".
        tv_get_code.text = "${60 - time}s"
        isCounting = true
    }

    // 倒计时结束回调
    private fun onCountdownFinished() {
        resetGetCodeButton()
    }

    // 设置获取验证码的按钮
    fun resetGetCodeButton() {
        tv_get_code.isClickable = true
        tv_get_code.isEnabled = true
        tv_get_code.text = getString(R.string.send_code_again)
    }

    // 获取验证码出错处理
    private fun onSendMailError(t: Throwable) {
        // Re-enables the button so the user can request another code after a failed send.
        resetGetCodeButton()
        t.printStackTrace()
        KfToastUtils.showToast(R.string.refresh_loaderror_retry)
    }

    // 获取验证码点击提交，开始向服务器验证验证码
    private fun onSubmitClicked(view: View) {
        val code = et_code.text.toString().trim()
        // A blank or whitespace-only code sends nothing and leaves the button state unchanged.
        if (code.isEmpty()) {
            return
        }
        submitVerifyCode()
    }

    // 提交验证码
    fun submitVerifyCode() {
        val params = HashMap<String, Any?>()
        params["business"] = 1
        params["email"] = SPHelper.getInstance().getString(Constants.mailTag, "")
        params["verifycode"] = et_code.text.toString().trim()

        // Disabling before the request stops repeated taps from sending duplicate verifications.
        // Both result handlers re-enable the button.
        disableSubmitButton()
        DataManager.getInstance().sendCodeVerify(params)
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer(::onVerifyCodeResult), Consumer(::onVerifyCodeError))
    }

    // 验证验证码结果处理
    private fun onVerifyCodeResult(responseModel: ResponseModel<*>) {
        // 验证成功，开始进入设置密码的界面
        if (responseModel.success) {
            // Opens the lock-setting screen in reset mode and closes this one.
            SettingLockActivity.start(this, SettingLockActivity.getResetType())
            finish()
        } else {
            KfToastUtils.showToast(R.string.email_txt_verification_fail)
        }
        enableSubmitButton() //使验证按钮可以点击
    }

    // 验证验证码出错处理
    private fun onVerifyCodeError(t: Throwable) {
        KfToastUtils.showToast(R.string.email_txt_verification_fail)
        t.printStackTrace()
        enableSubmitButton() //使验证按钮可以点击
    }

    // 使提交验证码按钮可以点击
    private fun enableSubmitButton() {
        btn_submit.isEnabled = true
        btn_submit.isClickable = true
    }

    // 禁止提交验证码按钮可以点击
    private fun disableSubmitButton() {
        btn_submit.isEnabled = false
        btn_submit.isClickable = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so later ticks do not touch views of a destroyed activity.
        countdownDisposable?.dispose()
    }
}
