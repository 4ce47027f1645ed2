/*
 * Shows a finished-scan or memory notice, either as a posted notification built from RemoteViews
 * or as this full activity, depending on which callback NotificationPostTool runs. The companion's
 * show() is the entry point. For "ProcessManager" it first counts user apps off the main thread
 * into highlightValue, and for every id it then calls realShow, which hands two alternatives to
 * NotificationPostTool.postNotify: build and post the notification, or start this activity. The
 * companion field highlightValue is the only state the two paths share: show() writes it, the
 * "ProcessManager_Home" branches overwrite it with a usage percentage, and both initView and the
 * notification builders read it. The activity reads its "propertyId" extra, fills the shared
 * notify_scan_over layout for that id, and routes its button to NotifySplashActivity or
 * SecurityActivity before closing itself.
 */
package com.cylerix.android.keepclean.notification.newui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.core.app.NotificationManagerCompat

import com.cylerix.android.keepclean.notification.NotificationCleanActivity
import com.cylerix.android.keepclean.notification.NotificationCompatColor
import com.cylerix.android.keepclean.notification.NotifySplashActivity
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepclean.security.SecurityActivity
import com.cylerix.android.keepclean.security.SecurityDataHelper
import com.cylerix.android.keepclean.util.CleanUtils
import com.cylerix.android.keepfile.R
import com.ralrobex.tools.MRKT
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * Full-screen form of the notice, started by launchActivity with FLAG_ACTIVITY_NEW_TASK and a
 * "propertyId" extra that selects the text, icon and button target.
 */
class NotifyScanOverActivity: BasePushActivity() {
    /**
     * While NotificationPostTool.postingActivity is set, back press is swallowed and the screen can
     * only be left through the action button.
     */
    override fun onBackPressed() {
        // Back is ignored while a post is in progress, and initView also hides the close button
        // then, so the action button is the way out.
        if (!NotificationPostTool.postingActivity) {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before initView, because every view lookup there goes by id
        // in notify_scan_over.
        inflateContent(R.layout.notify_scan_over)
        setupWindow()
        initView(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // Any loss of foreground ends the screen, including when the button starts the next
        // activity, so this notice never comes back from the back stack.
        finish()
    }

    fun initView(savedInstanceState: Bundle?) {
        // A missing extra becomes "", which matches no branch below: the views keep their layout
        // defaults and the button falls through to close().
        val propertyId: String = intent.getStringExtra("propertyId") ?: ""
        NotificationPostTool.onActivityShown(propertyId, null)
        val notifyId = 1101
        // The notification path posts with this same id 1101, so a notification for the notice is
        // removed once the activity form is on screen.
        NotificationManagerCompat.from(this).cancel(notifyId)
        MRKT.setNotifyId(notifyId)
        when (propertyId) {
            "ProcessManager" -> {
                NotifyPreferences.setBoostCdTime(this@NotifyScanOverActivity)
                // Empty when show() counted no apps or the count failed; the generic text is shown
                // instead of the count template.
                if (highlightValue == "") {
                    findViewById<TextView>(R.id.tv_content).setText(R.string.PushV5_OverMemory_Lv1_A)
                } else {
                    val ss = SpannableString(getString(R.string.toast_chargeapp_tips, highlightValue))
                    // The span covers the first occurrence of the value in the formatted text. For
                    // example, with highlightValue "12", the two characters of "12" are colored
                    // and the rest keeps the layout color.
                    val index: Int = ss.indexOf(highlightValue)
                    ss.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FA2F53")),
                        index,
                        index + highlightValue.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    findViewById<TextView>(R.id.tv_content).setText(ss)
                }
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.icon_accelerate)
                findViewById<Button>(R.id.tv_clean).setText(R.string.Home_WhatsAppArrangement_View)
            }

            "ProcessManager_Home" -> {
                NotifyPreferences.setBoostCd2Time(this@NotifyScanOverActivity)
                // Recomputed on every show and written back to the shared field: if
                // formatUsage(true, true) returns "63", highlightValue becomes "63%".
                highlightValue = CleanUtils.getInstance().formatUsage(true, true) + "%"
                val ss = SpannableString(
                    getString(
                        R.string.NewPush750_proess_txt1,
                        highlightValue,
                    ),
                )
                val index: Int = ss.indexOf(highlightValue)
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FA2F53")),
                    index,
                    index + highlightValue.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
                findViewById<TextView>(R.id.tv_content).setText(ss)
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.icon_accelerate)
                findViewById<Button>(R.id.tv_clean).setText(R.string.Home_WhatsAppArrangement_View)
            }

            "Safe_Scaned_Excellent" -> {
                findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_virus)
                findViewById<TextView>(R.id.tv_content).setText(getString(R.string.NewPush717_Virus_Sacn))
                findViewById<Button>(R.id.tv_clean).setText(R.string.Home_WhatsAppArrangement_View)
            }

            "Safe_Scaned_Danger" -> {
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.icon_attery_safety)
                // A null threat list counts as 0 threats, and the count string is the part that
                // gets highlighted.
                val size = (SecurityDataHelper.threatList?.size ?: 0).toString()
                val ss = SpannableString(getString(R.string.NewPush730_Txt_Safescan, size))
                val index: Int = ss.indexOf(size)
                ss.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FA2F53")),
                    index,
                    index + size.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_content).setText(ss)
                findViewById<Button>(R.id.tv_clean).setText(R.string.Safety_Repair)
            }
        }
        findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_closed_push)
        findViewById<FrameLayout>(R.id.layout_bottom)
            .setBackgroundResource(R.drawable.bg_c1_16_radius)
        findViewById<LinearLayout>(R.id.layout_bg)
            .setBackgroundResource(R.drawable.bg_noti_16_radius)
        // Together with onBackPressed, this leaves only tv_clean to leave the screen while
        // posting.
        if (NotificationPostTool.postingActivity) {
            findViewById<FrameLayout>(R.id.fl_close).visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.fl_close).setOnClickListener {
            // A second tap within the fast-double-click window is dropped, so one target activity
            // is started per tap.
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            close()
        }
        findViewById<Button>(R.id.tv_clean).setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            var targetIntent: Intent? = null
            when (propertyId) {
                "ProcessManager" -> {
                    // The "type" extra tells NotifySplashActivity which notice sent the user: 1
                    // here and 2 for "ProcessManager_Home". These match the left intents built in
                    // bindRemoteViews, so a tap on the notification and a tap in the activity lead
                    // to the same place.
                    targetIntent = Intent(this@NotifyScanOverActivity, NotifySplashActivity::class.java)
                    targetIntent.putExtra("type", 1)
                    targetIntent.putExtra("notifyId", notifyId)
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@NotifyScanOverActivity.startActivity(targetIntent)
                    close()
                }

                "ProcessManager_Home" -> {
                    targetIntent = Intent(this@NotifyScanOverActivity, NotifySplashActivity::class.java)
                    targetIntent.putExtra("type", 2)
                    targetIntent.putExtra("notifyId", notifyId)
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    this@NotifyScanOverActivity.startActivity(targetIntent)
                    close()
                }

                "Safe_Scaned_Excellent", "Safe_Scaned_Danger" -> {
                    // SINGLE_TOP with CLEAR_TOP reuses an existing SecurityActivity and drops
                    // anything above it instead of stacking a second copy. Only these two security
                    // ids record a click event here.
                    targetIntent = Intent(this@NotifyScanOverActivity, SecurityActivity::class.java)
                    targetIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                    TrackEvent.trackPushClick(propertyId)
                    startActivity(targetIntent)
                    close()
                }

                else -> {
                    close()
                }
            }
        }
        hideView(findViewById<View>(R.id.layout_bottom), 300)
    }

    companion object {

        // Value highlighted in the notice text: an app count or a memory usage percentage
        var highlightValue: String = ""
        /**
         * Entry point for posting a notice. For "ProcessManager" the installed-package scan runs
         * on Dispatchers.Default through flowOn, while collect runs on the main thread of
         * MainScope, where highlightValue is stored before realShow. Any exception in the flow is
         * turned into 0 by catch, so highlightValue becomes "" and the generic text is used. Other
         * ids skip the scan and go straight to realShow.
         */
        @JvmStatic
        fun show(
            context: Context,
            propertyId: String,
            priorityId: Int,
        ) {
            if (propertyId == "ProcessManager") {
                MainScope().launch {
                    flow {
                        val packageManager = context.packageManager
                        // Flags 0 asks for basic package info only, which is enough to read
                        // applicationInfo.flags.
                        val packageNames: List<PackageInfo> =
                            packageManager.getInstalledPackages(0)
                        var count = 0
                        val selfPackageName = context.packageName
                        for (pack in packageNames) {
                            // A failure while reading one package only skips that package; the
                            // count of the others still goes ahead.
                            try {
                                // Counts every package except this app that is neither a system
                                // app nor stopped.
                                if (pack.packageName != selfPackageName &&
                                    (pack.applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_STOPPED)) == 0
                                ) {
                                    count++
                                }
                            } catch (e: Exception) {
                            }
                        }
                        // Emits a single value, for example 7 when seven packages pass the filter,
                        // which becomes highlightValue "7".
                        emit(count)
                    }
                        .flowOn(Dispatchers.Default)
                        .catch { emit(0) }
                        .collect { result ->
                            highlightValue = if (result > 0) result.toString() else ""
                            // Calling realShow inside collect keeps the order: the count is stored
                            // before anything reads it for display.
                            realShow(context, propertyId, priorityId)
                        }
                }
            } else {
                realShow(context, propertyId, priorityId)
            }
        }

        private fun realShow(
            context: Context,
            propertyId: String,
            priorityId: Int,
        ) {
            // The whole post is handed to ScreenOnReceiver.runOnScreenOn under the propertyId.
            // NotificationPostTool.postNotify then gets id 1101, a notification callback, an
            // activity callback and the id; which callback runs is decided there.
            ScreenOnReceiver.runOnScreenOn(propertyId) {
                NotificationPostTool.postNotify(1101, {
                    // Without notification permission nothing is posted and a failure event is
                    // tracked, and this branch does not fall back to the activity. The show
                    // counter only increases for the two memory ids.
                    if (PermissionsHelper.isNotificationEnabled(context)) {
                        TrackEvent.trackPushShow(propertyId)
                        if (propertyId == "ProcessManager" || propertyId == "ProcessManager_Home") {
                            NotificationShowManager.incrementShowCount()
                        }
                        if (propertyId == "ProcessManager_Home") {
                            NotifyPreferences.setLastHomeNotifyCdTime()
                        }
                        showNotification(context, propertyId)
                    } else {
                        TrackEvent.trackPushFailNoPermission()
                    }
                }, {
                    // The home cooldown time is recorded on both paths, so "ProcessManager_Home"
                    // starts its cooldown whether it shows as a notification or as the activity.
                    if (propertyId == "ProcessManager_Home") {
                        NotifyPreferences.setLastHomeNotifyCdTime()
                    }
                    launchActivity(context, propertyId)
                }, propertyId)
            }
        }

        /**
         * Builds both RemoteViews, fills them through bindRemoteViews, and posts through
         * BasePushActivity.showNotification. It returns true only when every step got through
         * without throwing; any Throwable is printed and false is returned.
         */
        private fun showNotification(
            context: Context,
            propertyId: String,
        ): Boolean {
            var status = false
            try {
                val manager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // The channel id and name are fixed, so every notice from this class shares one
                // channel.
                val channelId = "global_channel2"
                val channelName = "global_channel"

                // Same id as initView cancels and as the request code of the PendingIntents below,
                // so each new post replaces the previous notice.
                val notifyId = 1101

                BasePushActivity.setupChannelAndCancel(context, channelId, channelName, notifyId, manager)

                val notificationIntent = Intent()
                var fullScreenIntent =
                    PendingIntent.getActivity(
                        context,
                        notifyId,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )

                val intent =
                    Intent(
                        context,
                        NotificationCleanReceiver::class.java,
                    )
                // The receiver gets the notification id in its extras. FLAG_UPDATE_CURRENT with
                // request code notifyId replaces the extras of an earlier PendingIntent from the
                // same code, and FLAG_IMMUTABLE is required for PendingIntents targeting Android
                // 12 and later.
                intent.putExtra("notifyId", notifyId)
                val closeIntent =
                    PendingIntent.getBroadcast(
                        context,
                        notifyId,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                    )
                // The expanded view inflates the same layout as the activity, so the same view ids
                // (tv_content, iv_icon, tv_clean) are filled in both forms.
                val contentView: RemoteViews?
                val smallContentView: RemoteViews?

                contentView =
                    RemoteViews(
                        context.packageName,
                        R.layout.notify_scan_over,
                    )
                // Android 12+ gets the notify_app_small_12 second view. Below API 29 or on Xiaomi
                // devices it gets notify_app_small. Otherwise smallContentView is null and
                // bindRemoteViews skips every call on it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    smallContentView =
                        RemoteViews(
                            context.packageName,
                            R.layout.notify_app_small_12,
                        )
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || DeviceUtils.isXiaomi()) {
                    smallContentView =
                        RemoteViews(
                            context.packageName,
                            R.layout.notify_app_small,
                        )
                } else {
                    smallContentView = null
                }

                // Must run before contentText is built: for "ProcessManager_Home", bindRemoteViews
                // refreshes highlightValue, and the text below reads that new value.
                bindRemoteViews(
                    context,
                    contentView,
                    smallContentView,
                    notifyId,
                    propertyId,
                    closeIntent,
                )

                // Plain-text version of the notice for the notification itself, with no color
                // span. The memory ids also record their cooldown times here, the same calls
                // initView makes on the activity path.
                val contentText: String =
                    when (propertyId) {
                        "ProcessManager" -> {
                            NotifyPreferences.setBoostCdTime(context)
                            if (highlightValue == "") context.getString(R.string.PushV5_OverMemory_Lv1_A) else context.getString(R.string.toast_chargeapp_tips, highlightValue)
                        }

                        "ProcessManager_Home" -> {
                            NotifyPreferences.setBoostCd2Time(context)
                            // Reads the percentage that bindRemoteViews just stored, for example
                            // "63%".
                            context.getString(R.string.NewPush750_proess_txt1, highlightValue)
                        }

                        "Safe_Scaned_Danger" -> {
                            val size = (SecurityDataHelper.threatList?.size ?: 0).toString()
                            context.getString(R.string.NewPush730_Txt_Safescan, size)
                        }

                        else -> context.getString(R.string.NewPush717_Virus_Sacn)
                    }

                // Only the last argument differs: true for the two memory ids and false for the
                // security ids.
                if (propertyId == "ProcessManager" || propertyId == "ProcessManager_Home") {
                    BasePushActivity.showNotification(context, contentText, notifyId, propertyId, closeIntent, fullScreenIntent, contentView, smallContentView, manager, true)
                } else {
                    BasePushActivity.showNotification(context, contentText, notifyId, propertyId, closeIntent, fullScreenIntent, contentView, smallContentView, manager, false)
                }
                status = true
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }

            return status
        }

        private fun launchActivity(
            context: Context,
            propertyId: String,
        ) {
            try {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context passed in may not be an
                // Activity. Any exception from startActivity is caught, so the call then does
                // nothing.
                val intent = Intent(context, NotifyScanOverActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("propertyId", propertyId)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }

        /**
         * 设置双通知栏
         */
        private fun bindRemoteViews(
            context: Context,
            contentView: RemoteViews,
            smallContentView: RemoteViews?,
            notifyId: Int,
            propertyId: String,
            cleanIntent: PendingIntent,
        ) {
            // Fills the expanded view and, when one exists, the second view for propertyId, and
            // attaches one click PendingIntent to both views' button and body. The tv_content
            // color is set through NotificationCompatColor only when it reports itself enabled.
            if (NotificationCompatColor.isEnabled()) {
                NotificationCompatColor.from(context).setContentTextColor(contentView, R.id.tv_content)
                if (smallContentView != null) {
                    NotificationCompatColor.from(context).setContentTextColor(smallContentView, R.id.tv_content)
                }
            }
            // An unmatched propertyId leaves both intents null, so clickIntent stays null and the
            // views get no click action.
            var leftIntent: Intent? = null
            var rightIntent: Intent? = null
            when (propertyId) {
                "Safe_Scaned_Danger" -> {
                    val size = (SecurityDataHelper.threatList?.size ?: 0).toString()
                    val ss = SpannableString(context.getString(R.string.NewPush730_Txt_Safescan, size))
                    val index: Int = ss.indexOf(size)
                    ss.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FA2F53")),
                        index,
                        index + size.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    contentView.setTextViewText(R.id.tv_content, ss)
                    smallContentView?.setTextViewText(R.id.tv_content, ss)
                    contentView.setImageViewResource(R.id.iv_icon, R.drawable.icon_attery_safety)
                    smallContentView?.setImageViewResource(R.id.iv_icon, R.drawable.icon_attery_safety)
                    // The security ids build a two-activity stack. getActivities starts
                    // NotificationCleanActivity on top of SecurityActivity, so Back from the clean
                    // screen lands in SecurityActivity.
                    leftIntent = Intent(context, SecurityActivity::class.java)
                    leftIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    )
                    rightIntent = Intent(context, NotificationCleanActivity::class.java)
                    rightIntent.action = "ex"
                    rightIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Type 11 marks the danger case and 14 the excellent case. notifyId is written
                    // as 1101, the same value showNotification passes in.
                    rightIntent.putExtra("type", 11)
                    rightIntent.putExtra("notifyId", 1101)
                    contentView.setTextViewText(R.id.tv_clean, context.getString(R.string.Safety_Repair))
                    smallContentView?.setTextViewText(R.id.tv_clean, context.getString(R.string.Safety_Repair))
                }

                "Safe_Scaned_Excellent" -> {
                    contentView.setTextViewText(R.id.tv_content, context.getString(R.string.NewPush717_Virus_Sacn))
                    smallContentView?.setTextViewText(R.id.tv_content, context.getString(R.string.NewPush717_Virus_Sacn))
                    contentView.setImageViewResource(R.id.iv_icon, R.drawable.icon_virus)
                    smallContentView?.setImageViewResource(R.id.iv_icon, R.drawable.icon_virus)
                    leftIntent = Intent(context, SecurityActivity::class.java)
                    leftIntent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TOP,
                    )
                    rightIntent = Intent(context, NotificationCleanActivity::class.java)
                    rightIntent.action = "ex"
                    rightIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    rightIntent.putExtra("type", 14)
                    rightIntent.putExtra("notifyId", 1101)
                    contentView.setTextViewText(R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View))
                    smallContentView?.setTextViewText(R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View))
                }

                "ProcessManager" -> {
                    // Same rule as initView: an empty value from show() selects the generic text.
                    if (highlightValue == "") {
                        contentView.setTextViewText(R.id.tv_content, context.getString(R.string.PushV5_OverMemory_Lv1_A))
                        smallContentView?.setTextViewText(R.id.tv_content, context.getString(R.string.PushV5_OverMemory_Lv1_A))
                    } else {
                        val ss = SpannableString(context.getString(R.string.toast_chargeapp_tips, highlightValue))
                        val index: Int = ss.indexOf(highlightValue)
                        ss.setSpan(
                            ForegroundColorSpan(Color.parseColor("#FA2F53")),
                            index,
                            index + highlightValue.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                        )
                        contentView.setTextViewText(R.id.tv_content, ss)
                        smallContentView?.setTextViewText(R.id.tv_content, ss)
                    }
                    contentView.setImageViewResource(R.id.iv_icon, R.drawable.icon_accelerate)
                    smallContentView?.setImageViewResource(R.id.iv_icon, R.drawable.icon_accelerate)
                    leftIntent = Intent(context, NotifySplashActivity::class.java)
                    leftIntent.putExtra("type", 1)
                    leftIntent.putExtra("notifyId", notifyId)
                    leftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    contentView.setTextViewText(R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View))
                    smallContentView?.setTextViewText(R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View))

                }

                "ProcessManager_Home" -> {
                    // Overwrites the shared highlightValue, which showNotification then uses for
                    // contentText and a later activity start reuses.
                    highlightValue = CleanUtils.getInstance().formatUsage(true, true) + "%"
                    val ss = SpannableString(context.getString(R.string.NewPush750_proess_txt1, highlightValue))
                    val index: Int = ss.indexOf(highlightValue)
                    ss.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FA2F53")),
                        index,
                        index + highlightValue.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                    contentView.setTextViewText(R.id.tv_content, ss)
                    smallContentView?.setTextViewText(R.id.tv_content, ss)
                    contentView.setImageViewResource(R.id.iv_icon, R.drawable.icon_accelerate)
                    smallContentView?.setImageViewResource(R.id.iv_icon, R.drawable.icon_accelerate)
                    leftIntent = Intent(context, NotifySplashActivity::class.java)
                    leftIntent.putExtra("type", 2)
                    leftIntent.putExtra("notifyId", notifyId)
                    leftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    contentView.setTextViewText(R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View))
                    smallContentView?.setTextViewText(R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View))
                }
            }
            // With a single target it uses getActivity, and with two targets getActivities. It
            // shares request code notifyId with the close broadcast without clashing, because
            // activity and broadcast PendingIntents are kept apart.
            var clickIntent: PendingIntent? = null
            if (leftIntent != null) {
                clickIntent =
                    if (rightIntent != null) {
                        PendingIntent.getActivities(
                            context,
                            notifyId,
                            arrayOf(leftIntent, rightIntent),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        )
                    } else {
                        PendingIntent.getActivity(
                            context, notifyId, leftIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        )
                    }
            }

            // The second view never shows the number and unit fields. On Android 13 and later the
            // icon is hidden too.
            smallContentView?.setViewVisibility(R.id.tv_num, View.GONE)
            smallContentView?.setViewVisibility(R.id.tv_unit, View.GONE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                smallContentView?.setViewVisibility(R.id.iv_icon, View.GONE)
            }
            // Only on Android 12 and later, where setViewLayoutHeight exists: the title row is
            // removed, the main area is fixed at 162dp, and the background padding is cleared. The
            // activity inflates the same layout without these changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentView.setViewVisibility(R.id.ll_title, View.GONE)
                contentView.setViewLayoutHeight(R.id.layout_main, 162f, TypedValue.COMPLEX_UNIT_DIP)
                contentView.setViewPadding(R.id.layout_bg, 0, 0, 0, 0)
            }
            // The notification has no close button of its own; dismissal goes through the
            // closeIntent passed to BasePushActivity.showNotification.
            contentView.setViewVisibility(R.id.fl_close, View.GONE)
            // The button and the whole body share clickIntent, so a tap anywhere on the notice
            // goes to the same target.
            contentView.setOnClickPendingIntent(R.id.tv_clean, clickIntent)
            contentView.setOnClickPendingIntent(R.id.layout_main, clickIntent)
            smallContentView?.setOnClickPendingIntent(R.id.tv_clean, clickIntent)
            smallContentView?.setOnClickPendingIntent(R.id.layout_main, clickIntent)
        }
    }
}
