/*
 * Hosts an AppSpecialMediaChooseFragment for one media kind and drives the delete, save and share
 * buttons below it. start passes the kind, page mode and package name as extras. initView sets the
 * title from the kind, takes the list out of IntentModel, then configures and attaches the
 * fragment. Button clicks go to the fragment's presenter, selectTab enables buttons according to
 * the selection state, and pause and resume are passed on to the fragment.
 */
package com.cylerix.android.keepclean.special.clean;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.data.intentmodel.IntentModel;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Media list of one kind (1 pictures, 2 videos, 3 audio, 4 documents) found for a special app,
 * grouped by time, with delete / save / share for the selection. The list comes through
 * IntentModel.mediaList, set by the caller just before start.
 */
public class AppSpecialMediaChooseActivity extends BaseActivity {

    private static final String EXTRA_TYPE = "extra_media_type";
    private static final String EXTRA_PAGE_MODE = "extra_page_mode";
    private static final String EXTRA_PKG_NAME = "extra_pkg_name";

    private AppSpecialMediaChooseFragment fragment;
    private TextView tvDelete;
    private TextView tvSave;
    private TextView tvShare;

    public static void start(Activity activity, int type, int pageMode, String pkgName) {
        Intent intent = new Intent(activity, AppSpecialMediaChooseActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PAGE_MODE, pageMode);
        intent.putExtra(EXTRA_PKG_NAME, pkgName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_app_special_media_choose;
    }

    @Override
    protected void initView() {
        // Missing extras default to 1, which means pictures and page mode 1.
        int type = getIntent().getIntExtra(EXTRA_TYPE, 1);
        int pageMode = getIntent().getIntExtra(EXTRA_PAGE_MODE, 1);
        // Any kind other than 1–3, including 4, gets the documents title.
        switch (type) {
            case 1:
                titleBar.setSubPageTitle(getString(R.string.Home_WhatsAppArrangement_Picture));
                break;
            case 2:
                titleBar.setSubPageTitle(getString(R.string.Home_WhatsAppArrangement_Video));
                break;
            case 3:
                titleBar.setSubPageTitle(getString(R.string.Largefile_voice));
                break;
            default:
                titleBar.setSubPageTitle(getString(R.string.AppSpecial_Documents));
                break;
        }
        tvDelete = findViewById(R.id.tv_media_delete);
        tvSave = findViewById(R.id.tv_media_save);
        tvShare = findViewById(R.id.tv_media_share);

        // The shared slot is cleared right after reading, so a later screen cannot pick up this
        // list; a missing list gives an empty page instead of null.
        List<Media> mediaList = IntentModel.INSTANCE.getMediaList();
        IntentModel.INSTANCE.setMediaList(null);
        fragment = new AppSpecialMediaChooseFragment();
        android.os.Bundle args = new android.os.Bundle();
        // List type 0: grouped by time.
        args.putInt("extra_by_type", 0);
        fragment.setArguments(args);
        // Files of these pages can be cleaned; cleanType 1 cleans at once, sourceType is the kind.
        fragment.setParams(mediaList != null ? mediaList : new ArrayList<>(), true, pageMode, 1, type);
        // commitAllowingStateLoss lets the fragment attach even if the activity's state has
        // already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_media_choose_content, fragment)
                .commitAllowingStateLoss();
        // Starts with all three buttons disabled and dimmed until the list reports a selection.
        selectTab(0);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {
        tvDelete.setOnClickListener(v -> {
            // Clicks are ignored while the fragment has no presenter.
            if (!CommonUtil.isFastDoubleClick() && fragment.getPresenter() != null) {
                fragment.getPresenter().showDeleteDialog();
            }
        });
        tvSave.setOnClickListener(v -> {
            if (!CommonUtil.isFastDoubleClick() && fragment.getPresenter() != null) {
                fragment.getPresenter().moveSelectedFiles();
            }
        });
        tvShare.setOnClickListener(v -> {
            if (!CommonUtil.isFastDoubleClick() && fragment.getPresenter() != null) {
                fragment.getPresenter().onShare();
            }
        });
    }

    /**
     * Selection state from the list: 0 nothing selected, 1 media selected, 2 a size selected
     * without single media (share needs single files).
     */
    public void selectTab(int index) {
        // For example, index 2 enables delete and save but leaves share disabled at 40% alpha;
        // index 1 enables all three.
        boolean any = index != 0;
        tvDelete.setEnabled(any);
        tvSave.setEnabled(any);
        tvShare.setEnabled(index == 1);
        tvDelete.setAlpha(any ? 1f : 0.4f);
        tvSave.setAlpha(any ? 1f : 0.4f);
        tvShare.setAlpha(index == 1 ? 1f : 0.4f);
    }

    @Override
    public void onPause() {
        super.onPause();
        // fragment is set in initView, so these forwards rely on initView having run first.
        fragment.pausePresenter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.resumePresenter();
    }
}
