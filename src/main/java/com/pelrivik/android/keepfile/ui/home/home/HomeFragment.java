/*
 * Runs a home screen built as one RecyclerView. A header shows storage usage, a pager of top
 * shortcut pages and a search bar, the middle lists recently modified files grouped into nodes,
 * and a footer has phone and SD storage entries. initView inflates the header and footer into the
 * CategoryAdapter, initListener fills the header from StatFs and AppModule and runs the stored
 * jump, and initData wires the click handlers and the DB sync event. loadData waits for
 * DbSyncModule to finish, reads a page of rows from KeepFileDb on an IO thread and updates the
 * list on the main thread. Many entries first ask the host through
 * OperateCallBack.runWithPermission when that callback is set.
 */
package com.pelrivik.android.keepfile.ui.home.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.android.keepclean.notification.newui.NotifyUninstallActivity;
import com.cylerix.android.keepclean.security.SecurityActivity;
import com.cylerix.android.keepclean.special.clean.AppSpecialCleanNewActivity;
import com.cylerix.android.keepclean.ui.accelerate.AccelerateActivity;
import com.cylerix.android.keepclean.ui.cpu.CpuActivity;
import com.cylerix.android.keepclean.util.CleanPermissionHelper;
import com.cylerix.android.keepclean.util.IntentUtil;
import com.cylerix.android.keepclean.util.LogUtil;
import com.cylerix.android.keepclean.weather.WeatherDetailActivity;
import com.cylerix.android.keepfile.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.keepfile.model.HomeTopEntity;
import com.pelrivik.android.keepfile.ad.AdHelper;
import com.pelrivik.android.keepfile.constant.ConfigConstants;
import com.pelrivik.android.keepfile.constant.OpPageFrom;
import com.pelrivik.android.keepfile.constant.PageFromHolder;
import com.pelrivik.android.keepfile.constant.Sort;
import com.pelrivik.android.keepfile.et.RxJavaEt;
import com.pelrivik.android.keepfile.event.DbSyncSuccessEvent;
import com.pelrivik.android.keepfile.model.HomeTopType;
import com.pelrivik.android.keepfile.model.MsBaseInfo;
import com.pelrivik.android.keepfile.module.AppModule;
import com.pelrivik.android.keepfile.module.DbSyncModule;
import com.pelrivik.android.keepfile.module.MediaStoreModule;
import com.pelrivik.android.keepfile.module.db.KeepFileDb;
import com.pelrivik.android.keepfile.ui.base.SwipeRefreshFragment;
import com.pelrivik.android.keepfile.ui.category.CategoryActivity;
import com.pelrivik.android.keepfile.ui.home.folder.FileManagerActivity;
import com.pelrivik.android.keepfile.ui.lucky.LuckyDayActivity;
import com.pelrivik.android.keepfile.ui.recentfile.RecentFileActivity;
import com.pelrivik.android.keepfile.ui.search.SearchActivity;
import com.pelrivik.android.keepfile.ui.storage.StorageDailyActivity;
import com.pelrivik.android.keepfile.widget.FixFragmentAdapter;
import com.pelrivik.android.keepfile.widget.StorageDistributionView;
import com.pelrivik.android.keepfile.widget.adapter.CategoryAdapter;
import com.pelrivik.android.statistics.UpEventUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * 首页
 */
public class HomeFragment extends SwipeRefreshFragment {
    private static final String TAG = HomeFragment.class.getName();

    /** Time of the last DB sync success, used for the loading time statistic */
    private long lastSyncTime;

    /**
     * Reused by loadData for the query filter, the row-to-file conversion and the grouping into
     * nodes; loadStorageDistribution builds its own instance instead.
     */
    private MediaStoreModule mediaStoreModule = new MediaStoreModule();
    /**
     * Holds the recent-file nodes shown between the header and footer views added in initView;
     * loadData either replaces or appends its items.
     */
    private CategoryAdapter categoryAdapter = new CategoryAdapter();

    /**
     * Makes loadStorageDistribution run at most once per fragment instance, on the first loadData
     * that gets past the permission and sync checks.
     */
    private boolean storageLoaded = false;

    /**
     * Inflated in initView; bindStorageViews, preloadHeader and refreshUsedStorage look up views
     * inside it, so all three need initView to have run first.
     */
    private View headerView;
    private View footerView;
    /**
     * Hidden together with the recent block when a refresh returns no recent files, and shown
     * again when one returns data.
     */
    private View recentFooterView;

    // Top ViewPager 和 Tab
    private ViewPager topViewPager;
    private SmartTabLayout topTabLayout;

    private ViewGroup searchContainer;
    private TextView recentAllView;
    private View recentBottomView;
    private TextView recentCountView;
    private ViewGroup recentContainer;
    private LinearLayout storageContainer;
    private LinearLayout storageSdContainer;
    private ProgressBar loadingBar;
    private StorageDistributionView storageDistributionView;

    /** Set when data was requested before the DB sync finished */
    private boolean dbSyncPending = false;

    /** Jump still to be processed on resume */
    private boolean jumpPending = false;

    /** Callbacks to the host activity */
    public OperateCallBack operateCallBack;

    /**
     * Selects a case in processJump; 0 or any value outside 1 to 11 opens nothing from the first
     * switch.
     */
    private int jumpAction;
    /**
     * Matched in processJump against fixed shortcut action strings; null skips that second switch.
     */
    private String jumpTarget;
    /**
     * Handed to AppSpecialCleanNewActivity.start by jump case 5.
     */
    private String jumpExtra;

    /**
     * Page index passed to getPagedByExt; it is reset to 0 on each loading refresh and advanced
     * after each successful load.
     */
    private int recentPage;

    /** Calculate the number of files modified recently */
    private int recentExtraCount = 0;

    /**
     * Key under which SPHelper keeps the modified time, in seconds, of the first row of the last
     * loaded page; loadData counts rows newer than this value.
     */
    private static String recentFileTimestampKey = "RECENT_FILE_TIMESTAMP";

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * 加载存储空间的详细信息
     */
    private void loadStorageDistribution() {
        // Media sizes are read on an IO thread, combined with StatFs totals in the map step, and
        // handed to the StorageDistributionView on the main thread; the subscription is composed
        // with bindToLifecycle.
        MediaStoreModule msModule = new MediaStoreModule();
        long start = System.currentTimeMillis();
        msModule.getMediaSizes().map((Function<List<Long>, Pair<List<Long>, Long>>) data -> {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long total = statFs.getTotalBytes();
            long available = statFs.getAvailableBytes();
            long imageSize = data.get(0);
            long videoSize = data.get(1);
            long audioSize = data.get(2);
            // Everything in use that is not image, video or audio is counted as the app share.
            // Example: total 64,000 MB, available 24,000, images 10,000, video 8,000, audio 2,000
            // gives 64,000 − 24,000 − 20,000 = 20,000 MB.
            long appSize = total - available - imageSize - videoSize - audioSize;
            List<Long> result = new ArrayList<>();
            // The list is ordered app, video, image, audio, which differs from the image, video,
            // audio order read from getMediaSizes; setDetail receives this order together with the
            // total.
            result.add(appSize);
            result.add(videoSize);
            result.add(imageSize);
            result.add(audioSize);
            return new Pair<>(result, total);
        }).compose(bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<Pair<List<Long>, Long>>) pair -> {
                    if (storageDistributionView != null) {
                        storageDistributionView.setDetail(pair.component1(), pair.component2());
                    }
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }

                    //uploadLoadingTime
                    UpEventUtil.uploadLoadingTime(System.currentTimeMillis() - start, "timeconsuming_storage");
                }, (Consumer<Throwable>) throwable -> {
                    // On error only the spinner is hidden, and the distribution view keeps
                    // whatever it already showed.
                    if (loadingBar != null) {
                        loadingBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 刚进App使用本地化头部
     */
    private void preloadHeader() {
        // Shows the header at once from AppModule's default items, before loadHeaderTabs replaces
        // the pager adapter with loaded data; the list built here has exactly one page.
        List<Fragment> fragments = new ArrayList<>();

        // 使用 AppModule 获取头部数据
        List<ArrayList> appData = new ArrayList<>();
        AppModule appModule = new AppModule();
        appData.add(appModule.getDefaultTopItems());

        for (ArrayList data : appData) {
            HomeTopFragment topFragment = new HomeTopFragment();
            Bundle args = new Bundle();
            // Each page receives its item list under the "data" argument key; loadHeaderTabs uses
            // the same key for its pages.
            args.putParcelableArrayList("data", data);
            topFragment.setArguments(args);
            topFragment.setOperateCallBack(operateCallBack);
            fragments.add(topFragment);
        }

        FixFragmentAdapter adapter = new FixFragmentAdapter(getChildFragmentManager(), fragments);
        // Keeps every page alive; here that is the single default page.
        topViewPager.setOffscreenPageLimit(fragments.size());
        topViewPager.setAdapter(adapter);
        topTabLayout.setViewPager(topViewPager);

        ProgressBar pbLoading = headerView.findViewById(R.id.pb_loading);
        TextView tvUsed = headerView.findViewById(R.id.tv_used_storage);
        TextView tvTotal = headerView.findViewById(R.id.tv_total_storage);
        // This is the same header spinner that bindStorageViews stores in loadingBar, so
        // loadStorageDistribution hides it when its query ends.
        pbLoading.setVisibility(View.VISIBLE);

        try {
            // 内部存储 大写B为bytes，小写b为bit
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long total = statFs.getTotalBytes();
            long available = statFs.getAvailableBytes();
            // Both strings come from formatSize with base 1024, and used space is total minus
            // available. Example: 128 GiB total with 40 GiB available shows "88.0GB" used and
            // "128.0GB" total.
            String totalStorage = formatSize(total, true);
            String usedStorage = formatSize(total - available, true);

            tvUsed.setText(usedStorage);
            tvTotal.setText(getString(R.string.homepage_txt_total_capacity) + totalStorage);
            LogUtil.Companion.logDebug(TAG, "头部预加载完成");
        } catch (Exception e) {
            // A StatFs failure leaves the two text views unchanged, while the pager set up above
            // stays in place.
            e.printStackTrace();
        }
    }

    /**
     * 加载首页Header数据
     */
    private void loadHeaderTabs() {
        // Loads the top items through the shared IO-to-main transformer, then builds one
        // HomeTopFragment per inner list on the main thread and installs a fresh adapter.
        AppModule appModule = new AppModule();

        appModule.loadTopItems().compose(RxJavaEt.Companion.getIo2MainObsT()).compose(bindToLifecycle()).subscribe((Consumer<List<ArrayList<HomeTopEntity>>>) dataList -> {
            List<Fragment> fragments = new ArrayList<>();

            // 创建头部Fragment
            for (ArrayList data : dataList) {
                HomeTopFragment topFragment = new HomeTopFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("data", data);
                topFragment.setArguments(args);
                topFragment.setOperateCallBack(operateCallBack);
                fragments.add(topFragment);
            }
            LogUtil.Companion.logDebug(TAG, "头部数据处理结束");

            // 设置到 ViewPager
            FixFragmentAdapter adapter = new FixFragmentAdapter(getChildFragmentManager(), fragments);
            topViewPager.setAdapter(adapter);
            topTabLayout.setViewPager(topViewPager);
        });
    }

    /** 刷新已使用空间 */
    private void refreshUsedStorage() {
        // Recomputes only the used-space text on each onResume; the total text and the
        // distribution chart are left as they are, and any exception is only printed.
        try {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long total = statFs.getTotalBytes();
            long available = statFs.getAvailableBytes();
            String text = formatSize(total - available, true);
            TextView tvUsed = headerView.findViewById(R.id.tv_used_storage);
            tvUsed.setText(text);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /** 打开最近文件列表 */
    final void openRecentFiles() {
        RecentFileActivity.Companion.start(getActivity());
    }

    /** 绑定存储信息与清理入口视图 */
    private void bindStorageViews(View view) {
        // Called from initListener with headerView, so loadingBar and storageDistributionView
        // point into the header; loadStorageDistribution later writes through these fields.
        loadingBar = view.findViewById(R.id.pb_loading);
        TextView tvUsed = view.findViewById(R.id.tv_used_storage);
        TextView tvTotal = headerView.findViewById(R.id.tv_total_storage);
        storageDistributionView = view.findViewById(R.id.view_storage_distribution);
        loadingBar.setVisibility(View.VISIBLE);

        long total = 0, available = 0;
        try {
            // 内部存储 大写B为bytes，小写b为bit
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            total = statFs.getTotalBytes();
            available = statFs.getAvailableBytes();

            String totalStorage = formatSize(total, true);
            String usedStorage = formatSize(total - available, true);
            tvUsed.setText(usedStorage);
            tvTotal.setText(getString(R.string.homepage_txt_total_capacity) + totalStorage);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // The remaining fraction is available over total; for example, 32 GB free of 128 GB gives
        // 0.25.
        storageDistributionView.setRemain((float) available / (float) total);

        // 清理入口
        View.OnClickListener cleanListener = v -> {
            // isFastClick drops rapid repeated taps before the event is reported.
            if (CommonUtil.isFastClick()) {
                return;
            }
            reportEvent("KF_Home_Click_Clean");
            if (operateCallBack != null) {
                // With a host callback, the trash list opens only after the host grants
                // permission, and then the list reloads; a denial does nothing.
                operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                    @Override
                    public void onGranted() {
                        IntentUtil.openTrashList(getActivity(), 0);
                        reloadData();
                    }

                    @Override
                    public void onDenied() {
                    }
                });

            } else {
                // Without a host callback the trash list opens directly, and no reload follows.
                IntentUtil.openTrashList(getActivity(), 0);
            }
        };
        // The clean card and its text share one listener, so both report the same event.
        view.findViewById(R.id.cl_clean).setOnClickListener(cleanListener);
        view.findViewById(R.id.tv_clean_storage).setOnClickListener(cleanListener);
    }

    @Override
    @NotNull
    public BaseQuickAdapter<?, ? extends BaseViewHolder> getAdapter() {
        // Returns the instance that has the header and footer attached, for the base refresh
        // fragment to use as its list adapter.
        return categoryAdapter;
    }

    @Override
    public boolean shouldShowFooter() {
        return false;
    }

    @Override
    public boolean isFastScrollEnabled() {
        return false;
    }

    @Override
    public void refreshData() {
        LogUtil.Companion.logDebug(TAG, "onRefresh调用");
        // Pull-to-refresh reloads the first page and recounts recent files from the stored
        // timestamp.
        loadData(true, true);
    }

    @Override
    public void loadMoreData() {
    }

    public void processJump() {
        // Runs at most one jumpAction case and then, on its own, at most one jumpTarget case, so
        // one call can open two pages. It returns early when the activity is gone or finishing.
        // jumpAction and jumpTarget are not cleared by this method.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        switch (jumpAction) {
            case 1:
                activity.startActivity(new Intent(activity, AccelerateActivity.class));
                break;
            // The security page opens after permission is granted; then the host gets onJump(2,
            // true) and the list reloads. Without a callback the page opens directly with no
            // reload.
            case 2: {
                if (operateCallBack != null) {
                    operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                        @Override
                        public void onGranted() {
                            SecurityActivity.startPage(activity, true);
                            if (operateCallBack != null) {
                                operateCallBack.onJump(2, true);
                            }
                            reloadData();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });

                } else {
                    SecurityActivity.startPage(activity, true);
                    if (operateCallBack != null) {
                        operateCallBack.onJump(2, true);
                    }
                }
                break;
            }
            // Opens the trash list with mode argument 2, followed by onJump(0, true) to the host.
            case 3: {
                if (operateCallBack != null) {
                    operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                        @Override
                        public void onGranted() {
                            IntentUtil.openTrashList(activity, 2);
                            if (operateCallBack != null) {
                                operateCallBack.onJump(0, true);
                            }
                            reloadData();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                } else {
                    IntentUtil.openTrashList(activity, 2);
                    if (operateCallBack != null) {
                        operateCallBack.onJump(0, true);
                    }
                }
                break;
            }
            case 4:
                activity.startActivity(new Intent(activity, CpuActivity.class));
                break;
            // Passes jumpExtra to the special clean page; on the permission path the host then
            // gets onJump(2, true).
            case 5: {
                if (operateCallBack != null) {
                    operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                        @Override
                        public void onGranted() {
                            AppSpecialCleanNewActivity.start(activity, jumpExtra);
                            if (operateCallBack != null) {
                                operateCallBack.onJump(2, true);
                            }
                            reloadData();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                } else {
                    AppSpecialCleanNewActivity.start(activity, jumpExtra);
                    if (operateCallBack != null) {
                        operateCallBack.onJump(2, true);
                    }
                }
                break;
            }
            // Cases 6, 10 and 11 open their pages without asking the host for permission.
            case 6:
                WeatherDetailActivity.Companion.start(activity);
                break;
            case 7:
                if (operateCallBack != null) {
                    operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                        @Override
                        public void onGranted() {
                            activity.startActivity(new Intent(activity, StorageDailyActivity.class));
                            reloadData();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                } else {
                    activity.startActivity(new Intent(activity, StorageDailyActivity.class));
                }
                break;
            // Case 8 only works through the host. With no callback nothing happens; on grant the
            // host receives onJump(1, false) and the list reloads.
            case 8:
                if (operateCallBack != null) {
                    operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                        @Override
                        public void onGranted() {
                            operateCallBack.onJump(1, false);
                            reloadData();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                }
                break;
            // Opens the folder of the file path held in NotifyUninstallActivity.exNum. A parent
            // folder named "download" or "browser", in any letter case, goes to the download
            // category, and other folders open in the file manager. Example: a path ending
            // "/Download/a.apk" has parent "Download", which lowercases to "download". A path with
            // no parent opens nothing but still reloads on the permission path.
            case 9:
                if (operateCallBack != null) {
                    operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                        @Override
                        public void onGranted() {
                            File downFile = new File(NotifyUninstallActivity.exNum);
                            File parentFile = downFile.getParentFile();
                            if (parentFile != null) {
                                String folderName = parentFile.getName();
                                if (folderName.toLowerCase(Locale.ROOT).equals("download") || folderName.toLowerCase(Locale.ROOT).equals("browser")) {
                                    CategoryActivity.Companion.start(activity, HomeTopType.DOWNLOAD);
                                } else {
                                    FileManagerActivity.startWithTarget(activity, parentFile.getAbsolutePath());
                                }
                            }
                            reloadData();
                        }

                        @Override
                        public void onDenied() {
                        }
                    });
                } else {
                    File downFile = new File(NotifyUninstallActivity.exNum);
                    File parentFile = downFile.getParentFile();
                    if (parentFile != null) {
                        String folderName = parentFile.getName();
                        if (folderName.toLowerCase(Locale.ROOT).equals("download") || folderName.toLowerCase(Locale.ROOT).equals("browser")) {
                            CategoryActivity.Companion.start(activity, HomeTopType.DOWNLOAD);
                        } else {
                            FileManagerActivity.startWithTarget(activity, parentFile.getAbsolutePath());
                        }
                    }
                }
                break;
            case 10:
                LuckyDayActivity.Companion.start(activity);
                break;
            case 11:
                IntentUtil.openAppManage(getContext());
                if (operateCallBack != null) {
                    operateCallBack.onJump(0, false);
                }
                break;
        }

        L.logDebug("erghdfgukkdfg:processJump-jump_action："+jumpTarget);
        // The shortcut actions mirror jumpAction cases 2, 1, 3 and 8, but the virus and junk
        // shortcuts do not reload the list, and with no host callback only the process shortcut
        // opens anything.
        if (jumpTarget != null) {
            switch (jumpTarget) {
                case "com.pelrivik.android.keepfile.shortcut.virus_title_btn":
                    // 病毒查杀
                    if (operateCallBack != null) {
                        operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                            @Override
                            public void onGranted() {
                                SecurityActivity.startPage(activity, true);
                                if (operateCallBack != null) {
                                    operateCallBack.onJump(2, true);
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                    }
                    break;
                case "com.pelrivik.android.keepfile.shortcut.Home_fuction_process":
                    activity.startActivity(new Intent(activity, AccelerateActivity.class));
                    break;
                case "com.pelrivik.android.keepfile.shortcut.Home_JunkFiles":
                    if (operateCallBack != null) {
                        operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                            @Override
                            public void onGranted() {
                                IntentUtil.openTrashList(activity, 2);
                                if (operateCallBack != null) {
                                    operateCallBack.onJump(0, true);
                                }
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                    }
                    break;
                case "com.pelrivik.android.keepfile.shortcut.tab_txt_file":
                    if (operateCallBack != null) {
                        operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                            @Override
                            public void onGranted() {
                                operateCallBack.onJump(1, false);
                                reloadData();
                            }

                            @Override
                            public void onDenied() {
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void reloadData() {
        // Delegates to startRefresh from the base fragment; the permission-granted paths and the
        // adapter's move, copy and delete callbacks all reload through here.
        startRefresh();
    }

    @Override
    public void initData() {
        // Relies on the views found in initView, because searchContainer, the recent views and the
        // storage containers are used below without null checks.
        super.initData();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Tells the host whether the search bar has scrolled up by comparing its on-screen
                // top y with its own height. Example: a bar 120 px tall at y 80 reports true, and
                // at y 300 reports false. It fires on every scroll step, not only on changes.
                int[] i = new int[2];
                searchContainer.getLocationOnScreen(i);
                if (i[1] < searchContainer.getHeight()) {
                    if (operateCallBack != null) {
                        operateCallBack.onHeaderVisibilityChanged(true);
                    }
                } else {
                    if (operateCallBack != null) {
                        operateCallBack.onHeaderVisibilityChanged(false);
                    }
                }
            }
        });

        // Search opens with a null argument; with a host callback it waits for permission and
        // reloads afterwards.
        searchContainer.setOnClickListener(v -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            if (operateCallBack != null) {
                operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                    @Override
                    public void onGranted() {
                        SearchActivity.Companion.start(getActivity(), null);
                        reloadData();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                SearchActivity.Companion.start(getActivity(), null);
            }
        });

        // 最近查看栏目
        View.OnClickListener searchListener = v -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            reportEvent("KF_Home_Recent");
            if (operateCallBack != null) {
                operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                    @Override
                    public void onGranted() {
                        openRecentFiles();
                        reloadData();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                openRecentFiles();
            }
        };

        // The "all" link, the recent block and the divider below it share one listener, which
        // reports KF_Home_Recent once per accepted tap.
        recentAllView.setOnClickListener(searchListener);
        recentContainer.setOnClickListener(searchListener);
        recentBottomView.setOnClickListener(searchListener);

        categoryAdapter.setOperationSuccessCallback(new CategoryAdapter.OperationSuccessCallback() {
            @Override
            public void onMoved(@NotNull MsBaseInfo file, @NotNull String path) {
                reloadData();
            }

            @Override
            public void onCopied(@NotNull MsBaseInfo file, @NotNull String path) {
                reloadData();
            }

            @Override
            public void onRenamed(@NotNull MsBaseInfo file, @NotNull String newName) {
                // A rename waits for ConfigConstants' timeout before refreshing and calls
                // startRefresh directly, while moves, copies and deletes refresh at once; a delete
                // also requests an interstitial ad first.
                BaseApp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRefresh();
                    }
                }, ConfigConstants.Companion.getTimeout());
            }

            @Override
            public void onDeleted(@NotNull List<? extends MsBaseInfo> fileList) {
                AdHelper.INSTANCE.showInsertAd(getActivity(), "Delete_Common_Insert");
                reloadData();
            }
        });

        // 打开手机存储目录
        storageContainer.setOnClickListener(v -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            // The phone entry passes false to openStorage and the SD entry below passes true; both
            // reload only on the permission path.
            reportEvent("KF_Home_Storage_Phone");
            if (operateCallBack != null) {
                operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                    @Override
                    public void onGranted() {
                        openStorage(false);
                        reloadData();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                openStorage(false);
            }
        });

        // 打开SDcard目录
        storageSdContainer.setOnClickListener(v -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            reportEvent("KF_Home_Storage_SD");
            if (operateCallBack != null) {
                operateCallBack.runWithPermission(new MainOpenPermissionCallback() {
                    @Override
                    public void onGranted() {
                        openStorage(true);
                        reloadData();
                    }

                    @Override
                    public void onDenied() {
                    }
                });
            } else {
                openStorage(true);
            }
        });

        // Each sync success records the time for the loading-time statistic and loads the first
        // page without recounting, so newer files are added to recentExtraCount. The events are
        // observed on the main thread and tied to the lifecycle.
        RxBus.getInstance().observe(DbSyncSuccessEvent.class).observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle()).subscribe((Consumer<DbSyncSuccessEvent>) event -> {
                    lastSyncTime = System.currentTimeMillis();
                    LogUtil.Companion.logDebug(TAG, "DbSyncSuccessEvent调用");
                    loadData(true, false);
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the adapter's callback so that later adapter operations no longer call back into
        // this fragment.
        categoryAdapter.setOperationSuccessCallback(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        L.logDebug("erghdfgukkdfg:HomeFragment-onPause");
    }

    @Override
    public void onResume() {
        super.onResume();

        L.logDebug("erghdfgukkdfg:HomeFragment-onResume");
        // A jump stored with jumpPending runs once here; the flag is cleared first, so a later
        // resume does not repeat it.
        if (jumpPending) {
            jumpPending = false;
            processJump();
        }

        // 记录页面来源
        PageFromHolder.INSTANCE.logFrom(OpPageFrom.RECENT);
        PageFromHolder.INSTANCE.setSort(Sort.UNKNOWN);

        startRefresh();
        // Only the first resume recounts recent files; later resumes add to the running count.
        // Example: the first resume finds 3 newer rows and shows "+3", and a later resume finding
        // 2 more shows "+5".
        if (firstLoad) {
            firstLoad = false;
            loadData(true, true);
        } else {
            loadData(true, false);
        }

        refreshUsedStorage();
    }

    @Override
    public void onStop() {
        super.onStop();
        L.logDebug("erghdfgukkdfg:onStop-jump_action："+jumpTarget);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        recyclerView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.c1_1));

        // Inflated without a parent, so the root's layout attributes are not turned into
        // LayoutParams; the adapter then adds the view as its header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_header_view,null);
        topViewPager = headerView.findViewById(R.id.vp);
        topTabLayout = headerView.findViewById(R.id.stl_indicator);
        searchContainer = ((ViewGroup) headerView.findViewById(R.id.vg_search));
        recentAllView = ((TextView) headerView.findViewById(R.id.tvRecentAll));
        recentBottomView = headerView.findViewById(R.id.v_recent_bom);
        recentCountView = headerView.findViewById(R.id.tv_recent_count);
        recentContainer = ((ViewGroup) headerView.findViewById(R.id.vgRecent));
        categoryAdapter.addHeaderView(headerView);

        footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_footer_view,null);
        recentFooterView = footerView.findViewById(R.id.v_recent);
        storageContainer = ((LinearLayout) footerView.findViewById(R.id.ll_storage));
        storageSdContainer = ((LinearLayout) footerView.findViewById(R.id.ll_storage_sd));
        categoryAdapter.addFooterView(footerView);

        // Lets the header stay visible when the list is empty, and switches off the adapter's
        // empty view.
        categoryAdapter.setHeaderWithEmptyEnable(true);
        categoryAdapter.setUseEmpty(false);

        // 启用选项菜单
        setHasOptionsMenu(true);
    }

    @Override
    public void initListener() {
        // The order here matters. bindStorageViews sets loadingBar and storageDistributionView
        // before any load writes to them. The preload fills the pager only while it has no child
        // views, and loadHeaderTabs then swaps in loaded pages. processJump runs last.
        LogUtil.Companion.logDebug(TAG, "最上面的头部开始");

        // 绑定头部视图
        bindStorageViews(headerView);

        // 只有在预加载没有成功时才进行
        if (topViewPager.getChildCount() == 0) {
            preloadHeader();
        }

        // 加载 Header Fragments
        loadHeaderTabs();

        processJump();
    }

    /**
     * Stores the jump for processJump. The initListener call of processJump uses whatever is
     * stored at that time, and with jumpPending true the jump also runs on the next onResume.
     */
    public void setJumpParams(int jump, int closePage, String extra, String action, boolean jumpPending) {
        jumpAction = jump;
        jumpExtra = extra;
        jumpTarget = action;
        L.logDebug("erghdfgukkdfg:setJumpParam-jump_action："+action);
        this.jumpPending = jumpPending;
    }

    /**
     * 字节数转换为GB字符串
     */
    private String formatSize(long bytes, boolean isStand) {
        // Every caller here passes true, so sizes are shown in units of 1024³ bytes labelled "GB".
        int base = isStand ? 1024 : 1000;
        // base cubed is computed in int: 1024^3 = 1,073,741,824 and 1000^3 = 1,000,000,000,
        // both below Integer.MAX_VALUE. A larger base would overflow before the division.
        BigDecimal bigDecimal = new BigDecimal((double) bytes / (double) (base * base * base));
        // Rounds half up to two decimals. doubleValue() then drops
        // trailing zeros, so 5,368,709,120 bytes at base 1024 prints "5.0GB" and 64,000,000,000
        // bytes prints "59.6GB".
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue() + "GB";
    }

    /** Open the storage directory */
    final void openStorage(boolean isSdcard) {
        // requireContext throws if the fragment is not attached when the storage entry is tapped.
        FileManagerActivity.start(requireContext(), isSdcard);
    }

    /**
     * Lock guarding the recent-file count and timestamp against concurrent refresh and load-more
     */
    private final byte[] syncLock = new byte[0];

    /** Whether the next resume is the first load, which recounts recent files */
    private boolean firstLoad = true;

    /**
     * showLoading marks a refresh: the page is reset to 0, the swipe spinner is stopped and the
     * list replaced. When false, the next page is appended and the load-more state is reported.
     * isReRequest chooses between recounting newer files and adding to the running count.
     */
    private void loadData(boolean showLoading, boolean isReRequest) {
        LogUtil.Companion.logDebug(TAG, "getData开始");
        // Without storage permission nothing is queried, and only the refresh spinner is stopped.
        if (!CleanPermissionHelper.hasStoragePermission()) {
            LogUtil.Companion.logDebug(TAG, "getData 没权限跳过");
            if (showLoading) {
                setRefreshing(false);
            }
            return;
        }
        LogUtil.Companion.logDebug(TAG, "db同步开始");
        // startSync is called on every load that has permission; the sync-finished check below
        // decides whether this call goes any further.
        DbSyncModule.INSTANCE.startSync();

        // Returning here leaves the list untouched. The DbSyncSuccessEvent subscriber in initData
        // triggers the load once the sync ends. dbSyncPending is cleared after the next successful
        // load uploads its loading time.
        if (!DbSyncModule.INSTANCE.isSyncFinished()) {
            // 同步未完成时先返回，等DbSyncSuccessEvent到来后再加载
            dbSyncPending = true;
            return;
        }

        LogUtil.Companion.logDebug(TAG, "头部本地存储解析开始");
        // The distribution query starts only after the first completed sync, and it is not rerun
        // on later refreshes.
        if (!storageLoaded) {
            storageLoaded = true;
            loadStorageDistribution();
        }

        // 刷新
        if (showLoading) {
            // A refresh restarts paging so that the list replaced below begins with page 0.
            recentPage = 0;
        }

        LogUtil.Companion.logDebug(TAG, "show 最近文件 start");
        // Reads up to 100 rows at page recentPage through the media query filter; the two map
        // steps and this query run on an IO thread.
        KeepFileDb.Companion.getInstance().msDao().getPagedByExt(100, recentPage, mediaStoreModule.getQueryFilter())
                .map(data -> {
                    // 加锁保证新增数量与时间戳的读写不被并发打断
                    synchronized (syncLock) {
                        int dataSize = data.size();
                        // With a stored time of 5,000 and 3 rows newer, a recount sets the count
                        // to 3; a later non-recount call that finds 2 newer rows makes it 5. A
                        // missing key reads as 0 and leaves the count unchanged.
                        long readTimeStampInSeconds = SPHelper.getInstance().getLong(recentFileTimestampKey, 0L);
                        if (readTimeStampInSeconds != 0L) {
                            if (isReRequest) {
                                // 重新计数
                                recentExtraCount = KeepFileDb.Companion.getInstance().msDao().countNewerThan(readTimeStampInSeconds, mediaStoreModule.getQueryFilter());
                            } else {
                                recentExtraCount += KeepFileDb.Companion.getInstance().msDao().countNewerThan(readTimeStampInSeconds, mediaStoreModule.getQueryFilter());
                            }
                        }

                        if (dataSize > 0) {
                            // The stored time moves to the first row's modified time, and an empty
                            // page leaves it as it was.
                            SPHelper.getInstance().putLong(recentFileTimestampKey, data.get(0).getDateModifiedInSeconds());
                        }
                    }

                    // The converted files are then grouped with 4 passed to groupIntoNodes, so the
                    // subscriber's data.size() counts nodes, not rows.
                    return mediaStoreModule.toFileInfos(data);
                })
                .map(data -> mediaStoreModule.groupIntoNodes(4, data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(data -> {
                    LogUtil.Companion.logDebug(TAG, "data数量为" + data.size());
                    // recentPage advances on a refresh too, so after a refresh the next appended
                    // load asks for page 1.
                    recentPage++;
                    if (showLoading) {
                        setRefreshing(false);
                    } else {
                        // An empty page ends load-more, and any data completes it so more can be
                        // requested.
                        if (data.isEmpty()) {
                            getLoadMoreModule().loadMoreEnd();
                        } else {
                            getLoadMoreModule().loadMoreComplete();
                        }
                    }
                    if (showLoading) {
                        // An empty refresh hides the recent block, its footer strip and its bottom
                        // divider, and clears the list.
                        if (data.isEmpty()) {
                            recentContainer.setVisibility(View.GONE);
                            recentFooterView.setVisibility(View.GONE);
                            recentBottomView.setVisibility(View.GONE);
                            categoryAdapter.setNewData(new ArrayList<>());
                        } else {
                            recentContainer.setVisibility(View.VISIBLE);
                            recentFooterView.setVisibility(View.VISIBLE);
                            recentBottomView.setVisibility(View.VISIBLE);

                            // A positive count appears as a badge such as "+3"; zero or less hides
                            // the badge.
                            if (recentExtraCount > 0) {
                                recentCountView.setText("+" + recentExtraCount);
                                recentCountView.setVisibility(View.VISIBLE);
                            } else {
                                recentCountView.setVisibility(View.GONE);
                            }

                            // 首页最多显示前五条
                            List recentData = new ArrayList<>();
                            // Only the first five nodes of a refresh are shown; for example, 12
                            // nodes show nodes 0 to 4.
                            if (data.size() > 5) {
                                recentData.addAll(data.subList(0, 5));
                            } else {
                                recentData.addAll(data);
                            }
                            categoryAdapter.setNewData(recentData);
                        }
                    } else {
                        categoryAdapter.addData(data);
                    }

                    // uploadLoadingTime
                    if (dbSyncPending) {
                        // The app loading time runs from the last sync success to the first
                        // completed load after a load had to wait for the sync.
                        UpEventUtil.uploadLoadingTime(System.currentTimeMillis() - lastSyncTime, "timeconsuming_apploading");
                        dbSyncPending = false;
                    }
                }, throwable -> {
                    LogUtil.Companion.logDebug(TAG, "show throwable");
                    // On error a refresh only stops the spinner, and an appended load reports
                    // failure to the load-more module.
                    if (showLoading) {
                        setRefreshing(false);
                    } else {
                        getLoadMoreModule().loadMoreFail();
                    }
                });
    }

    /** 用于HomeFragment与宿主Activity的交互 */
    public interface OperateCallBack {
        /**
         * The host decides whether the callback's onGranted or onDenied runs.
         */
        boolean runWithPermission(MainOpenPermissionCallback callback);

        /**
         * In this class index takes the values 0, 1 or 2, with isFinish either true or false.
         */
        void onJump(int index, boolean isFinish);

        /**
         * Sent from the scroll listener on every scroll step with whether the search bar has
         * scrolled up past its own height.
         */
        void onHeaderVisibilityChanged(boolean visible);
    }

    /**
     * Every use in this class leaves onDenied empty, so a denial simply does nothing.
     */
    public interface MainOpenPermissionCallback {
        void onGranted();

        void onDenied();
    }
}
