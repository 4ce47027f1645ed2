/*
 * Receives Firebase Cloud Messaging callbacks and hands them to the shared PushManage instance.
 * Incoming messages go to handleMessage for display, and each refreshed token is uploaded to the
 * app's server and passed to AppsFlyer for uninstall tracking.
 */
package com.pelrivik.android.keepfile.push;

import com.appsflyer.AppsFlyerLib;
import com.cylerix.android.keepclean.util.LogUtil;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * @Description FCM
 *
 */
public class FCMService extends FirebaseMessagingService {

    /**
     * 接收推送
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        LogUtil.Companion.logDebug("FCMService", "onMessageReceived:");
        // The service itself serves as the Context used to build and post the notification.
        PushManage.getInstance().handleMessage(FCMService.this, remoteMessage);
    }

    /**
     * 上传token
     */
    @Override
    public void onNewToken(String fcmToken) {
        super.onNewToken(fcmToken);
        LogUtil.Companion.logDebug("FCMService", "onNewToken:" + fcmToken);
        PushManage.getInstance().uploadToken(fcmToken);
        //appsflyer --卸载触发器
        AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), fcmToken);
    }
}
