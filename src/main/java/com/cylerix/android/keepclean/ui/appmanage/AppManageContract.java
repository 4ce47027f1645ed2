package com.cylerix.android.keepclean.ui.appmanage;

import com.cylerix.android.keepclean.data.model.AppInfo;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

/**
 * Contract between the installed-apps tab and AppManagePresenter.
 */
public interface AppManageContract {

    interface View extends IBaseView<AppManagePresenter> {

        /**
         * isFinish is false while sizes are still being read.
         */
        void onAppsLoaded(List<AppInfo> apps, long size, boolean isFinish);

        void onAppSizeUpdated(AppInfo appInfo, long size);
    }
}
