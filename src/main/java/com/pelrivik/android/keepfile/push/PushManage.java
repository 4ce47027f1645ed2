/*
 * Fetches and uploads the device's FCM token and turns incoming push messages into a system
 * notification. The token path runs from fetchFcmToken or FCMService.onNewToken into uploadToken,
 * which needs a logged-in user and records the token in shared preferences. The message path runs
 * handleMessage, which filters messages and calls showNotification. A tap on that notification
 * sends a broadcast carrying the redirect fields to PushNotificationClickReceiver.
 */
package com.pelrivik.android.keepfile.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cylerix.android.keepclean.data.model.SetTokenModel;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.util.LogUtil;
import com.cylerix.android.keepfile.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.data.DataManager;
import com.pelrivik.android.keepfile.uitls.PendingIntentCompat;
import com.pelrivik.android.keepfile.uitls.UserTool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class PushManage {
    private static final String logTag = "PushManage";
    /**
     * Created eagerly when the class loads, so the locked branch in getInstance only runs if this
     * field is null.
     */
    private static PushManage instance = new PushManage();

    /**
     * @Description 判断GP服务是否可用
     */
    private boolean isGoogleServiceAvailable(Context context) {
        boolean googleAvailable;
        try {
            // Any exception from the availability check counts as unavailable, so fetchFcmToken
            // returns quietly instead of failing.
            googleAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                    ConnectionResult.SUCCESS;
        } catch (Exception e) {
            googleAvailable = false;
        }
        return googleAvailable;
    }

    public static PushManage getInstance() {
        if (instance == null) {
            synchronized (PushManage.class) {
                if (instance == null) {
                    instance = new PushManage();
                }
            }
        }
        return instance;
    }

    /**
     * 已登录用户时上报事件
     */
    public void reportLoggedInUser() {
        // 判断用户类型
        UserModel userModel = UserTool.getUserModel();
        if (userModel != null && !TextUtils.isEmpty(userModel.user_id)) {
            UpEventUtil.init();
        }
    }

    /**
     * 获取FCM token
     */
    public void fetchFcmToken() {
        if (!isGoogleServiceAvailable(BaseApp.getInstance().getApplication())) {
            return;
        }
        // The listener runs asynchronously once Firebase answers; a failure is only logged, and
        // onNewToken remains the other route into uploadToken.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                String token = task.getResult().getToken();
                uploadToken(token);
            } else {
                L.logDebug(logTag, "FCM get token error:" + task.getException());
            }
        });
    }

    /**
     * An empty token or a user without user_id returns without storing anything. push_token is
     * saved before the request whatever its outcome, while key_fcm_token is saved only after the
     * server reports success, so the two differ after a failed upload.
     */
    public void uploadToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        try {
            UserModel userModel = UserTool.getUserModel();
            if (userModel == null || TextUtils.isEmpty(userModel.user_id)) {
                return;
            }
            LogUtil.Companion.logDebug(logTag, "FCM upload token:" + token);
            SetTokenModel model = new SetTokenModel();
            model.platform = 1;
            model.token = token;
            SPHelper.getInstance().putString("push_token", token);
            // The request runs on the IO scheduler and its result is handled on the main thread;
            // errors are logged and not retried.
            DataManager.getInstance().pushSetToken(model).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(r -> {
                        LogUtil.Companion.logDebug(logTag, "FCM upload token,success");
                        if (r != null) {
                            if (r.success) {
                                SPHelper.getInstance().putString("key_fcm_token", token);
                            }
                        }
                    }, error -> {
                        LogUtil.Companion.logError(logTag, "uploadFcmToken error: " + error.getMessage());
                    });
        } catch (Throwable e) {
            // Throwable is caught so a failure while building or subscribing to the request never
            // reaches the messaging callback that called in.
            e.printStackTrace();
        }
    }

    /**
     * 处理推送过来的消息
     */
    void handleMessage(Context context, RemoteMessage message) {
        if (message == null) {
            return;
        }

        Map<String, String> map = message.getData();

        LogUtil.Companion.logDebug(logTag, "processMessage,map为" + map);
        // not data message
        if (map == null || map.isEmpty()) {
            // firebase通知
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                String title = notification.getTitle();
                String content = notification.getBody();
                // A notification message is shown only when both title and body are non-empty, and
                // it gets no tap action because all three redirect values are null.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                    showNotification(context, title, content, null, null, null);
                }
            }
        } else {
            // FCM后台接口数据,不需要进行显示
            String functionModule = map.get("function_module");
            if ("FILE_REPORT".equals(functionModule)) {
                return;
            }

            // 1:通知栏消息
            String msgType = map.get("msg_type");
            if (TextUtils.isEmpty(msgType)) {
                return;
            }

            // Only msg_type "1" is displayed; a missing, empty or any other value drops the
            // message.
            if (!msgType.equals("1")) {
                return;
            }

            // 发出通知
            String title = map.get("title");
            String content = map.get("content");
            String redirectType = map.get("redirect_type");
            String redirectPage = map.get("redirect_page");
            String redirectUrl = map.get("redirect_url");
            // Unlike the notification path, title and content are passed on even when empty or
            // absent, and any redirect fields present become the tap action.
            showNotification(context, title, content, redirectType, redirectPage, redirectUrl);
        }
    }

    /**
     * 弹出通知
     */
    private void showNotification(Context context, String title, String content, String redirectType, String redirectPage, String redirectUrl) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = null;

        // Without a redirect type there is no content intent, so tapping only dismisses the
        // notification through auto-cancel.
        if (!TextUtils.isEmpty(redirectType)) {
            Intent intent = new Intent(context, PushNotificationClickReceiver.class);
            intent.putExtra("extra_redirect_type", redirectType);
            intent.putExtra("extra_redirect_page", redirectPage);
            intent.putExtra("extra_redirect_url", redirectUrl);
            intent.setAction("com.cylerix.android.keepclean.action.PushNotificationClick");
            intent.setPackage(context.getPackageName());
            // The fixed request code together with FLAG_UPDATE_CURRENT makes every push reuse one
            // PendingIntent and overwrite its extras with those of the newest push.
            pendingIntent = PendingIntent.getBroadcast(context, 1000000, intent, PendingIntent.FLAG_UPDATE_CURRENT |
                    PendingIntentCompat.INSTANCE.defaultFlags());
        }

        // A fixed id makes each new push replace the previous notification instead of stacking.
        int notifyId = 1000000;
        final String CHANNEL_ID = "channel_id_push";// The id of the channel.

        // Channels exist from Android 8.0 on; creating a channel whose id already exists adds no
        // second channel, so repeating this on every push leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "push";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_notice)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .build();
        notificationManager.notify(notifyId, notification);
        //通知用户登陆了
        reportLoggedInUser();
    }
}
