/*
 * Runs the Android 11 all-files-access grant flow for an activity. checkPermission reports success
 * at once if access is already held. Otherwise it opens the system settings screen for this
 * package, watches the activity lifecycle and polls every two seconds. A pause followed by a
 * resume ends the flow: access is checked again and onPermissionResult notifies the guide
 * callback, the PermissionListener and then the ICallback. If access is granted while polling and
 * the activity is still alive, restartActivity brings that activity back to the front.
 */
package com.pelrivik.android.keepfile.uitls.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import bolts.Continuation;
import bolts.Task;

import com.syvitia.libs.statistics.IGGAgent;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.List;

public class Storage11PermissionCheck {

    /**
     * Set on the first ON_PAUSE after settings opens, so that the later ON_RESUME is recognised as
     * a return from settings rather than an earlier resume.
     */
    private boolean paused;
    protected AppCompatActivity activity;
    private ICallback callback;
    private IGuideCallback guideCallback;
    private PermissionListener permissionListener;

    public void notifyCallback(boolean isGranted) {
        ICallback iCallback = this.callback;
        if (iCallback != null) {
            iCallback.onResult(isGranted);
        }
    }

    /**
     * Delivery order is fixed: the guide is dismissed first, then the listener is told, then the
     * analytics event fires (only when granted), and the ICallback comes last.
     */
    public void onPermissionResult(boolean isGranted) {
        IGuideCallback iGuideCallback = this.guideCallback;
        if (iGuideCallback != null) {
            iGuideCallback.onGuideDismiss();
        }
        // The listener receives both legacy storage permission names with request code 0, in the
        // same shape as a runtime permission result.
        if (this.permissionListener != null) {
            List<String> permissions = new ArrayList<>();
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
            if (isGranted) {
                this.permissionListener.onSucceed(0, permissions);
            } else {
                this.permissionListener.onFailed(0, permissions);
            }
        }
        if (isGranted) {
            IGGAgent.getInstance().trackEvent("StoragePermission_A11_Get");
        }
        notifyCallback(isGranted);
    }


    /**
     * Starts the context's own activity class with SINGLE_TOP and CLEAR_TOP, so an existing
     * instance in its task is reused and anything above it is finished. The delayed task only
     * writes a log line on the UI thread after three seconds.
     */
    public static void restartActivity(Context context) {
        Intent intent = new Intent(context, context.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        Task.delay(3000L).continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                L.logInfo("Storage11PermissionCheck", "test delay");
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private LifecycleEventObserver lifecycleObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner lifecycleOwner, @NonNull Lifecycle.Event event) {
            // Events from any other lifecycle owner are ignored; only the activity passed to
            // checkPermission counts.
            if (lifecycleOwner == activity) {
                if (!paused && event == Lifecycle.Event.ON_PAUSE) {
                    paused = true;
                } else if (paused && event == Lifecycle.Event.ON_RESUME) {
                    // Polling stops before the result is delivered, so a pending check cannot
                    // relaunch the activity afterwards.
                    BaseApp.getMainHandler().removeCallbacks(delayedCheck);
                    boolean hasStoragePermission = hasStoragePermission();
                    onPermissionResult(hasStoragePermission);
                    activity.getLifecycle().removeObserver(lifecycleObserver);
                } else if (event == Lifecycle.Event.ON_DESTROY) {
                    BaseApp.getMainHandler().removeCallbacks(delayedCheck);
                    activity.getLifecycle().removeObserver(lifecycleObserver);
                }
            }
        }
    };

    private Runnable delayedCheck = new Runnable() {
        @Override
        public void run() {
            // Any duplicate pending post is removed so that only one polling chain runs.
            BaseApp.getMainHandler().removeCallbacks(delayedCheck);
            // Polling ends silently once the activity is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                if (hasStoragePermission()) {
                    // This only brings the app back while the user is still in settings. The
                    // result itself is delivered by the observer's resume branch.
                    Storage11PermissionCheck.restartActivity(activity);
                } else {
                    BaseApp.postDelayed(delayedCheck, 2000L);
                }
            }
        }
    };


    public Storage11PermissionCheck setGuideCallback(IGuideCallback iGuideCallback) {
        this.guideCallback = iGuideCallback;
        return this;
    }

    public Storage11PermissionCheck setCallback(ICallback iCallback) {
        this.callback = iCallback;
        return this;
    }

    public interface IGuideCallback {
        void onGuideDismiss();

        void onGuideShow();
    }

    public interface ICallback {
        void onResult(boolean isGranted);
    }

    /**
     * When access is already held, the result is delivered synchronously and the activity is not
     * touched. Otherwise the observer is added before settings opens so that the pause it causes
     * is seen. If settings cannot be started, no polling or guide begins, but the observer stays
     * attached and a later pause and resume still deliver a result.
     */
    public void checkPermission(AppCompatActivity activity) {
        if (hasStoragePermission()) {
            onPermissionResult(true);
        } else {
            this.activity = activity;
            this.paused = false;
            activity.getLifecycle().addObserver(this.lifecycleObserver);
            if (openAllFilesSettings(activity)) {
                BaseApp.getMainHandler().removeCallbacks(delayedCheck);
                BaseApp.postDelayed(this.delayedCheck, 2000L);
                IGuideCallback iGuideCallback = this.guideCallback;
                if (iGuideCallback != null) {
                    iGuideCallback.onGuideShow();
                }
            }
        }
    }


    /**
     * Returns false when starting the intent throws, for example when no activity handles the
     * action, and true otherwise.
     */
    public boolean openAllFilesSettings(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean hasStoragePermission() {
        return Environment.isExternalStorageManager();
    }
}
