package com.pelrivik.android.base.coustom.discretescrollview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Layout manager base for the discrete scroll list: the queries DSVOrientation's helpers make
 * about the laid-out children.
 */
public abstract class DiscreteScrollLayoutManager extends RecyclerView.LayoutManager {
  /**
   * Space laid out beyond each edge, so items just off screen already exist. The layout pass sets
   * it.
   */
  protected int extraLayoutSpace;

  public View getFirstChild() {
    return getChildAt(0);
  }

  public View getLastChild() {
    return getChildAt(getChildCount() - 1);
  }

  public int getExtraLayoutSpace() {
    return extraLayoutSpace;
  }
}
