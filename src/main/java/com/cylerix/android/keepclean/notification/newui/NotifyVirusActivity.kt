/*
 * Shows a warning about an installed app flagged as a threat, either as a floating activity or as
 * a custom status-bar notification, and offers an uninstall button. show() hands
 * NotificationPostTool two callbacks, one posting the notification and one starting this activity,
 * both tagged with the "Install_VirusApp" property id. Both paths carry the ThreatInfo as a
 * serializable extra and share id 1103, which is used as the notification id, as the PendingIntent
 * request codes and as the notifyId sent to NotifySplashActivity with type 11. The activity fills
 * its views in bindThreatInfo, and the notification fills two RemoteViews in setupRemoteViews.
 */
package com.cylerix.android.keepclean.notification.newui

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.cylerix.android.keepclean.data.ThreatInfo
import com.cylerix.android.keepclean.notification.NotificationCompatColor
import com.cylerix.android.keepclean.notification.NotifySplashActivity
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepfile.R
import com.blankj.utilcode.util.AppUtils
import com.ralrobex.tools.MRKT
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * 病毒应用弹窗原生浮窗Activity
 */
@SuppressLint("CustomSplashScreen")
class NotifyVirusActivity : BasePushActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated before bindThreatInfo runs, because that method looks up
        // every view by id.
        inflateContent(R.layout.notify_virus)
        setupWindow()
        bindThreatInfo(savedInstanceState)
    }

    /**
     * 检查并绑定数据
     */
    fun bindThreatInfo(savedInstanceState: Bundle?) {
        // A missing propertyId becomes an empty string, which skips the uninstall branch below, so
        // only the shared close and button wiring is applied.
        val propertyId = intent.getStringExtra("propertyId") ?: ""
        // Without a ThreatInfo extra there is nothing to show, so the activity finishes before
        // reporting itself shown.
        val threatInfo = intent.getSerializableExtra("threatInfo") as ThreatInfo?
        if (threatInfo == null) {
            finish()
            return
        }
        NotificationPostTool.onActivityShown(propertyId, null)

        threatInfo.isApplication()

        // Cancels any notification with id 1103, the same id this class passes to its notification
        // helpers.
        NotificationManagerCompat.from(this).cancel(1103)
        MRKT.setNotifyId(1103)

        // 病毒应用快捷卸载
        if (propertyId == "Install_VirusApp") {
            val softName = threatInfo.appName
            var drawable: Drawable? = null
            // Icon lookup failures are swallowed; drawable stays null and the generic Android-app
            // icon is used instead.
            try {
                drawable = AppUtils.getAppIcon(threatInfo.packageName)
            } catch (e: Throwable) {
            }

            findViewById<TextView>(R.id.tv_content).setText(R.string.NewPush717_Install_Danger)
            findViewById<TextView>(R.id.tv_app).text = softName
            if (drawable != null) {
                findViewById<ImageView>(R.id.iv_icon).setImageDrawable(drawable)
            } else {
                findViewById<ImageView>(R.id.iv_icon).setImageResource(R.drawable.icon_androidapp)
            }
            findViewById<Button>(R.id.tv_clean).setText(R.string.virus_uninstall_btn)
        }

        findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_closed_push)
        findViewById<FrameLayout>(R.id.layout_bottom).setBackgroundResource(R.drawable.bg_c1_16_radius)
        findViewById<LinearLayout>(R.id.layout_bg).setBackgroundResource(R.drawable.bg_noti_16_radius)

        // 隐藏关闭
        if (NotificationPostTool.postingActivity) {
            // While postingActivity is true the close button is hidden, and onBackPressed skips
            // close() under the same flag.
            findViewById<FrameLayout>(R.id.fl_close).visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.fl_close).setOnClickListener {
            // A true result from isFastClick drops the tap, so a quick second tap does not run
            // close() or start the splash screen a second time.
            if (CommonUtil.isFastClick()) {
                return@setOnClickListener
            }
            close()
        }
        findViewById<Button>(R.id.tv_clean).setOnClickListener {
            if (CommonUtil.isFastClick()) {
                return@setOnClickListener
            }
            // These extras match the ones setupRemoteViews puts on the notification's
            // PendingIntent, so NotifySplashActivity gets the same input from either path: type
            // 11, notifyId 1103, the ThreatInfo and its package name.
            val intent = Intent(this, NotifySplashActivity::class.java)
            intent.putExtra("type", 11)
            intent.putExtra("notifyId", 1103)
            intent.putExtra("extra_threat_info", threatInfo)
            intent.putExtra("extra_pkg_name", threatInfo.packageName)
            startActivity(intent)
            close()
        }

        hideView(findViewById<FrameLayout>(R.id.layout_bottom), 300L)
    }

    /**
     * super.onBackPressed is never called, so back never runs the default finish; it only calls
     * close(), and only when postingActivity is false.
     */
    override fun onBackPressed() {
        if (!NotificationPostTool.postingActivity) {
            close()
        }
    }

    companion object {
        /**
         * 显示病毒应用提醒（状态栏通知或弹窗）
         * @param context 上下文
         * @param threatInfo 威胁信息
         */
        @JvmStatic
        fun show(context: Context, threatInfo: ThreatInfo) {
            threatInfo.isApplication()
            threatInfo.isApplication()
            // Any NotifyVirusActivity already open is passed to finishActivitiesMatching before a
            // new warning is posted.
            finishActivitiesMatching { activity -> activity is NotifyVirusActivity }
            // postNotify receives the id, a notification callback, a popup callback and the
            // property id; which callback runs is decided inside NotificationPostTool.
            NotificationPostTool.postNotify(
                1103,
                {
                    // With notifications disabled nothing is posted and only the failure is
                    // tracked; this callback does not fall back to the popup.
                    if (!PermissionsHelper.isNotificationEnabled(context)) {
                        TrackEvent.trackPushFailNoPermission()
                    } else {
                        TrackEvent.trackPushShow("Install_VirusApp")
                        postNotification(context, "Install_VirusApp", threatInfo)
                    }
                },
                {
                    launchActivity(context, "Install_VirusApp", threatInfo)
                },
                "Install_VirusApp"
            )
        }

        private fun launchActivity(context: Context, propertyId: String, threatInfo: ThreatInfo) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; any
            // launch failure is swallowed, so the warning is silently dropped.
            try {
                val intent = Intent(context, NotifyVirusActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // 打点标识
                intent.putExtra("propertyId", propertyId)
                intent.putExtra("threatInfo", threatInfo)
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }

        /**
         * Returns true once showNotification returns, and false with a printed stack trace if any
         * step throws; show() ignores the result.
         */
        private fun postNotification(context: Context, propertyId: String, threatInfo: ThreatInfo): Boolean {
            return try {
                threatInfo.isApplication()
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                setupChannelAndCancel(context, "global_channel2", "global_channel", 1103, notificationManager)

                // defaultClick wraps an empty Intent and is only handed to showNotification; the
                // click target that opens the splash screen is built in setupRemoteViews.
                val defaultClick = PendingIntent.getActivity(context, 1103, Intent(), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                val cancelIntent = Intent(context, NotificationCleanReceiver::class.java)
                cancelIntent.putExtra("notifyId", 1103)
                // Request code 1103 with FLAG_UPDATE_CURRENT means a repost reuses the existing
                // broadcast PendingIntent for the same intent and replaces its extras instead of
                // creating a second one.
                val cancelPendingIntent = PendingIntent.getBroadcast(context, 1103, cancelIntent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                val remoteViewsBig = RemoteViews(context.packageName, R.layout.notify_virus)
                // The small layout is chosen by API level. From Android 12 (S)
                // notify_virus_small_12 is used. From Q to R, when DeviceUtils.isXiaomi() is
                // false, no small view is built and null is passed on. Otherwise
                // notify_virus_small is used. Every later use of remoteViews is null-checked.
                val remoteViews: RemoteViews? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RemoteViews(context.packageName, R.layout.notify_virus_small_12)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !DeviceUtils.isXiaomi()) {
                    null
                } else {
                    RemoteViews(context.packageName, R.layout.notify_virus_small)
                }

                setupRemoteViews(context, remoteViewsBig, remoteViews, 1103, propertyId, threatInfo, cancelPendingIntent)

                // The title is the same danger string that setupRemoteViews puts in tv_content.
                val title = context.getString(R.string.NewPush717_Install_Danger)
                showNotification(context, title, 1103, propertyId, cancelPendingIntent, defaultClick, remoteViewsBig, remoteViews, notificationManager)
                true
            } catch (e: Throwable) {
                e.printStackTrace()
                false
            }
        }

        /**
         * Fills both layouts for the given threat and wires their clicks. The big view is always
         * present, while remoteViews may be null, so every access to it is guarded by a null
         * check.
         */
        private fun setupRemoteViews(
                context: Context,
                remoteViewsBig: RemoteViews,
                remoteViews: RemoteViews?,
                notifyId: Int,
                propertyId: String,
                threatInfo: ThreatInfo,
                cancelPendingIntent: PendingIntent
        ) {
            val intent = Intent(context, NotifySplashActivity::class.java)
            intent.putExtra("type", 11)
            intent.putExtra("notifyId", notifyId)
            intent.putExtra("extra_threat_info", threatInfo)
            intent.putExtra("extra_pkg_name", threatInfo.packageName)
            if (NotificationCompatColor.isEnabled()) {
                NotificationCompatColor.from(context).setTitleTextColor(remoteViewsBig, R.id.tv_app)
                if (remoteViews != null) {
                    NotificationCompatColor.from(context).setTitleTextColor(remoteViews, R.id.tv_app)
                }
            }
            // Built after the extras are set, so FLAG_UPDATE_CURRENT carries the current
            // ThreatInfo into any existing PendingIntent with the same intent and request code.
            val pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

            if (remoteViews != null) {
                // In the small layout the numeric fields are hidden and the content line is drawn
                // in red.
                remoteViews.setViewVisibility(R.id.tv_num, View.GONE)
            }
            if (remoteViews != null) {
                remoteViews.setViewVisibility(R.id.tv_unit, View.GONE)
            }
            if (remoteViews != null) {
                remoteViews.setTextColor(R.id.tv_content, Color.parseColor("#FA2F53"))
            }
            // 病毒应用快捷卸载
            if (propertyId == "Install_VirusApp") {
                val softName = threatInfo.appName
                var drawable: Drawable? = null
                try {
                    drawable = AppUtils.getAppIcon(threatInfo.packageName)
                } catch (e: Throwable) {
                }

                remoteViewsBig.setTextViewText(R.id.tv_content, context.getString(R.string.NewPush717_Install_Danger))
                remoteViewsBig.setTextViewText(R.id.tv_app, softName)
                remoteViews?.setTextViewText(R.id.tv_content, context.getString(R.string.NewPush717_Install_Danger))
                // The small view shows softName inside the NewPush730_Txt_Install1 format string,
                // while the big view shows the bare name.
                remoteViews?.setTextViewText(R.id.tv_app, context.getString(R.string.NewPush730_Txt_Install1, softName))
                if (drawable != null) {
                    // RemoteViews has no Drawable setter, so the icon is converted to a Bitmap
                    // once and the same bitmap is set on both views.
                    val bitmap = ConvertUtils.drawableToBitmap(drawable)
                    remoteViewsBig.setImageViewBitmap(R.id.iv_icon, bitmap)
                    remoteViews?.setImageViewBitmap(R.id.iv_icon, bitmap)
                } else {
                    remoteViewsBig.setImageViewResource(R.id.iv_icon, R.drawable.icon_androidapp)
                    remoteViews?.setImageViewResource(R.id.iv_icon, R.drawable.icon_androidapp)
                }
                remoteViewsBig.setTextViewText(R.id.tv_clean, context.getString(R.string.virus_uninstall_btn))
                remoteViews?.setTextViewText(R.id.tv_clean, context.getString(R.string.virus_uninstall_btn))
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && remoteViews != null) {
                // On Android 13 and up icon1 is hidden in the small view.
                remoteViews.setViewVisibility(R.id.icon1, View.GONE)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and up the big view drops its title row, fixes layout_main at 225
                // dp and clears the padding of layout_bg. setViewLayoutHeight exists only from API
                // 31, so it must stay inside this check.
                remoteViewsBig.setViewVisibility(R.id.ll_title, View.GONE)
                remoteViewsBig.setViewLayoutHeight(R.id.layout_main, 225f, TypedValue.COMPLEX_UNIT_DIP)
                remoteViewsBig.setViewPadding(R.id.layout_bg, 0, 0, 0, 0)
            }
            // The notification form never shows the close button; dismissal is left to the system
            // notification shade.
            remoteViewsBig.setViewVisibility(R.id.fl_close, View.GONE)

            // In each view both the uninstall button and the whole layout_main open the splash
            // screen through the same PendingIntent.
            remoteViewsBig.setOnClickPendingIntent(R.id.tv_clean, pendingIntent)
            remoteViewsBig.setOnClickPendingIntent(R.id.layout_main, pendingIntent)
            remoteViews?.setOnClickPendingIntent(R.id.tv_clean, pendingIntent)
            remoteViews?.setOnClickPendingIntent(R.id.layout_main, pendingIntent)
        }
    }
}
