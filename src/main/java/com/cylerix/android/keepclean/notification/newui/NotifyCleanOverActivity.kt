/*
 * Shows the junk-scan-finished notice either as this pop-up activity or as a notification, and
 * NotificationPostTool.postNotify picks the route from the two lambdas it receives. The
 * notification route checks the notification permission, records a show event and builds
 * RemoteViews from the same layout the pop-up inflates; its button and body open
 * NotificationCleanActivity. The pop-up route starts this activity with the property id, and its
 * clean button records a click and opens the splash intent. onPushClick and dismiss are the static
 * entry points used after the notification has been tapped or removed.
 */
package com.cylerix.android.keepclean.notification.newui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import com.cylerix.android.keepclean.notification.NotificationCleanActivity
import com.cylerix.android.keepclean.notification.NotificationCompatColor
import com.cylerix.android.keepclean.notification.NotifySplashActivity
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepfile.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.ralrobex.tools.MRKT

/**
 * "Junk scan finished" notice (type 10): shown as this pop-up or as notification 1101. Both lead
 * to the junk list through NotifySplashActivity type 10.
 */
class NotifyCleanOverActivity : BasePushActivity() {

    /**
     * While NotificationPostTool.postingActivity is set, back does nothing; otherwise back closes
     * the pop-up like the close button.
     */
    override fun onBackPressed() {
        if (!NotificationPostTool.postingActivity) {
            close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inflateContent(R.layout.notify_scan_over)
        setupWindow()
        initView()
    }

    /**
     * Any pause finishes the pop-up, including the one caused when the clean button starts the
     * splash screen, so it never stays behind another screen.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    private fun initView() {
        // Falls back to PROPERTY_ID when the activity is started without the extra.
        val propertyId = intent.getStringExtra("propertyId") ?: PROPERTY_ID
        NotificationPostTool.onActivityShown(propertyId, null)
        // Cancels a notification of this notice that may already be posted, so the notice is not
        // shown in both forms at once.
        NotificationManagerCompat.from(this).cancel(NOTIFY_ID)
        MRKT.setNotifyId(NOTIFY_ID)
        findViewById<ImageView>(R.id.iv_icon).setImageResource(R.mipmap.push_icon_rubbish)
        findViewById<TextView>(R.id.tv_content).setText(R.string.NewPush_JunkFilesPush_Short)
        findViewById<Button>(R.id.tv_clean).setText(R.string.CleanUp)
        findViewById<ImageView>(R.id.iv_close).setImageResource(R.drawable.ic_closed_push)
        // Together with onBackPressed, this leaves the clean button as the only way out of the
        // page while postingActivity is set.
        if (NotificationPostTool.postingActivity) {
            findViewById<FrameLayout>(R.id.fl_close).visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.fl_close).setOnClickListener {
            // Debounces taps, so a fast double tap cannot close the pop-up twice.
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            close()
        }
        findViewById<Button>(R.id.tv_clean).setOnClickListener {
            if (CommonUtil.isFastDoubleClick()) return@setOnClickListener
            TrackEvent.trackPushClick(propertyId)
            // The splash is started before close(); the onPause that follows also finishes the
            // activity.
            startActivity(splashIntent(this))
            close()
        }
        hideView(findViewById<View>(R.id.layout_bottom), 300)
    }

    companion object {
        /**
         * One id serves as the notification id, as the request code of the three PendingIntents
         * and as the notifyId extra, so cancelling and click handling all find the same
         * notification.
         */
        private const val NOTIFY_ID = 1101
        private const val PROPERTY_ID = "JunkFile_Scaned"

        @JvmStatic
        fun show(context: Context, propertyId: String) {
            // The first lambda posts the notification and the second starts the pop-up;
            // NotificationPostTool decides which one runs.
            NotificationPostTool.postNotify(NOTIFY_ID, {
                // Without notification permission, only a failure event is recorded: nothing is
                // posted and no show event is counted.
                if (!PermissionsHelper.isNotificationEnabled(context)) {
                    TrackEvent.trackPushFailNoPermission()
                    return@postNotify
                }
                TrackEvent.trackPushShow(propertyId)
                postNotification(context, propertyId)
            }, {
                try {
                    val intent = Intent(context, NotifyCleanOverActivity::class.java)
                    // NEW_TASK is needed because the context may not be an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("propertyId", propertyId)
                    context.startActivity(intent)
                } catch (e: Exception) {
                }
            }, propertyId)
        }

        /**
         * The notification was tapped (NotificationCleanActivity has cancelled it and counted the
         * click): opens the junk list.
         */
        @JvmStatic
        fun onPushClick() {
            val context = BaseApp.getInstance().getApplication()
            // Uses the application context, which is why splashIntent adds FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(splashIntent(context))
        }

        /**
         * The notification was swiped away: closes the pop-up if it is still open.
         */
        @JvmStatic
        fun dismiss() {
            finishActivitiesMatching { activity -> activity is NotifyCleanOverActivity }
        }

        /**
         * Type 10 and FROM select the junk list in NotifySplashActivity; the pop-up's button and
         * onPushClick share this intent.
         */
        private fun splashIntent(context: Context): Intent {
            val intent = Intent(context, NotifySplashActivity::class.java)
            intent.putExtra("type", 10)
            intent.putExtra("notifyId", NOTIFY_ID)
            intent.putExtra("FROM", PROPERTY_ID)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }

        private fun postNotification(context: Context, propertyId: String) {
            try {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                setupChannelAndCancel(context, "global_channel2", "global_channel", NOTIFY_ID, manager)
                // The two getActivity intents share a request code but differ in their Intent's
                // component, so neither replaces the other; FLAG_UPDATE_CURRENT refreshes the
                // extras when the notice is posted again.
                val fullScreenIntent = PendingIntent.getActivity(context, NOTIFY_ID, Intent(),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val closeIntent = PendingIntent.getBroadcast(context, NOTIFY_ID,
                        Intent(context, NotificationCleanReceiver::class.java)
                                .setAction("cleanOver")
                                .putExtra("notifyId", NOTIFY_ID),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val clickIntent = PendingIntent.getActivity(context, NOTIFY_ID,
                        Intent(context, NotificationCleanActivity::class.java)
                                .putExtra("type", 10)
                                .putExtra("notifyId", NOTIFY_ID),
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                val contentView = RemoteViews(context.packageName, R.layout.notify_scan_over)
                // From Android 12 the small view uses notify_app_small_12; below Android 10, or on
                // Xiaomi devices, it uses notify_app_small; on other devices running Android 10–11
                // there is no small view.
                val smallView: RemoteViews? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RemoteViews(context.packageName, R.layout.notify_app_small_12)
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || DeviceUtils.isXiaomi()) {
                    RemoteViews(context.packageName, R.layout.notify_app_small)
                } else {
                    null
                }
                // Recolours the text only when the system notification text is light; the other
                // colours stay as the layout defines them.
                if (NotificationCompatColor.isEnabled()) {
                    NotificationCompatColor.from(context).setContentTextColor(contentView, R.id.tv_content)
                    smallView?.let { NotificationCompatColor.from(context).setContentTextColor(it, R.id.tv_content) }
                }
                val text = context.getString(R.string.NewPush_JunkFilesPush_Short)
                // listOfNotNull makes the loop cover the content view, plus the small view only
                // when it exists; in both, the button and the whole layout_main open clickIntent.
                for (views in listOfNotNull(contentView, smallView)) {
                    views.setImageViewResource(R.id.iv_icon, R.mipmap.push_icon_rubbish)
                    views.setTextViewText(R.id.tv_content, text)
                    views.setTextViewText(R.id.tv_clean, context.getString(R.string.CleanUp))
                    views.setOnClickPendingIntent(R.id.tv_clean, clickIntent)
                    views.setOnClickPendingIntent(R.id.layout_main, clickIntent)
                }
                // The small layouts' number and unit fields have no value for this notice, so they
                // are hidden.
                smallView?.setViewVisibility(R.id.tv_num, View.GONE)
                smallView?.setViewVisibility(R.id.tv_unit, View.GONE)
                // The notification form hides the close button that the pop-up shows.
                contentView.setViewVisibility(R.id.fl_close, View.GONE)
                showNotification(context, text, NOTIFY_ID, propertyId, closeIntent, fullScreenIntent,
                        contentView, smallView, manager, false)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }
}
