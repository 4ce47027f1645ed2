/*
 * Asks the user for an email address and stores it in SPHelper under Constants.mailTag once
 * RegexUtils accepts it. In the default mode the user can also skip, and the checkbox state sets
 * Constants.mailShowTag. Mode 1 hides the skip path, and after a valid save it opens
 * VerifyMailActivity and finishes the host activity.
 */
package com.pelrivik.android.keepfile.dialog

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.cylerix.android.keepclean.ui.base.BaseDialog
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.RegexUtils
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.constant.Constants
import com.pelrivik.android.keepfile.ui.unlock.VerifyMailActivity
import com.pelrivik.android.keepfile.uitls.KfToastUtils

class PrivateMailDialog(private val mode:Int = 0,activity:FragmentActivity? = null) : BaseDialog(), View.OnClickListener {

    override fun getLayoutId() = R.layout.dialog_private_mail

    override fun initData() {
    }

    override fun initViews(view: View?) {
        isCancelable = true
        requireView().findViewById<TextView>(R.id.txv_save).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.txv_skip).setOnClickListener(this)
        // Mode 1 removes the checkbox, the skip button and its divider, so saving a valid address
        // is the only button path forward.
        if (mode ==1){
            requireView().findViewById<CheckBox>(R.id.checkBox).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txv_skip).visibility = View.GONE
            requireView().findViewById<View>(R.id.line).visibility= View.GONE
        }
    }

    override fun initEvents() {
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.txv_save->{
                val email=requireView().findViewById<EditText>(R.id.edit_email).text.toString().trim()
                // An invalid address shows a toast and leaves the dialog open so the user can
                // correct it.
                if (RegexUtils.isEmail(email)) {
                    // The field is read and trimmed a second time; this gives the same value as
                    // email unless the text changes in between.
                    SPHelper.getInstance().putString(Constants.mailTag, requireView().findViewById<EditText>(R.id.edit_email).text.toString().trim())
                    // Mode 1 finishes the host activity right after starting VerifyMailActivity,
                    // so back navigation from that screen does not return here.
                    if (mode ==1){
                        activity?.startActivity(Intent(context,
                            VerifyMailActivity::class.java))
                        activity?.finish()
                    }
                    dismiss()
                }else{
                    KfToastUtils.showToast(getString(R.string.Sidebar_Feedback_UserEmailWrong))
                }
            }
            R.id.txv_skip->{
                // The checkbox is stored inverted: checking it saves false under mailShowTag, and
                // leaving it unchecked saves true.
                SPHelper.getInstance().putBoolean(Constants.mailShowTag,!requireView().findViewById<CheckBox>(R.id.checkBox).isChecked)
                dismiss()
            }
            else ->{

            }

        }

    }


    /**
     * Returning false leaves key events unconsumed, so back can still dismiss this cancelable
     * dialog.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
