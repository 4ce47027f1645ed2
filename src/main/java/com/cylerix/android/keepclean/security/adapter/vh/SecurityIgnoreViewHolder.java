/*
 * Binds one Security entry to a row of the ignore-list layout, choosing texts and an icon from the
 * entry's type. Type 10 shows an app threat with the installed app's icon and label, type 11 shows
 * a file threat with its path, and any other type gets only the default title. Two buttons pass
 * the bound item to an OnTwoClickListener. Because the field is read at tap time, the listener may
 * be set before or after setData.
 */
package com.cylerix.android.keepclean.security.adapter.vh;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.cylerix.android.keepclean.data.Security;
import com.cylerix.android.keepclean.data.ThreatInfo;
import com.cylerix.android.keepclean.util.AppUtilsKt;
import com.cylerix.android.keepfile.R;
import com.blankj.utilcode.util.AppUtils;
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.ObjectUtils;

public class SecurityIgnoreViewHolder extends BaseHolder<Security> {
    public SecurityIgnoreViewHolder(Context context) {
        super(context);
    }

    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_bom)
    TextView tv_bom;
    @BindView(R.id.tv_bom1)
    TextView tv_bom1;
    @BindView(R.id.tv_repair)
    TextView tv_repair;
    @BindView(R.id.tv_restore)
    TextView tv_restore;

    /**
     * Shared by both buttons; while it is null, taps do nothing.
     */
    private OnTwoClickListener clickListener;
    public void setOnTwoClickListener(OnTwoClickListener clickListener) {
        this.clickListener = clickListener;
    }
    public interface OnTwoClickListener {
        /**
         * 修复
         * @param security
         */
        void onRepairClick(Security security);

        /**
         * 忽略或者从忽略列表中移除
         * @param security
         */
        void onIgnoreOrRestoreClick(Security security);
    }

    @Override
    public void setData(Security security) {
        // When ObjectUtils reports the item empty, the method returns before setting any text or
        // click handler, so the row keeps whatever it showed before.
        if (ObjectUtils.isEmpty(security)) {
            return;
        }
        // These defaults apply to types other than 10 and 11: the default title, and -1 for no
        // image resource.
        int defTitle = R.string.Safety_USBstarted;
        int defImage = -1;
        // Only types 10 and 11 relabel the repair button and make tv_bom1 and tv_repair visible.
        // Other types leave these views as they already were.
        switch (security.getType()){
            case 10:
                defTitle = R.string.virus_result_catlog_dangerapp_txt;
                tv_bom1.setVisibility(View.VISIBLE);
                tv_repair.setText(R.string.virus_uninstall_btn);
                tv_repair.setVisibility(View.VISIBLE);
                break;
            case 11:
                defTitle = R.string.virus_result_catlog_dangerfile_txt;
                defImage = R.drawable.svg_ic_file;
                tv_bom1.setVisibility(View.VISIBLE);
                tv_repair.setText(R.string.CleanUp);
                tv_repair.setVisibility(View.VISIBLE);
                break;
        }
        // The value -1 means no resource was chosen. Type 10 keeps -1 because its icon is loaded
        // from the installed app below.
        if (-1 != defImage) {
            iv_pic.setImageResource(defImage);
        }
        if (10 == security.getType()) {
            tv_title.setText(getContext().getString(defTitle));
            //如果是应用程序
            ThreatInfo ti = security.getThreatInfo();
            if (ti != null) {
                // Any Throwable from the icon lookup is caught, so a package that cannot be
                // resolved leaves the current image in place instead of failing the bind.
                try {
                    iv_pic.setImageDrawable(AppUtils.getAppIcon(ti.getPackageName()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                tv_bom.setText(AppUtilsKt.getAppLabel(getContext(), ti.getPackageName()));
                String virusName = ti.getVirusName();
                // Example: a null or empty virus name becomes the generic dangerous-app text,
                // which then fills the high-risk-level string.
                if (ObjectUtils.isEmpty(virusName)) {
                    virusName = getContext().getString(R.string.virus_result_catlog_dangerapp_txt);
                }
                tv_bom1.setText(getContext().getString(R.string.virus_result_risklevel_high, virusName));
            }
        } else if (11 == security.getType()){
            tv_title.setText(getContext().getString(defTitle));
            //如果是文件
            ThreatInfo ti = security.getThreatInfo();
            if (ti != null) {
                String path = ti.getFileFullPath();
                tv_title.setText(getContext().getString(R.string.virus_result_catlog_dangerfile_txt));
                // An empty path is replaced by the generic dangerous-file text, so the subtitle is
                // never blank.
                if (ObjectUtils.isEmpty(path)) {
                    path = getContext().getString(R.string.virus_result_catlog_dangerfile_txt);
                }
                tv_bom.setText(path);
                // For files, the risk line always uses the fixed dangerous-code wording and not
                // the threat's virus name.
                tv_bom1.setText(getContext().getString(R.string.virus_result_risklevel_high, getContext().getString(R.string.virus_risktype_dangercode)));
            }
        } else {
            tv_title.setText(getContext().getString(defTitle));
        }
        // Repair taps first pass through CommonUtil.isFastClick and are dropped when it returns
        // true. The restore button has no such check.
        tv_repair.setOnClickListener(v -> {
            if (CommonUtil.isFastClick()) {
                return;
            }
            if (null != clickListener) {
                clickListener.onRepairClick(security);
            }
        });
        // Both lambdas capture this call's item, so rebinding a recycled row replaces them and a
        // tap reports the item currently shown.
        tv_restore.setOnClickListener(v -> {
            if (null != clickListener) {
                clickListener.onIgnoreOrRestoreClick(security);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_security_ignore;
    }
}
