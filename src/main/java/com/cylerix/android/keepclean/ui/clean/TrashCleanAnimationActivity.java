/*
 * Runs the cleaning screen. It deletes the paths handed over through the static pendingTrashList,
 * and optionally cleans memory, on an IO thread. Meanwhile a fan spins, six images grow in the
 * centre, the shown size counts down to zero and the background fades between two colours.
 * initData reads the intent extras, takes the pending list and picks a duration, then starts the
 * colour, size and cleaning work. The flags cleanFinished, animationEnded, backPressed and paused
 * decide when the result page opens: after both cleaning and the countdown end, by a delayed
 * handler message, by back press, or on a CleanIAdCloseCommand event.
 */
package com.cylerix.android.keepclean.ui.clean;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepclean.command.CleanIAdCloseCommand;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * @explain  清理中
 */
public class TrashCleanAnimationActivity extends BaseActivity {

    @BindView(R.id.fan_view)
    ImageView mFanView;
    @BindView(R.id.trash_size)
    TextView tvCleanedSize;
    @BindView(R.id.unit_tv)
    TextView tvUnit;
    /**
     * Taken from pendingTrashList in initData; null means there are no paths to delete.
     */
    private List<String> trashList;
    /**
     * Byte count from the "intent_trash_result_size" extra; cleanedSize is set equal to it and is
     * never reduced, so the result page gets the full original size.
     */
    long trashResultSize;
    long cleanedSize;
    boolean isCleanRam;
    /**
     * cleanFinished is set by the cleaning subscriber and animationEnded by the size animator's
     * end callback; whichever arrives second sees the other flag and opens the results.
     */
    boolean cleanFinished;
    @BindView(R.id.layout_main)
    View mLayoutMain;
    @BindView(R.id.rotate_view)
    RelativeLayout mRlAnim;
    private int fromPage;
    /**
     * In milliseconds, either 2000 or 4000 (see initData); it sets the fan, size, image and
     * fallback-message timings.
     */
    int animationDuration;
    RotateAnimation fanRotateAnimation;
    ValueAnimator sizeAnimator;
    Disposable cleanDisposable;
    /**
     * Once back has opened the result page, this stops the animation-end path from opening it
     * again.
     */
    private boolean backPressed;
    /**
     * Set in onPause; it stops the addAnimPhoto chain from adding further images.
     */
    private boolean paused;
    private boolean animationEnded;
    /**
     * 存储动画的image
     */
    private int[] animationIcons = new int[]{
            R.drawable.ic_animationuse1,
            R.drawable.ic_animationuse2,
            R.drawable.ic_animationuse3,
            R.drawable.ic_animationuse4,
            R.drawable.ic_animationuse5,
            R.drawable.ic_animationuse6
    };
    // 待清理的路径列表  先短暂存到这里
    public static List<String> pendingTrashList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clean_animation_layout;
    }

    @Override
    protected void initView() {
    }

    /**
     * A message with what == 1 is sent animationDuration after cleaning ends, as a fallback exit;
     * onDestroy removes any that are still pending.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (1 == msg.what) {
                finishPage();
            }
            return false;
        }
    });

    /**
     * 清理结束finish本页面 增加优化结果页
     */
    private void finishPage() {
        L.logError("finishThisPage isFinishingOrDestroyed = " + isActivityDestroyed());
        // The work is deferred through BaseApp.post, and the runnable does nothing once
        // isActivityDestroyed reports true, so repeated calls from the several exit paths are
        // skipped after a destroy.
        BaseApp.post(new Runnable() {

            @Override
            public void run() {
                if (!isActivityDestroyed()) {
                    // Resets the counter text to "0" before leaving.
                    if (tvCleanedSize != null) tvCleanedSize.setText("0");
                    finish();
                    // 进入垃圾扫描结果页
                    IntentUtil.openTrashCleanResult(TrashCleanAnimationActivity.this, fromPage, cleanedSize);
                }
            }
        });
    }


    /**
     * The animator only produces a fraction curve with an accelerate-decelerate timing; the caller
     * attaches the listeners.
     */
    private ValueAnimator createSizeAnimator(long duration, float... floats) {
        ValueAnimator animator = new ValueAnimator();
        animator.setFloatValues(floats);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(duration);
        return animator;
    }

    /**
     * 清理大小从总量递减到0的动画
     */
    private void startSizeAnimation() {
        sizeAnimator = createSizeAnimator(animationDuration, 1f, 0.0f);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The listener reads the animated fraction (0 to 1), not the 1-to-0 values. So
                // with cleanedSize 1000 and fraction 0.25, it shows the converted form of 750
                // bytes.
                float value = animation.getAnimatedFraction();
                StorageSize s = StorageUtil.convertStorageSize((long) (cleanedSize * (1 - value)));
                if (tvCleanedSize != null && tvUnit != null) {
                    tvCleanedSize.setText(CleanUnitUtil.formatNumber(s.value));
                    tvUnit.setText(s.unit);
                }
            }
        });
        sizeAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also reached when cancel() runs from onBackPressed or onStop, because cancel
                // ends the animator.
                if (isFinishing()) {
                    return;
                }
                L.logDebug("onAnimation  End toTrashResultActivity");
                animationEnded = true;
                // This opens the results only if cleaning already reported done and back was not
                // pressed; otherwise the cleaning subscriber does it when it arrives.
                if (cleanFinished && !backPressed) {
                    finishWithResult();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void finishWithResult() {
        finishPage();
    }

    private void startFanRotation() {
        L.logDebug("duration  >>> " + animationDuration);
        paused = false;
        // The angle is 360 × (animationDuration / 1000) using integer division: 2000 ms gives 720
        // degrees and 4000 ms gives 1440, one turn per second of duration.
        fanRotateAnimation = new RotateAnimation(0, 360* ((float) (animationDuration / 1000)),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fanRotateAnimation.setDuration(animationDuration);
        //设置加速器
        fanRotateAnimation.setInterpolator(new AccelerateInterpolator());

        mFanView.startAnimation(fanRotateAnimation);
        // Starts the image chain at index 0 at the same moment the fan starts.
        addAnimPhoto(0);
    }

    /**
     * 背景色渐变动画时长
     */
    private long colorDuration = TimeUnit.MILLISECONDS.toMillis(3000);

    private void startColorAnimation() {
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        // 3秒钟 背景色过渡
        colorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                final int color;
                if (colorProgress < 1) {
                    color = (Integer) evaluator.evaluate(colorProgress, getResources().getColor(R.color.bg_accelerate_cleaning_start), getResources().getColor(R.color.bg_accelerate_cleaning_end));
                    colorProgress += 30f / colorDuration;
                } else {
                    color = getResources().getColor(R.color.bg_accelerate_cleaning_end);
                }
                // Views are changed only on the UI thread, and the change is skipped once the
                // activity is finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        mLayoutMain.setBackgroundColor(color);
                        titleBar.setBackgroundColorResource(color);
                        statusBarView.setBackgroundColor(color);
                    }
                });
            }
        }, 0, 30);
    }

    /**
     * 开始清理
     */
    private void startCleaning() {
        // cleanTrashFiles runs on an IO thread and the result arrives on the main thread. Success
        // and error are handled identically, so a failed clean still leads to the result page.
        Observable.create(new ObservableOnSubscribe() {
            @Override
            public void subscribe(ObservableEmitter observableEmitter) throws Exception {
                observableEmitter.onNext(cleanTrashFiles());
            }
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                L.logDebug("clean 完成");
                cleanFinished = true;
                // The countdown already finished, so the results open now instead of from the
                // animation-end callback.
                if (animationEnded) {
                    finishWithResult();
                }
                // A fallback exit through the handler, animationDuration later, in case the
                // animation-end path never fires.
                handler.sendEmptyMessageDelayed(1, animationDuration);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                L.logDebug("cleanTrash err :" + throwable.getMessage());
                cleanFinished = true;
                if (animationEnded) {
                    finishWithResult();
                }
                handler.sendEmptyMessageDelayed(1, animationDuration);
            }
        });
        // The animations start right after subscribing, so they run alongside the deletion rather
        // than after it.
        if (sizeAnimator != null) sizeAnimator.start();
        startFanRotation();
    }

    private Timer colorTimer = new Timer();
    private float colorProgress = 0.0f;

    @Override
    protected void initListeners() {
        // Any CleanIAdCloseCommand posted on RxBus closes this screen and opens the results;
        // errors from the stream are ignored.
        RxBus.getInstance().observe(CleanIAdCloseCommand.class).compose(bindToLifecycle()).subscribe(new Consumer<CleanIAdCloseCommand>() {
            @Override
            public void accept(CleanIAdCloseCommand model) {
                finishPage();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
            }
        });
    }

    /**
     * 清理垃圾文件
     */
    public long cleanTrashFiles() {
        // Memory is cleaned first when the "is_clean_ram" extra was true, then each non-empty path
        // goes to cleanPath and its result is logged. The returned 0 only serves as the item
        // emitted to the subscriber.
        if (isCleanRam) {
            CleanUtils.getInstance().cleanMemory(getApplicationContext());
        }
        if (trashList != null) {
            L.logDebug("trashList.size ==>> " + trashList.size());
            for (String s : trashList) {
                if (!TextUtils.isEmpty(s)) {
                    L.logDebug("清理了垃圾 ：" + s + " >>>> " + CleanUtils.getInstance().cleanPath(s));
                }
            }
            L.logDebug("clean trashList.size ==>> end");
        }
        return 0;
    }

    /**
     * The image size is in dp (converted to px below) and the delay between images is in ms.
     */
    int photoSize = 200;
    int photoDelay = 500;

    /**
     * 添加动画图片到视图  添加6次
     */
    private void addAnimPhoto(int index) {
        // The method calls itself through handler.postDelayed, adding one image per call. Without
        // a pause it adds indices 0 to 5 at 0, 500, …, 2500 ms and stops at the array length.
        if (paused) {
            return;
        }
        if (index >= animationIcons.length) {
            return;
        }
        // Inflated without a parent, so the 200 dp square size and centring are set explicitly
        // through RelativeLayout params.
        View view = LayoutInflater.from(getBaseContext())
                .inflate(R.layout.layout_add_photo_item, null);
        int size = DeviceUtils.dpToPx(photoSize);
        RelativeLayout.LayoutParams rlParams;
        rlParams = new RelativeLayout.LayoutParams(size, size);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        view.setLayoutParams(rlParams);
        ImageView ivPhoto = view.findViewById(R.id.iv_photo);
        ivPhoto.setImageResource(animationIcons[index]);
        Animation composePhotoAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.compose_photo_rotation_scale);
        composePhotoAnim.setDuration(animationDuration);
        composePhotoAnim.setInterpolator(new AccelerateInterpolator());
        addRlAnimView(view);
        // Keeps each image at its final transform after its animation ends, so the images stay
        // stacked.
        composePhotoAnim.setFillAfter(true);
        view.startAnimation(composePhotoAnim);
        handler.postDelayed(() -> addAnimPhoto(index + 1), photoDelay);
    }

    /**
     * 添加缩放合成的image view
     *
     * @param view 需要添加过程运行的动画
     */
    public void addRlAnimView(View view) {
        if (mRlAnim != null)
            mRlAnim.addView(view);
    }

    /*
     * 回退键取消动画  直接进入结果页
     */
    @Override
    public void onBackPressed() {
        // The flag is set before cancel() because cancel fires onAnimationEnd while the activity
        // is not yet finishing; the flag stops that callback from opening a second result page.
        backPressed = true;
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        IntentUtil.openTrashCleanResult(this, fromPage, cleanedSize);
        finish();
    }

    @Override
    public void onDestroy() {
        // Stops the timer, removes the images and clears the pending fallback message, so neither
        // the timer nor that message can touch the closed screen.
        super.onDestroy();
        disposeCleanTask();
        if (mRlAnim != null) {
            mRlAnim.removeAllViews();
            mRlAnim = null;
        }
        if (mFanView != null) {
            mFanView = null;
        }
        if (colorTimer != null) {
            colorTimer.cancel();
            colorTimer = null;
        }
        handler.removeMessages(1);
    }

    @Override
    public void onPause() {
        // Stops new images and freezes the countdown where it is.
        markPaused();
        if (sizeAnimator != null) sizeAnimator.pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Cancelling here also triggers onAnimationEnd; if cleaning is already done, that path can
        // open the results while the activity stops. The animator is dropped afterwards, so a
        // later onPause or onBackPressed finds null.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        super.onStop();
        if (fanRotateAnimation != null) {
            fanRotateAnimation.cancel();
        }
        if (sizeAnimator != null) {
            sizeAnimator = null;
        }
    }

    private void disposeCleanTask() {
        if (cleanDisposable != null) {
            cleanDisposable.dispose();
            cleanDisposable = null;
        }
    }

    private void markPaused() {
        paused = true;
    }

    @Override
    protected void initData() {
        fromPage = getIntent().getIntExtra("extra_from", -1);
        // The caller must set pendingTrashList before launching. Clearing it here means a later
        // launch does not reuse the same list.
        trashList = pendingTrashList;
        pendingTrashList = null;
        trashResultSize = getIntent().getLongExtra("intent_trash_result_size", 0);
        // Results of 1073741824 bytes or more run 4000 ms; for example, a 500,000,000-byte result
        // runs 2000 ms.
        animationDuration = trashResultSize >= 1073741824 ? 4000 : 2000;
        isCleanRam = getIntent().getBooleanExtra("is_clean_ram", false);
        cleanedSize = trashResultSize;
        StorageSize s = StorageUtil.convertStorageSize(trashResultSize);
        // The first frame uses formatStorageSize; later frames use formatNumber on the value.
        tvCleanedSize.setText(CleanUnitUtil.formatStorageSize(s));
        tvUnit.setText(s.unit);



        if (fromPage == 1) {
            titleBar.setSubPageTitle(R.string.Home_JunkFiles);
            startSizeAnimation();

        } else {
            titleBar.setSubPageTitle(R.string.Home_JunkFiles);
        }
        // Order: the colour fade starts, the size animator is created but not started, then
        // startCleaning starts it together with the fan.
        startColorAnimation();
        startSizeAnimation();
        startCleaning();
    }

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        // Sets the status bar colour from the c5 colour resource.
        setStatusBarColor(R.color.c5);
    }
}
