/*
 * Shows one of five prompts (Uninstall, DownloadSuccess, Lucky, AppClean_Home, Virus_Home) either
 * as a system notification or as a full activity screen, both keyed by the same propertyId string.
 * The companion show hands NotificationPostTool.postNotify two callbacks: one posts notification
 * 1101 with big and optional small RemoteViews filled by bindRemoteViews, the other starts this
 * activity through openActivity with propertyId and packageInfo as extras. Both callbacks
 * increment the show count, and for the two home prompts they also record the home cooldown. In
 * the activity, initView fills the same notify_install layout per propertyId and routes the action
 * button to NotifySplashActivity with a numeric type code. The companion fields exNum and
 * contentText are shared by both paths, so the texts either path shows depend on their values at
 * that moment.
 */
package com.cylerix.android.keepclean.notification.newui

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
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
import androidx.core.content.ContextCompat
import com.cylerix.android.keepclean.notification.NotificationCompatColor
import com.cylerix.android.keepclean.notification.NotifySplashActivity
import com.cylerix.android.keepclean.notification.receiver.NotificationCleanReceiver
import com.cylerix.android.keepclean.notification.utils.NotificationPostTool
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences
import com.cylerix.android.keepclean.notification.utils.TrackEvent
import com.cylerix.android.keepfile.R
import com.ralrobex.tools.MRKT
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.ConvertUtils
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.keepfile.FileApplication
import java.io.File

/**
 * Relies on BasePushActivity for inflateContent, setupWindow, hideView and close, and for the
 * static setupChannelAndCancel and showNotification helpers used by the companion.
 */
class NotifyUninstallActivity : BasePushActivity() {

    override fun onBackPressed() {
        // While a post is in progress, back is ignored and initView hides the close button. The
        // screen can then be left only through tv_clean.
        if (!NotificationPostTool.postingActivity) {
            close()
        }
    }

    /**
     * Set from the intent extra in initView and read later by onPause and the tv_clean click
     * listener. If the extra is missing it stays empty, which matches no when branch, so the
     * content views keep their layout defaults and the splash intent gets no type extra.
     */
    private var propertyId = ""

    /**
     * The order matters: the layout must be inflated before initView looks its views up by id,
     * otherwise findViewById returns null and the first setText throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("propertyId")
        inflateContent(R.layout.notify_install)
        setupWindow()
        initView(savedInstanceState)
    }

    override fun onPause() {
        super.onPause()
        // A Virus_Home screen is finished whenever it is paused, so going back to the task does
        // not show it again. Every other prompt survives a pause and must be closed explicitly.
        if (propertyId == "Virus_Home") finish()
    }

    /**
     * Reads propertyId and packageInfo from the launch intent, fills text, icon and button label
     * for the matching prompt, then wires the close and action buttons. The texts are built the
     * same way as in bindRemoteViews, so a prompt looks alike in both forms.
     */
    fun initView(savedInstanceState: Bundle?) {
        propertyId = intent.getStringExtra("propertyId") ?: ""
        // Only the two home prompts pass onActivityShown a callback that increments the show
        // counter. For every other prompt it gets null, so no counting is attached here.
        if (propertyId == "Virus_Home" || propertyId =="AppClean_Home") {
            NotificationPostTool.onActivityShown(propertyId) {
                NotificationShowManager.incrementShowCount()
            }
        } else {
            NotificationPostTool.onActivityShown(propertyId, null)
        }
        // Removes any notification already posted under 1101, the id show posts under, so an
        // earlier notification of a prompt does not stay next to this screen.
        NotificationManagerCompat.from(this)
            .cancel(1101)
        // Passes the same id 1101 that every notification in this file uses.
        MRKT.setNotifyId(1101)
        // May be null. Only AppClean_Home reads it, and the load helpers then fall back to the
        // label "app" and the rubbish icon.
        val packageInfo = intent.getParcelableExtra<PackageInfo>("packageInfo")
        when (propertyId) {
            "Uninstall" -> {
                findViewById<TextView>(R.id.tv_content)
                    .setText(getString(R.string.NewPush717_Uninstall))
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.mipmap.push_icon_rubbish)
                findViewById<Button>(R.id.tv_clean)
                    .setText(R.string.CleanUp)
            }
            "DownloadSuccess" ->{
                // Makes the same choice on exNum as showNotification, but here the text is shown
                // without the file name in front.
                val content = if(exNum=="")
                    getString(R.string.Push_download_txt1)
                 else getString(R.string.Push_download_txt)
                findViewById<TextView>(R.id.tv_content).setText(content)
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.icon_download)
                findViewById<Button>(R.id.tv_clean)
                    .setText(R.string.Home_WhatsAppArrangement_View)
            }
            "Lucky" -> {
                // The Lucky cooldown is written on both paths: here when the screen opens, and in
                // bindRemoteViews when the notification is bound.
                NotifyPreferences.setLuckyCdTime()
                // Math.random() is in [0,1), so doubling and truncating gives 0 or 1 with equal
                // chance; for example 0.7 * 2 = 1.4 truncates to 1 and picks Luck_push_txt2. The
                // choice overwrites the shared contentText, replacing whatever the notification
                // path picked.
                contentText = if ((Math.random() * 2).toInt() == 0) {
                    getString(R.string.Luck_push_txt1)
                } else {
                    getString(R.string.Luck_push_txt2)
                }
                findViewById<TextView>(R.id.tv_content).setText(contentText)
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.ic_noti_lucky)
                findViewById<Button>(R.id.tv_clean)
                    .setText(R.string.Home_WhatsAppArrangement_View)
            }
            "AppClean_Home" -> {
                // The same cooldown is also written in bindRemoteViews, so it is refreshed by
                // whichever path displays AppClean_Home.
                NotifyPreferences.setSpCdTime(this)
                val appName = loadAppLabel(packageInfo)
                val icon = loadAppIcon(packageInfo)
                val spannableString =
                    SpannableString(getString(R.string.NewPush730_Txt_Appclean, appName))
                // indexOf finds the first place the label appears in the formatted sentence, and
                // only those label.length characters get the t6 color. For example, the label
                // "Maps" at position 10 colors characters 10 to 13.
                val index = spannableString.indexOf(appName)
                spannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.t6)), index,
                    index + appName.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_content).apply {
                    setText(spannableString)
                }
                if (icon != null) {
                    findViewById<ImageView>(R.id.iv_icon).setImageDrawable(icon)
                } else {
                    findViewById<ImageView>(R.id.iv_icon)
                        .setImageResource(R.mipmap.push_icon_rubbish)
                }
                findViewById<Button>(R.id.tv_clean)
                    .setText(R.string.CleanUp)
            }
            "Virus_Home" -> {
                NotifyPreferences.setSecurityCdTime(this)
                // Counts whole days since the last security scan time, or, if that time is 0,
                // since the active day time, which is multiplied by 1000 and so is treated as
                // seconds. The divisor 24*60*60*1000 = 86,400,000 fits in an Int, and the division
                // is done in Long. For example, 3.5 days of elapsed milliseconds divides to 3.
                val day =
                    if (NotifyPreferences.getSecurityScanNotificationTime(this) != 0L) {
                        (System.currentTimeMillis() -
                                NotifyPreferences.getSecurityScanNotificationTime(this)) / (24 * 60 * 60 * 1000)
                    } else {
                        (System.currentTimeMillis() -
                                (NotifyPreferences.getActiveDayTime(this) * 1000)) / (24 * 60 * 60 * 1000)
                    }
                // Less than a full day divides to 0, and it is shown as 1 so the sentence never
                // says 0 days.
                val days = if (day == 0L) 1L else day
                val spannableString =
                    SpannableString(getString(R.string.NewPush730_Txt_Safe, days.toString()))
                // The first occurrence of the day number is colored; for days = 3 that is the
                // first "3" in the formatted string.
                val index = spannableString.indexOf(days.toString())
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FA2F53")), index,
                    index + days.toString().length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.tv_content).apply {
                    // The 14dp size is applied only for Virus_Home, matching setTextViewTextSize
                    // on the big view in bindRemoteViews.
                    setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                    setText(spannableString)
                }
                findViewById<ImageView>(R.id.iv_icon)
                    .setImageResource(R.drawable.icon_attery_safety)
                findViewById<Button>(R.id.tv_clean)
                    .setText(getString(R.string.NewPush_JunkFilesPush3))
            }
        }
        // The flag is checked only once, during setup. If posting ends later, the close button
        // stays hidden for the life of this screen.
        if (NotificationPostTool.postingActivity) {
            findViewById<FrameLayout>(R.id.fl_close).visibility = View.GONE
        }
        findViewById<FrameLayout>(R.id.fl_close).setOnClickListener {
            // ignore rapid repeated clicks
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            close()
        }
        findViewById<ImageView>(R.id.iv_close)
            .setImageResource(com.cylerix.android.keepfile.R.drawable.ic_closed_push)
        // The backgrounds are set in code only on the activity. The notification views in
        // bindRemoteViews keep whatever the layout declares, apart from the padding change on S
        // and later.
        findViewById<FrameLayout>(R.id.layout_bottom)
            .setBackgroundResource(R.drawable.bg_c1_16_radius)
        findViewById<LinearLayout>(R.id.layout_bg)
            .setBackgroundResource(R.drawable.bg_noti_16_radius)
        findViewById<Button>(R.id.tv_clean).setOnClickListener {
            // ignore rapid repeated clicks
            if (CommonUtil.isFastDoubleClick()) {
                return@setOnClickListener
            }
            val intent = Intent(this@NotifyUninstallActivity, NotifySplashActivity::class.java)
            // These codes must match those set in bindRemoteViews.
            when (propertyId) {
                "Lucky" -> {
                    intent.putExtra("type", 17)
                }
                "Uninstall" -> {
                    intent.putExtra("type", 9)
                }
                "Virus_Home" -> {
                    intent.putExtra("type", 4)
                }
                "AppClean_Home" -> {
                    intent.putExtra("type", 10)
                    // FROM carries the package name to the splash screen, and it is null when no
                    // packageInfo was passed.
                    intent.putExtra("FROM", packageInfo?.packageName)
                }
                "DownloadSuccess" -> {
                    intent.putExtra("type", 16)
                }
            }
            // The splash is started before close(), so the launch is requested while this activity
            // is still alive.
            startActivity(intent)
            close()
        }
        hideView(findViewById<FrameLayout>(R.id.layout_bottom), 300)


    }

    /**
     * Companion state lives for the whole process, so exNum and contentText are shared by every
     * show call and every instance of this activity.
     */
    companion object {
    @JvmField
    var exNum:String= ""
    /**
     * The Lucky text picked last. It is written by bindRemoteViews and initView, and
     * showNotification reads it after bindRemoteViews, so the notification text matches the text
     * in its views.
     */
    private var contentText = ""
        @JvmStatic
        fun show(context: Context?, propertyId: String, packageInfo: PackageInfo?) {
            val mApplication = context ?: BaseApp.getInstance().application
            NotificationPostTool.postNotify(1101, {
                // Without notification permission the attempt is only tracked, and the callback
                // returns before counting, setting the cooldown or posting anything.
                if (!PermissionsHelper.isNotificationEnabled(mApplication)) {
                    TrackEvent.trackPushFailNoPermission()
                    return@postNotify
                }
                // The home cooldown is set in both callbacks, so it is recorded whether the home
                // prompt appears as a notification or as a screen.
                if (propertyId == "Virus_Home" || propertyId =="AppClean_Home") {
                    NotifyPreferences.setLastHomeNotifyCdTime()
                }
                NotificationShowManager.incrementShowCount()
                TrackEvent.trackPushShow(propertyId)
                showNotification(mApplication, propertyId, packageInfo)
            }, {
                if (propertyId == "Virus_Home"||propertyId =="AppClean_Home") {
                    NotifyPreferences.setLastHomeNotifyCdTime()
                }
                NotificationShowManager.incrementShowCount()
                openActivity(mApplication, propertyId, packageInfo)
            }, propertyId)
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is required because the context may be the application rather
         * than an Activity. Any launch exception is swallowed, so a failed start shows nothing,
         * while the show count has already been incremented by the caller.
         */
        private fun openActivity(context: Context, propertyId: String, packageInfo: PackageInfo?) {
            try {
                val intent = Intent(context, NotifyUninstallActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra("propertyId", propertyId)
                    if (packageInfo != null) {
                        putExtra("packageInfo", packageInfo)
                    }
                }
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }

        /**
         * Builds the views, fills them and posts notification 1101. It returns true on success, or
         * false after printing any Throwable; show does not use the result.
         */
        private fun showNotification(
            context: Context,
            propertyId: String,
            packageInfo: PackageInfo?
        ): Boolean {
            return try {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                BasePushActivity.setupChannelAndCancel(
                    context, "global_channel2",
                    "global_channel", 1101,
                    notificationManager
                )
                // Wraps an empty Intent under request code 1101. The broadcast below shares that
                // code, but activity and broadcast PendingIntents are separate kinds, so neither
                // replaces the other.
                val pendingIntent =
                    PendingIntent.getActivity(
                        context, 1101, Intent(),
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                // The notifyId extra lets NotificationCleanReceiver know which notification the
                // feedback action belongs to. FLAG_UPDATE_CURRENT refreshes that extra on an
                // existing PendingIntent with the same request code.
                val onclickIntent =
                    Intent(context, NotificationCleanReceiver::class.java).apply {
                        putExtra("notifyId", 1101)
                    }
                val onclickFeedbackPendingIntent =
                    PendingIntent.getBroadcast(
                        context,
                        1101,
                        onclickIntent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )

                // Inflates the same layout the activity uses, so the view ids set in
                // bindRemoteViews match those in initView.
                val contentViewBig =
                    RemoteViews(context.packageName, R.layout.notify_install)

                // The small view exists only on S and later, below Q, or on Xiaomi devices.
                // Elsewhere it is null, so every call on smallContentView must stay null-safe.
                val smallContentView = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    RemoteViews(context.packageName, R.layout.notify_virus_small_12)
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || DeviceUtils.isXiaomi()) {
                    RemoteViews(context.packageName, R.layout.notify_virus_small)
                } else {
                    null
                }
                // This must run before showText is computed, because the Lucky branch of
                // bindRemoteViews writes the contentText that showText then reads.
                bindRemoteViews(
                    context,
                    contentViewBig,
                    smallContentView,
                    1101, propertyId,
                    packageInfo,
                    onclickFeedbackPendingIntent
                )
                // The plain-text version of the prompt, handed to
                // BasePushActivity.showNotification with the views. Any id not listed falls back
                // to the AppClean sentence.
                val showText = when (propertyId) {
                    "Uninstall" ->  context.getString(R.string.NewPush717_Uninstall)
                    "Virus_Home" -> {
                        val day =
                            if (NotifyPreferences.getSecurityScanNotificationTime(context) != 0L) {
                                (System.currentTimeMillis() -
                                        NotifyPreferences.getSecurityScanNotificationTime(context)) / (24 * 60 * 60 * 1000)
                            } else {
                                (System.currentTimeMillis() -
                                        (NotifyPreferences.getActiveDayTime(context) * 1000)) / (24 * 60 * 60 * 1000)
                            }
                        val days = if (day == 0L) 1L else day
                        context.getString(R.string.NewPush730_Txt_Safe, days.toString())
                    }
                    "AppClean_Home" -> context.getString(
                        R.string.NewPush730_Txt_Appclean, loadAppLabel(
                            packageInfo
                        )
                    )
                    "Lucky" -> contentText
                    "DownloadSuccess" -> if (exNum=="")
                        // A non-empty exNum puts the bare file name directly in front of the text;
                        // for example "/sdcard/Download/a.pdf" yields "a.pdf" followed by
                        // Push_download_txt.
                        context.getString(R.string.Push_download_txt1)
                    else
                        File(exNum).name+context.getString(R.string.Push_download_txt)
                    else -> context.getString(
                        R.string.NewPush730_Txt_Appclean, loadAppLabel(
                            packageInfo
                        )
                    )
                }

                // Receives both PendingIntents and both views; smallContentView may be null here.
                BasePushActivity.showNotification(
                    context,
                    showText,
                    1101, propertyId,
                    onclickFeedbackPendingIntent, pendingIntent,
                    contentViewBig, smallContentView, notificationManager
                )

                true
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                false
            }

        }

        /**
         * Builds the splash intent with the prompt's type code and writes the cooldowns, then
         * applies text colors, per-prompt content, version-specific layout changes and click
         * targets. The big view is always filled; every change to the small view is skipped when
         * it is null.
         */
        private fun bindRemoteViews(
            context: Context, remoteContentView: RemoteViews,
            smallContentView: RemoteViews?,
            notifyId: Int, propertyId: String,
            packageInfo: PackageInfo?,
            onclickFeedbackPendingIntent: PendingIntent
        ) {
            val intent =
                Intent(context, NotifySplashActivity::class.java)
                    .apply {
                        when (propertyId) {
                            "Uninstall" -> {
                                putExtra("type", 9)
                            }
                            "Virus_Home" -> {
                                putExtra("type", 4)
                                // These cooldowns are written while the intent is built, so they
                                // are stamped every time the notification views are bound, not
                                // when the user taps.
                                NotifyPreferences.setSecurityCdTime(context)
                            }
                            "AppClean_Home" -> {
                                putExtra("type", 10)
                                putExtra("FROM", packageInfo?.packageName)
                                NotifyPreferences.setSpCdTime(context)
                            }
                            "Lucky" -> {
                                NotifyPreferences.setLuckyCdTime()
                                // The type codes here must match the in-app click handler: 9
                                // Uninstall, 4 Virus_Home, 10 AppClean_Home, 16 DownloadSuccess,
                                // 17 Lucky.
                                putExtra("type", 17)
                            }
                            "DownloadSuccess" -> {
                                putExtra("type", 16)
                            }
                        }
                        // Unlike the in-app button intent, this splash intent also carries
                        // notifyId.
                        putExtra("notifyId", notifyId)
                    }
            // Title and content colors are adapted only when NotificationCompatColor reports it is
            // enabled; otherwise the layout's colors stay.
            if (NotificationCompatColor.isEnabled()) {
                NotificationCompatColor.from(context)
                    .setContentTextColor(remoteContentView, R.id.tv_content)
                smallContentView?.let { NotificationCompatColor.from(context).setContentTextColor(smallContentView, R.id.tv_content) }
                smallContentView?.let { NotificationCompatColor.from(context).setTitleTextColor(smallContentView, R.id.tv_app) }
                NotificationCompatColor.from(context).setTitleTextColor(remoteContentView, R.id.tv_app)
            }
            // Only Uninstall, or an id that matches no prompt, passes this test and gets the fixed
            // content color on the small view.
            if (propertyId != "AppClean_Home" && propertyId != "Virus_Home" && propertyId != "DownloadSuccess"&& propertyId != "Lucky") {
                smallContentView?.setTextColor(
                    R.id.tv_content,
                    Color.parseColor("#FA2F53")
                )
            }
            // Uses notifyId as the request code. With FLAG_UPDATE_CURRENT, a later bind for
            // another prompt replaces the type extra of this PendingIntent, because the intents
            // differ only in their extras.
            val pendingIntent =
                PendingIntent.getActivity(
                    context,
                    notifyId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            // tv_app starts visible on both views, and each prompt branch below hides it as
            // needed.
            remoteContentView.setViewVisibility(
                R.id.tv_app,
                View.VISIBLE
            )
            smallContentView?.setViewVisibility(
                R.id.tv_app,
                View.VISIBLE
            )
            when (propertyId) {
                "Uninstall" -> {
                    remoteContentView.setTextViewText(
                        R.id.tv_content,
                        context.getString(R.string.NewPush717_Uninstall)
                    )
                    // INVISIBLE keeps the space of tv_app in the big view, while the small view
                    // puts the Uninstall1 text, formatted with an empty argument, into that field.
                    remoteContentView.setViewVisibility(
                        R.id.tv_app,
                        View.INVISIBLE
                    )
                    if (smallContentView != null) {
                        smallContentView.setTextColor(
                            R.id.tv_content,
                            Color.parseColor("#FA2F53")
                        )
                    }
                    if (smallContentView != null) {
                        smallContentView.setTextViewText(
                            R.id.tv_content,
                            context.getString(R.string.NewPush730_Txt_Uninstall2)
                        )
                    }
                    if (smallContentView != null) {
                        smallContentView.setTextViewText(
                            R.id.tv_app,
                            context.getString(R.string.NewPush730_Txt_Uninstall1, "")
                        )
                    }
                    remoteContentView.setImageViewResource(
                        R.id.iv_icon,
                        R.mipmap.push_icon_rubbish
                    )
                    if (smallContentView != null) {
                        smallContentView.setImageViewResource(
                            R.id.iv_icon,
                            R.mipmap.push_icon_rubbish
                        )
                    }
                    remoteContentView.setTextViewText(
                        R.id.tv_clean,
                        context.getString(R.string.CleanUp)
                    )
                    if (smallContentView != null) {
                        smallContentView.setTextViewText(
                            R.id.tv_clean,
                            context.getString(R.string.CleanUp)
                        )
                    }
                    if (smallContentView != null) {
                        smallContentView.setViewVisibility(R.id.iv_tips, View.GONE)
                    }
                }
                "DownloadSuccess" -> {
                    // fileName stays empty when exNum is empty; tv_app is then GONE on both views,
                    // so the empty text is never shown.
                    var fileName = ""
                    val showText = if (exNum=="") {
                        remoteContentView.setViewVisibility(
                            R.id.tv_app,
                            View.GONE
                        )
                        smallContentView?.setViewVisibility(
                            R.id.tv_app,
                            View.GONE
                        )
                        context.getString(R.string.Push_download_txt1)
                    } else{
                        fileName = File(exNum).name
                        context.getString(R.string.Push_download_txt)
                    }
                    remoteContentView.setTextViewText(R.id.tv_content,showText)
                    smallContentView?.setTextViewText(R.id.tv_content,showText)
                    remoteContentView.setTextViewText(R.id.tv_app, fileName)
                    smallContentView?.setTextViewText(R.id.tv_app, fileName)
                    remoteContentView.setTextViewTextSize(R.id.tv_app,TypedValue.COMPLEX_UNIT_DIP,10f)
                    smallContentView?.setTextViewTextSize(R.id.tv_app,TypedValue.COMPLEX_UNIT_DIP,10f)
                    remoteContentView.setImageViewResource(
                        R.id.iv_icon, R.drawable.icon_download
                    )
                    smallContentView?.setImageViewResource(
                        R.id.iv_icon, R.drawable.icon_download
                    )

                    remoteContentView.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View)
                    )
                    smallContentView?.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View)
                    )
                    smallContentView?.let {
                        it.setViewVisibility(R.id.iv_tips, View.GONE)
                    }
                }
                "Lucky" -> {
                    // Uses the same coin flip as initView. The result goes into contentText for
                    // showNotification to read next.
                    val showText = if((Math.random() * 2).toInt()==0) {
                        context.getString(R.string.Luck_push_txt1)
                    } else{
                        context.getString(R.string.Luck_push_txt2)
                    }
                    contentText = showText
                    remoteContentView.setTextViewText(R.id.tv_content,contentText)
                    remoteContentView.setViewVisibility(
                        R.id.tv_app,
                        View.INVISIBLE
                    )
                    smallContentView?.setTextViewText(R.id.tv_content,contentText)
                    // RemoteViews.setInt calls TextView.setMaxLines reflectively, limiting the
                    // small view to two lines of text.
                    smallContentView?.setInt(R.id.tv_content, "setMaxLines", 2)
                    smallContentView?.setViewVisibility(
                        R.id.tv_app,
                        View.GONE
                    )

                    remoteContentView.setImageViewResource(
                        R.id.iv_icon,
                        R.drawable.ic_noti_lucky
                    )
                    smallContentView?.setImageViewResource(
                        R.id.iv_icon, R.drawable.ic_noti_lucky
                    )

                    remoteContentView.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View)
                    )
                    smallContentView?.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.Home_WhatsAppArrangement_View)
                    )
                    smallContentView?.let {
                        it.setViewVisibility(R.id.iv_tips, View.GONE)
                    }
                }
                "AppClean_Home" -> {
                    val appName = loadAppLabel(packageInfo)
                    val icon = loadAppIcon(packageInfo)
                    remoteContentView.setViewVisibility(
                        R.id.tv_app,
                        View.INVISIBLE
                    )
                    val spannableString =
                        SpannableString(context.getString(R.string.NewPush730_Txt_Appclean, appName))
                    val index = spannableString.indexOf(appName)
                    spannableString.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(context, R.color.t6)), index,
                        index + appName.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    remoteContentView.setTextViewText(R.id.tv_content,spannableString)
                    smallContentView?.setTextViewText(R.id.tv_content, spannableString)
                    smallContentView?.setInt(R.id.tv_content, "setMaxLines", 2)
                    smallContentView?.setViewVisibility(
                        R.id.tv_app,
                        View.GONE
                    )
                    // RemoteViews has no setter that takes a Drawable, so the app icon is turned
                    // into a Bitmap and that one bitmap is used for both views.
                    if (icon!=null){
                        val iconBitmap = ConvertUtils.drawableToBitmap(icon)
                        remoteContentView.setImageViewBitmap(R.id.iv_icon, iconBitmap)
                        smallContentView?.setImageViewBitmap(R.id.iv_icon, iconBitmap)
                    }else{
                        remoteContentView.setImageViewResource(
                            R.id.iv_icon,R.mipmap.push_icon_rubbish
                        )
                        smallContentView?.setImageViewResource(
                            R.id.iv_icon, R.mipmap.push_icon_rubbish
                        )
                    }


                    remoteContentView.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.CleanUp)
                    )
                    smallContentView?.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.CleanUp)
                    )
                    smallContentView?.let {
                        it.setViewVisibility(R.id.iv_tips, View.GONE)
                    }
                }
                "Virus_Home" -> {
                    val day =
                        if (NotifyPreferences.getSecurityScanNotificationTime(context) != 0L) {
                            (System.currentTimeMillis() -
                                    NotifyPreferences.getSecurityScanNotificationTime(context)) / (24 * 60 * 60 * 1000)
                        } else {
                            (System.currentTimeMillis() -
                                    (NotifyPreferences.getActiveDayTime(context) * 1000)) / (24 * 60 * 60 * 1000)
                        }
                    // Same day count as in initView: less than one full day is shown as 1.
                    val days = if (day == 0L) 1L else day
                    val spannableString = SpannableString(
                        context.getString(
                            R.string.NewPush730_Txt_Safe,
                            days.toString()
                        )
                    )
                    val index = spannableString.indexOf(days.toString())
                    spannableString.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FA2F53")), index,
                        index + days.toString().length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    remoteContentView.setViewVisibility(
                        R.id.tv_app,
                        View.INVISIBLE
                    )
                    remoteContentView.setTextViewText(R.id.tv_content,spannableString)
                    smallContentView?.setTextViewText(R.id.tv_content, spannableString)
                    smallContentView?.setViewVisibility(R.id.tv_app,View.GONE)
                    remoteContentView.setImageViewResource(
                        R.id.iv_icon, R.drawable.icon_attery_safety
                    )
                    smallContentView?.setImageViewResource(
                        R.id.iv_icon, R.drawable.icon_attery_safety
                    )
                    // Only the big view gets the 14dp size; the small view keeps its layout size
                    // and is limited to two lines below.
                    remoteContentView.setTextViewTextSize(R.id.tv_content,TypedValue.COMPLEX_UNIT_DIP,14F)
                    remoteContentView.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.NewPush_JunkFilesPush3)
                    )
                    smallContentView?.setTextViewText(
                        R.id.tv_clean, context.getString(R.string.NewPush_JunkFilesPush3)
                    )
                    smallContentView?.setInt(R.id.tv_content, "setMaxLines", 2)
                    smallContentView?.let {
                        it.setViewVisibility(R.id.iv_tips, View.GONE)
                    }
                }
            }
            // From Tiramisu on, the small view hides icon1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && smallContentView != null) {
                smallContentView.setViewVisibility(R.id.icon1, View.GONE)
            }
            // setViewLayoutHeight exists only from S on, which matches this check. On those
            // versions the title row is removed, the main layout is fixed at 195dp and the padding
            // of the background is cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                remoteContentView.setViewVisibility(R.id.ll_title, View.GONE)
                remoteContentView.setViewLayoutHeight(R.id.layout_main, 195F, TypedValue.COMPLEX_UNIT_DIP)
                remoteContentView.setViewPadding(R.id.layout_bg, 0, 0, 0, 0)
            }
            // The close control is removed from the notification, since dismissal is left to the
            // system.
            remoteContentView.setViewVisibility(
                R.id.fl_close,
                View.GONE
            )
            // The action button and the whole main layout fire the same splash PendingIntent, on
            // both views.
            remoteContentView.setOnClickPendingIntent(
                R.id.tv_clean,
                pendingIntent
            )
            remoteContentView.setOnClickPendingIntent(
                R.id.layout_main,
                pendingIntent
            )

            smallContentView?.setOnClickPendingIntent(
                R.id.tv_clean,
                pendingIntent
            )
            smallContentView?.setOnClickPendingIntent(
                R.id.layout_main,
                pendingIntent
            )
        }

        /**
         * Returns null when packageInfo or its applicationInfo is null, or when loading throws.
         * Callers then use the rubbish icon.
         */
        private fun loadAppIcon(packageInfo: PackageInfo?): Drawable? {
            var icon: Drawable? = null
            try {
                icon = packageInfo?.applicationInfo?.loadIcon(
                    FileApplication.getInstance().packageManager
                )
            } catch (ignored: Exception) {
            }
            return icon
        }

        /**
         * Falls back to "app" when packageInfo is null or loading the label throws, so the format
         * strings always get a non-empty name.
         */
        private fun loadAppLabel(packageInfo: PackageInfo?): String {
            var appLabel = "app"
            if (packageInfo != null) {
                try {
                    appLabel = packageInfo.applicationInfo.loadLabel(
                        FileApplication.getInstance().packageManager
                    ).toString()
                } catch (ignored: Exception) {
                }
            }
            return appLabel
        }
    }
}
