package com.cylerix.android.keepclean.special.clean;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.special.model.AppSpecialTimeExpandItemInfo;
import com.pelrivik.android.base.IBaseView;
import com.pelrivik.android.base.RxBaseActivity;

import java.util.List;

/**
 * Contract between one media list page of the special-app clean (AppSpecialMediaChooseFragment)
 * and AppSpecialMediaChoosePresenter.
 */
public interface AppSpecialMediaChooseContract {

    interface View extends IBaseView<Presenter> {

        RxBaseActivity getRxActivity();

        /**
         * Rebuilds the list from the presenter's items.
         */
        void refreshList();

        /**
         * -1 redraws every row.
         */
        void refreshItem(int position);

        /**
         * Closes the page once its list is empty.
         */
        void finishIfEmpty();

        /**
         * Selection state for the host page: 0 nothing selected, 1 some media selected, 2 size
         * selected but no single media.
         */
        void setTab(int index);
    }

    interface Presenter {

        void setMediaList(List<Media> mediaList);

        List<AppSpecialTimeExpandItemInfo> getExpandItems();

        RecyclerView.LayoutManager getLayoutManager();

        void onAdapterItemClick(android.view.View view, Object item, int childPosition);

        boolean isCalculating();

        boolean isResultDialogShown();

        void showDeleteDialog();

        void moveSelectedFiles();

        void onShare();

        void dismissProgressDialog();

        void release();

        /**
         * True when listed files have gone from the disk since the list was built.
         */
        boolean needsRefresh();

        /**
         * Drops the files that are gone and redraws the list.
         */
        void refresh();

        /**
         * Pauses / resumes the audio preview with the page.
         */
        void pause();

        void resume();

        /**
         * Empty state: closes the page when nothing is left to show.
         */
        void initErrorView();
    }
}
