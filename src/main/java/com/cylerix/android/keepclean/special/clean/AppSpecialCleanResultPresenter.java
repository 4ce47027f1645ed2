package com.cylerix.android.keepclean.special.clean;

import android.content.Context;
import android.content.Intent;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.data.intentmodel.IntentModel;
import com.cylerix.android.keepclean.statistics.UpEventUtil;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.keepfile.ad.AdHelper;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Deletes the media that AppSpecialCleanPresenter.startClean handed over in IntentModel.mediaItems,
 * then tells the result screen the clean is over. The size shown is the one startClean computed.
 */
public class AppSpecialCleanResultPresenter extends BasePresenter<AppSpecialCleanResultContract.View>
        implements AppSpecialCleanResultContract.Presenter {

    private long cleanSize;
    private boolean fromClean;
    private Disposable cleanDisposable;

    public AppSpecialCleanResultPresenter(Context context, AppSpecialCleanResultContract.View view) {
        super(context, view);
    }

    @Override
    public void handleIntent(Intent intent) {
        cleanSize = intent.getLongExtra("intent_app_special_delete_file_size", 0L);
        if (viewRef.get() != null) {
            viewRef.get().showCleanedSize(cleanSize);
        }
        List<Media> mediaItems = IntentModel.INSTANCE.getMediaItems();
        cleanDisposable = Observable.fromCallable(() -> {
                    if (mediaItems != null) {
                        for (Media media : mediaItems) {
                            CleanUtils.getInstance().cleanPath(media.path);
                        }
                    }
                    return true;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> onCleanFinished(), throwable -> onCleanFinished());
    }

    private void onCleanFinished() {
        fromClean = true;
        IntentModel.INSTANCE.setMediaItems(null);
        if (viewRef.get() != null) {
            viewRef.get().notifyCleanEnd(cleanSize);
        }
    }

    @Override
    public boolean isFromClean() {
        return fromClean;
    }

    /**
     * Shows the cleaned size again (the screen may have been rebuilt meanwhile).
     */
    @Override
    public void refreshResult() {
        if (viewRef.get() != null) {
            viewRef.get().showCleanedSize(cleanSize);
        }
    }

    /**
     * The screen is closing: a clean still running is stopped.
     */
    @Override
    public void handleBack() {
        if (cleanDisposable != null && !cleanDisposable.isDisposed()) {
            cleanDisposable.dispose();
        }
    }

    @Override
    public void reportResult() {
        UpEventUtil.uploadEvent("KF_Appclean_Result", mContext);
    }

    /**
     * Loads the interstitial that the host may show when the user leaves the result.
     */
    @Override
    public void loadAd() {
        AdHelper.INSTANCE.preloadOpen();
    }
}
