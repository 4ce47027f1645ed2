/*
 * Sorts the entries of an expandable list into three row kinds and builds the matching item view
 * for each kind. getItemType picks the kind from the entry's class and media kind. createItem
 * turns that kind into a group header, a grid cell or a list row, passes each one the adapter's
 * view mode and gives it the shared click listener. Group headers are kept in a list so that
 * disposeAll can end their event subscriptions.
 */
package com.cylerix.android.keepclean.special.adapter;

import com.cylerix.android.keepclean.adapter.expand.AbstractAdapterItem;
import com.cylerix.android.keepclean.adapter.expand.BaseExpandableAdapter;
import com.cylerix.android.keepclean.bean.Media;
import com.cylerix.android.keepclean.special.adapter.views.AppSpecialFileChildGridView;
import com.cylerix.android.keepclean.special.adapter.views.AppSpecialFileChildLinearView;
import com.cylerix.android.keepclean.special.adapter.views.AppSpecialFileGroupItemView;
import com.cylerix.android.keepclean.special.model.AppSpecialTimeExpandItemInfo;
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AppSpecialFileExpandAdapter extends BaseExpandableAdapter {

    private BaseRecyclerAdapter.OnItemClickListener onItemClickListener;
    private List<AppSpecialFileGroupItemView> groupItems = new ArrayList<>();
    private int viewMode;
    public AppSpecialFileExpandAdapter(List list, int mode) {
        super(list);
        this.viewMode = mode;
    }

    /**
     * Set this before items are created, because createItem copies the current listener into each
     * new item and items made earlier keep the old one.
     */
    public void setOnItemClickListener(BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    // 1: group header, 2: image/video grid child, 3: linear file child
    @Override
    public Object getItemType(Object itemEntity) {
        // Stays -1 for an entry that is neither group info nor Media, and createItem has no case
        // for it, so it returns null.
        int type = -1;
        if (itemEntity instanceof AppSpecialTimeExpandItemInfo) {
            type = 1;
        } else if (itemEntity instanceof Media) {
            // For example, an audio file is neither an image nor a video, so it gets type 3 and a
            // list row.
            if (!((Media) itemEntity).isImage() && !((Media) itemEntity).isVideo()) {
                type = 3;
            } else {
                type = 2;
            }
        }
        return type;
    }

    /**
     * Only group headers are tracked, because they alone hold a subscription.
     */
    public void disposeAll() {
        for (AppSpecialFileGroupItemView groupView : groupItems) {
            groupView.dispose();
        }
    }

    @Override
    public AbstractAdapterItem<Object> createItem(Object type) {
        AbstractAdapterItem<Object> adapterItem = null;
        // Unboxes the type returned by getItemType. An unknown value matches no case and leaves
        // adapterItem null.
        switch ((int)type) {
            case 1:
                AppSpecialFileGroupItemView groupItem = new AppSpecialFileGroupItemView(viewMode);
                // Recorded so that disposeAll can reach this header's subscription later.
                groupItems.add(groupItem);
                adapterItem = groupItem;
                break;
            case 2:
                adapterItem = new AppSpecialFileChildGridView(viewMode);
                break;
            case 3:
                adapterItem = new AppSpecialFileChildLinearView(viewMode);
                break;
        }
        if (adapterItem != null) {
            adapterItem.setOnItemClickListener(onItemClickListener);
        }
        return adapterItem;
    }
}
