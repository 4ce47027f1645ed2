package com.pelrivik.android.base.coustom.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Moves the children of a layout manager, for the orientation helpers.
 */
public class RecyclerViewProxy {
  private final RecyclerView.LayoutManager layoutManager;

  public RecyclerViewProxy(RecyclerView.LayoutManager layoutManager) {
    this.layoutManager = layoutManager;
  }

  /**
   * Scrolling by a positive amount moves the children left.
   */
  public void scrollHorizontallyBy(int amount) {
    layoutManager.offsetChildrenHorizontal(-amount);
  }

  /**
   * Scrolling by a positive amount moves the children up.
   */
  public void scrollVerticallyBy(int amount) {
    layoutManager.offsetChildrenVertical(-amount);
  }
}
