/*
 * Binds one entry that is not an image or video, such as an audio file or a document, into a list
 * row. The row shows a name or date, an icon, the size, a choose mark and, in mode 0, a source
 * line. Taps go to the shared listener with a tag that tells a row tap from a checkbox tap, in the
 * same way as the grid cell.
 */
package com.cylerix.android.keepclean.special.adapter.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.cylerix.android.keepclean.adapter.expand.AbstractAdapterItem;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.TimeUtil;

import java.io.File;

public class AppSpecialFileChildLinearView extends AbstractAdapterItem {
    private BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

    private View itemView;
    private AppCompatImageView icon;
    private TextView nameView;
    private TextView sizeView;
    private ImageView selectView;
    private TextView appView;
    private int mode;

    public AppSpecialFileChildLinearView(int mode) {
        this.mode = mode;
    }

    @Override
    public void initViews(View itemView) {
        this.itemView = itemView;
        icon = itemView.findViewById(R.id.item_file_icon);
        nameView = itemView.findViewById(R.id.item_file_name);
        sizeView = itemView.findViewById(R.id.item_file_size);
        selectView = itemView.findViewById(R.id.item_select_media);
        appView = itemView.findViewById(R.id.tv_app);
    }

    @Override
    public void bind(Object itemEntity, int adapterPos, int position) {
        if (itemEntity instanceof Media) {
            // Rebound on each bind so that the lambdas capture the current entry and position.
            itemView.setOnClickListener(v -> {
                if (!CommonUtil.isFastDoubleClick()) {
                    v.setTag("TAG_VIEW");
                    this.onItemClickListener.onItemClick(v, itemEntity, adapterPos);
                }
            });
            selectView.setOnClickListener(v -> {
                if (!CommonUtil.isFastDoubleClick()) {
                    v.setTag("TAG_CHECKBOX");
                    this.onItemClickListener.onItemClick(v, itemEntity, adapterPos);
                }
            });
            Media media = (Media)itemEntity;
            // Documents show their last-modified time in place of a name. File.lastModified gives
            // milliseconds and is divided down to seconds before formatting; a missing file gives
            // 0.
            if (media.isDocument()) {
                File file = new File(media.path);
                String date = TimeUtil.formatDate(file.lastModified() / 1000);
                nameView.setText(date);
            } else {
                nameView.setText(media.displayName);
            }

            // Other kinds get no icon call here, so the row keeps whatever icon the view already
            // shows.
            if(media.isAudio()) {
                icon.setImageResource(R.drawable.ic_special_voice);
            } else if (media.isDocument()) {
                icon.setImageResource(R.drawable.ic_download_file);
            }
            sizeView.setText(CleanUnitUtil.formatFileSize(media.size));

            // A hidden entry counts as chosen, which also switches the size text between colours
            // t2 and t4.
            if (media.hidden) {
                selectView.setImageResource(R.drawable.ic_choose);
                try {
                    // Wrapped so that a failed colour lookup leaves the current text colour in
                    // place and binding carries on.
                    sizeView.setTextColor(ContextCompat.getColor(BaseApp.getInstance().getApplication(), R.color.t2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                selectView.setImageResource(R.drawable.ic_un_choose);
                try {
                    sizeView.setTextColor(ContextCompat.getColor(BaseApp.getInstance().getApplication(), R.color.t4));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In mode 0 each row names its source app by adding media.artist to the localized
            // prefix.
            if (mode == 0) {
                appView.setVisibility(View.VISIBLE);
                appView.setText(BaseApp.getInstance().getApplication().getString(R.string.Largefile_From) + media.artist);
            } else {
                appView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_select_linear_media;
    }

    @Override
    public void release() {

    }

}
