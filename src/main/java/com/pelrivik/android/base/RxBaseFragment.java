/*
 * Base fragment that wraps each subclass layout, named by getLayoutId, inside a shared frame
 * holding a status-bar strip, a title bar, a content area and an error view. onCreateView checks
 * that the host activity implements BackHandledInterface, inflates the frame only once and reuses
 * that root view whenever the view is recreated, then binds ButterKnife to it. onViewCreated runs
 * a fixed chain of init hooks that subclasses may override, and onDetach releases the binding and
 * the back handler. The class also acts as the permission and rationale listener, sending
 * permanently denied requests to a settings dialog.
 */
package com.pelrivik.android.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.pelrivik.android.base.coustom.view.ITitleBar;
import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.components.support.RxFragment;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import java.util.List;

public abstract class RxBaseFragment extends RxFragment
        implements IBaseFragment, ITitleBar, PermissionListener, RationaleListener {

    /**
     * Looked up from the frame in initTitleBar unless a subclass has already assigned it.
     */
    public PTitleBarView titleBarView;

    protected RelativeLayout contentLayout;
    /**
     * Kept across onDestroyView, so the same view tree and its state are handed back on the next
     * onCreateView.
     */
    private ViewGroup rootView;
    protected int statusBarHeight;
    protected View statusBarView;
    public View errorView;
    /**
     * Replaced on every onCreateView and released only in onDetach.
     */
    Unbinder unbinder;

    protected BackHandledInterface backHandledInterface;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained root must leave its old container, because Android throws
        // IllegalStateException when a view that still has a parent is added to a new container.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (unbinder != null) {
            unbinder.unbind();
        }
        unbinder = null;

        if (backHandledInterface != null) {
            backHandledInterface.clear();
        }

        backHandledInterface = null;
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isBackHandled() {
        return false;
    }

    protected void hideStatusBar() {
        if (statusBarView != null) {
            statusBarView.setVisibility(View.GONE);
        }
    }

    protected void hideTitleBar() {
        if (titleBarView != null) {
            titleBarView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so taps do not fall through to views stacked below
        // this fragment.
        view.setClickable(true);
        // The order matters: the status strip is inserted before the title bar is set up, and
        // initView runs before initErrorView so a subclass can supply its own errorView. The frame
        // must contain err_view with a network_retry child, and base_title_bar.
        initStatusBar();
        initTitleBar();
        initView(view, savedInstanceState);
        initErrorView();
        initData();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();

        L.logDebug(
                getClass().getName() + " fragment onStart");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    protected void onNetworkRetry() {
    }

    private void initErrorView() {
        if (errorView == null) {
            errorView = rootView.findViewById(R.id.err_view);
        }
        errorView.findViewById(R.id.network_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated fast taps are ignored, so a single retry request goes out per burst of
                // taps.
                if (CommonUtil.isFastDoubleClick()) {
                    return;
                }
                onNetworkRetry();
            }
        });
    }

    protected void initStatusBar() {
        // Default strip colour; a subclass overrides this hook to recolour the strip or skip it.
        setStatusBarColor(R.color.c5);
    }

    protected void initTitleBar() {
        if (titleBarView == null) {
            titleBarView = rootView.findViewById(R.id.base_title_bar);
        }
        titleBarView.setTitleBar(this);
        titleBarView.setVisibility(View.VISIBLE);
        titleBarView.setSubPageTitle(getString(R.string.app_name));
        titleBarView.setPageLeftBackDrawable(getActivity(), -1);
    }

    protected void removeStatusBar() {
        // The field still holds the view, so a later setStatusBarColor only recolours it and does
        // not add it back.
        if (rootView != null && statusBarView != null) {
            rootView.removeView(statusBarView);
        }
    }

    public void setTransparentBackground() {
        // Requires contentLayout, which exists only after onCreateView found content_layout in the
        // frame.
        contentLayout.setBackgroundResource(R.color.transparent);
    }

    public void openActivity(Class<?> clazz) {

        // Does nothing while the fragment is detached; launch exceptions are printed and
        // swallowed.
        if (getActivity() != null && getContext() != null) {
            try {
                Intent intent = new Intent();
                intent.setClass(getActivity(), clazz);

                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> permissions) {
        // Reads the first permission, so the list must not be empty.
        L.logDebug("onSucceed   " +
                "requestCode" + requestCode + "   >>>   " + permissions.get(0) + "权限已开启");
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> permissions) {
        if (CommonUtil.shouldSkipPermissionPrompt()) {
            return;
        }
        // The settings dialog is shown only when the user has checked "don't ask again" on one of
        // the permissions and the activity is not already finishing.
        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                AndPermission.defaultSettingDialog(getActivity()).show();
            }
        }
    }

    @Override
    public void onTitleCheckChanged(boolean checked) {
    }

    @Override
    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
        L.logDebug("申请" + "  showRequestPermissionRationale");
        if (CommonUtil.shouldSkipPermissionPrompt()) {
            return;
        }
        // Resumes the request straight away without showing any rationale UI.
        rationale.resume();
}

    protected void setStatusBarColor(@ColorRes int resId) {
        if (statusBarView == null) {
            // The first call builds the strip. Its height is the shared activity override when
            // that is not -1, otherwise the measured status-bar height; for example, an override
            // of 60 gives a 60-pixel full-width strip.
            statusBarView = new View(getContext());
            if (RxBaseActivity.statusBarHeightOverride == -1) {
                statusBarHeight = ViewColor.getStatusBarHeight(getActivity());
            } else {
                statusBarHeight = RxBaseActivity.statusBarHeightOverride;
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight
            );
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.requestLayout();
            statusBarView.setBackgroundResource(resId);
            // If the root does not exist yet, the strip is built but never added, and later calls
            // only change its colour.
            if (rootView != null) {
                rootView.addView(statusBarView, 0);
            }
        } else {
            statusBarView.setBackgroundResource(resId);
        }
    }

    protected void setStatusBarBackground(@DrawableRes int resId) {
        // Does nothing until setStatusBarColor has created the strip.
        if (statusBarView != null) {
            statusBarView.setBackgroundResource(resId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Ensure that nested fragments also receive the data
        final List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments != null) {
            for (final Fragment f : childFragments) {
                f.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onTitleRightSecondClick(){

    }

    @Override
    public void onTitleRightTextClick(){

    }

    @Override
    public void onTitleLeftClick(){

    }

    @Override
    public void onTitleRightClick(){

    }

    @Override
    public void onTitleClick(){

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fails fast when the host is not a BackHandledInterface, before any view is built.
        if (getActivity() instanceof BackHandledInterface) {
            backHandledInterface = (BackHandledInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }

        // Inflates only on the first call; the subclass layout is attached directly into
        // content_layout.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_base_layout, container, false);
            contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_layout);
            if (contentLayout != null) {
                inflater.inflate(getLayoutId(), contentLayout, true);
            } else {
                L.logDebug("contentLayout is null");
            }
        }

        ViewGroup parent = ((ViewGroup) rootView.getParent());
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Binding is redone on every view creation because onDestroyView keeps the root but
        // ButterKnife targets must be bound again.
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    public abstract int getLayoutId();
}
