/*
 * Shows a list of media files in a RecyclerView grouped under expandable headers, and forwards
 * item clicks and lifecycle events to a presenter that builds the groups and handles cleaning. The
 * host must call setParams before onActivityCreated, because the presenter is built there from
 * those fields. The adapter exists only when the media list is non-empty. The presenter calls back
 * through refreshList, refreshItem and finishIfEmpty, and every tab change is passed on to the
 * host activity.
 */
package com.cylerix.android.keepclean.special.clean;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.cylerix.android.keepclean.adapter.expand.ExpandableListItem;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.special.adapter.AppSpecialFileExpandAdapter;
import com.cylerix.android.keepclean.ui.base.BaseFragment;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.RxBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AppSpecialMediaChooseFragment extends BaseFragment implements AppSpecialMediaChooseContract.View {
    private AppSpecialMediaChooseContract.Presenter presenter;

    @BindView(R.id.file_recycler_view)
    RecyclerView fileRecyclerView;
    /**
     * Read from the "extra_by_type" argument and passed to both the presenter and the adapter; it
     * stays 0 when the fragment has no arguments.
     */
    private int extraType;
    private AppSpecialFileExpandAdapter adapter;
    /**
     * Last tab index accepted by setTab while the host was alive, starting at 0; initListener and
     * selectCurrentTab apply it again.
     */
    private int selectedTab = 0;
    private boolean cleanable;
    private int pageMode;
    private int cleanType;
    private int sourceType;
    private List<Media> mediaList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_app_special_media_choose;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        hideTitleBar();
        removeStatusBar();
    }

    @Override
    public void initListener() {
        setTab(selectedTab);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            extraType = extras.getInt("extra_by_type", 0);
        }

        // Uses the values stored by setParams, so they must be set before this point; otherwise
        // the presenter gets false, zeros and a null list.
        presenter = new AppSpecialMediaChoosePresenter(getActivity(), extraType, this, cleanable, pageMode, cleanType, sourceType);

        presenter.setMediaList(mediaList);

        // With a null or empty list no adapter is created, so adapter stays null and refreshList
        // and refreshItem return without doing anything.
        if (mediaList != null && !mediaList.isEmpty()) {
            RecyclerView.LayoutManager layoutManager = presenter.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    // Reads the adapter field at layout time, after it is assigned below; headers
                    // span 3 columns and every other item spans 1.
                    @Override
                    public int getSpanSize(int position) {
                        // group headers take the full row
                        return adapter.getData().get(position) instanceof ExpandableListItem
                                ? 3 : 1;
                    }
                });
            }
            // Cast assumes the default animator type. Zero durations and no change animations make
            // notifyItemChanged redraw a row in place without a fade.
            SimpleItemAnimator itemAnimator = (SimpleItemAnimator) fileRecyclerView.getItemAnimator();
            if (itemAnimator != null) {
                itemAnimator.setAddDuration(0);
                itemAnimator.setChangeDuration(0);
                itemAnimator.setMoveDuration(0);
                itemAnimator.setRemoveDuration(0);
                itemAnimator.setSupportsChangeAnimations(false);
            }
            fileRecyclerView.setLayoutManager(layoutManager);
            adapter = new AppSpecialFileExpandAdapter(presenter.getExpandItems(), extraType);
            fileRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener((view, item, position) -> presenter.onAdapterItemClick(view, item, position));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Either may be null if onActivityCreated never ran or the media list was empty.
        if (presenter != null) {
            presenter.release();
        }
        if (adapter != null) {
            adapter.disposeAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            if (presenter.needsRefresh()) {
                presenter.refresh();
            }
        }
    }

    @Override
    public void finishIfEmpty() {
        // The host is closed only once nothing is left to show, and an activity that is already
        // finishing is not finished again.
        if (adapter.getItemCount() == 0) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            // Gives the adapter its own copy, so later changes to the presenter's list reach the
            // screen only on the next refresh.
            adapter.updateData(new ArrayList<>(presenter.getExpandItems()));
            // While the presenter is still calculating, an empty list is expected and does not
            // close the screen.
            if (!presenter.isCalculating()) {
                finishIfEmpty();
            }
            adapter.notifyDataSetChanged();
        }
    }

    public void pausePresenter() {
        if (presenter != null) {
            presenter.pause();
        }
    }

    public void resumePresenter() {
        if (presenter != null) {
            presenter.resume();
        }
    }

    public void initErrorView() {
        if (presenter != null) {
            presenter.initErrorView();
        }
    }

    @Override
    public void setTab(int index) {
        // The host must be an AppSpecialMediaChooseActivity, or this cast fails.
        AppSpecialMediaChooseActivity hostActivity =
                (AppSpecialMediaChooseActivity) getActivity();
        // During finishing the call is ignored and selectedTab keeps its previous value.
        if (hostActivity != null && !hostActivity.isFinishing()) {
            selectedTab = index;
            hostActivity.selectTab(index);
        }
    }

    @Override
    public RxBaseActivity getRxActivity() {
        return (RxBaseActivity) getActivity();
    }

    public AppSpecialMediaChooseContract.Presenter getPresenter() {
        return presenter;
    }

    public void selectCurrentTab() {
        setTab(selectedTab);
    }

    /**
     * Must be called before onActivityCreated; the list is kept by reference, not copied.
     */
    public void setParams(List<Media> mediaList, boolean cleanable, int pageMode, int cleanType,
                          int sourceType) {
        this.cleanable = cleanable;
        this.pageMode = pageMode;
        this.cleanType = cleanType;
        this.mediaList = mediaList;
        this.sourceType = sourceType;
    }

    @Override
    public void refreshItem(int position) {
        if (adapter == null) { return; }
        // -1 asks for a redraw of the whole list; any other value is treated as an adapter
        // position.
        if (position == -1) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemChanged(position);
        }
    }
}
