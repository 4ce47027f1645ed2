/*
 * Declares both sides of the large-file screen. The view is handed scan progress as a percent, the
 * total and selected sizes of the result, trash size updates and the selected size for the clean
 * button. The presenter owns the groups and runs the scan, its cancelling, deletion of checked
 * entries and check changes on whole groups or single children.
 */
package com.cylerix.android.keepclean.ui.largefile;

import com.cylerix.android.keepclean.data.model.TrashChild;
import com.cylerix.android.keepclean.data.model.TrashGroup;
import com.cylerix.android.keepclean.ui.base.BaseActivity;
import com.pelrivik.android.base.IBaseView;

import java.util.List;

/**
 * Contract between the large-file screen and LargeFileCleanPresenter.
 */
public interface LargeFileCleanContract {

    interface View extends IBaseView<Presenter> {

        BaseActivity getActivity();

        void updateProgress(float percent);

        void showScanResult(long totalSize, long selectedSize);

        void updateTrashSize(long trashSize, boolean isUpData);

        void updateCleanButton(long sizeSelected);
    }

    interface Presenter {

        List<TrashGroup> getGroups();

        void startScan();

        void cancelScan();

        boolean isScanning();

        void deleteSelected();

        void onGroupChecked(int position, boolean selected, TrashGroup group);

        void onChildChecked(int groupPosition, int childPosition, boolean selected, TrashGroup group, TrashChild child);
    }
}
