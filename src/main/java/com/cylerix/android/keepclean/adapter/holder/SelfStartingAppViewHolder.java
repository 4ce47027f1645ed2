/*
 * Shows one app row with an icon and a name. setData turns the item's icon bytes into a bitmap
 * Constants.iconSize on each side, passes it to GlideUtils for the ImageView, and sets the name
 * text; getLayoutId supplies the row layout that the base holder inflates.
 */
package com.cylerix.android.keepclean.adapter.holder;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepclean.data.DangerousPermissionsApp;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.common.Constants;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.utils.BitmapUtil;
import com.pelrivik.android.base.utils.GlideUtils;
import com.pelrivik.android.base.utils.ObjectUtils;

public class SelfStartingAppViewHolder extends BaseHolder<DangerousPermissionsApp> {
    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.tv_apk_name)
    TextView tv_apk_name;

    public SelfStartingAppViewHolder(Context context) {
        super(context);
    }

    @Override
    public void setData(DangerousPermissionsApp data) {
        // Items that ObjectUtils.isEmpty reports empty leave both the icon and the name as they
        // were.
        if (ObjectUtils.isEmpty(data)) {
            return;
        }
        GlideUtils.loadBitmap(getContext(), BitmapUtil.bytesToBitmap(data.getIcon(), Constants.iconSize, Constants.iconSize), iv_pic);
        tv_apk_name.setText(data.getName());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_self_starting_app;
    }
}
