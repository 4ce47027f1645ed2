/*
 * Shows a pop-up screen pinned to the top of the window and builds the matching custom-layout
 * notification. The companion functions first set up a silent high-importance channel and cancel
 * any earlier notification with the same id. They then build a notification whose RemoteViews
 * depend on SDK level and pass it to MRKT. On Oreo and later they also play the default sound or
 * vibrate by hand when the channel has neither. Instances add themselves to a shared static list
 * in onCreate and leave it in onDestroy, so finishActivitiesMatching can close open ones.
 * Subclasses call inflateContent before setupWindow, because setupWindow looks up layout_swipe,
 * which only the container layout provides.
 */
package com.cylerix.android.keepclean.notification.newui

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentResolver
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.android.pelrivik.language.LocalManageUtil
import com.cylerix.android.keepclean.notification.utils.CleanToolUtils
import com.cylerix.android.keepclean.notification.widget.SwipeBackLayout
import com.cylerix.android.keepfile.R
import com.ralrobex.tools.MRKT
import com.syvitia.common.DisplayUtil
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils

import java.util.LinkedList

import kotlin.jvm.JvmStatic

open class BasePushActivity : Activity() {

    /**
     * Starts true, is cleared in onCreate and onResume, and is set again in onPause; while true,
     * hideView skips the entrance animation and close finishes at once instead of animating.
     */
    private var isPaused = true
    /**
     * Set once by close and never cleared, so repeated back presses start the exit sequence at
     * most once per instance.
     */
    private var isClosing = false

    companion object {

        /**
         * Shared by every instance: onCreate pushes to the head and onDestroy removes, so it holds
         * each live pop-up until it is destroyed.
         */
        private val pushActivityStack = LinkedList<BasePushActivity>()

        /**
         * Uses an explicit iterator so matching entries can be removed during the walk; each match
         * is finished and then dropped, and the later onDestroy remove finds nothing. An exception
         * is printed and swallowed, which ends the walk at that entry.
         */
        fun finishActivitiesMatching(onCompare: (activity: Activity?) -> Boolean) {
            try {
                val iterator: MutableIterator<BasePushActivity> =
                    pushActivityStack.iterator()
                while (iterator.hasNext()) {
                    val it = iterator.next()
                    if (onCompare.invoke(it)) {
                        it.finish()
                        iterator.remove()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * vibrate
         * 震动 API
         */
        fun vibrate(context: Context, milliseconds: Long) {
            // The single-argument call gives one continuous buzz lasting the given milliseconds.
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
            vibrator.vibrate(milliseconds)
        }

        /**
         * getResourceUri
         * 获取指定资源内类的资源标识符
         */
        fun getResourceUri(context: Context, id: Int): Uri? {
            val resPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                    context.resources.getResourcePackageName(id) + "/" +
                    context.resources.getResourceTypeName(id) + "/" +
                    context.resources.getResourceEntryName(id)
            return Uri.parse(resPath)
        }

        /**
         *  setupChannelAndCancel
         *  设置通道: 配置静音，配置震动，设置通知内容，其他
         */
        @JvmStatic
        fun setupChannelAndCancel(
            context: Context, channel: String, channelName: String,
            showId: Int, nm: NotificationManager
        ) {
            // Channels exist only from Oreo on; below that, only the cancel and the MRKT id call
            // run.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(
                    channel, channelName,
                    NotificationManager.IMPORTANCE_HIGH
                )
                // Removes a channel with a fixed id, whatever channel is passed in.
                nm.deleteNotificationChannel("global_channel") // 删除旧通道
                // Both sound and vibration are switched off on the channel, so any alert comes
                // from the manual ringtone and vibrate in showNotification.
                notificationChannel.vibrationPattern = null
                notificationChannel.setSound(
                    null, AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build()
                )
                notificationChannel.enableVibration(false)
                notificationChannel.description = context.getString(R.string.Notification_Catalog_Important_Describe)
                notificationChannel.setShowBadge(true)
                // If a channel with this id already exists, the system keeps its sound and
                // vibration settings, so only first creation applies the silent setup.
                nm.createNotificationChannel(notificationChannel)
            }
            // Cancels the previous notification with this id so that reposting with the same id
            // appears as a fresh alert.
            nm.cancel(showId) // 取消通知
            MRKT.setNotifyId(showId)
        }

        // 构建并发送使用自定义视图的通知
        @JvmStatic
        fun showNotification(
            context: Context,
            contentText: String,
            showId: Int,
            propertyId: String,
            closeIntent: PendingIntent,
            fullScreenIntent: PendingIntent,
            views: RemoteViews,
            closeRemoteViews: RemoteViews?,
            nm: NotificationManager,
            newStyle: Boolean = true
        ) {
            // The channel id is fixed, so on Oreo and later setupChannelAndCancel must already
            // have been called with channel set to this id, or the system will not show the
            // notification.
            val builder = NotificationCompat.Builder(context, "global_channel2")
                .setSmallIcon(R.mipmap.ic_notice) // 状态栏图标，通知栏图标
                .setDeleteIntent(closeIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX) // 较高的优先级

            // The expanded view is always views. The heads-up and collapsed views use
            // closeRemoteViews, except on non-Xiaomi devices on Q and R, where the heads-up shows
            // the full views. A null closeRemoteViews leaves the builder's default layout in
            // place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setCustomHeadsUpContentView(closeRemoteViews) // 12
                builder.setCustomBigContentView(views)
                builder.setCustomContentView(closeRemoteViews)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (DeviceUtils.isXiaomi()) {
                    builder.setCustomHeadsUpContentView(closeRemoteViews)
                    builder.setCustomBigContentView(views)
                    builder.setCustomContentView(closeRemoteViews)
                } else {
                    builder.setCustomHeadsUpContentView(views) // 新型视图
                    builder.setCustomBigContentView(views)
                    builder.setCustomContentView(closeRemoteViews) // 旧时视图
                }
            } else {
                builder.setCustomHeadsUpContentView(closeRemoteViews)
                builder.setCustomBigContentView(views)
                builder.setCustomContentView(closeRemoteViews)
            }

            // 8.0以下声音、震动设置
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                builder.setSound(getResourceUri(context, R.raw.empty_audio))
                builder.setVibrate(longArrayOf(0, 0, 100, 0, 100))
            }

            builder.setContentText(contentText)
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            // When the user has turned off notifications for the app, nothing is posted and the
            // builder is dropped.
            if (notificationManagerCompat.areNotificationsEnabled()) {
                // 有权限，
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val notificationChannel =
                        NotificationManagerCompat.from(context).getNotificationChannel("global_channel2")
                    if (notificationChannel != null) {
                        val importance = notificationChannel.importance
                        L.logInfo("NotifyDispUtils, importance:$importance")

                        // Extra alerting runs only at HIGH or MAX importance. If the user has
                        // lowered the channel, no sound or vibration is added by hand.
                        if (importance == NotificationManager.IMPORTANCE_HIGH
                            || importance == NotificationManager.IMPORTANCE_MAX
                        ) {
                            // The channel is created without sound, so normally this branch plays
                            // the system default notification ringtone once.
                            if (null == notificationChannel.sound) {
                                RingtoneManager.getRingtone(
                                    context,
                                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                                )
                                    .play()
                            }
                            if (!notificationChannel.shouldVibrate()) {
                                // Vibrates for 300 ms only when the remote config value is
                                // nonzero.
                                if (RemoteConfigUtils.getPushShakeControl() != 0) {
                                    vibrate(context, 300)
                                }
                            }
                        }
                    }
                }
                // Reset comes before posting; MRKT then receives the builder, the id, propertyId,
                // RemoteConfigUtils.sameNum and the same fixed channel id.
                MRKT.resetNotifyId()
                MRKT.showNotification(
                    builder, showId, propertyId,
                    RemoteConfigUtils.sameNum, "global_channel2"
                )
            }
        }
    }


    // 设置窗口类型和状态
    protected fun setupWindow() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val window = this.window
        val layoutParams = window.attributes
        // Anchors the window at the top with a width of screen width minus 18dp; for example, a
        // 1080px screen at density 3 gives 1080 - 54 = 1026px, with height wrapping the content.
        layoutParams.gravity = Gravity.TOP
        layoutParams.width =
            CleanToolUtils.getScreenWidth(this) - CleanToolUtils.dpToPx(18)
        window.setLayout(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.attributes = layoutParams
        // Makes the window not touch-modal, so touches outside the narrowed window go to whatever
        // lies behind instead of to this activity.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )

        // Present only after inflateContent. Swiping past half the height finishes the activity,
        // and a click on the swipe layout is forwarded to tv_clean's click handler.
        val swipelayout = findViewById<SwipeBackLayout>(R.id.layout_swipe)
        if (swipelayout != null) {
            swipelayout.resetContentAlpha()
            swipelayout.setChangeAlpha(false)
            swipelayout.setFinishHeightProportion(0.5f)
            swipelayout.setSwipeBackListener(object : SwipeBackLayout.SwipeBackListener {
                override fun onSlide(offset: Float) {

                }

                override fun onFinish() {
                    this@BasePushActivity.finish()
                }

                override fun onClick() {
                    findViewById<View>(R.id.tv_clean)?.performClick()
                }
            })
        }

        // 隐藏关闭按钮
        val flClose = findViewById<View>(R.id.fl_close)
        flClose?.visibility = View.GONE
    }

    /**
     * Each call replaces the whole content view with notify_container, so earlier content is
     * discarded. The child is inflated without a parent and therefore gets explicit layout params:
     * full width, wrap height, 8dp left margin, 5dp top and right margins.
     */
    protected fun inflateContent(contentResId: Int) {
        setContentView(R.layout.notify_container)
        val content = layoutInflater.inflate(contentResId, null)
        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        val l = DisplayUtil.dpToPx(8f)
        val t = DisplayUtil.dpToPx(5f)
        layoutParams.setMargins(l, t, t, 0)
        findViewById<ViewGroup>(R.id.layout_swipe).addView(content, layoutParams)
    }

    /**
     * Sets the view to INVISIBLE first. If the activity is paused, only swipe is enabled.
     * Otherwise, after 2000 ms the view slides down from one own-height above while fading from 0
     * to 1 over duration, and swipe is enabled when the animation ends.
     */
    protected fun hideView(view: View, duration: Long) {
        view.visibility = View.INVISIBLE

        if (isPaused) {
            val swipelayout = findViewById<SwipeBackLayout>(R.id.layout_swipe)
            if (null != swipelayout) {
                swipelayout.swipeEnabled = true
            }
        } else {
            // 延迟后播放进入动画
            BaseApp.getMainHandler().postDelayed(
                {
                    // The activity may finish during the 2000 ms delay, and the posted runnable is
                    // not removed, so the state is checked again here.
                    if (!isFinishing && !isDestroyed) {
                        val translateAnimation =
                            TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, -1.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f
                            )
                        val alphaAnimation = AlphaAnimation(0.0f, 1.0f)
                        val animSet = AnimationSet(true)
                        // Keeps the final transform after the animation ends, so the view stays in
                        // place and fully opaque.
                        animSet.fillAfter = true
                        animSet.duration = duration
                        animSet.addAnimation(translateAnimation)
                        animSet.addAnimation(alphaAnimation)
                        animSet.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {

                            }

                            override fun onAnimationEnd(animation: Animation?) {
                                // Checked again because the activity may close while the animation
                                // runs.
                                if (!isFinishing && !isDestroyed) {
                                    val swipelayout = findViewById<SwipeBackLayout>(R.id.layout_swipe)
                                    if (swipelayout != null) {
                                        swipelayout.swipeEnabled = true
                                    }
                                }
                            }

                            override fun onAnimationRepeat(animation: Animation?) {

                            }

                        })
                        view.animation = animSet
                        view.startAnimation(animSet)
                    }
                },
                2000
            )
        }
    }

    /**
     * The reverse of the entrance: slides up by the view's own height and, when isFadeOut is set,
     * fades from 1 to 0 over the same duration. The listener may be null and is passed through as
     * given.
     */
    protected fun startExitAnimation(view: View, duration: Long,
                                     isFadeOut: Boolean, listener: Animation.AnimationListener?) {
        view.visibility = View.INVISIBLE
        val translateAnimation = TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, -1.0f
        )
        val animSet = AnimationSet(true)
        animSet.fillAfter = true
        animSet.duration = duration

        if (isFadeOut) {
            val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
            alphaAnimation.fillAfter = true
            animSet.duration = duration
            animSet.addAnimation(alphaAnimation)
        }

        animSet.addAnimation(translateAnimation)
        animSet.setAnimationListener(listener)
        view.animation = animSet
        view.startAnimation(animSet)
    }

    override fun attachBaseContext(newBase: Context) {
        try {
            // SPHelper is set up with the unwrapped context before the locale wrapper from
            // LocalManageUtil becomes the base context.
            SPHelper.getInstance().init(newBase)
            super.attachBaseContext(LocalManageUtil.wrapContext(newBase))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun finish() {
        super.finish()
        // A 0, 0 transition removes the system window animation, because close has already played
        // its own exit animation.
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isPaused = false
        // Pushes to the head of the shared list and marks the activity as not paused before any
        // animation helper runs.
        pushActivityStack.push(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        pushActivityStack.remove(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes through close, and super is skipped for this key, so the default back
            // handling does not finish the activity; close decides when that happens.
            close()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    /**
     * Runs once per instance. It gives the backdrop an empty click listener, which consumes taps
     * while closing. When paused it finishes at once; otherwise it plays a 300 ms slide-and-fade
     * on layout_bottom and finishes when that ends.
     */
    open fun close() {
        if (isClosing) {
            return
        }

        isClosing = true

        val layoutBottom = findViewById<View>(R.id.layout_bottom)
        
        // 设置背景遮罩点击事件
        val layoutBg = findViewById<View>(R.id.layout_bg)
        if (layoutBg != null) {
            layoutBg.setOnClickListener { 
                // 空实现
            }
        }

        if (isPaused) {
            finish()
        } else if (layoutBottom != null) {
            startExitAnimation(layoutBottom, 300, true, object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {

                }

                override fun onAnimationEnd(animation: Animation?) {
                    // The activity may already have been closed some other way during the 300 ms,
                    // for example by finishActivitiesMatching, so it is not finished twice.
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    // Sets alpha to 0 so the view stays hidden even if a frame is drawn between
                    // the end of the animation and finish.
                    layoutBottom?.alpha = 0f
                    finish()
                }

                override fun onAnimationRepeat(animation: Animation?) {

                }
            })
        }
    }
}
