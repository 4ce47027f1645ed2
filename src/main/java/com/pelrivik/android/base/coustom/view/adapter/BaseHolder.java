package com.pelrivik.android.base.coustom.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

/**
 * Holder that inflates its own layout (getLayoutId) from a context. The layout goes into a
 * FrameLayout, which is the itemView, and the subclass's ButterKnife fields are bound to it.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    private final Context context;

    public BaseHolder(Context context) {
        // itemView must exist before getLayoutId can be called, so it is an empty frame that the
        // layout is added to.
        super(new FrameLayout(context));
        this.context = context;
        ViewGroup frame = (ViewGroup) itemView;
        View content = LayoutInflater.from(context).inflate(getLayoutId(), frame, false);
        // The frame follows the layout root: match_parent stays match_parent, anything else wraps
        // the root, so the root's own size and margins still apply.
        ViewGroup.LayoutParams lp = content.getLayoutParams();
        frame.setLayoutParams(new RecyclerView.LayoutParams(
                lp.width == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                lp.height == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(content);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Called from the constructor, before the subclass's fields are initialised.
     */
    protected abstract int getLayoutId();

    /**
     * Shows one item in this row.
     */
    public abstract void setData(T data);

    public Context getContext() {
        return context;
    }

    public View findViewById(int id) {
        return itemView.findViewById(id);
    }

    /**
     * false makes the view GONE.
     */
    public void setVisible(int id, boolean visible) {
        findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setText(int id, CharSequence text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Click listener of the whole row.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
