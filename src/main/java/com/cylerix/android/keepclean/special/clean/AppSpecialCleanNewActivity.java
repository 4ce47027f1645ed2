/*
 * Drives a junk-cleaning screen that scans either one app, named by package in the launch intent,
 * or every known app listed in AppSpecialClean. initView creates the presenter. initOthers either
 * restores saved results or starts the scan animation and hands the package to the presenter. The
 * presenter reports back through the show* methods, refreshList and onScanFinished. Each show*
 * method caches its list and size in fields. onSaveInstanceState writes those lists to object
 * files under a random prefix and puts the sizes in the Bundle, and a re-created activity reads
 * them back instead of scanning again. Taps on groups and rows are forwarded to the presenter for
 * selection, media choosing and cleaning.
 */
package com.cylerix.android.keepclean.special.clean;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.constants.AppSpecialClean;
import com.cylerix.android.keepclean.data.model.AppSpecialTrash;
import com.cylerix.android.keepclean.receiver.AppInstallReceiver;
import com.cylerix.android.keepclean.special.command.CloseAppSpecialCleanActivityCommand;
import com.cylerix.android.keepclean.special.helper.SocialAppListHelper;
import com.cylerix.android.keepclean.special.widget.CarouselView;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepclean.ui.dialog.TrashExitDialog;
import com.cylerix.android.keepclean.ui.imageclean.TrashActivity;
import com.cylerix.android.keepclean.util.AppUtilsKt;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.syvitia.common.DisplayUtil;
import com.syvitia.libs.statistics.CoreEvents;
import com.jalvator.ads.optAdApi.renderview.IRenderView;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.dialog.CommonDialog;
import com.pelrivik.android.base.coustom.DensityUtil;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.coustom.view.recycler.ArrayRecyclerAdapter;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.FileUtils;
import com.pelrivik.android.base.utils.GlideUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.StorageUtil;
import com.pelrivik.android.base.utils.model.StorageSize;
import com.pelrivik.android.keepfile.ad.AdHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the view side of AppSpecialCleanContract. The presenter pushes results in through the
 * overridden show*, refreshList and onScanFinished callbacks, and calls getActivity when it needs
 * the hosting activity.
 */
public class AppSpecialCleanNewActivity extends BaseActivity implements AppSpecialCleanContract.View {

    @BindView(R.id.recyclerViewTypePic)
    RecyclerView recyclerViewTypePic;

    @BindView(R.id.recyclerViewTypeVideo)
    RecyclerView recyclerViewTypeVideo;

    @BindView(R.id.tvImgFileType)
    TextView tvImgFileType;

    @BindView(R.id.tvVideoFileType)
    TextView tvVideoFileType;

    @BindView(R.id.tvAudioFileType)
    TextView tvAudioFileType;

    @BindView(R.id.tvOhterFileType)
    TextView tvOhterFileType;

    /**
     * Created in initView. The restore path, onActivityResult and onPermissionsGranted null-check
     * it, while the click handler and refreshList call it directly.
     */
    private AppSpecialCleanContract.Presenter presenter;

    @BindView(R.id.lyImg)
    ViewGroup lyImg;

    @BindView(R.id.lyVideo)
    ViewGroup lyVideo;

    @BindView(R.id.lyFile)
    ViewGroup lyFile;

    @BindView(R.id.lyAudio)
    ViewGroup lyAudio;

    /**
     * The total junk size is split across tvTrash (number) and tvTrashType (unit) by
     * showTotalSize.
     */
    @BindView(R.id.tvTrash)
    TextView tvTrash;

    @BindView(R.id.tvTrashType)
    TextView tvTrashType;

    @BindView(R.id.tvRamFreeSize)
    TextView tvRamFreeSize;

    @BindView(R.id.typeImgDesc)
    TextView typeImgDesc;

    @BindView(R.id.typeVideoDesc)
    TextView typeVideoDesc;

    @BindView(R.id.typeFileDesc)
    TextView typeFileDesc;

    @BindView(R.id.typeVoiceDesc)
    TextView typeVoiceDesc;

    @BindView(R.id.tvBtnClear)
    TextView tvBtnClear;

    @BindView(R.id.vgClean)
    ViewGroup vgClean;

    @BindView(R.id.vgResult)
    ScrollView vgResult;

    @BindView(R.id.tvTrashSize)
    TextView tvTrashSize;

    @BindView(R.id.iv_icon)
    ImageView iv_icon;

    @BindView(R.id.tv_clean_title)
    TextView tv_clean_title;

    @BindView(R.id.lat_anim)
    LottieAnimationView lat_anim;

    @BindView(R.id.cl_anim)
    View cl_anim;

    /**
     * Holds one inflated row per AppSpecialTrash. showTrashList rebuilds it, and a tap on
     * uselessFileLayout sets every row's iv_select at once.
     */
    @BindView(R.id.mLayoutUselessAppList)
    LinearLayout mLayoutUselessAppList;

    @BindView(R.id.uselessFileLayout)
    View uselessFileLayout;

    /**
     * Group checkbox with three looks (none, all, partial), chosen by refreshList through the
     * image resource it sets.
     */
    @BindView(R.id.iv_UselessFile_select)
    ImageView ivUselessFileSelect;

    @BindView(R.id.ad_divider)
    View ad_divider;

    /**
     * Built by showExitDialog; confirming it finishes the activity.
     */
    private TrashExitDialog exitDialog;

    @BindView(R.id.carouselView)
    CarouselView carouselView;

    /**
     * An empty or null value means all-apps mode. Otherwise the screen works on this single
     * package: group selection is disabled, the trash rows are not built, and the clean button
     * shows a fixed label.
     */
    private String pkgName;

    /**
     * The extra key must match the one read in initOthers. A null package is allowed and opens
     * all-apps mode.
     */
    public static void start(Context context, String pkgName) {
        Intent intent = new Intent(context, AppSpecialCleanNewActivity.class);
        intent.putExtra("INTENT_APP_SPECIAL_PKG_NAME", pkgName);
        context.startActivity(intent);
    }

    @Override
    public RxBaseActivity getActivity() {
        return this;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_special_clean_new;
    }

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        setStatusBarColor(R.color.c5);

        // The right button gets the recycle-bin icon but starts hidden; refreshList makes it
        // visible once a non-empty trash list arrives.
        titleBar.setPageRightBtn(this, R.mipmap.icon_recycle_bin, -1);

        titleBar.setPageRightGone();
        titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.c5));

        pkgName = getIntent().getStringExtra("INTENT_APP_SPECIAL_PKG_NAME");

        // The core-function event is reported on every creation, including re-creation after a
        // state save. Both branches below report the same summary event.
        CoreEvents.reportCoreFunction("AppClean_Home");
        if (!TextUtils.isEmpty(pkgName)) {
            // 打点
            reportEvent("KF_Sum_Appclean");
            final String appName = AppInstallReceiver.getAppName(pkgName);
            titleBar.setSubPageTitle(getString(R.string.AppCleaning_AppClean, appName));
            SocialAppListHelper.INSTANCE.moveAppToFront(pkgName);
            tv_clean_title.setText(getString(R.string.AppCleaning_Scanning, appName));
            carouselView.setPackageIcon(pkgName);
        } else {
            titleBar.setSubPageTitle(getString(R.string.AppCleaning_appclean1));

            reportEvent("KF_Sum_Appclean");
        }
        // Only builds and configures the exit dialog; nothing here shows it.
        showExitDialog();

        // In single-app mode the group row can't be tapped and its checkbox is hidden; onClick
        // also returns early for this row as a second guard.
        if (!TextUtils.isEmpty(pkgName)) {
            uselessFileLayout.setClickable(false);
            ivUselessFileSelect.setVisibility(View.GONE);
        }

        SPHelper.getInstance().putLong("OPEN_TIME_APP_SPECIAL_CLEAN", System.currentTimeMillis());

        // 获取所有可以清理垃圾的APP
        List<String> pkgList = new ArrayList<>();
        // Collects the packages to scan. In all-apps mode this is every AppSpecialClean entry that
        // AppInstallReceiver reports as known. In single-app mode it is only the entry equal to
        // pkgName, and only if it is also known, so a package missing from the enum gives an empty
        // list. The list feeds only the all-apps title and carousel below.
        for (AppSpecialClean item : AppSpecialClean.values()) {
            if (TextUtils.isEmpty(pkgName)) {
                if (AppInstallReceiver.isKnownPackage(item.getPkgName())) {
                    pkgList.add(item.getPkgName());
                }
            } else {
                if (AppInstallReceiver.isKnownPackage(item.getPkgName())) {
                    if (item.getPkgName().equals(pkgName)) {
                        pkgList.add(item.getPkgName());
                    }
                }
            }
        }

        // The native ad is deferred until the activity is resumed rather than loaded during setup.
        runOnResume(() -> {
            loadAd();
            return null;
        });

        L.logDebug("saveObjectFile:initView");
        // Restore path after re-creation. useStatus is -1 until onScanFinished sets it to 1, and
        // key_start is the random file prefix written by onSaveInstanceState.
        if (savedInstanceState != null) {
            useStatus = savedInstanceState.getInt("USE_STATUS_ASASA");
            String key_start = savedInstanceState.getString("USE_FILE_KEY", "");
            L.logDebug("saveObjectFile:initView,key_start:" + key_start);

            // All three conditions must hold. A missing presenter, an unfinished scan or an empty
            // prefix falls through to a fresh scan below.
            if (useStatus != -1 && ObjectUtils.isNotEmpty(key_start)
                    && presenter != null) {

                if (cl_anim != null) {
                    cl_anim.setVisibility(View.GONE);
                }

                L.logDebug("saveObjectFile:initView1");

                // These names must be built exactly as in onSaveInstanceState: the prefix followed
                // by the list name and ".txt".
                String path_app_special_trash_list = key_start + "mAppSpecialTrashList.txt";
                String path_mImageList = key_start + "mImageList.txt";
                String path_mVideoList = key_start + "mVideoList.txt";
                String path_mVoiceList = key_start + "mVoiceList.txt";
                String path_mDocList = key_start + "mDocList.txt";
                try {
                    // Each list is appended into the presenter's arrange helper: images to type 1,
                    // videos to type 2, voice to type 3 and documents to type 4. A file that was
                    // never written (the list was empty at save time) yields nothing and is
                    // skipped.
                    MediaList imgList = FileUtils.getObject(this, path_mImageList, MediaList.class);
                    if (imgList != null && ObjectUtils.isNotEmpty(imgList.getList())) {
                        L.logDebug("saveObjectFile:initView2," + imgList.getList().size());
                        presenter.getArrangeHelper().getType1Medias().addAll(imgList.getList());
                    }

                    MediaList videoList = FileUtils.getObject(this, path_mVideoList, MediaList.class);
                    if (videoList != null && ObjectUtils.isNotEmpty(videoList.getList())) {
                        L.logDebug("saveObjectFile:initView3," + videoList.getList().size());
                        presenter.getArrangeHelper().getType2Medias().addAll(videoList.getList());
                    }

                    MediaList voiceList = FileUtils.getObject(this, path_mVoiceList, MediaList.class);
                    if (voiceList != null && ObjectUtils.isNotEmpty(voiceList.getList())) {
                        L.logDebug("saveObjectFile:initView4," + voiceList.getList().size());
                        presenter.getArrangeHelper().getType3Medias().addAll(voiceList.getList());
                    }

                    MediaList docList = FileUtils.getObject(this, path_mDocList, MediaList.class);
                    if (docList != null && ObjectUtils.isNotEmpty(docList.getList())) {
                        L.logDebug("saveObjectFile:initView5," + docList.getList().size());
                        presenter.getArrangeHelper().getType4Medias().addAll(docList.getList());
                    }

                    // The trash list goes through showTrashList, which also re-caches it and the
                    // useless-file size in this activity's fields.
                    AppSpecialTrashList appSpecialList = FileUtils.getObject(this, path_app_special_trash_list, AppSpecialTrashList.class);
                    if (appSpecialList != null && ObjectUtils.isNotEmpty(appSpecialList.getList())) {
                        L.logDebug("saveObjectFile:initView6," + appSpecialList.getList().size());
                        this.showTrashList(savedInstanceState.getLong("mUselessFileSize"), appSpecialList.getList());
                    }

                    // The files are deleted once read; every save writes under a new random
                    // prefix, so a prefix is only used once. If a read above throws, these
                    // deletions are skipped by the catch.
                    FileUtils.deleteObjectFile(this, path_app_special_trash_list);
                    FileUtils.deleteObjectFile(this, path_mImageList);
                    FileUtils.deleteObjectFile(this, path_mVideoList);
                    FileUtils.deleteObjectFile(this, path_mVoiceList);
                    FileUtils.deleteObjectFile(this, path_mDocList);
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                // Sizes come from the Bundle rather than the files, so a group's size is restored
                // even when its list file was not written.
                imageListSize = savedInstanceState.getLong("mImageListSize");
                videoListSize = savedInstanceState.getLong("mVideoListSize");
                voiceListSize = savedInstanceState.getLong("mVoiceListSize");
                docListSize = savedInstanceState.getLong("mDocListSize");
                trashSize = savedInstanceState.getLong("mTrashSize");

                L.logDebug("saveObjectFile:initView6" + ",mImageListSize:" + imageListSize
                        + ",mVideoListSize:" + videoListSize + ",mVoiceListSize:" + voiceListSize + ",mDocListSize:" + docListSize);
                presenter.getArrangeHelper().setType1Size(imageListSize);
                presenter.getArrangeHelper().setType2Size(videoListSize);
                presenter.getArrangeHelper().setType3Size(voiceListSize);
                presenter.getArrangeHelper().setType4Size(docListSize);
                showTotalSize(trashSize);
                // After the presenter re-renders, onScanFinished runs with useStatus already
                // non-negative, so it skips the interstitial ad and only hides the scan overlay
                // and shows the results.
                presenter.updateView();
                refreshList();

                onScanFinished();
                showResultView();
                if (vgResult != null) {
                    vgResult.setVisibility(View.VISIBLE);
                }

                // Returning here skips the scan animation and setSpecialPkg, so the presenter does
                // not scan again.
                return;
            }
        }

        // Clears the first-visit flag the first time this screen opens; the value is not otherwise
        // used here.
        if (SPHelper.getInstance().getBoolean("is_first_to_whatsapp_clear", true)) {
            SPHelper.getInstance().putBoolean("is_first_to_whatsapp_clear", false);
        }

        lat_anim.setAnimation("universal_scan.json");
        lat_anim.playAnimation();

        // All-apps title counts the collected packages; with three known apps the count argument
        // is "3".
        if (TextUtils.isEmpty(pkgName)) {
            tv_clean_title.setText(getString(R.string.AppCleaning_Scanning,
                    getString(R.string.permission_txt_many, String.valueOf(pkgList.size()))));
            carouselView.setPackageList(pkgList);
        } else {
            iv_icon.setVisibility(View.VISIBLE);
            Drawable drawable = AppInstallReceiver.getAppIcon(pkgName);
            iv_icon.setImageDrawable(drawable);
        }
        // Hands the package, possibly empty, to the presenter; onPermissionsGranted calls this
        // again with the same value.
        presenter.setSpecialPkg(pkgName);
    }


    @Override
    protected void initListeners() {
        // Finishes this screen whenever a CloseAppSpecialCleanActivityCommand is posted on the
        // bus. The subscription is tied to the lifecycle, and errors are swallowed so the stream
        // does not crash the activity.
        RxBus.getInstance().observe(CloseAppSpecialCleanActivityCommand.class)
                .compose(bindToLifecycle())
                .subscribe((consumer) -> {
                    if (!isFinishing()) {
                        finish();
                    }
                }, (error) -> {

                });
    }

    /**
     * The native ad view from loadAd. It is destroyed before each reload and in onStop once the
     * activity is destroyed.
     */
    private IRenderView adView;
    /**
     * Created lazily on the first back press during scanning, then reused. onScanFinished
     * dismisses it because interrupting no longer applies.
     */
    private CommonDialog backPressDialog;

    private void readWhatsAppCollectedFlag() {
        SPHelper.getInstance().getBoolean("whatsapp_has_collected_from_clear", true);
    }

    @Override
    public void onPause() {
        super.onPause();

        // The carousel animation pauses here and resumes in onResume.
        if (carouselView != null) {
            carouselView.pauseAnimation();
        }
    }

    private void showExitDialog() {
        exitDialog = new TrashExitDialog();
        exitDialog.setContent(getString(R.string.InterruptScanCheckContent));
        exitDialog.setConfirmText(getString(R.string.InterruptScan));
        exitDialog.setCancelText(getString(R.string.Cancel));
        exitDialog.setConfirmListener(new CommonDialog.ConfirmListener() {
            @Override
            public void onConfirm(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK makes the presenter drop the selected items; every
        // other result is ignored here.
        if (requestCode == 100 && resultCode == RESULT_OK) {//删除处理
            if (presenter != null) {
                presenter.removeSelected();
            }
        }
    }

    @Override
    protected void initView() {
        // The presenter gets the application context rather than the activity, so it does not hold
        // the activity as its context.
        presenter = new AppSpecialCleanPresenter(getApplicationContext(), this);
        presenter.start();
    }

    /**
     * Called by the presenter when scanning ends, and by the restore path. It dismisses the
     * interrupt dialog and stops both animations. Hiding cl_anim also switches onBackPressed to
     * plain back navigation.
     */
    @Override
    public void onScanFinished() {
        if (backPressDialog != null && backPressDialog.isVisible()) {
            backPressDialog.dismissAllowingStateLoss();
        }

        if (carouselView != null) {
            carouselView.cancelAnimation();
        }
        lat_anim.cancelAnimation();

        cl_anim.setVisibility(View.GONE);
        // The interstitial is shown only on the first completion (useStatus still -1), deferred
        // until resume. A restored screen already has status 1, so it skips the ad.
        if (useStatus == -1) {
            runOnResume(() -> {
                // 插屏广告
                AdHelper.INSTANCE.showInsertAd(this, "Appclean_Scan_Insert");
                return null;
            });
        }

        // Status 1 is what onSaveInstanceState stores, letting a re-created activity restore
        // results instead of rescanning.
        useStatus = 1;
        showResultView();
    }

    @OnClick({R.id.btn_clear, R.id.type_pic_layout, R.id.type_video_layout,
            R.id.type_file_layout, R.id.type_voice_layout, R.id.uselessFileLayout})
    void onClick(View view) {
        // Drops rapid repeated taps so one gesture cannot start cleaning or open a chooser twice.
        if (CommonUtil.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_clear:
                presenter.startClean();
                break;
            case R.id.type_pic_layout:
                // The chooser type numbers are 1 for pictures, 2 for video, 3 for files and 4 for
                // voice.
                presenter.openMediaChooser(1);
                break;
            case R.id.type_video_layout:
                presenter.openMediaChooser(2);
                break;
            case R.id.type_file_layout:
                presenter.openMediaChooser(3);
                break;
            case R.id.type_voice_layout:
                presenter.openMediaChooser(4);
                break;
            case R.id.uselessFileLayout: {
                if (!TextUtils.isEmpty(pkgName)) {
                    return;
                }
                // Toggles the whole group. The partial state leaves the icon unselected, so a tap
                // from partial selects all. The same state is mirrored onto every row's icon and
                // onto the presenter's group 0.
                final boolean select = !ivUselessFileSelect.isSelected();
                ivUselessFileSelect.setSelected(select);
                for (int i = 0; i < mLayoutUselessAppList.getChildCount(); i++) {
                    View child = mLayoutUselessAppList.getChildAt(i);
                    ImageView iconView = child.findViewById(R.id.iv_select);
                    iconView.setSelected(select);
                }
                presenter.setGroupSelected(0, select);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A size of zero or less disables the button and shows the no-junk text. In all-apps mode the
     * label and formatted size are joined with a space under Locale.ENGLISH, giving for example
     * the label followed by "12.3 MB". Single-app mode shows a fixed cleaning label.
     */
    private void updateClearButton(long size) {
        if (size <= 0) {
            tvBtnClear.setEnabled(false);
            tvBtnClear.setText(R.string.WhatsAppCleaning_NonJunkFiles);
        } else {
            final String sizeStr = StorageUtil.formatStorageSize(size);
            tvBtnClear.setEnabled(true);
            if (TextUtils.isEmpty(pkgName)) {
                tvBtnClear.setText(String.format(Locale.ENGLISH, "%s %s",
                        getString(R.string.JunkFiles_ResultButtonJunkFiles), sizeStr));
            } else {
                tvBtnClear.setText(R.string.WhatsAppCleaning_Result_ButtonCleaning);
            }
        }
    }

    /**
     * Reveals the result scroll view and the title bar's subtitle and left button; the visible
     * parts are the same whether results were scanned or restored.
     */
    public void showResultView() {
        if (vgResult != null) {
            vgResult.setVisibility(View.VISIBLE);
        }
        titleBar.getSubTitle().setVisibility(View.VISIBLE);
        titleBar.setPageLeftVisible();
    }

    /**
     * Opens the trash screen with request code 11, which onActivityResult does not act on.
     */
    @Override
    public void openTrash() {
        Intent intent = new Intent(this, TrashActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Caches the total for onSaveInstanceState, then splits it into a formatted number and a unit
     * string. The storage line uses the presenter's storage path.
     */
    @Override
    public void showTotalSize(long fileSize) {
        trashSize = fileSize;//记录上次信息
        StorageSize storageSize = CleanUnitUtil.toStorageSize(fileSize);
        tvTrash.setText(CleanUnitUtil.formatNumber(storageSize.value));
        tvTrashType.setText(storageSize.unit);
        tvRamFreeSize.setText(getString(R.string.WhatsAppCleaning_Result_PhoneStorage, presenter.getStoragePath()));
    }

    @Override
    public void showVideoList(long fileSize, ArrayList<Media> videoList) {
        this.videoList = videoList;
        videoListSize = fileSize;//记录上次信息
        tvVideoFileType.setText(CleanUnitUtil.formatFileSize(fileSize));
        typeVideoDesc.setText(getString(R.string.AppCleaning_VideoContent, videoList != null ? videoList.size() : "0"));
        // 视频
        recyclerViewTypeVideo.setLayoutManager(new GridLayoutManager(this, 4));
        ArrayRecyclerAdapter<Media, BaseHolder> videoAdapter;
        if (videoList != null && videoList.size() > 4) {
            videoAdapter = new MediaAdapter(1, videoList.size() - 4);
            videoAdapter.addAll(videoList.subList(0, 4));
            recyclerViewTypeVideo.setAdapter(videoAdapter);
        } else {
            videoAdapter = new MediaAdapter(1, 0);
            videoAdapter.addAll(videoList);
            recyclerViewTypeVideo.setAdapter(videoAdapter);
        }
        setGroupVisible(videoList, lyVideo);
        updateResultVisibility();
    }

    @Override
    public void showImageList(long fileSize, ArrayList<Media> imageList) {
        this.imageList = imageList;
        imageListSize = fileSize;//记录上次信息
        tvImgFileType.setText(CleanUnitUtil.formatFileSize(fileSize));
        typeImgDesc.setText(getString(R.string.AppCleaning_PictureContent, imageList != null ? imageList.size() : "0"));
        // 图片
        recyclerViewTypePic.setLayoutManager(new GridLayoutManager(this, 4));
        ArrayRecyclerAdapter<Media, BaseHolder> imageAdapter;
        if (imageList != null && imageList.size() > 4) {
            imageAdapter = new MediaAdapter(0, imageList.size() - 4);
            imageAdapter.addAll(imageList.subList(0, 4));
            recyclerViewTypePic.setAdapter(imageAdapter);
        } else {
            imageAdapter = new MediaAdapter(0, 0);
            imageAdapter.addAll(imageList);
            recyclerViewTypePic.setAdapter(imageAdapter);
        }
        setGroupVisible(imageList, lyImg);
        updateResultVisibility();
    }

    /**
     * Thumbnail adapter for the picture and video grids. It renders square cells and can overlay a
     * "N+" count on the fourth column.
     */
    public class MediaAdapter extends BaseRecyclerAdapter<Media, BaseHolder> {
        /**
         * Cell side in pixels: the screen width minus 76dp of padding, split across four columns.
         * On a 1080px screen at density 3 this is (1080 - 228) / 4 = 213.
         */
        int itemSize = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(76.0f)) / 4;
        /**
         * 0 forwards thumbnail taps to lyImg and 1 to lyVideo; any other value makes taps do
         * nothing.
         */
        int mediaType;
        /**
         * Number of items beyond the four shown. The overlay displays it plus one, because the
         * covered fourth cell is counted too.
         */
        int moreCount;

        public MediaAdapter(int mediaType, int moreCount) {
            this.mediaType = mediaType;
            this.moreCount = moreCount;
        }

        /**
         * The cast requires the cell's parentView to sit inside a RelativeLayout; otherwise a
         * ClassCastException is thrown. The margins are 2dp on each side regardless of position.
         */
        private void applyItemMargin(int position, View view) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.leftMargin = DensityUtil.dp2px(BaseApp.getInstance().getApplication(), 2.0f);
            layoutParams.rightMargin = DensityUtil.dp2px(BaseApp.getInstance().getApplication(), 2.0f);
        }

        @Override
        protected BaseHolder onCreateHolder(ViewGroup parent, int viewType) {
            // Each holder loads the thumbnail with Glide and shows the play icon only for videos.
            // A tap triggers the group layout's own click handling, so tapping a thumbnail behaves
            // like tapping its group.
            return new BaseHolder<Media>(parent.getContext()) {
                @Override
                public void setData(Media bean) {
                    GlideUtils.loadImage(bean.path, (ImageView) findViewById(R.id.item_media));
                    try {
                        if (bean.isVideo()) {
                            setVisible(R.id.item_video_icon, true);
                        } else {
                            setVisible(R.id.item_video_icon, false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setOnClickListener(v -> {

                        switch (mediaType) {
                            case 0:
                                lyImg.performClick();
                                break;
                            case 1:
                                lyVideo.performClick();
                                break;
                            default:
                                break;
                        }

                    });

                }

                @Override
                protected int getLayoutId() {
                    return R.layout.item_select_media;
                }
            };
        }

        @Override
        protected void onBindHolder(BaseHolder holder, Media data, int position) {
            holder.setData(data);
            ImageView itemView = ((ImageView) holder.findViewById(R.id.item_media));
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.height = layoutParams.width = itemSize;
            itemView.requestLayout();

            applyItemMargin(position, holder.findViewById(R.id.parentView));
            if (position % 4 == 3) {
                if (moreCount > 0) {
                    holder.setVisible(R.id.tv_more, true);
                    holder.setText(R.id.tv_more, (moreCount + 1) + "+");
                    itemView.setVisibility(View.INVISIBLE);
                } else {
                    itemView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.setVisible(R.id.tv_more, false);
                itemView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void showAudioList(long fileSize, ArrayList<Media> docList) {
        this.docList = docList;
        docListSize = fileSize;//记录上次信息
        tvOhterFileType.setText(CleanUnitUtil.formatFileSize(fileSize));
        setGroupVisible(docList, lyFile);
        updateResultVisibility();
    }

    @Override
    public void showFileList(long fileSize, ArrayList<Media> voiceList) {
        this.voiceList = voiceList;
        voiceListSize = fileSize;//记录上次信息
        tvAudioFileType.setText(CleanUnitUtil.formatFileSize(fileSize));
        typeVoiceDesc.setText(getString(R.string.AppCleaning_VoiceContent, voiceList != null ? voiceList.size() : "0"));
        setGroupVisible(voiceList, lyAudio);
        updateResultVisibility();
    }

    private void updateResultVisibility() {
        if (lyImg.getVisibility() == View.GONE
                && lyVideo.getVisibility() == View.GONE
                && lyFile.getVisibility() == View.GONE) {
            lyAudio.getVisibility();
        }
    }

    /**
     * A null or empty list hides the whole group with GONE so it takes no space; any item makes it
     * visible.
     */
    private void setGroupVisible(ArrayList<Media> list, ViewGroup view) {
        if (list == null || list.size() == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-syncs the clean button with the presenter's selected size, then derives the group
     * checkbox from the trash list. No selected items gives the unchosen icon and all selected
     * gives the chosen icon. Some selected, for example 1 of 3, gives the partial icon while
     * staying unselected.
     */
    @Override
    public void refreshList() {
        updateClearButton(presenter.getSelectedSize());
        List<AppSpecialTrash> appSpecialTrashList = presenter.getTrashList();
        if (appSpecialTrashList != null && !appSpecialTrashList.isEmpty()) {
            // 选择状态
            int selectCount = 0;
            for (AppSpecialTrash item : appSpecialTrashList) {
                if (item.isSelected()) {
                    selectCount++;
                }
            }

            if (selectCount == 0) {
                ivUselessFileSelect.setSelected(false);
                ivUselessFileSelect.setImageResource(R.drawable.ic_un_choose);
            } else if (selectCount == appSpecialTrashList.size()) {
                ivUselessFileSelect.setSelected(true);
                ivUselessFileSelect.setImageResource(R.drawable.ic_choose);
            } else {
                ivUselessFileSelect.setSelected(false);
                ivUselessFileSelect.setImageResource(R.drawable.singlebox2);
            }
            titleBar.setPageRightVisible();
        }
    }

    /**
     * While the scan overlay is visible, back asks for confirmation first and the dialog's confirm
     * action performs the real back navigation. Once scanning has finished, back goes straight
     * through.
     */
    @Override
    public void onBackPressed() {
        if (cl_anim.getVisibility() == View.VISIBLE) {
            if (backPressDialog == null) {
                backPressDialog = new CommonDialog(getString(R.string.InterruptScanCheckContent), getString(R.string.InterruptScan), v -> {
                    super.onBackPressed();
                }, true);
            }

            backPressDialog.show(getSupportFragmentManager(), "");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        L.logDebug("saveObjectFile:onSaveInstanceState");
        outState.putInt("USE_STATUS_ASASA", useStatus);

        String key_start = "use_file_clean_" + AppUtilsKt.randomStep();

        String path_app_special_trash_list = key_start + "mAppSpecialTrashList.txt";
        String path_mImageList = key_start + "mImageList.txt";
        String path_mVideoList = key_start + "mVideoList.txt";
        String path_mVoiceList = key_start + "mVoiceList.txt";
        String path_mDocList = key_start + "mDocList.txt";

        outState.putString("USE_FILE_KEY", key_start);
        L.logDebug("saveObjectFile:onSaveInstanceState,key_start:" + key_start);

        try {
            if (ObjectUtils.isNotEmpty(appSpecialTrashList)) {
                L.logDebug("saveObjectFile:onSaveInstanceState1");
                AppSpecialTrashList appSpecialList = new AppSpecialTrashList();
                appSpecialList.setList(appSpecialTrashList);
                FileUtils.saveObject(this, path_app_special_trash_list, appSpecialList);
            }

            if (ObjectUtils.isNotEmpty(imageList)) {
                L.logDebug("saveObjectFile:onSaveInstanceState2");
                MediaList imgList = new MediaList();
                imgList.setList(imageList);
                FileUtils.saveObject(this, path_mImageList, imgList);
            }

            if (ObjectUtils.isNotEmpty(videoList)) {
                L.logDebug("saveObjectFile:onSaveInstanceState3");
                MediaList videoList = new MediaList();
                videoList.setList(this.videoList);
                FileUtils.saveObject(this, path_mVideoList, videoList);
            }

            if (ObjectUtils.isNotEmpty(voiceList)) {
                L.logDebug("saveObjectFile:onSaveInstanceState4");

                MediaList voiceList = new MediaList();
                voiceList.setList(this.voiceList);
                FileUtils.saveObject(this, path_mVoiceList, voiceList);
            }

            if (ObjectUtils.isNotEmpty(docList)) {
                L.logDebug("saveObjectFile:onSaveInstanceState5");

                MediaList docList = new MediaList();
                docList.setList(this.docList);
                FileUtils.saveObject(this, path_mDocList, docList);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        outState.putLong("mTrashSize", trashSize);
        outState.putLong("mUselessFileSize", uselessFileSize);
        outState.putLong("mImageListSize", imageListSize);
        outState.putLong("mVideoListSize", videoListSize);
        outState.putLong("mVoiceListSize", voiceListSize);
        outState.putLong("mDocListSize", docListSize);

        super.onSaveInstanceState(outState);
    }

    /**
     * -1 until the first scan completes, then 1; saved and restored so a re-created screen skips
     * rescanning.
     */
    int useStatus = -1;
    long imageListSize = 0;
    long videoListSize = 0;
    long voiceListSize = 0;
    long docListSize = 0;
    /**
     * The size fields mirror the last values passed to the show* methods and are written to the
     * Bundle on save.
     */
    long trashSize = 0;//results 总大小
    long uselessFileSize = 0;

    /**
     * Last lists received from the presenter, kept only so onSaveInstanceState can write them to
     * files.
     */
    ArrayList<Media> imageList;
    ArrayList<Media> videoList;
    ArrayList<Media> voiceList;
    ArrayList<Media> docList;
    ArrayList<AppSpecialTrash> appSpecialTrashList;

    @Override
    protected void onStop() {
        super.onStop();

        // onStop returns early unless isActivityDestroyed reports the activity as destroyed.
        // Animations, the ad view and the dialog are released only in that case.
        if (!isActivityDestroyed()) {
            return;
        }

        try {
            if (lat_anim != null) {
                lat_anim.cancelAnimation();
            }

            if (adView != null) {
                adView.destroy();
            }

            if (carouselView != null) {
                carouselView.releaseAnimation();
            }

            if (backPressDialog != null && backPressDialog.isVisible()) {
                backPressDialog.dismissAllowingStateLoss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        readWhatsAppCollectedFlag();

        if (carouselView != null) {
            carouselView.resumeAnimation();
        }
    }

    @Override
    protected void initData() {
    }

    /**
     * Sets only the formatted trash size text, without touching the cached useless-file size.
     */
    @Override
    public void showTrashSize(long size) {
        final String sizeStr = StorageUtil.formatStorageSize(size);
        tvTrashSize.setText(sizeStr);
    }

    @Override
    public void showTrashList(long size, ArrayList<AppSpecialTrash> trashList) {
        uselessFileSize = size;
        appSpecialTrashList = trashList;//记录上次信息
        vgClean.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(pkgName)) {
            return;
        }

        final String sizeStr = StorageUtil.formatStorageSize(size);
        tvTrashSize.setText(sizeStr);
        if (size <= 0) {
            ivUselessFileSelect.setSelected(false);
            ivUselessFileSelect.setVisibility(View.INVISIBLE);
            uselessFileLayout.setClickable(false);
            mLayoutUselessAppList.setVisibility(View.GONE);
        } else {
            mLayoutUselessAppList.setVisibility(View.VISIBLE);
            mLayoutUselessAppList.removeAllViews();

            if (trashList != null && !trashList.isEmpty()) {
                LayoutInflater inflater = LayoutInflater.from(this);

                for (AppSpecialTrash item : trashList) {
                    View appView = inflater.inflate(R.layout.item_app_special_clean_useless_list, mLayoutUselessAppList,
                            false);
                    TextView titleView = appView.findViewById(R.id.tv_name);
                    titleView.setText(item.getAppName());
                    TextView sizeView = appView.findViewById(R.id.tv_size);
                    sizeView.setText(StorageUtil.formatStorageSize(item.getSize()));
                    ImageView iconView = appView.findViewById(R.id.iv_icon);
                    // An icon lookup failure is caught, so the row keeps its layout's default icon
                    // instead of breaking the list.
                    try {
                        Drawable icon = AppInstallReceiver.getAppIcon(item.getPkgName());
                        if (icon != null) {
                            iconView.setImageDrawable(icon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageView selectView = appView.findViewById(R.id.iv_select);
                    selectView.setSelected(item.isSelected());

                    // The row toggles selection directly on its AppSpecialTrash object, which the
                    // presenter's trash list also sees through refreshList. The refresh updates
                    // the button size and the group checkbox.
                    appView.setOnClickListener(v -> {
                        if (selectView.isSelected()) {
                            item.setSelected(false);
                            selectView.setSelected(false);
                        } else {
                            item.setSelected(true);
                            selectView.setSelected(true);
                        }
                        refreshList();
                    });
                    mLayoutUselessAppList.addView(appView);
                }
            }
        }
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> permissions) {
        super.onPermissionDenied(requestCode, permissions);
    }

    /**
     * Passing the package again once permissions are granted lets the presenter continue its scan
     * with them.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
        if (presenter != null) {
            presenter.setSpecialPkg(pkgName);
        }
    }

    /**
     * Destroys any previous ad before requesting the native ad into ly_new_ad. The callback clears
     * the container's background to transparent, and any failure is caught so ads never break the
     * screen.
     */
    private void loadAd() {
        try {
            // 广告展示
            if (adView != null) {
                adView.destroy();
            }
            if (ly_new_ad != null) {
                adView = AdHelper.INSTANCE.reportAndShowNative2New(ly_new_ad, null,
                        "AppClean_List_Native", null, ad_divider, false, () -> {
                            if (ly_new_ad != null) {
                                ly_new_ad.setBackgroundResource(R.color.transparent);
                            }
                            return null;
                        });
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @BindView(R.id.ly_new_ad)
    ViewGroup ly_new_ad;

}
