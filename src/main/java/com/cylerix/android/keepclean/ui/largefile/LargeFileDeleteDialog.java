/*
 * Deletes a list of file paths inside a progress dialog, removing one file per 500 ms tick and
 * showing how many were removed against the total. setFiles and setCompleteCallBack have to be
 * called before initData runs, because initData reads the list size and starts the deletion stream
 * at once. Each successful delete adds to a shared count and list. The callback receives that list
 * with true when the stream completes, or with false when it is disposed early, as after cancel.
 * After completion a delayed runnable closes the dialog, and onDismiss removes it if the dialog
 * closes first.
 */
package com.cylerix.android.keepclean.ui.largefile;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.ui.base.BaseDialog;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LargeFileDeleteDialog extends BaseDialog {
    @BindView(R.id.progress)
    ProgressBar progressBar;
    @BindView(R.id.delete_num)
    TextView tvDeleteNum;
    @BindView(R.id.total_num)
    TextView tvTotalNum;
    @BindView(R.id.desc)
    TextView tvDesc;
    @BindView(R.id.btn_cancel)
    TextView tvCancel;

    private CompleteCallBack callBack;
    private List<String> files;
    /**
     * Each tick checks this flag; cancelDeleting clears it, and the next tick then disposes the
     * stream instead of deleting a file.
     */
    private boolean deleting = true;
    private int deletedCount = 0;
    private int totalCount = 0;
    private List<String> deletedFiles = new ArrayList<>();
    private Disposable disposable;

    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 800 ms after completion. When the dialog is detached or no longer visible it
            // removes itself instead of dismissing, and dismissAllowingStateLoss lets the
            // dismissal go through even after state was saved.
            if (isDetached()) {
                BaseApp.getMainHandler().removeCallbacks(this);
                return;
            }
            if (isVisible()) {
                try {
                    dismissAllowingStateLoss();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } else {
                BaseApp.getMainHandler().removeCallbacks(this);
            }
        }
    };

    private void cancelDeleting() {
        deleting = false;
    }

    private void startDeleting() {
        if (files == null) {
            return;
        }
        // zip pairs the n-th path with the n-th interval tick, so three files are deleted at about
        // 500, 1000 and 1500 ms, and the stream completes once the paths run out;
        // LargeFileNameMapper keeps only the path.
        deleting = true;
        // one file is deleted per 500 ms tick
        disposable = Observable.zip(Observable.fromIterable(files)
                        .observeOn(AndroidSchedulers.mainThread()),
                Observable.interval(500L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread()),
                LargeFileNameMapper.INSTANCE)
                .doOnNext(new Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if (deleting) {
                            // A failed delete is neither counted nor added to deletedFiles, so
                            // deletedCount can end below totalCount.
                            boolean deleted = new File(s).delete();
                            if (deleted) {
                                deletedFiles.add(s);
                                ++deletedCount;
                                updateProgress();
                            }
                        } else {
                            // Disposing here triggers doOnDispose, which reports false with the
                            // files deleted so far.
                            disposable.dispose();
                        }
                    }
                })
                .doOnComplete(() -> {
                    try {
                        BaseApp.getMainHandler().removeCallbacks(dismissRunnable);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    try {
                        BaseApp.getMainHandler().postDelayed(dismissRunnable, 800L);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // true means the stream went through every path; deletedFiles holds only those
                    // whose delete succeeded.
                    if (callBack != null) {
                        callBack.onComplete(true, deletedFiles);
                    }
                })
                .doOnDispose(() -> {
                    if (callBack != null) {
                        callBack.onComplete(false, deletedFiles);
                    }
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                    }
                });
    }

    private void updateProgress() {
        // Returns early once detached and posts to the UI thread only while the host activity is
        // alive, then checks detachment again because the post runs later.
        if (isDetached()) {
            return;
        }
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            activity.runOnUiThread(() -> {
                if (isDetached()) {
                    return;
                }
                if (tvDeleteNum != null) {
                    tvDeleteNum.setText(String.valueOf(deletedCount));
                }
                if (progressBar != null) {
                    // The bar takes an int percentage: if divideWithDefaultScale yields 0.25 for 3
                    // of 12 files, the bar is set to 25, and the cast truncates any fraction.
                    float progress = (float) CleanUnitUtil.divideWithDefaultScale(deletedCount, totalCount);
                    progressBar.setProgress((int) (progress * 100));
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_whatsapp_file_delete;
    }

    @Override
    protected void initViews(View view) {

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initData() {
        tvDeleteNum.setText("0");
        // totalCount is set before startDeleting so progress updates have their divisor; a null
        // list gives 0, and startDeleting then returns without building a stream.
        totalCount = files != null ? files.size() : 0;
        tvTotalNum.setText("/" + totalCount);
        tvCancel.setText(getString(R.string.WhatsAppCleaning_CancelDelete));
        startDeleting();
        tvDesc.setText(getString(R.string.Largefile_deleting));
    }

    @OnClick(R.id.btn_cancel)
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // This only clears the flag, so the stream stops at its next tick rather than at
                // once.
                cancelDeleting();
                dismiss();
                break;
        }
    }

    public void setCompleteCallBack(CompleteCallBack callBack) {
        this.callBack = callBack;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        try {
            // Removes a pending auto-dismiss so it cannot run after the dialog has already closed.
            BaseApp.getMainHandler().removeCallbacks(dismissRunnable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
        // Returning false leaves key events, back included, unhandled here.
        return false;
    }

    public interface CompleteCallBack {
        void onComplete(boolean deleteAll, List<String> files);
    }
}
