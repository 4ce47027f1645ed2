/*
 * Lets the user turn individual notification types on and off, with each row's switch backed by a
 * stored boolean. initOthers sets up the toolbar and, when the intent extra key_type is 3, reduces
 * the screen to the weather row alone. initListeners binds each row's click to toggleSwitch, which
 * flips the switch and writes its new state under that row's preference key. onResume reloads all
 * switch states from NotifyPreferences and SPHelper, so the switches reflect the stored values
 * each time the screen returns to the foreground.
 */
package com.pelrivik.android.keepfile.ui.setting

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_notification_setting.*

class NotificationSettingActivity : BaseActivity() {

    // Display mode read from the launching intent; it is 0 when no extra is given, and only the
    // value 3 changes the layout.
    private var type = 0

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initOthers(savedInstanceState: Bundle?) {

        setStatusBarColorRes(R.color.c1)
        toolbar.setNavigationIcon(R.drawable.nav_ic_return)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.title = getString(R.string.More_Messenge_Notice)

        intent?.also {
            type = it.getIntExtra("key_type", 0)
        }
        // For example, an intent carrying key_type=3 hides the important section and leaves
        // visible only the child of layout_simple whose id is layout_weather; any other value
        // keeps the full list.
        if (type != 0 && type == 3) {
            layout_important?.visibility = View.GONE
            val count = layout_simple.childCount
            (0 until count).forEach {
                val child = layout_simple.getChildAt(it)
                if (child != null) {
                    if (child.id == R.id.layout_weather) {
                        child.visibility = View.VISIBLE
                    } else {
                        child.visibility = View.GONE
                    }
                }
            }

        }
    }

    // If compat is null, nothing is flipped and false is written under key.
    private fun toggleSwitch(compat: SwitchCompat?, key: String) {
        if (compat != null) {
            compat.isChecked = !compat.isChecked
        }
        SPHelper.getInstance().putBoolean(key, compat?.isChecked?:false)
    }

    override fun onResume() {
        super.onResume()
        updateSwitchStates()
    }

    private fun updateSwitchStates() {
        cb_junk_files?.isChecked = NotifyPreferences.isCleanSwitch(this)
        cb_low_memory?.isChecked = NotifyPreferences.isBoostSwitch(this)
        cb_cpu_temperature?.isChecked = NotifyPreferences.isCpuSwitch(this)
        cb_safe_scan?.isChecked = NotifyPreferences.isSecuritySwitch(this)
        cb_download?.isChecked = NotifyPreferences.isDownloadSwitch(this)
        cb_lucky?.isChecked = NotifyPreferences.isLuckySwitch(this)
        // The report and weather states are read directly from SPHelper with a default of true,
        // using the same keys their rows write in initListeners.
        cb_clean_report?.isChecked = SPHelper.getInstance().getBoolean("show_clean_report", true)
        cb_weather?.isChecked = SPHelper.getInstance().getBoolean("SHOW_WEATHER_NOTIFICATION", true)
        cb_junk_files?.isChecked
        cb_low_memory?.isChecked
        cb_cpu_temperature?.isChecked
        cb_safe_scan?.isChecked
        cb_download?.isChecked
        cb_lucky?.isChecked
        cb_clean_report.isChecked
        cb_weather?.isChecked
    }

    private fun setupSwitchRow(view: View?, compat: SwitchCompat?, eventName: String, prefKey: String) {
        // The listener is set on the whole row, so a tap anywhere on it toggles the switch and
        // saves the new value.
        view?.setOnClickListener {
            toggleSwitch(compat, prefKey)
        }
    }

    override fun initListeners() {
        setupSwitchRow(layout_junk_files, cb_junk_files, "More_Settings_JunkFiles_Close", "clean_switch")
        setupSwitchRow(layout_low_memory, cb_low_memory, "More_Settings_Lowmemory_Close", "boost_switch")
        setupSwitchRow(layout_cpu_temperature, cb_cpu_temperature, "More_Settings_HighTemperature_Close", "cpu_switch")
        setupSwitchRow(layout_safe_scan, cb_safe_scan, "More_Settings_VirusApp_Close", "security_switch")
        setupSwitchRow(layout_download, cb_download, "More_Settings_Download_close", "download_switch")
        setupSwitchRow(layout_clean_report, cb_clean_report, "More_Settings_DailyReport_Close", "show_clean_report")
        setupSwitchRow(layout_weather, cb_weather, "More_Settings_Weather_Close", "SHOW_WEATHER_NOTIFICATION")
        setupSwitchRow(layout_lucky, cb_lucky, "More_Settings_Lucky_Close", "lucky_switch")
    }

    override fun getLayoutId(): Int = R.layout.activity_notification_setting

    companion object
}
