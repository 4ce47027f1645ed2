/*
 * Shows one Media item passed in through the intent, either as an image loaded with Glide or as a
 * video played in a VideoView, and offers save, share and delete actions on it. start builds the
 * intent; initOthers reads it, finishes at once if no Media was passed, picks image or video from
 * the file path, and switches the bottom bars by the show type. Deleting goes through
 * ImageCleanDeleteHelper for images and through a confirm dialog plus a background file delete for
 * videos. Both delete paths post an AppSpecialFileCalculateCommand on RxBus and then close the
 * screen, and a DelayDismissCommand arriving on RxBus closes it too.
 */
package com.cylerix.android.keepclean.special.clean;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.FileConstants;
import com.cylerix.android.keepclean.special.command.AppSpecialFileCalculateCommand;
import com.cylerix.android.keepclean.special.command.DelayDismissCommand;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog;
import com.cylerix.android.keepclean.util.CleanUtils;
import com.cylerix.android.keepclean.util.MediaFileUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.GlideUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ToastUtils;
import com.pelrivik.android.keepfile.ui.filerecovery.util.ShareUtil;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppSpecialMediaViewActivity extends BaseActivity {
    /**
     * Intent extra keys: start writes all of them except EXTRA_DESC, and initOthers reads all
     * four.
     */
    public static String EXTRA_CALCULATE_TYPE = "INTENT_APP_SPECIAL_IMAGE_CALCULATE_TYPE";
    public static String EXTRA_IMAGE_INFO = "INTENT_APP_SPECIAL_IMAGE_INFO";
    public static String EXTRA_SHOW_TYPE = "INTENT_APP_SPECIAL_SHOW_TYPE";
    public static String EXTRA_DESC = "INTENT_APP_SPECIAL_DESC";

    @BindView(R.id.image)
    ImageView ivPhoto;
    @BindView(R.id.btn_save)
    TextView tvBtnSave;
    @BindView(R.id.btn_send)
    TextView tvBtnSend;
    @BindView(R.id.funcBtn)
    ImageView ivVideoFunc;
    @BindView(R.id.btn_delete)
    TextView mBtnDelete;
    @BindView(R.id.progressTime)
    TextView videoTime;
    @BindView(R.id.progressTimeTotal)
    TextView videoTimeTotal;
    @BindView(R.id.bottom_bar)
    View lyBottom;
    @BindView(R.id.bottomDelBar)
    View bottomDelBar;
    @BindView(R.id.tvDecs)
    TextView tvDecs;

    /**
     * Attached to videoView only when the media is a video.
     */
    MediaController mediaController;

    private Media media;
    private VideoView videoView;
    /**
     * Set from the media path in initOthers; it picks image or video display and decides which
     * delete flow showDeleteConfirm uses.
     */
    private boolean isPicture;
    private boolean isFromZq;
    /**
     * -1 means there is nothing to restore; onPause stores the playback position and onResume
     * seeks back to it and resets it to -1.
     */
    private int pausePosition = -1;
    /**
     * Created as the last step of initOthers, so it exists only when a Media was passed in.
     */
    private ImageCleanDeleteHelper deleteHelper;
    /**
     * 查看图片大图中显示方式
     * 0：默认
     * 1：普通显示状态，但是delete键更换
     * 2：delete键更换，并显示描述文字
     */
    private int showType = 0;
    /**
     * Optional text from EXTRA_DESC, shown in tvDecs only when showType is 2 and the text is
     * non-empty.
     */
    private String desc;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_special_image_viewer;
    }

    @Override
    protected void initListeners() {
        // bindToLifecycle ties the subscription to the activity's lifecycle, and the empty error
        // handler keeps a stream error from crashing the screen.
        RxBus.getInstance().observe(DelayDismissCommand.class)
                .compose(bindToLifecycle())
                .subscribe((Consumer<DelayDismissCommand>) command -> {
                    finish();
                }, e -> {

                });
    }

    /**
     * One handler serves all five buttons; isFastClick drops rapid repeat taps before any branch
     * runs.
     */
    @OnClick({R.id.btn_save, R.id.btn_send, R.id.btnBottomDel, R.id.btn_delete, R.id.funcBtn})
    void onClick(View v) {
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_save:
                saveToAlbum();
                break;
            case R.id.btn_send:
                shareMedia();
                break;
            case R.id.btnBottomDel:
                // In show type 2 the bottom delete button asks whether to leave the screen instead
                // of deleting, and confirming calls onBackPressed. For any other show type this
                // case has no break, so control falls into the btn_delete case and shows the
                // delete confirmation.
                if (showType == 2) {
                    TrashExitDialog trashExitDialog = new TrashExitDialog();
                    trashExitDialog.setTitle(getString(R.string.Scan_photo_cancel));
                    trashExitDialog.setContent(getString(R.string.Scan_photo_cancel_tips));
                    trashExitDialog.setConfirmText(getString(R.string.dialog_btn_confirm));
                    trashExitDialog.bindLifecycle(AppSpecialMediaViewActivity.this);
                    trashExitDialog.showIn(getSupportFragmentManager());
                    trashExitDialog.setConfirmListener(new CommonDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(View view) {
                            onBackPressed();
                        }
                    });
                    return;
                }
            case R.id.btn_delete:
                showDeleteConfirm();
                break;
            case R.id.funcBtn:
                togglePlayback();
                break;
            default:
                break;
        }
    }

    /**
     * Images use the helper's own dialog, while videos get a TrashExitDialog whose confirm button
     * runs deleteMedia. The early return keeps a dialog from being attached to a destroyed
     * activity.
     */
    private void showDeleteConfirm() {
        if (isActivityDestroyed()) {
            return;
        }
        onDialogPrepare();
        if (isPicture) {
            deleteHelper.showDeleteDialog();
        } else {
            TrashExitDialog dialog = new TrashExitDialog();
            dialog.setTitle(getString(R.string.WhatsAppCleaning_Dialoge_Title));
            dialog.setContent(getString(R.string.WhatsAppCleaning_Dialoge_Content));
            dialog.setConfirmText(getString(R.string.WhatsAppCleaning_Dialoge_Title));
            dialog.setCancelText(getString(R.string.WhatsAppCleaning_Dialoge_ButtonCancel));
            dialog.setConfirmListener(new CommonDialog.ConfirmListener() {
                @Override
                public void onConfirm(View v) {
                    deleteMedia();
                }
            });
            dialog.setCancelListener(new CommonDialog.CancleListener() {
                @Override
                public void onCancel(View v) {
                    if (isFromZq) {
                    }
                }
            });
            // No dialog is shown while the activity is already finishing.
            if (!isFinishing())
                dialog.show(getSupportFragmentManager(), AppSpecialMediaViewActivity.class.getName());
        }
    }

    private void onDialogPrepare() {
    }

    /**
     * Deletes the file on the io scheduler and returns to the main thread to close the screen. The
     * file named by media.title (when that string is non-empty and the file exists) is removed,
     * and the recalculate command is posted, only if deleting media.path succeeded. onNext fires
     * either way, so the screen closes even when the delete fails.
     */
    private void deleteMedia() {
        Observable.create((Observable.OnSubscribe<Object>) subscriber -> {
            onDeleteStart();
            if (new File(media.path).delete()) {
                if (!TextUtils.isEmpty(media.title)) {
                    File file = new File(media.title);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                RxBus.getInstance().post(new AppSpecialFileCalculateCommand(media, true));
            }
            subscriber.onNext("");
            subscriber.onCompleted();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(s -> {
                    // The activity may already be finishing by the time the background work
                    // returns.
                    if (isFinishing()) {
                        return;
                    }
                    finish();
                }, e -> {
                    L.logError(e.getMessage());
                });
    }

    private void onDeleteStart() {
    }

    /**
     * The helper reads the single path to delete from getPaths and calls setPaths back; that
     * callback posts the recalculate command for this media and closes the screen.
     */
    private void initDeleteHelper() {
        deleteHelper = new ImageCleanDeleteHelper(this, new ImageCleanDeleteHelper.Callback() {
            @Override
            public void setPaths(@NotNull ArrayList<String> paths) {
                onDeleteStart();
                RxBus.getInstance().post(new AppSpecialFileCalculateCommand(media, true));
                finish();
            }

            @NotNull
            @Override
            public ArrayList<String> getPaths() {
                ArrayList<String> paths = new ArrayList<>();
                paths.add(media.path);
                return paths;
            }
        });
    }

    /**
     * Copies the file into the camera folder when media.type is 1 or 2, and into the backup folder
     * otherwise, keeping displayName as the file name. A separator is appended when the folder
     * path lacks one, so a path such as /x/Camera becomes /x/Camera/ before the name is joined.
     */
    private void saveToAlbum() {
        String path;
        if (media.type == 1 || media.type == 2) {
            path = FileConstants.Companion.getCameraPath();
        } else {
            path = FileConstants.Companion.getBackupPath();
        }
        if (path.lastIndexOf(File.separator) != (path.length() - 1)) {
            path += File.separator;
        }

        File from = new File(media.path);
        File to = new File(path + media.displayName);
        try {
            // A failed copy only prints the stack trace and shows no toast.
            CleanUtils.copyFile(from, to);
            ToastUtils.show(getResources().getString(R.string.Datacollation_Saveto, path));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Asks the media scanner to index the target path so the copy shows up in MediaStore.
        MediaScannerConnection.scanFile(this, new String[]{path + media.displayName}, null, null);
    }

    private void onShareStart() {
    }

    /**
     * ShareUtil takes a list, so the single media is wrapped in a one-element list.
     */
    private void shareMedia() {
        onShareStart();
        List<Media> medias = new ArrayList<>();
        medias.add(media);
        ShareUtil.shareMedia(this, medias);
    }

    /**
     * Uses the VideoView's current playing state to choose between pause and start, and swaps the
     * funcBtn icon to match.
     */
    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            ivVideoFunc.setImageResource(R.drawable.ic_pause);
        } else {
            videoView.start();
            ivVideoFunc.setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Packs the arguments into intent extras that initOthers reads back; media travels as a
     * Serializable extra and is read with getSerializableExtra.
     */
    public static void start(Context ctx, int type, Media media, boolean isZq, int byType, int showType) {
        Intent intent = new Intent(ctx, AppSpecialMediaViewActivity.class);
        intent.putExtra(EXTRA_CALCULATE_TYPE, type);
        intent.putExtra(EXTRA_IMAGE_INFO, media);
        intent.putExtra("is_zq", isZq);
        intent.putExtra("extra_by_type", byType);
        intent.putExtra(EXTRA_SHOW_TYPE, showType);
        ctx.startActivity(intent);
    }


    @Override
    protected void initView() {
    }

    /**
     * A missing Media finishes the activity and returns before anything uses it, so every later
     * step, including initDeleteHelper, can rely on media being set.
     */
    @Override
    protected void initOthers(Bundle savedInstanceState) {
        setDefaultStatusBarColor();
        videoView = (VideoView) findViewById(R.id.videoView);
        mediaController = new MediaController(this);
        titleBar.setPageTitle("");
        getIntent().getIntExtra(EXTRA_CALCULATE_TYPE, 0);
        media = (Media) getIntent().getSerializableExtra(EXTRA_IMAGE_INFO);
        if (media == null) {
            finish();
            return;
        }
        isFromZq = getIntent().getBooleanExtra("is_zq", false);
        getIntent().getIntExtra("extra_by_type", -1);


        isPicture = MediaFileUtil.isImageFile(media.path);
        showType = getIntent().getIntExtra(EXTRA_SHOW_TYPE, 0);
        desc = getIntent().getStringExtra(EXTRA_DESC);
        // Show types 1 and 2 hide the save/send/delete bar and show the single bottom delete bar
        // instead. Type 2 also shows desc and removes that bar's background, and type 0 keeps the
        // layout defaults.
        if (showType == 1) {
            bottomDelBar.setVisibility(View.VISIBLE);
            lyBottom.setVisibility(View.GONE);
        } else if (showType == 2) {
            bottomDelBar.setVisibility(View.VISIBLE);
            lyBottom.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(desc)) {
                tvDecs.setVisibility(View.VISIBLE);
                tvDecs.setText(desc);
            }
            bottomDelBar.setBackground(null);
        }
        if (isPicture) {//媒体类型（图片还是视频）
            titleBar.setSubPageTitle(getString(R.string.Home_WhatsAppArrangement_Picture));
            // In type 2 the subtitle becomes the bare file name, so /a/b/IMG_1.jpg shows as
            // IMG_1.jpg.
            if (showType == 2) {
                File file = new File(media.path);
                titleBar.setSubPageTitle(file.getName());
            }
            GlideUtils.loadImage(this, media.path, ivPhoto);
            videoView.setVisibility(View.GONE);
        } else {
            titleBar.setSubPageTitle(getString(R.string.Home_WhatsAppArrangement_Video));
            videoView.setVisibility(View.VISIBLE);
            // A video starts playing as soon as the screen opens, with the system MediaController
            // attached.
            videoView.setVideoPath(media.path);
            videoView.setMediaController(mediaController);
            videoView.start();
        }
        tvBtnSave.setTextColor(ContextCompat.getColor(this, R.color.i1));
        tvBtnSend.setTextColor(ContextCompat.getColor(this, R.color.i1));
        mBtnDelete.setTextColor(ContextCompat.getColor(this, R.color.i1));
        initDeleteHelper();
    }

    @Override
    protected void initData() {

    }


    /**
     * Playback is stopped only while it is still running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // canPause guards the pause, and the position is captured after pausing so onResume can
        // seek back to it.
        if (videoView.canPause()) {
            videoView.pause();
            pausePosition = videoView.getCurrentPosition();
            ivVideoFunc.setImageResource(R.drawable.ic_pause);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The saved position is restored once and then cleared, so a later resume without a pause
        // does not seek again.
        if (pausePosition >= 0 && videoView != null) {
            videoView.seekTo(pausePosition);
            pausePosition = -1;
        }
    }
}
