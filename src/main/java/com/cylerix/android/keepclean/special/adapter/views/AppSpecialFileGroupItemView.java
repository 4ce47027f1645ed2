/*
 * Group header showing the group's title, selected size, total size, choose-all state and expand
 * arrow; in mode 1 it also shows the app's icon. bind works out the selected size from the group's
 * hidden children. initViews subscribes to FileChooseAllCommand on the main thread, so that
 * selection changes made elsewhere later update the size text and the choose-all mark. dispose
 * ends that subscription. Each expand change and each bind posts an AppSpecialExpandCommand
 * carrying the group id.
 */
package com.cylerix.android.keepclean.special.adapter.views;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepclean.adapter.expand.AbstractExpandableAdapterItem;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.command.FileChooseAllCommand;
import com.cylerix.android.keepclean.special.command.AppSpecialExpandCommand;
import com.cylerix.android.keepclean.special.model.AppSpecialTimeExpandItemInfo;
import com.cylerix.android.keepclean.util.CleanUnitUtil;
import com.cylerix.android.keepfile.R;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.StorageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AppSpecialFileGroupItemView extends AbstractExpandableAdapterItem {

    private BaseRecyclerAdapter.OnItemClickListener onItemClickListener;

    private Disposable subscription;
    private TextView timeView;
    private TextView sizeView;
    private TextView totalSizeView;
    private ImageView chooseAllView;
    private ImageView arrowView;
    private ImageView iconView;

    private View itemView;

    /**
     * Bytes currently chosen in this group, as last reported by a FileChooseAllCommand.
     */
    private long selectedSize;
    /**
     * The group's full byte count, taken from getTime in bind and compared against the selection.
     */
    private long totalSize;

    private int groupId;
    private int fileType;
    private String groupKey;
    private int mode;

    public AppSpecialFileGroupItemView(int mode) {
        this.mode = mode;
    }

    @Override
    public void onExpandChanged(boolean isExpand) {
        arrowView.setImageResource(isExpand ? R.drawable.svg_icon_line_arrow_lower_small : R.drawable.svg_icon_line_arrow_upper_small);
        // Also called from bind, so that listeners hear the current state every time the header is
        // rebound.
        RxBus.getInstance().post(new AppSpecialExpandCommand(groupId, isExpand));
    }

    public void dispose() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void initViews(View root) {
        this.itemView = root;
        // Tapping anywhere on the header toggles expansion.
        itemView.setOnClickListener(v -> toggleExpand());
        timeView = root.findViewById(R.id.time);
        arrowView = root.findViewById(R.id.file_arrow);
        totalSizeView = root.findViewById(R.id.total_size);
        chooseAllView = root.findViewById(R.id.choose_all);
        sizeView = root.findViewById(R.id.chooseNum);
        chooseAllView.setOnClickListener(v -> {
            if (!CommonUtil.isFastDoubleClick()) {
                // The mark is flipped before the callback so the listener receives the new state.
                // groupId is passed in the position argument.
                chooseAllView.setSelected(!chooseAllView.isSelected());
                this.onItemClickListener.onItemClick(itemView, chooseAllView.isSelected(), groupId);
            }
        });
        iconView = root.findViewById(R.id.iv_icon);
        // Kept until dispose, which the adapter reaches through disposeAll.
        subscription = RxBus.getInstance().observe(FileChooseAllCommand.class)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Consumer<FileChooseAllCommand>) command -> {
                if (command.category != mode) return;
                if (command.mode != fileType) return;
                // Category 0 matches by group id and category 1 by a path equal to groupKey, while
                // source -2 matches every header. fileType is never assigned in this class, so it
                // keeps its default 0 and only commands whose mode is 0 get through.
                if (!((command.category == 0 && command.source == groupId) || (command.category == 1 && !TextUtils.isEmpty(command.path) && command.path.equals(groupKey)) || command.source == -2)) return;
                // A selectedSize of -1 resets the selection to nothing. Any other value becomes
                // the new selected byte count.
                if (command.selectedSize != -1) {
                    selectedSize = command.selectedSize;
                    sizeView.setText(StorageUtil.formatStorageSize(selectedSize));

                    // A selection of zero always clears the mark. Otherwise, once the total text
                    // holds more than one character, the mark is set only on an exact match; for
                    // example, 2048 of 2048 bytes sets it and 1024 of 2048 clears it.
                    if (0 == selectedSize) {
                        chooseAllView.setSelected(false);
                    } else if (totalSizeView.getText().toString().trim().length() > 1) {
                        chooseAllView.setSelected(selectedSize != totalSize ? false : true);
                    }
                } else {
                    if (chooseAllView != null) {
                        selectedSize = 0L;
                        sizeView.setText(StorageUtil.formatStorageSize(0L));
                        chooseAllView.setSelected(false);
                    }
                }
            }, throwable -> {

            });
    }

    @Override
    public void bind(Object itemEntity, int adapterPos, int position) {
        super.bind(itemEntity, adapterPos, position);

        // Relies on the adapter creating this view only for type-1 entries, which are group infos.
        AppSpecialTimeExpandItemInfo groupInfo = (AppSpecialTimeExpandItemInfo)itemEntity;
        groupId = groupInfo.getType();
        onExpandChanged(getExpandableListItem().isExpanded());
        timeView.setText(groupInfo.getTitle());

        // Sums the children marked hidden. For example, children of 100, 200 and 300 bytes with
        // the first and last hidden give 400, which checks choose-all only if the total is also
        // 400.
        long selectSize = 0L;
        for (Media media : groupInfo.getChildList()) {
            if (media.hidden) {
                selectSize += media.size;
            }
        }
        sizeView.setText(CleanUnitUtil.formatFileSize(selectSize));
        totalSize = groupInfo.getTime();
        totalSizeView.setText(groupInfo.getSummary());
        chooseAllView.setSelected((selectSize == totalSize) ? true : false);
        groupKey = groupInfo.getPath();
        // Lets code that holds the header view read the group path from its tag, such as the
        // choose-all listener, which receives itemView.
        itemView.setTag(groupKey);
        // Uses a 4 dp corner radius here, against 6 dp for the child cells.
        if (mode == 1) {
            iconView.setVisibility(View.VISIBLE);
            AppSpecialFileChildGridView.loadAppIcon(iconView, groupInfo.getPath(), 4);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_app_special_time_expand_layout;
    }

    @Override
    public void release() {

    }
}
