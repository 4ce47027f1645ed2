/*
 * Shows the app's languages in a list, marks the one currently selected, and on a tap of another
 * language asks for confirmation before storing the new choice and relaunching the app. initData
 * builds one LanguageEntity per entry of Language.LANGUAGE.languages and hands the list to
 * LanguageAdapter, which renders each name and a check icon. A tap leads through ConfirmDialog to
 * changeLanguage, which saves the choice by list position and then calls restartApp to start the
 * launch activity and end the current process.
 */
package com.pelrivik.android.keepfile.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Process
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.pelrivik.language.Language
import com.android.pelrivik.language.LanguageModel
import com.android.pelrivik.language.LocalManageUtil
import com.cylerix.android.keepclean.command.RestartAppCommand
import com.cylerix.android.keepfile.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.keepfile.dialog.ConfirmDialog
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import com.pelrivik.android.keepfile.widget.FastScroller
import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : BaseActivity() {

    override fun initData() {
        val curModel = LocalManageUtil.getSelectedModel()
        val languageMap = Language.LANGUAGE.languages
        val languageList = ArrayList<LanguageEntity>()
        // Entries are added in the map's iteration order, so the adapter position later passed to
        // LocalManageUtil.setLanguage is an index into that same order.
        languageMap.entries.forEach {
            val model = it.value
            // isSelect is true only for the model equal to the stored selection, which
            // LanguageAdapter uses to show the check icon.
            languageList.add(LanguageEntity(model, curModel == it.value))
        }

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addItemDecoration(FastScroller(recyclerView))
        val languageAdapter = LanguageAdapter()
        recyclerView.adapter = languageAdapter
        languageAdapter.setNewData(languageList)
        languageAdapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.data[position] as LanguageEntity
            // Tapping the language already in use returns before any dialog is shown, so no
            // restart happens.
            if (entity.model == LocalManageUtil.getSelectedModel()) {
                return@setOnItemClickListener
            }
            ConfirmDialog().apply {
                setContent(this@LanguageActivity.getString(R.string.settings_lang_change))
                setListener(object: ConfirmDialog.OnBtnClickListener {
                    override fun onConfirm(dialog: ConfirmDialog) {
                    }

                    override fun onCancel(dialog: ConfirmDialog) {
                        dialog.dismiss()
                        changeLanguage(position)
                    }
                })
            }.showIn(supportFragmentManager)

        }
    }

    override fun initOthers(savedInstanceState: Bundle?) {
        setStatusBarColorRes(R.color.c1)
        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = getString(R.string.sidebar_txt_settings_lang)
    }

    override fun initListeners() {
    }

    /**
     * 切换语言
     */
    private fun changeLanguage(position: Int) {
        // The choice is stored before restartApp ends the process, so it is already saved when the
        // app starts again.
        LocalManageUtil.setLanguage(this, position)
        restartApp(this)
        RxBus.getInstance().postSticky(RestartAppCommand())
    }

    private fun restartApp(context: Context) {
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // The !! throws if the package has no launch activity; CLEAR_TOP removes the activities
        // above the launch activity if an instance of it is already in the task.
        launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(launchIntent)
        // Killing the app's own process means the app comes back up fresh from the launch intent.
        Process.killProcess(Process.myPid())
    }

    override fun getLayoutId(): Int = R.layout.activity_language

    class LanguageAdapter : BaseQuickAdapter<LanguageEntity, BaseViewHolder>(R.layout.item_select_language) {
        override fun convert(helper: BaseViewHolder, entity: LanguageEntity) {
            entity?.run {
                helper.setText(R.id.tv_name, model.getSettingDisplayName())
                helper.setVisible(R.id.iv_icon, isSelect)
            }
        }
    }

    data class LanguageEntity(val model: LanguageModel,
                              val isSelect: Boolean)
}
