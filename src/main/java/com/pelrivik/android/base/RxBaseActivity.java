package com.pelrivik.android.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.pelrivik.android.base.coustom.view.ITitleBar;
import com.pelrivik.android.base.coustom.view.PTitleBarView;
import com.pelrivik.android.base.utils.L;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Base activity of the app: the root holds the title bar above the subclass layout (getLayoutId), the views are
 * bound, then the template hooks run in order: initTitleBar, initView, initData, initListeners, initOthers. It keeps
 * the activity stack and hosts RxBaseFragment pages (BackHandledInterface).
 */
public abstract class RxBaseActivity extends RxAppCompatActivity implements BackHandledInterface, ITitleBar, PermissionListener {

    /** Status bar height used by the fragments' status bar view; -1 means "measure the real one". */
    public static int statusBarHeightOverride = -1;

    protected LinearLayout rootLayout;
    protected PTitleBarView titleBar;
    /** The dialog this page shows at the moment (permission prompts). */
    protected BaseDialog dialog;
    protected RxBaseFragment currentFragment;
    /** Log tag of the page: its class name. */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        beforeOnCreate();
        super.onCreate(savedInstanceState);
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        titleBar = new PTitleBarView(this);
        rootLayout.addView(titleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        View content = LayoutInflater.from(this).inflate(getLayoutId(), rootLayout, false);
        rootLayout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(rootLayout);
        ButterKnife.bind(this);
        initTitleBar();
        initView();
        initData();
        initListeners();
        initOthers(savedInstanceState);
    }

    /** Runs before super.onCreate, while window flags can still be set. */
    protected void beforeOnCreate() {
    }

    /** Layout of the page, put below the title bar. */
    protected abstract int getLayoutId();

    /** The title bar calls back into this page; its back button runs handleBack. */
    protected void initTitleBar() {
        titleBar.setTitleBar(this);
        titleBar.setPageLeftBackDrawable(this, -1);
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListeners();

    protected void initOthers(Bundle savedInstanceState) {
    }

    /** True once the page is finishing or destroyed, when it must not touch its views any more. */
    public boolean isActivityDestroyed() {
        return isFinishing() || isDestroyed();
    }

    /** What the title bar's back button does; the pages choose. */
    public void handleBack() {
    }

    @Override
    public void onTitleLeftClick() {
        handleBack();
    }

    @Override
    public void onTitleClick() {
    }

    @Override
    public void onTitleRightClick() {
    }

    @Override
    public void onTitleRightSecondClick() {
    }

    @Override
    public void onTitleRightTextClick() {
    }

    @Override
    public void onTitleCheckChanged(boolean checked) {
    }

    /** A page fragment handles back first; otherwise the activity goes back. */
    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment.isBackHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void setSelectedFragment(RxBaseFragment selectedFragment) {
        currentFragment = selectedFragment;
    }

    @Override
    public void clear() {
        currentFragment = null;
    }

    @Override
    public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
        L.logDebug("onSucceed requestCode " + requestCode);
    }

    @Override
    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
        onPermissionDenied(requestCode, deniedPermissions);
    }

    /** Called with the permissions the user denied; the pages show why they are needed. */
    public void onPermissionDenied(int requestCode, List<String> deniedPermissions) {
    }
}
