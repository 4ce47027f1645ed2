package com.pelrivik.android.keepfile;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.UtilsFileProvider;
import com.cylerix.android.keepclean.notification.receiver.HomeWatcherReceiver;
import com.cylerix.android.keepclean.receiver.BatteryReceiver;
import com.pelrivik.android.base.ActivityManager;
import com.pelrivik.android.base.RxBus;

import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.keepfile.data.RetrofitManager;
import com.pelrivik.android.keepfile.module.DbSyncModule;
import com.pelrivik.android.keepfile.module.db.KeepFileDb;
import com.pelrivik.android.keepfile.service.KeepAliveService;
import com.pelrivik.android.keepfile.uitls.UserTool;
import com.syvitia.common.DUIDUtil;

import io.reactivex.processors.PublishProcessor;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's Application as Robolectric runs it (it picks Test + the manifest's Application by name). Robolectric's
 * device has no Google Play services: binding to its advertising-id service fails, as it does on such a device,
 * instead of connecting with no binder. The app's API is the stand-in server on port 18632.
 */
public class TestFileApplication extends FileApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // the app's API is the stand-in on this machine; the app builds its Retrofit once, so every test serves there
        RetrofitManager.INSTANCE.setBaseUrl("http://127.0.0.1:18632");
        // a new process has no taps behind it and no file-provider roots; these statics outlive a test (whose clock
        // and storage folder start over)
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastDoubleClickTime", 0L);
        ReflectionHelpers.setStaticField(CommonUtil.class, "lastClickTime", 0L);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // nor the utility library's preferences of the last test's Application
        ((Map<?, ?>) ReflectionHelpers.getStaticField(SPUtils.class, "SP_UTILS_MAP")).clear();
        // nor a device id fetch under way, whose end the last test's main thread may never have run
        ((AtomicBoolean) ReflectionHelpers.getStaticField(DUIDUtil.class, "initializing")).set(false);
        ((List<?>) ReflectionHelpers.getStaticField(DUIDUtil.class, "callbacks")).clear();
        ReflectionHelpers.setStaticField(DUIDUtil.class, "appDud", null);
        // nor an index opened, nor the first media-store sync done or under way
        KeepFileDb.Companion.setInstance(null);
        ReflectionHelpers.setStaticField(DbSyncModule.class, "synced", false);
        ReflectionHelpers.setStaticField(DbSyncModule.class, "syncing", false);
        // nor an open screen, nor the deferred start-up work done
        ActivityManager.getInstance().getActivityStack().clear();
        FileApplication.appState = 0;
        ReflectionHelpers.setStaticField(FileApplication.class, "startedActivities", 0);
        // nor a subscriber on the event bus
        ReflectionHelpers.setField(RxBus.getInstance(), "busProcessor", PublishProcessor.create().toSerialized());
        // nor a user read from the last test's preferences
        ReflectionHelpers.setStaticField(UserTool.class, "cachedUser", null);
        // nor the home-key watcher, the battery receiver or the keep-alive service's receivers registered
        ReflectionHelpers.setStaticField(HomeWatcherReceiver.class, "registeredInstance", null);
        ReflectionHelpers.setStaticField(BatteryReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(KeepAliveService.class, "receiversRegistered", false);
        // the device creates the manifest's providers before the Application (Robolectric leaves that to the test):
        // this one hands the Application to the utility library
        Robolectric.buildContentProvider(UtilsFileProvider.class).create(getPackageManager()
                .resolveContentProvider(getPackageName() + ".utilcode.fileprovider", PackageManager.GET_META_DATA));
        super.onCreate();
    }
}
