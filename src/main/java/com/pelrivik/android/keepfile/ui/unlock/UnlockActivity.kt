/*
 * Gates the private documents screen behind either a drawn pattern or a fingerprint, and opens
 * PrivateDocActivity and finishes itself on whichever succeeds first. Setup builds the pattern
 * view, decides once whether fingerprint unlock is usable and picks the icon from that, then
 * starts fingerprint listening 300 ms later. Tapping the icon starts listening again. Listening is
 * cancelled in onPause and resumed in onPostResume. Each drawn pattern goes through PatternHelper,
 * whose state answers both "does it match" and "is the process finished". A sticky
 * PrivateCloseEvent on RxBus also closes the screen.
 */
package com.pelrivik.android.keepfile.ui.unlock

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.cylerix.android.keepfile.R
import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.constant.Constants
import com.pelrivik.android.keepfile.event.PrivateCloseEvent
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.unlock.finger.FingerprintIdentify
import com.pelrivik.android.keepfile.ui.unlock.finger.base.BaseFingerprint
import com.pelrivik.android.keepfile.ui.unlock.gesture.LinkedLineView
import com.pelrivik.android.keepfile.ui.unlock.gesture.PatternHelper
import com.pelrivik.android.keepfile.ui.unlock.gesture.RippleLockerHitCellView
import com.pelrivik.android.keepfile.ui.unlock.gesture.RippleLockerNormalCellView
import com.pelrivik.android.keepfile.widget.SimplyMenuPopupWindow
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_unlock.*

/**
 * App解锁
 */
class UnlockActivity : BaseActivity() {
    private var fingerprintIdentify: FingerprintIdentify? = null // 指纹
    private var fingerprintAvailable = false
    private var patternHelper: PatternHelper? = null // 手势密码的处理

    override fun getLayoutId(): Int = R.layout.activity_unlock

    override fun initData() {}

    override fun initListeners() {
        // Because the observation is sticky, a PrivateCloseEvent posted before this screen
        // subscribed still finishes it. bindToLifecycle ends the subscription with the activity.
        RxBus.getInstance().observeSticky(PrivateCloseEvent::class.java)
            .compose(bindToLifecycle())
            .subscribe(Consumer(::onPrivateClosed))
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        // setupViews builds the locker view and sets fingerprintAvailable. initPatternLocker then
        // attaches the pattern listener and creates patternHelper.
        setupViews()
        initPatternLocker()
    }

    // 设置手势密码界面数据
    private fun initPatternLocker() {
        patternLockerView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onComplete(patternLockerView: PatternLockerView, hitIndexList: MutableList<Int>) {
                // matchPattern hands the hit cells to patternHelper and reads its verdict. A
                // mismatch marks the drawing as an error and shows the helper's message.
                val wrong = !matchPattern(hitIndexList)
                if (wrong) {
                    patternLockerView.updateStatus(true)
                    updatePatternStatus()
                } else {
                    // A match alone does not unlock. unlockIfPatternValid also requires
                    // patternHelper to report isFinish.
                    unlockIfPatternValid()
                }
            }

            override fun onClear(patternLockerView: PatternLockerView) {

            }

            override fun onChange(patternLockerView: PatternLockerView, hitIndexList: MutableList<Int>) {

            }

            override fun onStart(patternLockerView: PatternLockerView) {

            }

        })
        patternHelper = PatternHelper(this)
    }

    override fun onPause() {
        super.onPause()
        // Stops fingerprint listening while the screen is not in the foreground. onPostResume
        // below resumes it.
        fingerprintIdentify?.cancel()
    }

    override fun onPostResume() {
        super.onPostResume()
        fingerprintIdentify?.resume()
    }

    private fun setupViews() {
        setStatusBarColorRes(R.color.c5)
        iv_back.setOnClickListener(::onBackClicked)

        patternLockerView.apply {
            setHitCellView(RippleLockerHitCellView())
            setNormalCellView(RippleLockerNormalCellView())
            setLinkedLineView(LinkedLineView())
            build()
        }

        // This must run before the icon choice and the delayed start, since both read
        // fingerprintAvailable.
        initFingerprint()
        if (fingerprintAvailable) {
            ivStart.setImageResource(R.drawable.private_ic_fingerprint)
        } else {
            ivStart.setImageResource(R.drawable.svg_lock)
        }
        ivStart.postDelayed(::startFingerprintIfAvailable, 300)
        ivStart.setOnClickListener(::onFingerprintClicked)
        iv_more.setOnClickListener(::onMoreClicked)
    }

    private fun ignoreError(t: Throwable) {

    }

    private fun initFingerprint() {
        // The stored preference defaults to true, so fingerprint is tried unless it was explicitly
        // switched off.
        if (!SPHelper.getInstance().getBoolean(Constants.fingerTag, true)) {
            return
        }
        // Errors from the identifier go to ignoreError, which does nothing. If any of the checks
        // below fails, the identifier stays created but fingerprintAvailable stays false.
        fingerprintIdentify = FingerprintIdentify(this, ::ignoreError)

        if (fingerprintIdentify?.isHardwareDetected() != true) {
            return
        }
        if (fingerprintIdentify?.hasEnrolledFingerprints() != true) {
            return
        }
        if (fingerprintIdentify?.isReady() != true) {
            return
        }
        fingerprintAvailable = true
    }

    private fun startFingerprintIfAvailable() {
        if (fingerprintAvailable) {
            startFingerprintIdentify()
        }
    }

    private fun startFingerprintIdentify() {
        // Success opens the documents. A remaining-attempts report and a final failure both show
        // the retry text, and failure also cancels the identifier.
        fingerprintIdentify!!.authenticate(1000, object : BaseFingerprint.FingerprintIdentifyListener {
            override fun onSucceed() {
                openPrivateDocs()
            }

            override fun onRemainingAttempts(remainingTimes: Int) {
                mVerifyResult!!.text = getString(R.string.secret_txt_unlock_again)
            }

            override fun onFailed() {
                mVerifyResult!!.text = getString(R.string.secret_txt_unlock_again)
                fingerprintIdentify!!.cancel()
            }
        })
    }

    private fun openPrivateDocs() {
        startActivity(Intent(this, PrivateDocActivity::class.java))
        // Finishing removes the unlock screen, so going back from the documents does not return
        // here.
        finish()
    }

    private fun matchPattern(hitIndexList: List<Int>): Boolean {
        // checkPattern must run first, because isOk reports the result of that check.
        patternHelper!!.checkPattern(hitIndexList)
        return patternHelper!!.isOk()
    }

    private fun unlockIfPatternValid() {
        if (patternHelper!!.isFinish()) {
            openPrivateDocs()
        }
    }

    private fun updatePatternStatus() {
        mVerifyResult.text = patternHelper!!.getMessage()
        mVerifyResult.setTextColor(if (patternHelper!!.isOk()) ContextCompat.getColor(
            this,
            R.color.white
        ) else ContextCompat.getColor(this, R.color.white))
    }

    private fun openForgetPassword() {
        StartActivityUtils.openPrivateEntry(this)
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onFingerprintClicked(view: View) {
        if (fingerprintAvailable) {
            startFingerprintIdentify()
        }
    }

    private fun onMoreClicked(view: View) {
        simplyMenu.showAsDropDown(view)
    }

    // Created lazily on the first tap of the more button. Its only item, index 0, opens the
    // forgot-password entry, and any selection dismisses the popup.
    val simplyMenu: SimplyMenuPopupWindow by lazy {
        SimplyMenuPopupWindow(
            this, arrayListOf(
                getString(R.string.secret_txt_unlock_forget)
            ), { _, _, i ->
                when (i) {
                    0 -> {
                        openForgetPassword()
                    }
                }
                simplyMenu.dismiss()
            })
    }

    private fun onPrivateClosed(event: PrivateCloseEvent) {
        finish()
    }
}
