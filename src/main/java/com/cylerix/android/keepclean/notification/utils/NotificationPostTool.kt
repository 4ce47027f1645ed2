/*
 * For each showTag, decides whether to show a push activity or a plain notification. Posts within
 * 10 s of the last recorded push are throttled. After an activity launch, a 6-second timer posts
 * the notification as a fallback unless onActivityShown reports the tag first. pushTags and
 * activityTags record which path each tag took, and timerJobs keeps one pending fallback per tag.
 */
package com.cylerix.android.keepclean.notification.utils

import com.cylerix.android.keepclean.notification.RemoteTest
import com.cylerix.android.keepclean.notification.newui.BasePushActivity
import com.pelrivik.android.base.ActivityManager
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.keepfile.ad.AdHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object NotificationPostTool {
    @JvmField
    var postingActivity = false
    @JvmField
    var pushTags = HashSet<String>()
    var activityTags = HashSet<String>()
        private set
    /**
     * One fallback job per showTag; a new post for the same tag cancels the previous job.
     */
    private var timerJobs = HashMap<String, Job>()

    /**
     * type and subType are not consulted; the result is just NotiConfig.enabled.
     */
    fun isActivityEnabled(type: Int, subType: Int): Boolean{
        if(!com.cylerix.android.keepclean.notification.utils.NotiConfig.enabled) return false
        return true
    }

    /**
     * Uses subType 0 and swallows any throwable from the whole posting sequence.
     */
    fun postNotify(type: Int, onPostNotify: () -> Unit, onPostActivity: () -> Unit, showTag: String){
        try {
            postNotifyOrActivity(type, 0, onPostNotify, onPostActivity, showTag)
        } catch (e: Throwable) {
        }
    }

    fun postNotifyOrActivity(type: Int, subType: Int, onPostNotify: () -> Unit, onPostActivity: () -> Unit, showTag: String){
        // Clears the tag's earlier outcome so stale entries cannot suppress or misreport this
        // attempt.
        postingActivity = false
        activityTags.remove(showTag)
        pushTags.remove(showTag)
        // Finishes a push activity already on top, so a new one does not stack over it.
        var ac = ActivityManager.getInstance().topActivity
        if(ac != null && ac is BasePushActivity){
            L.logInfo("NotifyAc, cancel because now has a NotifyActivity")
            ac.finish()
        }
        // The post is dropped if the last recorded push was at most 10 s ago, unless
        // RemoteTest.enabled is set. Example: with the last push at 0 ms, a call at 10000 ms returns,
        // and one at 10001 ms proceeds.
        if(!RemoteTest.enabled && System.currentTimeMillis() - NotifyPreferences.getLastCheckPushTime() <= 10 * 1000L){
            TrackEvent.trackPushFailTimeLimit()
            L.logInfo("NotifyAc, in 10s interval $showTag")
            return
        }
        if(isActivityEnabled(type, subType)){
            L.logInfo("NotifyAc, enableAc, showActivity")
            try {
                onPostActivity()
                // The push time is recorded only if onPostActivity returned without throwing.
                NotifyPreferences.setLastCheckPushTime()
            } catch (e: Exception){
                e.printStackTrace()
            }

            timerJobs[showTag]?.cancel()
            L.logInfo("NotifyAc, startTimer$showTag")
            // MainScope runs the fallback on the main thread. If onActivityShown has not added the
            // tag within 6 s, the tag goes into pushTags and the notification is posted. The last
            // push time is not updated on this path.
            timerJobs[showTag] = MainScope().launch {
                delay(6 * 1000L)
                if (!activityTags.contains(showTag)){
                    L.logInfo("NotifyAc, showActivity fail, showPush")
                    L.logInfo("NotifyAc, addTag$showTag")
                    pushTags.add(showTag)
                    try {
                        onPostNotify()
                    } catch (e: Exception){
                        e.printStackTrace()
                    }
                } else {
                    L.logInfo("NotifyAc, showActivity success")
                }
            }
        } else {
            L.logInfo("NotifyAc, addTag$showTag")
            pushTags.add(showTag)
            L.logInfo("NotifyAc, notEnableAc, showPush")
            try {
                onPostNotify()
                NotifyPreferences.setLastCheckPushTime()
            } catch (e: Exception){
                e.printStackTrace()
            }
        }
        // Reached on both the activity path and the notification path, but not when the post is
        // throttled.
        AdHelper.preloadOpen()
    }

    /**
     * Expected to be called by the shown activity. It cancels the fallback timer. If the timer
     * already fired, the tag is in pushTags, so tracking and the callback are skipped. For
     * example, an activity reporting at 7 s returns early.
     */
    fun onActivityShown(tag: String, function: (() -> Unit)?) {
        L.logInfo("NotifyAc, showActivity success$tag")
        activityTags.add(tag)
        timerJobs[tag]?.cancel()
        if(pushTags.contains(tag)) return
        TrackEvent.trackPushShow(tag)
        function?.invoke()
    }
}
