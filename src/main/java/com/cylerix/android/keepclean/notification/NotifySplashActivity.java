/*
 * Entry point for notification taps: it clears pending notifications and push screens, records
 * which push was tapped, then runs one task that usually forwards to SplashActivity with a mode
 * derived from the type extra. onCreate does the cleanup; initData creates a main-looper Handler
 * and calls handleIntent, which picks the event name and mode and may swap launchTask for the
 * virus or daily-report variant before posting it. finish removes the posted launchTask from the
 * handler, so launchTask must be replaced before it is posted.
 */
package com.cylerix.android.keepclean.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.cylerix.android.keepclean.data.ThreatInfo;
import com.cylerix.android.keepclean.data.model.weather.DateUtils;
import com.cylerix.android.keepclean.notification.newui.BasePushActivity;
import com.cylerix.android.keepclean.notification.utils.TrackEvent;
import com.cylerix.android.keepclean.security.ScanEngineUtils;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.util.ToastUtils;
import com.cylerix.android.keepfile.R;
import com.ralrobex.tools.MRKT;
import com.pelrivik.android.base.common.UserHelper;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.keepfile.receiver.ScreenOnReceiver;
import com.pelrivik.android.keepfile.ui.SplashActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 点击push跳转的splash页面执行统一统计逻辑
 */
public class NotifySplashActivity extends BaseActivity {
    private List<Integer> backgroundList = Arrays.asList(0, 1, 2, 4, 6, 7);
    private int type;
    private int mode;
    private String from;

    private Handler handler;
    private int notificationType = -1;
    /**
     * The default task reads mode and from when it runs, so it forwards whatever handleIntent
     * stored; INTENT_PARAM_FROM is always 2, and the notification type extra is added only when
     * notificationType is not -1.
     */
    public Runnable launchTask = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(NotifySplashActivity.this, SplashActivity.class);
            intent.putExtra("INTENT_PARAM_MODE", mode);
            intent.putExtra("INTENT_PARAM_FROM", 2);
            if (notificationType != -1) {
                intent.putExtra("EXTRA_NOTIFICATION_TYPE", notificationType);
            }
            if (from != null) {
                intent.putExtra("OTHER_DATA", from);
            }
            startActivity(intent);
            finish();
        }
    };

    @Override
    protected void initOthers(@Nullable Bundle savedInstanceState) {
        setStatusBarColor(R.color.transparent);
        setDefaultStatusBarColor();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // type must be read before trackIntentEvent, which names the event from this field.
        type = intent.getIntExtra("type", 0);

        trackIntentEvent(intent);

        // Maps push type to SplashActivity mode: 1 and 2 to 1, 3, 6 and 9 to 3, 4 and 5 to 2, 8 to
        // 4, 10 to 5, 13 and 14 to 6, 16 to 9, 17 to 10. Unlisted types keep mode at its default
        // 0; types 11 and 12 replace launchTask instead and do not use mode.
        switch (type) {
            case 1:
            case 2:
                mode = 1;
                break;
            case 3:
            case 6:
            case 9:
                mode = 3;
                break;
            case 4:
            case 5:
                mode = 2;
                break;
            case 8:
                mode = 4;
                break;
            case 10:
                mode = 5;
                // Only type 10 sets from, read from the upper-case FROM extra, which the default
                // task forwards as OTHER_DATA.
                from = getIntent().getStringExtra("FROM");
                break;
            case 11:
                setVirusTask();
                break;
            case 12:
                setDailyReportTask();
                break;
            case 13:
            case 14:
                String source = getIntent().getStringExtra("from");
                if (source != null && source.equals("weather_warm")) {
                    // 当天已过去的秒数
                    long todayTime = DateUtils.getTodayOverTimeS();
                    // 25200 and 61200 seconds are 07:00 and 17:00; both bounds are strict, so at
                    // 10:00 (36000) the today push runs, at 20:00 (72000) the future push runs,
                    // and exactly 61200 triggers neither.
                    if (todayTime > 25200 && todayTime < 61200) {
                        WeatherPushManager.INSTANCE.testTodayWeatherPush();
                    }
                    if (todayTime > 61200 && todayTime < 86400) {
                        WeatherPushManager.INSTANCE.testfutureWeatherPush();
                    }
                }
                mode = 6;
                break;
            case 16:
                mode = 9;
                break;
            case 17:
                mode = 10;
                break;
        }
        // Posting rather than running directly lets finish drop the task if it is called first;
        // handler is set in initData just before this call.
        if (null != handler) {
            handler.post(launchTask);
        }
    }

    private void setDailyReportTask() {
        // Ignores mode and always forwards with mode 7 in a new task; a failed start is swallowed
        // so finish still runs.
        launchTask = new Runnable() {
            @Override
            public void run() {
                TrackEvent.trackPushClick("DailyReport");// 埋点
                try {
                    Intent intent = new Intent(NotifySplashActivity.this, SplashActivity.class);
                    intent.putExtra("INTENT_PARAM_MODE", 7);
                    intent.putExtra("INTENT_PARAM_FROM", 2);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
                finish();
            }
        };
    }

    private void setVirusTask() {
        launchTask = new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                String action = intent.getAction();

                Serializable serializableExtra = intent.getSerializableExtra("extra_threat_info");
                ThreatInfo threatInfo = null;
                if (serializableExtra != null) {
                    threatInfo = (ThreatInfo) serializableExtra;
                }

                // An "ignore" action records the threat as ignored and shows the risk toast with a
                // count of 1, even when the intent carried no threat info.
                if (null != action && action.equals("ignore")) {
                    // 点击“忽略”
                    if (null != threatInfo) {
                        if (threatInfo.isApplication()) {
                            TrackEvent.trackPushClick("Install_VirusApp_Ignore");// 埋点
                        } else {
                            TrackEvent.trackPushClick("Download_VirusFiles_Ignore");// 埋点
                        }

                        ScanEngineUtils.addIgnoredThreat(threatInfo);
                    }

                    ToastUtils.showShortToast(getString(R.string.safety_txt_recommend_risk1, String.valueOf(1)));
                    finish();
                } else {
                    String pkgName = intent.getStringExtra("extra_pkg_name");
                    if (null != threatInfo) {
                        if (threatInfo.isApplication()) {
                            TrackEvent.trackPushClick("Install_VirusApp");// 埋点
                            // An app threat forwards to SplashActivity in mode 2 only when a
                            // package name came with the intent; otherwise the activity just
                            // closes.
                            if (null != pkgName) {
                                launchSplashWithMode(NotifySplashActivity.this);
                            }
                            finish();
                        } else {                                // 下载威胁，点击启动清理
                            TrackEvent.trackPushClick("Download_VirusFiles");// 埋点
                            // Copied into a new local because threatInfo is reassigned above and
                            // so cannot be captured by the lambda.
                            ThreatInfo fileThreat = threatInfo;
                            // Deletion runs on an io thread and its result returns on the main
                            // thread: a true Boolean shows the success toast and anything else the
                            // failure toast, then SplashActivity opens without a mode.
                            Observable.create((ObservableOnSubscribe<Object>) emitter -> {
                                emitter.onNext(ScanEngineUtils.deleteThreatFile(fileThreat));
                                emitter.onComplete();
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(o -> {
                                        if (o != null && (boolean) o) {
                                            ToastUtils.showShortToastRes(R.string.virus_deleted_txt);
                                        } else {
                                            ToastUtils.showShortToastRes(R.string.virus_delete_fail_txt);
                                        }
                                        launchSplash(NotifySplashActivity.this);
                                        finish();
                                    }, (e) -> {
                                        // On an error no toast is shown and SplashActivity opens
                                        // in mode 2.
                                        L.logDebug("VirusReport", "doClean failed");
                                        launchSplashWithMode(NotifySplashActivity.this);
                                        finish();
                                    });

                        }
                    } else {
                        // Without threat info there is nothing to act on, so the activity closes
                        // without forwarding.
                        finish();
                    }
                }
            }
        };
    }

    public static void reportUpEvent() {
        // Event upload is initialised only once a non-empty snid is available.
        if (!TextUtils.isEmpty(UserHelper.getSnid())) {
            UpEventUtil.init();
        }
    }

    private String getTrackEventName(int type) {
        switch (type) {
            case 1:
                return "ProcessManager";
            case 2:
                return "ProcessManager_Home";
            case 3:
                return "JunkFiles_Home";
            case 4:
                return "Virus_Home";
            case 5:
                return "Install_virus";
            case 6:
                return "Install";
            case 8:
                return "Cpu";
            case 9:
                return "Uninstall";
            case 10:
                return "AppClean_Home";
            case 13:
                // Type 13 is named by the lower-case from extra: weather_warm when it equals
                // "weather_warm", otherwise weather_today; type 14 is weather_tomorrow regardless
                // of that extra.
                String source = getIntent().getStringExtra("from");
                if (source != null && source.equals("weather_warm"))
                    return "weather_warm";
                return "weather_today";
            case 14:
                return "weather_tomorrow";
            case 16:
                return "DownloadSuccess";
            case 17:
                return "Lucky";
            // Types 11 and 12 land here and are tracked inside their own tasks instead; a null
            // name skips tracking.
            default:
                return null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {
        // The handler must exist before handleIntent, which posts launchTask on it.
        handler = new Handler(Looper.getMainLooper());
        handleIntent();
    }

    @Override
    public void finish() {
        super.finish();
        // Removes a still-pending launchTask so it cannot start SplashActivity after this activity
        // has closed.
        if (null != handler) {
            handler.removeCallbacks(launchTask);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenOnReceiver.resetScreenOn();
        // Cancels the two fixed notification ids and any id from the notifyId extra, resets the id
        // passed to MRKT to -1, and asks BasePushActivity to finish activities that are
        // BasePushActivity instances.
        NotificationManagerCompat.from(getApplicationContext()).cancel(1101);
        NotificationManagerCompat.from(getApplicationContext()).cancel(1103);
        MRKT.setNotifyId(-1);
        BasePushActivity.Companion.finishActivitiesMatching(activity -> activity instanceof BasePushActivity);
        int notifyId = getIntent().getIntExtra("notifyId", -1);
        if(notifyId != -1){
            NotificationManagerCompat.from(getApplicationContext()).cancel(notifyId);
        }
    }

    private void launchSplash(Context context) {
        try {
            Intent itt = new Intent(context, SplashActivity.class);
            // A failed start is only printed, so the caller's finish still runs.
            itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入SplashActivity
     *
     * @param context 上下文Context
     */
    private void launchSplashWithMode(Context context) {
        // Same as launchSplash but passes mode 2 as INTENT_PARAM_MODE.
        try {
            Intent itt = new Intent(context, SplashActivity.class);
            itt.putExtra("INTENT_PARAM_MODE", 2);
            itt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // 禁用物理返回键
    }

    /**
     * 统计push点击并上报事件
     */
    private void trackIntentEvent(Intent intent) {
        // Types without a name are not tracked, but the up-event report runs for every type.
        String event = getTrackEventName(type);
        if (null != event) {
            TrackEvent.trackPushClick(event);
        }

        reportUpEvent();
    }
}
