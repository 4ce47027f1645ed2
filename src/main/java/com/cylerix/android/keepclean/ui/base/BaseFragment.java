/*
 * Base fragment that sets the title bar to the clean app's name with a return icon, and on every
 * resume reports itself to backHandledInterface as the selected fragment.
 */
package com.cylerix.android.keepclean.ui.base;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.RxBaseFragment;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.keepfile.dialog.LoadingDialog2;

/**
 * 项目中用到的 Fragment 的基类
 */
public abstract class BaseFragment extends RxBaseFragment {

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBarView.setSubPageTitle(getString(R.string.app_name_clean));
        titleBarView.setPageLeftBackDrawable(getContext(), R.drawable.ic_return);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        new LoadingDialog2(requireActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the fragment resumed most recently is the one selected.
        backHandledInterface.setSelectedFragment(this);
        L.logDebug("Upload Screen: ----- " + this.getClass().getSimpleName() + " -----");
    }
}
