package com.pelrivik.android.base.coustom.view.adapter.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * PagerAdapter over a list of items. Page views come from createView and are filled by bindView;
 * views of destroyed pages are kept and handed to bindView again for later pages.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {
    protected List<T> mData = new ArrayList<>();
    private final LinkedList<View> recycledViews = new LinkedList<>();

    /**
     * Keeps the given list itself (no copy), so the list from getDataList can be edited and set
     * back.
     */
    public void setDataList(List<T> dataList) {
        this.mData = dataList;
        notifyDataSetChanged();
    }

    public List<T> getDataList() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = recycledViews.poll();
        if (view == null) {
            view = createView(container);
        }
        bindView(getItem(position), view, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View view = (View) object;
        container.removeView(view);
        recycledViews.add(view);
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so pages show the current list after items
     * are removed.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    protected abstract View createView(ViewGroup parent);

    protected abstract void bindView(T t, View view, int position);
}
