/*
 * Binds one Security entry to a row of the scan-results layout. Type 10 shows an app threat titled
 * by the app's label, type 11 shows a file threat titled by its path, and other types show a
 * default title. The ignore and repair buttons pass the bound item to the holder's
 * OnTwoClickListener, which is read at tap time.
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
import com.pelrivik.android.base.utils.ObjectUtils;

public class SecurityViewHolder extends BaseHolder<Security> {
    public SecurityViewHolder(Context context) {
        super(context);
    }

    @BindView(R.id.iv_pic)
    ImageView iv_pic;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.tv_bom)
    TextView tv_bom;
    @BindView(R.id.tv_ignore)
    TextView tv_ignore;
    @BindView(R.id.tv_repair)
    TextView tv_repair;

    /**
     * While this is null, both buttons ignore taps.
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
        // An empty item returns early, leaving the row's previous texts and click handlers in
        // place.
        if (ObjectUtils.isEmpty(security)) {
            return;
        }
        int defImage = -1;
        // Types 10 and 11 pick an icon, reveal both buttons and label repair as uninstall or
        // delete. The default branch changes nothing, so these views keep their earlier state.
        switch (security.getType()){
            case 10:
                defImage = R.drawable.svg_ic_virus;
                tv_ignore.setVisibility(View.VISIBLE);
                tv_repair.setVisibility(View.VISIBLE);
                tv_repair.setText(getContext().getString(R.string.virus_uninstall_btn));
                break;
            case 11:
                defImage = R.drawable.svg_ic_file;
                tv_ignore.setVisibility(View.VISIBLE);
                tv_repair.setVisibility(View.VISIBLE);
                tv_repair.setText(getContext().getString(R.string.WhatsAppArrangement_Delete));
                break;
            default:
                break;
        }
        if (-1 != defImage) {
            iv_pic.setImageResource(defImage);
        }
        if (10 == security.getType()) {
            //如果是应用程序
            ThreatInfo ti = security.getThreatInfo();
            if (ti != null) {
                try {
                    // Catching Throwable keeps an unresolvable package from breaking the bind; the
                    // virus icon set just above stays shown.
                    iv_pic.setImageDrawable(AppUtils.getAppIcon(ti.getPackageName()));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Unlike the ignore row, the app's label is the title here, and the risk text goes
                // in tv_bom.
                tv_title.setText(AppUtilsKt.getAppLabel(getContext(), ti.getPackageName()));
                String virusName = ti.getVirusName();
                if (ObjectUtils.isEmpty(virusName)) {
                    virusName = getContext().getString(R.string.virus_result_catlog_dangerapp_txt);
                }
                tv_bom.setText(getContext().getString(R.string.virus_result_risklevel_high, virusName));
            }
        } else if (11 == security.getType()){
            //如果是文件
            ThreatInfo ti = security.getThreatInfo();
            if (ti != null) {
                String path = ti.getFileFullPath();
                // Example: an empty path shows the generic dangerous-file text as the title, while
                // a path such as /sdcard/a.apk is shown as is.
                tv_title.setText(ObjectUtils.isEmpty(path) ? getContext().getString(R.string.virus_result_catlog_dangerfile_txt) : path);
                String virusName = ti.getVirusName();
                if (ObjectUtils.isEmpty(virusName)) {
                    virusName = getContext().getString(R.string.virus_result_catlog_dangerfile_txt);
                }
                // For files, the risk line uses the threat's virus name, falling back to the
                // dangerous-file text when it is empty.
                tv_bom.setText(getContext().getString(R.string.virus_result_risklevel_high, virusName));
            }
        } else {
            tv_title.setText(getContext().getString(R.string.Safety_USBstarted));
        }
        tv_ignore.setOnClickListener(v -> {
            if (null != clickListener) {
                clickListener.onIgnoreOrRestoreClick(security);
            }
        });
        // This repair button has no fast-click check, so each tap reaches the listener.
        tv_repair.setOnClickListener(v -> {
            if (null != clickListener) {
                clickListener.onRepairClick(security);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_security;
    }
}
