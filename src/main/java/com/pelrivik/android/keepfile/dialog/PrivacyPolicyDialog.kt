/*
 * Shows a non-cancelable consent dialog whose text joins the privacy-policy and terms-of-service
 * titles into one styled string, with each title colored and tappable to open its page in
 * BrowserWebActivity. The base class drives setup through getLayoutId, initData, initViews and
 * initEvents. Confirming runs the onCoutinue callback, stores "is_agreed_privacy_policy" as true
 * and dismisses. Cancelling finishes the host activity instead, and onKey swallows keys, so only
 * the two buttons close the dialog.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ui.browser.BrowserWebActivity

/**
 * @description 隐私政策
 */
class PrivacyPolicyDialog : BaseDialog() {

    /**
     * Caller-supplied action run on confirm, before the agreement flag is written; it defaults to
     * a no-op.
     */
    var onCoutinue: () -> Unit = {}

    override fun getLayoutId(): Int = R.layout.dialog_privacy_policy

    /**
     * Turning off isCancelable stops outside touches and back presses from dismissing the dialog,
     * so the user must press one of the two buttons.
     */
    override fun initData() {
        this.isCancelable = false
    }

    override fun initViews(view: View?) {
        // LinkMovementMethod is what routes taps on the text to the ClickableSpans set below;
        // without it the titles show in color but do nothing when tapped.
        this.view?.findViewById<TextView>(R.id.tvPolicyAndService)?.let {
            it.movementMethod = LinkMovementMethod.getInstance()
        }

        val privatePolicy = getString(R.string.PrivatePolicy)
        val and = getString(R.string.And)
        val termsOfService = getString(R.string.TermsOfService)
        // Plain concatenation: with titles "Privacy Policy" and "Terms of Service" and a connector
        // " and ", the terms title starts at index 14 + 5 = 19.
        val s =
            privatePolicy +
                    and +
                    termsOfService
        val span = SpannableString(s)

        // s begins with privatePolicy, so policyIndex is always 0 here.
        val policyIndex = s.indexOf(privatePolicy)
        if (policyIndex != -1) {
            // Each title gets two spans over the same range: ForegroundColorSpan sets the color,
            // and Clickable handles the tap.
            span.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.c5)),
                policyIndex,
                policyIndex + privatePolicy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                Clickable(View.OnClickListener { openPrivacyPolicy(it) }),
                policyIndex,
                policyIndex + privatePolicy.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // indexOf returns the first match, so if the terms title also appeared inside the policy
        // title or the connector, the spans would land on that earlier text.
        val termsIndex = s.indexOf(termsOfService)
        if (termsIndex != -1) {
            span.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.c5)),
                termsIndex,
                termsIndex + termsOfService.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            span.setSpan(
                Clickable(View.OnClickListener { openTermsOfService(it) }),
                termsIndex,
                termsIndex + termsOfService.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        this.view?.findViewById<TextView>(R.id.tvPolicyAndService)?.let {
            it.text = span
        }
    }

    override fun initEvents() {
        view?.findViewById<TextView>(R.id.cancel_button)?.setOnClickListener {
            // isFastClick screens out rapid repeat taps, so a double tap cannot trigger the action
            // twice.
            if (CommonUtil.isFastClick()) {
                return@setOnClickListener
            }
            // Declining closes the whole host activity, not just the dialog, and stores no flag.
            this.activity?.finish()
        }
        view?.findViewById<TextView>(R.id.confirm_button)?.setOnClickListener {
            if (CommonUtil.isFastClick()) {
                return@setOnClickListener
            }
            onCoutinue.invoke()
            // Written after onCoutinue runs, so the callback still sees the flag as it was before
            // agreement.
            SPHelper.getInstance().putBoolean(
                "is_agreed_privacy_policy", true
            )
            dismiss()
        }
    }

    /**
     * Returns true for every key code and event; under the OnKeyListener contract that marks each
     * key, back included, as consumed.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return true
    }

    /**
     * Adapts a View.OnClickListener into a ClickableSpan so each title can run its own open*
     * method when tapped.
     */
    inner class Clickable(private val mListener: View.OnClickListener) : ClickableSpan(),
        View.OnClickListener {
        override fun onClick(v: View) {
            mListener.onClick(v)
        }

        /**
         * The super call is skipped, so the span draws neither the default link color nor an
         * underline; the color comes only from the ForegroundColorSpan.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    private fun openPrivacyPolicy(v: View?) {
        BrowserWebActivity.start(
            context,
            getString(R.string.PrivatePolicy),
            " https://www.company.example/privacy-policy.html"
        )
    }

    private fun openTermsOfService(v: View?) {
        BrowserWebActivity.start(
            context,
            getString(R.string.TermsOfService),
            "https://www.company.example/terms-service.html"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
