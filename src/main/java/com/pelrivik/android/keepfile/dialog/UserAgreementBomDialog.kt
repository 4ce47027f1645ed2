/*
 * Shows the user-agreement dialog, whose text comes from a format string that embeds the
 * privacy-policy and terms-of-service titles. Each title is colored and made tappable to open its
 * page in BrowserWebActivity. Pressing submit stores "USER_AGREEMENT" as true and dismisses; the
 * dialog swallows keys, so submit is the only way out. When the view is destroyed, the
 * OnBtnCallBack receives onDismissed if one is set.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ui.browser.BrowserWebActivity

class UserAgreementBomDialog : BaseDialog(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.dialog_bom_user_agreement
    }

    override fun initViews(view: View?) {
        requireView().findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        setAgreementText(requireView().findViewById(R.id.txt_privacy_policy))
    }

    override fun initData() {

    }

    override fun initEvents() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                SPHelper.getInstance().putBoolean("USER_AGREEMENT", true)
                dismiss()
            }
        }
    }

    /** 屏蔽返回键 **/
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // Returns true for every key code and event, so keys, back included, count as consumed.
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Invoked from onDestroyView, so it fires whenever the view is torn down, not only after
        // submit.
        callBack?.onDismissed()
    }

    private var callBack: OnBtnCallBack? = null

    /**
     * Listener notified through callBack when the dialog's view is destroyed.
     */
    interface OnBtnCallBack {
        fun onDismissed()
    }

    private fun setAgreementText(txtPrivacyPolicyView: TextView) {
        val privatePolicy =
            getString(R.string.PrivatePolicy)
        val termsOfService =
            getString(R.string.TermsOfService)
        // The two titles fill the format arguments, so the final text depends on where the
        // localized template places them.
        val agreementExplanation =
            getString(R.string.sidebar_txt_about_explanation, privatePolicy, termsOfService)
        val termsOfServiceClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Uses the application context instead of the fragment's, so the click does not
                // depend on the dialog still being attached.
                BrowserWebActivity.start(
                    BaseApp.getInstance().application,
                    getString(R.string.TermsOfService),
                    "https://www.company.example/terms-service.html",
                    true,
                    false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                // Sets the text color in the paint, repeating the t6 color applied by the
                // ForegroundColorSpan on the same range, and turns off the underline.
                ds.color = resources.getColor(R.color.t6)
                ds.isUnderlineText = false
            }
        }
        val privacyPolicyClickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                BrowserWebActivity.start(
                    BaseApp.getInstance().application,
                    getString(R.string.PrivatePolicy),
                    " https://www.company.example/privacy-policy.html",
                    true,
                    false
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = resources.getColor(R.color.t6)
                ds.isUnderlineText = false
            }
        }
        // The first occurrence of each title in the formatted text marks its span range; for
        // example, a title at index 10 with length 14 gives the range 10 to 24.
        val policyStart = agreementExplanation.indexOf(privatePolicy)
        val policyEnd = policyStart + privatePolicy.length
        val termsStart = agreementExplanation.indexOf(termsOfService)
        val termsEnd = termsStart + termsOfService.length
        val spannableStringBuilder = SpannableStringBuilder(agreementExplanation)
        // SPAN_EXCLUSIVE_INCLUSIVE would let text inserted at a span's end join that span, but the
        // builder is not edited after this.
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(
                resources.getColor(
                    R.color.t6
                )
            ), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            privacyPolicyClickableSpan,
            policyStart,
            policyEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.t6)),
            termsStart,
            termsEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableStringBuilder.setSpan(
            termsOfServiceClickableSpan,
            termsStart,
            termsEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // LinkMovementMethod makes the text view pass taps to the ClickableSpans; without it the
        // colored titles would not respond.
        txtPrivacyPolicyView.movementMethod = LinkMovementMethod.getInstance()
        txtPrivacyPolicyView.text = spannableStringBuilder
    }
}
