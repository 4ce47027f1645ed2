/*
 * Hosts the app's main screen: a three-page pager (clean, home, toolbox) with custom tab views, a
 * side drawer of settings links, and a search entry. Start-up in initOthers runs the privacy and
 * notification prompts, reads launch extras, builds the pager, starts an update check and logs
 * day-based activity milestones. Later intents carry the same extras, which onNewIntent hands to
 * the home page. The pages reach storage permission through requestMainPermission, and it keeps
 * one shared permission dialog and callback. onPause saves a timestamp that onResume uses to send
 * a long-idle user back to the home page.
 */
package com.pelrivik.android.keepfile.ui.home;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.pelrivik.language.LocalManageUtil;
import com.cylerix.android.keepclean.data.VipSuscribeEvent;
import com.cylerix.android.keepclean.notification.utils.NotificationShowManager;
import com.cylerix.android.keepclean.notification.utils.NotifyPreferences;
import com.cylerix.android.keepclean.ui.dialog.MainPermissionDialog;
import com.cylerix.android.keepclean.ui.dialog.NotifyPermissionDialog;
import com.cylerix.android.keepclean.util.CleanPermissionHelper;
import com.cylerix.android.keepclean.util.DateUtil;
import com.cylerix.android.keepfile.R;
import com.blankj.utilcode.util.PermissionUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelrivik.android.base.ActivityManager;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBaseFragment;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.common.OpenFileUtil;
import com.pelrivik.android.base.net.model.ResponseModel;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.ObjectUtils;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.FileApplication;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.keepfile.data.DataManager;
import com.pelrivik.android.keepfile.data.net.model.VersionModel;
import com.pelrivik.android.keepfile.dialog.PrivacyPolicyDialog;
import com.pelrivik.android.keepfile.dialog.UpdateDialog;
import com.pelrivik.android.keepfile.event.ToCleanFragmentEvent;
import com.pelrivik.android.keepfile.event.ToFileManagerEvent;
import com.pelrivik.android.keepfile.ui.base.BaseActivity;
import com.pelrivik.android.keepfile.ui.browser.BrowserWebActivity;
import com.pelrivik.android.keepfile.ui.home.clean.CleanFragment;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity;
import com.pelrivik.android.keepfile.ui.home.home.HomeFragment;
import com.pelrivik.android.keepfile.ui.home.toolbox.ToolBoxFragment;
import com.pelrivik.android.keepfile.ui.search.SearchActivity;
import com.pelrivik.android.keepfile.ui.setting.AboutActivity;
import com.pelrivik.android.keepfile.ui.setting.FeedbackActivity;
import com.pelrivik.android.keepfile.ui.setting.SettingActivity;
import com.pelrivik.android.keepfile.uitls.EventBusUtils;
import com.pelrivik.android.keepfile.uitls.FileOperationViewHolder;
import com.pelrivik.android.keepfile.uitls.KfToastUtils;
import com.pelrivik.android.keepfile.uitls.RemoteConfigUtils;
import com.pelrivik.android.keepfile.uitls.SpUtil;
import com.pelrivik.android.keepfile.widget.FixFragmentAdapter;
import com.pelrivik.android.statistics.FirebaseUtil;
import com.pelrivik.android.statistics.UpEventUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 主页面Activity
public class MainActivity extends BaseActivity{

    @BindView(R.id.fl_search)
    View fl_search;
    @BindView(R.id.iv_redot_lucky)
    ImageView iv_redot_lucky;
    @BindView(R.id.iv_lucky)
    View iv_lucky;
    @BindView(R.id.iv_test_noti)
    View iv_test_noti;

    //侧边栏
    @BindView(R.id.ll_about)
    LinearLayout ll_about;
    @BindView(R.id.ll_setting)
    LinearLayout ll_setting;
    @BindView(R.id.ll_update)
    LinearLayout ll_update;
    @BindView(R.id.ll_feedback)
    LinearLayout ll_feedback;
    @BindView(R.id.tv_back)
    TextView tv_back;
    @BindView(R.id.tv_policy)
    TextView tv_policy;
    @BindView(R.id.tv_terms)
    TextView tv_terms;
    @BindView(R.id.iv_lot)
    LottieAnimationView iv_lot;
    @BindView(R.id.iv_update)
    ImageView iv_update;
    @BindView(R.id.ivVipFlag)
    ImageView ivVipFlag;
    @BindView(R.id.tv_vip_desc)
    TextView tvVipDesc;
    @BindView(R.id.tv_suscribe)
    TextView tvSuscribe;
    @BindView(R.id.tv_restore_suscribe)
    TextView tvRestoreSuscribe;

    @BindView(R.id.tv_test_grade)
    TextView tv_test_grade;

    @BindView(R.id.tv_vip_title)
    TextView tvVipTitle;

    @BindView(R.id.mDrawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.mToolbar)
    Toolbar mToolbar;
    @BindView(R.id.mAppBar)
    AppBarLayout mAppBar;
    @BindView(R.id.mTabLayout)
    SmartTabLayout mTabLayout;
    @BindView(R.id.mViewPager)
    ViewPager mViewPager;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Time of the last back press that only showed the quit toast; exitApp compares the next press
     * against it.
     */
    private long lastBackPressTime;
    /**
     * Launch parameters from the starting or newest intent; they are stored here so the home page
     * can get them when it is created, after the privacy dialog is accepted, or in onNewIntent.
     */
    private int mode;
    private int fromType;

    private String otherData;
    private String action;
    private HomeFragment homeFragment;
    private CleanFragment cleanFragment;
    private UpdateDialog updateDialog;
    /**
     * Set while an update request is in flight so checkUpdate won't start a second one; onError
     * and onComplete clear it.
     */
    private boolean updateChecking;
    /**
     * Callback of the latest storage request on Android 11 and up; the shared dialog reads it when
     * a result arrives, so a newer request replaces an older pending one.
     */
    private HomeFragment.MainOpenPermissionCallback permissionCallback;

    /**
     * 上报相应的用户活跃度
     */
    private void trackDayActive() {
        // The stored active-day time is in seconds, so it is scaled to milliseconds. Adding one
        // turns the gap into a day number: a gap of 1 day is day 2. Each milestone is reported
        // once, guarded by its own saved flag, and only on the exact day, so a user who skips day
        // 3 never reports it.
        int diasBetween = DateUtil.Companion.daysBetweenMillis(NotifyPreferences.getActiveDayTime(null) * 1000L, System.currentTimeMillis());

        switch (diasBetween + 1) {
            case 2:
                if(!SPHelper.getInstance().getBoolean("user_day2_active", false)) {
                    // Each milestone goes to three analytics channels under the same name before
                    // its flag is saved.
                    UpEventUtil.uploadAppsFlyerEvent("user_day2_active");
                    FacebookUtil.logEvent("user_day2_active");
                    FirebaseUtil.logEventName(null, "user_day2_active");
                    SPHelper.getInstance().putBoolean("user_day2_active", true);
                }
                break;
            case 3:
                if(!SPHelper.getInstance().getBoolean("user_day3_active", false)) {
                    UpEventUtil.uploadAppsFlyerEvent("user_day3_active");
                    FacebookUtil.logEvent("user_day3_active");
                    FirebaseUtil.logEventName(null, "user_day3_active");
                    SPHelper.getInstance().putBoolean("user_day3_active", true);
                }
                break;
            case 7:
                if(!SPHelper.getInstance().getBoolean("user_day7_active", false)) {
                    UpEventUtil.uploadAppsFlyerEvent("user_day7_active");
                    FacebookUtil.logEvent("user_day7_active");
                    FirebaseUtil.logEventName(null, "user_day7_active");
                    SPHelper.getInstance().putBoolean("user_day7_active", true);
                }
                break;
            case 14:
                if(!SPHelper.getInstance().getBoolean("user_day14_active", false)) {
                    UpEventUtil.uploadAppsFlyerEvent("user_day14_active");
                    FacebookUtil.logEvent("user_day14_active");
                    FirebaseUtil.logEventName(null, "user_day14_active");
                    SPHelper.getInstance().putBoolean("user_day14_active", true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 连续两次按返回键退出APP
     */
    private void exitApp() {
        // 1秒之内再按返回键就退出
        long currentMillis = System.currentTimeMillis();
        // A second press within 1000 ms exits. Example: a press at 5000 ms stores 5000 and shows
        // the toast; a press at 5600 ms (gap 600) quits; a press at 6200 ms (gap 1200) would show
        // the toast again and store 6200. Since the field starts at 0, the first press always
        // shows the toast.
        if (currentMillis - lastBackPressTime < 1000L) {
            //退出重置标志位
            SPHelper.getInstance().putBoolean("first_main", false);

            //停止广告预加载
            AdHelper.INSTANCE.stopPreLoad();

            finish();
            ActivityManager.getInstance().finishAllActivity();
            System.gc();
        } else {
            lastBackPressTime = currentMillis;
            KfToastUtils.Companion.showToast(getString(R.string.app_quit));
        }
    }

    @NonNull
    private HomeFragment createHomeFragment() {
        homeFragment = HomeFragment.newInstance();
        homeFragment.operateCallBack = new HomeFragment.OperateCallBack() {
            @Override
            public boolean runWithPermission(HomeFragment.MainOpenPermissionCallback callback) {
                return requestMainPermission(callback);
            }

            @Override
            public void onJump(final int curTab, boolean delay) {
                if (delay) {
                    // A delayed jump runs 1000 ms later and checks first that the activity still
                    // exists, because the callback can outlive it.
                    BaseApp.postDelayed(() -> {
                        if(isActivityDestroyed()){
                            return;
                        }
                        if (mViewPager!=null) {
                            mViewPager.setCurrentItem(curTab);
                        }
                    }, 1000L);

                } else {
                    if (mViewPager!=null) {
                        mViewPager.setCurrentItem(curTab);
                    }
                }
            }

            @Override
            public void onHeaderVisibilityChanged(boolean visible) {
            }
        };
        //是欧盟地区且没同意隐私协议时，等同意后再处理跳转
        if (!SpUtil.INSTANCE.isPrivacyPolicyAgreed()) {
            // An EU user who hasn't agreed yet gets no jump parameters here; the privacy dialog's
            // continue action sets them and runs the jump later. skipStartDialogs overrides this
            // wait.
            if (LocalManageUtil.isEuMember(this) && !FileApplication.skipStartDialogs) return homeFragment;
        }
        homeFragment.setJumpParams(mode, fromType, otherData, action, false);
        return  homeFragment;
    }

    /**
     * Page order ends up clean at 0, home at 1, toolbox at 2, matching the order of ICONS and
     * TABTITLES, which the tab view factory indexes by position.
     */
    private void setupViewPager() {
        final int[] ICONS = new int[]{
                R.drawable.selector_home_left,
                R.drawable.selector_home_mid,
                R.drawable.selector_home_right};
        final int[] TABTITLES = new int[]{
                R.string.tab_txt_clean,
                R.string.tab_txt_view,
                R.string.tab_txt_toolbox,
        };
        //自定义 TabView
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Each tab is inflated from a shared layout, with its icon drawn above the title.
        mTabLayout.setCustomTabView((container, position, adapter) -> {
            int title = TABTITLES[position];
            int icon = ICONS[position];
            View view = inflater.inflate(R.layout.item_home_tab, container, false);
            TextView tvTab = view.findViewById(R.id.tv_tab);
            tvTab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            tvTab.setText(title);
            return view;

        });
        //初始化Fragment
        fragments.clear();
        fragments.add(createHomeFragment());

        cleanFragment = new CleanFragment();
        cleanFragment.setOperateCallBack(this::requestMainPermission);

        // Inserting clean at index 0 pushes home, added first, to index 1, which is the index used
        // elsewhere as the home page.
        fragments.add(0, cleanFragment);

        ToolBoxFragment toolBoxFragment = new ToolBoxFragment();
        toolBoxFragment.setOperateCallBack(this::requestMainPermission);
        fragments.add(toolBoxFragment);

        String[] mTitles = new String[3];
        for (int i = 0; i < mTitles.length; i++) {
            mTitles[i] = getString(TABTITLES[i]);
        }
        FixFragmentAdapter myPagerAdapter = new FixFragmentAdapter(getSupportFragmentManager(), mTitles, fragments);
        mViewPager.setAdapter(myPagerAdapter);
        // Stops the pager from saving its state as part of the parent view hierarchy.
        mViewPager.setSaveFromParentEnabled(false);
        mTabLayout.setViewPager(mViewPager);
        try {
            // A limit of 2 keeps both neighbours of any page alive, so all three pages stay
            // loaded.
            mViewPager.setOffscreenPageLimit(2);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // The remote setting picks the start page: home (1) by default, which also reports the
        // home-show event here, or clean (0) when the flag is on.
        if (!RemoteConfigUtils.INSTANCE.isMrHomePage()) {
            reportEvent("KF_Home_Show");
            mViewPager.setCurrentItem(1);
        } else {
            mViewPager.setCurrentItem(0);
        }
    }

    /**
     * Returns true only when the EU privacy dialog was shown. initOthers then holds back the
     * notification prompt. Users outside the EU are stored as agreed without a dialog.
     */
    private boolean showPrivacyPolicy() {
        //隐私协议弹窗
        if (SpUtil.INSTANCE.isPrivacyPolicyAgreed()||FileApplication.skipStartDialogs) {
            //如果已经同意了隐私协议
        } else {
            //如果没有同意隐私协议，判断是否是欧盟地区的，不是则直接记为已同意
            if (LocalManageUtil.isEuMember(this)) {
                PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog();
                // The continue action reads mode and the other launch fields when the user
                // accepts, not when the dialog is built, so it sees the values initOthers stores
                // after this call.
                privacyPolicyDialog.setOnCoutinue(() -> {
                    for (Fragment fragment : fragments) {
                        if (fragment instanceof HomeFragment) {
                            HomeFragment homeFragment = ((HomeFragment) fragment);
                            homeFragment.setJumpParams(mode, fromType, otherData, action, false);
                            homeFragment.processJump();
                            break;
                        }
                    }
                    return null;
                });
                privacyPolicyDialog.showDialog(getSupportFragmentManager());
                return true;
            } else {
                SPHelper.getInstance().putBoolean("is_agreed_privacy_policy", true);
                return false;
            }
        }
        return false;
    }

    /**
     * Shows the notification-permission dialog only when notifications are off, start dialogs
     * aren't skipped and the dialog's own rule allows it. The dialog is kept in a field so
     * onDestroy can dismiss it.
     */
    private void showNotifyPermission() {
        if (FileApplication.skipStartDialogs || PermissionsHelper.isNotificationEnabled(this)) {
            return;
        }
        boolean show = NotifyPermissionDialog.Companion.shouldShow();
        if (!show) {
            return;
        }

        NotifyPermissionDialog dialog = new NotifyPermissionDialog();
        notifyPermissionDialog = dialog;
        dialog.setCallBack(new NotifyPermissionDialog.OnNotifyPermissionDialogCallBack() {
            @Override
            public void onGranted() {
                reportEvent("KF_Permission_Notice_Allow_Success");
                L.logDebug("NotifyPermissionDialog-开启了权限");
                // Once permission is granted, the notification manager is marked as shown.
                NotificationShowManager.INSTANCE.markShown();
            }

            @Override
            public void onDenied() {
                reportEvent("KF_Permission_Notice_Allow_Failed");
                L.logDebug("NotifyPermissionDialog-拒绝开启权限");
            }
        });
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * Works with onPause, which saves main_bag_time. If more than 600000 ms (10 minutes) have
     * passed since then, the pager returns to home. Example: paused at 1,000,000 and resumed at
     * 1,700,000 gives 700,000, so page 1 is selected. A stored 0 means no pause yet and changes
     * nothing.
     */
    private void resetIdleTab(){
        try {
            long time = SPHelper.getInstance().getLong("main_bag_time", 0L);
            if(0L != time){
                if(System.currentTimeMillis() - time > 600000L){
                    if(mViewPager != null){
                        mViewPager.setCurrentItem(1);
                    }
                }
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    private NotifyPermissionDialog notifyPermissionDialog = null;
    private MainPermissionDialog mainPermissionDialog = null;

    @Override
    protected void initData() {
        // Registers for EventBus here, and onDestroy unregisters, so that onVipChange receives
        // events.
        EventBusUtils.register(this);
        UpEventUtil.noopInit();
        UpEventUtil.noopFlush();
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.fl_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 多次点击
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                // The search opens only after storage permission. The same callback starts the
                // clean scan and reloads home so both pick up the new access. When permission is
                // already there, this runs at once.
                requestMainPermission(new HomeFragment.MainOpenPermissionCallback() {
                    @Override
                    public void onGranted() {
                        SearchActivity.Companion.start(MainActivity.this, null);
                        if (cleanFragment != null) {
                            cleanFragment.startScanIfPermitted();
                        }
                        if (homeFragment != null) {
                            homeFragment.reloadData();
                        }
                    }

                    @Override
                    public void onDenied() {

                    }
                });
            }
        });

        mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Runs on every slide step of the drawer, not just when it opens.
                isFileOperationShowing();
            }
        });

        // 页面切换时更新当前Fragment并上报展示事件
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Fragment tag made from the pager's view id and page index; the page fragment is
            // looked up by this tag.
            private String switcherTag(int viewId, long id) {
                return "android:switcher:" + viewId + ":" + id;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Uses getCurrentItem, which equals position at this point. If no fragment carries
                // the tag yet, the selected fragment is left unchanged, and back handling keeps
                // going to the old one.
                Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(
                        switcherTag(mViewPager.getId(), mViewPager.getCurrentItem()));
                if (currentFragment instanceof RxBaseFragment) {
                    setSelectedFragment((RxBaseFragment) currentFragment);
                }
                isFileOperationShowing();
                switch (position) {
                    case 0:
                        reportEvent("KF_Home_Clean_Show");
                        break;
                    case 1:
                        reportEvent("KF_Home_Show");
                        break;
                    case 2:
                        reportEvent("KF_Home_Toolbox_Show");
                        break;
                    default:
                        break;
                }
            }
        });

        // 收到ToCleanFragmentEvent时切换到索引为0的页面
        RxBus.getInstance().observe(ToCleanFragmentEvent.class).compose(bindToLifecycle()).subscribe(toCleanFragmentEvent -> {
            mViewPager.setCurrentItem(0);
        });


        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 多次点击
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        });

        ll_feedback.setOnClickListener(view -> {//反馈
            // 多次点击
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            startActivity(new Intent(MainActivity.this, FeedbackActivity.class));
        });

        ll_update.setOnClickListener(view -> {//检测更新

            // 多次点击
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            checkUpdate(true,true);
            mDrawerLayout.closeDrawer(GravityCompat.START);
        });

        ll_about.setOnClickListener(view -> {//关于界面

            // 多次点击
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            startActivity(new Intent(MainActivity.this, AboutActivity.class));
        });

        ll_setting.setOnClickListener(view -> {//设置界面

            // 多次点击
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        });

        tv_policy.setOnClickListener(view -> {
            // 多次点击
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            BrowserWebActivity.start(BaseApp.getInstance().getApplication(), getString(R.string.sidebar_txt_about_privatepolicy), " https://company.example/privacy-policy.html", true, false);
        });

        tv_terms.setOnClickListener(view -> {
            // 多次点击
            if (CommonUtil.isFastDoubleClick()) {
                return;
            }
            BrowserWebActivity.start(BaseApp.getInstance().getApplication(), getString(R.string.sidebar_txt_about_termsofservice), "https://company.example/terms-service.html", true, false);
        });


        // Opens the file manager at the given path only while the activity isn't paused; a null or
        // empty path is ignored.
        RxBus.getInstance().observe(ToFileManagerEvent.class).compose(bindToLifecycle()).subscribe(toFileManagerEvent -> {
            if (!isPaused()) {
                String path = toFileManagerEvent.getPath();
                if (path != null && !TextUtils.isEmpty(path)) {
                    FileManagerActivity.startWithTarget(MainActivity.this, path);

                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9487 with Android 8+ means the user returned from the install-permission
        // screen. The pending APK installs only if permission is now granted and a path is
        // waiting, and the path is then cleared so it doesn't install twice.
        if (requestCode == 9487 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls() && ObjectUtils.isNotEmpty(OpenFileUtil.pendingInstallPath)) {
                OpenFileUtil.installApk(this, OpenFileUtil.pendingInstallPath);
                OpenFileUtil.pendingInstallPath = "";
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the file-operation view is showing, back goes to the default handling and the
        // pages don't see it.
        if(FileOperationViewHolder.INSTANCE.getView() != null){
            super.onBackPressed();
            return;
        }
        // The selected page gets the first chance to consume back; if it doesn't, back pops a
        // fragment, or with an empty back stack starts the double-press exit.
        if (this.currentFragment == null || !this.currentFragment.isBackHandled()) {

            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                exitApp();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any permission dialogs still held so they don't outlive the activity.
        DialogFragment dialogFragment = notifyPermissionDialog;
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        DialogFragment mainDialog = mainPermissionDialog;
        if (mainDialog != null) {
            mainDialog.dismiss();
        }

        EventBusUtils.unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.logDebug("erghdfgukkdfg:MainActivity-onNewIntent");
        // Newer launch extras replace the stored ones, and missing ints default to 0.
        action = intent.getAction();
        mode = intent.getIntExtra("INTENT_PARAM_MODE", 0);
        fromType = intent.getIntExtra("INTENT_PARAM_FROM", 0);
        otherData= intent.getStringExtra("OTHER_DATA");

        //将当前tab重置到默认页
        boolean isReset = intent.getBooleanExtra("reset", false);
        // A reset extra sends the pager back to the same start page that setupViewPager picks.
        if (isReset) {
            if (!RemoteConfigUtils.INSTANCE.isMrHomePage()) {
                mViewPager.setCurrentItem(1);
            } else {
                mViewPager.setCurrentItem(0);
            }
        }

        for (Fragment fragment : fragments) {
            if(fragment instanceof HomeFragment){
                // If home isn't the current page, the jump runs now. If home is showing, the
                // parameters are stored with true as the last argument and the jump isn't
                // processed here.
                if (mViewPager.getCurrentItem() != 1) {
                    HomeFragment hf = (HomeFragment) fragment;
                    hf.setJumpParams(mode, fromType, otherData, action, false);
                    hf.processJump();
                } else {
                    HomeFragment hf = (HomeFragment) fragment;
                    hf.setJumpParams(mode, fromType, otherData, action, true);
                }

            }
        }

        //提醒弹出逻辑需要放到这后面
        if (mode == 0) {
            if (fromType == 0) {
                showNotifyPermission();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the pause time that resetIdleTab checks on the next resume.
        SPHelper.getInstance().putLong("main_bag_time", System.currentTimeMillis());
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.logDebug("erghdfgukkdfg:MainActivity-onResume");

        // Starts ad preloading on each resume (exitApp stops it), applies the idle reset, and
        // closes the drawer so the screen never resumes with it open.
        AdHelper.INSTANCE.startPreLoad();
        resetIdleTab();
        if(mDrawerLayout != null){
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        L.logDebug("erghdfgukkdfg:MainActivity-onStop");

        // When the activity is going away, a showing permission dialog is dismissed with state
        // loss allowed, because state may already be saved at this point.
        if(isActivityDestroyed()){
            //页面关闭时同步关闭弹出窗口
            if(mainPermissionDialog != null && mainPermissionDialog.isVisible()){
                mainPermissionDialog.dismissAllowingStateLoss();
            }
        }


    }

    // 申请存储权限
    private boolean requestMainPermission(HomeFragment.MainOpenPermissionCallback callback) {
        // 判断Storage
        boolean storage = CleanPermissionHelper.hasStoragePermission();
        if (!storage) {
            this.permissionCallback = callback;
            // From Android 11 on, one shared dialog is created once and reused. Its callback reads
            // permissionCallback when the result comes, and it is shown again only if not already
            // visible.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                //Android 11及以上
                DialogFragment dialogFragment = mainPermissionDialog;
                if (dialogFragment == null) {
                    MainPermissionDialog dialog = new MainPermissionDialog();
                    mainPermissionDialog = dialog;
                    dialog.setCallBack(new MainPermissionDialog.OnMainPermissionDialogCallBack() {
                        @Override
                        public void onGranted() {
                            if (permissionCallback != null) {
                                permissionCallback.onGranted();
                            }
                            L.logDebug("MainPermissionDialog-开启了权限");
                        }

                        @Override
                        public void onDenied() {
                            if (permissionCallback != null) {
                                permissionCallback.onDenied();
                            }
                            L.logDebug("MainPermissionDialog-拒绝开启权限" );
                        }
                    });
                    mainPermissionDialog.showDialog(getSupportFragmentManager());
                } else if (!dialogFragment.isVisible()) {
                    mainPermissionDialog.showDialog(getSupportFragmentManager());
                }
            } else {
                reportEvent("KF_Permission_Storage_Allow");
                // Below Android 11 the runtime request uses the callback passed in directly and
                // logs its start, success and failure.
                CleanPermissionHelper.requestStoragePermission(this, new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        MainActivity.this.reportEvent("KF_Permission_Storage_Allow_Success");
                        if (callback != null) {
                            callback.onGranted();
                        }
                    }

                    @Override
                    public void onDenied() {
                        MainActivity.this.reportEvent("KF_Permission_Storage_Allow_Fail");
                        if (callback != null) {
                            callback.onDenied();
                        }
                    }
                });
            }
            return true;
        } else {
            if (callback != null) {
                callback.onGranted();
            }
            return false;
        }
    }

    @Override
    protected void initOthers(Bundle savedInstanceState) {
        L.logDebug("erghdfgukkdfg:MainActivity-initView");
        AdHelper.INSTANCE.initSdkWithActivity(this);

        // The notification prompt waits when the privacy dialog is up, so two start dialogs never
        // show at once.
        if (!showPrivacyPolicy()) {
            showNotifyPermission();
        }


        // Both test entries are always hidden.
        iv_test_noti.setVisibility(View.GONE);
        tv_test_grade.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null) {
            // Launch extras are read before setupViewPager, because createHomeFragment passes them
            // to the home page.
            mode = intent.getIntExtra("INTENT_PARAM_MODE", 0);
            fromType = intent.getIntExtra("INTENT_PARAM_FROM", 0);
            otherData= intent.getStringExtra("OTHER_DATA");
            action = intent.getAction();
        }

        mToolbar.setTitle(R.string.common_appname);
        mToolbar.setNavigationIcon(R.drawable.ic_home_menu);
        mToolbar.setNavigationOnClickListener(view -> mDrawerLayout.openDrawer(GravityCompat.START));
        mToolbar.setBackgroundResource(R.color.c1);
        fl_search.setVisibility(View.VISIBLE);
        //状态栏沉浸代码
        setStatusBarColorRes(R.color.c1);

        mViewPager.setPageMargin(DeviceUtils.dpToPx(10.0F));
        setupViewPager();


        // updateDialog must exist before checkUpdate runs, since checkUpdate calls isVisible on
        // it; the drawer's update item depends on this too.
        updateDialog = new UpdateDialog();
        checkUpdate(false, false);

        trackDayActive();
    }

    /**
     * showDialog shows the update dialog for any newer version, even an ignored or optional one;
     * force adds an "already newest" toast when no update exists. The drawer passes true for both,
     * and start-up passes false for both.
     */
    private void checkUpdate(boolean showDialog, boolean force) {
        if(updateChecking){
            return;
        }
        if(updateDialog.isVisible()){
            return;
        }
        updateChecking = true;
        DataManager.getInstance().checkUpdate()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseModel<VersionModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseModel<VersionModel> versionModelResponseModel) {
                        VersionModel versionModel = versionModelResponseModel.data;
                        Set<String> ignoreSet = SPHelper.getInstance().getStringSet("ignore_version");
                        if(!versionModel.is_lastest){
                            SPHelper.getInstance().putBoolean("show_update_tip", true);//有新版本
                            // Without a manual request, the dialog opens only when force_type is
                            // not 0 and the version isn't in the saved ignore set.
                            if((versionModel.force_type != 0 && !ignoreSet.contains(versionModel.version)) || showDialog){//需提示更新且不是忽略版本，或者手动点击更新按钮
                                if(updateDialog != null){
                                    updateDialog.setVersionModel(versionModel);
                                    if(!isFinishing()){
                                        updateDialog.show(getSupportFragmentManager(), UpdateDialog.class.getName());
                                    }
                                }
                            }
                            // The drawer's update badge follows the result: visible when a newer
                            // version exists, hidden otherwise.
                            iv_update.setVisibility(View.VISIBLE);
                        }else{
                            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000001);//取消更新栏
                            SPHelper.getInstance().putBoolean("show_update_tip", false);//没新版本
                            iv_update.setVisibility(View.INVISIBLE);
                            if(force){
                                KfToastUtils.Companion.showToastRes(R.string.Sidebar_About_CheckUpdateNewest);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // Clears the in-flight flag on failure as well, so the next check can
                        // start.
                        updateChecking = false;
                    }

                    @Override
                    public void onComplete() {
                        updateChecking = false;
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipChange(VipSuscribeEvent event) {
    }
}
