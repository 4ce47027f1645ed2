/*
 * Builds the about screen: a version label, a toolbar whose navigation icon goes back, and an
 * explanation sentence in which the terms-of-service and privacy-policy titles become tappable
 * links. initData formats the explanation with both titles, then wraps each occurrence of each
 * title in a TextClick span carrying that title's index. Tapping a link calls openLegalPage with
 * that index, which opens the matching page in BrowserWebActivity.
 */
package com.pelrivik.android.keepfile.ui.setting

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.ui.browser.BrowserWebActivity
import kotlinx.android.synthetic.main.activity_about.*
import java.util.regex.Pattern

class AboutActivity : BaseActivity() {

    override fun initData() {
        val linkColor = resources.getColor(R.color.t6)
        val linkTexts = arrayOf(getString(R.string.sidebar_txt_about_termsofservice), getString(R.string.sidebar_txt_about_privatepolicy))
        val explanation = getString(R.string.sidebar_txt_about_explanation, getString(R.string.sidebar_txt_about_termsofservice), getString(R.string.sidebar_txt_about_privatepolicy))
        val spannable = SpannableString(explanation)
        // Index 0 is the terms title and 1 the privacy title; openLegalPage relies on this order
        // to pick the page.
        linkTexts.forEachIndexed { index, s ->
            val pattern = Pattern.compile(s)
            val matcher = pattern.matcher(spannable)
            // Every match is spanned, so a title appearing twice in the explanation gets two
            // links.
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                spannable.setSpan(TextClick(linkColor, View.OnClickListener {
                        openLegalPage(index)
                }), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

        }
        tvTermsAndPolicy?.text = spannable
        // A transparent highlight stops a tapped link from flashing a coloured background.
        tvTermsAndPolicy?.highlightColor = resources.getColor(android.R.color.transparent)
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        tvVersionName?.text = "3.3.5"
        // Without LinkMovementMethod the TextView ignores touches on ClickableSpan, so the links
        // would not respond.
        tvTermsAndPolicy?.movementMethod = LinkMovementMethod.getInstance()
        toolbar?.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar?.setNavigationOnClickListener { goBack() }
        toolbar?.title = getString(R.string.sidebar_txt_about)
    }

    override fun initListeners() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    /**
     * Draws its text in the given colour without underline and forwards clicks to the optional
     * listener.
     */
    class TextClick(private val color: Int, private val clickListener: View.OnClickListener?): ClickableSpan() {
        override fun onClick(widget: View) {
            L.logError(widget.toString())

            clickListener?.onClick(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
        }
    }


    private fun goBack() {
        onBackPressed()
    }

    /**
     * 跳转链接
     */
    private fun openLegalPage(index: Int) {
        // Any index other than 0 or 1 opens nothing.
        when (index) {
            0 ->{
                BrowserWebActivity.start(BaseApp.getInstance().application,
                        getString(R.string.sidebar_txt_about_termsofservice),
                        "https://vendor.example/terms-service.html", true, false)
            }
            1 ->{
                BrowserWebActivity.start(BaseApp.getInstance().application,
                        getString(R.string.sidebar_txt_about_privatepolicy),
                        " https://vendor.example/privacy-policy.html", true, false)
            }
        }
    }
}
