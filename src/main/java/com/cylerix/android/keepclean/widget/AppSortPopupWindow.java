/*
 * Builds a focusable drop-down popup that lists two sort options, frequency and size, in a
 * RecyclerView and reports the user's choice through ActionListener. The constructor does all the
 * setup, so show can be called right away. selectedIndex is shared between two parts: the click
 * handler updates it, and the adapter reads it when binding a row, to decide where the check mark
 * goes. Picking the row that is already selected only closes the window. When a listener is set,
 * any dismissal ends in onDismiss.
 */
package com.cylerix.android.keepclean.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.android.keepfile.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelrivik.android.base.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppSortPopupWindow {
    private Context context;
    private ActionListener listener;

    private PopupWindow popupWindow;

    /**
     * Index of the checked row; it starts at 0, so the frequency option is checked before any pick
     * is made.
     */
    private int selectedIndex;

    public AppSortPopupWindow(Context context, ActionListener listener) {
        // Only the application context is stored, and it is also what inflates the layout and
        // resolves both option strings.
        this.context = context.getApplicationContext();
        this.listener = listener;
        initView();
    }

    private void initView() {
        final List<String> strings = new ArrayList<>();
        strings.add(context.getString(R.string.clean_txt_frequency));
        strings.add(context.getString(R.string.clean_txt_size));

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_app_manager_sort, null);
        RecyclerView rvSort = contentView.findViewById(R.id.rv_sort);
        rvSort.setLayoutManager(new LinearLayoutManager(context));
        final Adapter adapter = new Adapter(strings);
        adapter.addChildClickViewIds(R.id.ll_item);

        // Order matters here: onItemSelected fires before selectedIndex changes and before
        // dismiss, so a listener sees the pick before onDismiss runs. notifyDataSetChanged rebinds
        // the rows so that convert moves the check mark.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            if (selectedIndex == position) {
                popupWindow.dismiss();
                return;
            }
            if (listener != null) {
                listener.onItemSelected(position, strings.get(position));
            }
            selectedIndex = position;
            adapter.notifyDataSetChanged();
            popupWindow.dismiss();
        });
        rvSort.setAdapter(adapter);

        // The window is focusable, so it takes focus while shown.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        popupWindow.setOnDismissListener(() -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
    }

    public void show(View anchor) {
        // Places the window directly below the anchor, shifted 4 dp to the left of the anchor's
        // left edge.
        popupWindow.showAsDropDown(anchor, ConvertUtils.dp2px(-4.0F), 0);
    }

    private class Adapter extends BaseQuickAdapter<String, BaseViewHolder> {
        Adapter(@Nullable List<String> data) {
            super(R.layout.item_app_sort, data);
        }

        @Override
        protected void convert(@NotNull BaseViewHolder helper, @Nullable String item) {
            int position = getItemPosition(item);
            helper.setVisible(R.id.iv_check, position == selectedIndex);
            helper.setText(R.id.tv_sort, item);
        }
    }

    public interface ActionListener {
        void onDismiss();

        void onItemSelected(int index, String title);
    }
}
