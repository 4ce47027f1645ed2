/*
 * Shows one permission entry as a title line and a description line, both resolved from the
 * entry's name through PermissionUtilKt.getPermissionDescriptionRes, with the boolean argument
 * choosing which text. The base holder inflates the layout from getLayoutId, and setData fills the
 * bound views.
 */
package com.cylerix.android.keepclean.adapter.holder;

import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepclean.data.PermissionsApp;
import com.cylerix.android.keepclean.util.PermissionUtilKt;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.utils.ObjectUtils;

public class AppDetailViewHolder extends BaseHolder<PermissionsApp> {
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_bom)
    TextView tv_bom;

    public AppDetailViewHolder(Context context) {
        super(context);
    }

    @Override
    public void setData(PermissionsApp permissionsApp) {
        // When ObjectUtils.isEmpty reports the item empty, both views keep whatever text they held
        // before.
        if (ObjectUtils.isEmpty(permissionsApp)) {
            return;
        }
        tv_title.setText(PermissionUtilKt.getPermissionDescriptionRes(permissionsApp.getName(), true));
        tv_bom.setText(PermissionUtilKt.getPermissionDescriptionRes(permissionsApp.getName(), false));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_app_detail;
    }
}
