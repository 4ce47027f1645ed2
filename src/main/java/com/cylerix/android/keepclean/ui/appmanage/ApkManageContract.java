/*
 * Declares what the APK tab's view offers ApkManagePresenter: its host activity, the loaded groups
 * together with installCount and unstallCount, later refreshes of the groups, and the size chosen
 * for deletion.
 */
package com.cylerix.android.keepclean.ui.appmanage;

import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

/**
 * Contract between the APK tab and ApkManagePresenter.
 */
public interface ApkManageContract {

    interface View extends IBaseView<ApkManagePresenter> {

        BaseActivity getBaseActivity();

        void onLoadFinished(List<TrashGroup> groups, int installCount, int unstallCount);

        void showGroups(List<TrashGroup> groups);

        void showDeleteSize(long size);
    }
}
