/*
 * Two scroll orientations for the discrete scroll view. Each constant creates a Helper that maps
 * axis-free layout math onto x or y. Callers use the Helper to pick the value for the active axis,
 * move points along it, scroll the RecyclerViewProxy by a delta, measure distance from the center
 * and decide whether scrolling is possible. HorizontalHelper works on x, width and left/right
 * edges, while VerticalHelper works on y, height and top/bottom edges.
 */
package com.pelrivik.android.base.coustom.discretescrollview;

import android.graphics.Point;
import android.view.View;

/**
 * Enumeration with available scroll orientations
 */
public enum DSVOrientation {
  HORIZONTAL {
    @Override
    Helper createHelper() {
      return new HorizontalHelper();
    }
  },
  VERTICAL {
    @Override
    Helper createHelper() {
      return new VerticalHelper();
    }
  },
  /**
   * Ends the constant list so the abstract method and nested types can follow.
   */
  ;

  /**
   * Each constant overrides this to return a new helper for its axis on every call.
   */
  abstract Helper createHelper();

  interface Helper {
    int selectAxis(int horizontal, int vertical);

    int selectCrossAxis(int horizontal, int vertical);

    int selectScrollAxis(int horizontal, int vertical);

    /**
     * Returns true if the proposed point is valid for view placement
     */
    boolean isInBounds(Point point, int decorationOncoming, int decoratedSize, int offsetCorrection,
                       int offsetCorrectionEnd);

    void computeTargetPoint(Point currentScrollPosition, int pivotItemCenter, Point nextItemPosition);

    void shiftPoint(Direction direction, int shiftValue, Point current);

    void scrollByAxis(int delta, RecyclerViewProxy proxy);

    float computeDistance(Point centeredItemPosition, int centerPosition, int decoratedItemMiddle);

    boolean isVertical();

    boolean isHorizontal();

    boolean canScroll(DiscreteScrollLayoutManager manager);

    int getXShift(int shiftValue);

    int getYShift(int shiftValue);
  }

  protected static class HorizontalHelper implements Helper {
    @Override
    public int selectAxis(int horizontal, int vertical) {
      return horizontal;
    }

    @Override
    public int selectCrossAxis(int horizontal, int vertical) {
      return horizontal;
    }

    @Override
    public int selectScrollAxis(int horizontal, int vertical) {
      return horizontal;
    }

    /**
     * Checks x against decorationOncoming. With x 100, decorationOncoming 50, offsetCorrection
     * 1080 and offsetCorrectionEnd 0, we get 50 < 1080 and 150 > 0, so the point is in bounds.
     */
    @Override
    public boolean isInBounds(Point point, int decorationOncoming, int decoratedSize, int offsetCorrection, int offsetCorrectionEnd) {
      return point.x - decorationOncoming < offsetCorrection + offsetCorrectionEnd
          && point.x + decorationOncoming > -offsetCorrectionEnd;
    }

    @Override
    public void computeTargetPoint(Point currentScrollPosition, int pivotItemCenter, Point nextItemPosition) {
      // Moves only x: a current position of (540, 960) with pivot 300 gives (240, 960).
      nextItemPosition.set(currentScrollPosition.x - pivotItemCenter, currentScrollPosition.y);
    }

    @Override
    public void shiftPoint(Direction direction, int shiftValue, Point current) {
      // Adds direction.applyTo(shiftValue) to x and keeps y.
      current.set(current.x + direction.applyTo(shiftValue), current.y);
    }

    @Override
    public void scrollByAxis(int delta, RecyclerViewProxy proxy) {
      proxy.scrollHorizontallyBy(delta);
    }

    @Override
    public float computeDistance(Point centeredItemPosition, int centerPosition, int decoratedItemMiddle) {
      // Uses centerPosition and ignores decoratedItemMiddle: a center of 540 with item x 300 gives
      // 240.
      return centerPosition - centeredItemPosition.x;
    }

    @Override
    public boolean isVertical() {
      return false;
    }

    @Override
    public boolean isHorizontal() {
      return true;
    }

    @Override
    public boolean canScroll(DiscreteScrollLayoutManager manager) {
      // Forward needs the first child's left edge past -extraLayoutSpace and an item before it.
      // Back needs the last child's right edge before width plus the extra space and an item after
      // it. For example, with extra 0, width 1080 and the first child at left 10 and position 2,
      // forward is true.
      View currentView = manager.getFirstChild();
      View lastView = manager.getLastChild();
      int recyclerSpace = manager.getWidth() + manager.getExtraLayoutSpace();
      int lowerBound = -manager.getExtraLayoutSpace();
      boolean canScrollForward = manager.getDecoratedLeft(currentView) > lowerBound
          && manager.getPosition(currentView) > 0;
      boolean canScrollBack = manager.getDecoratedRight(lastView) < recyclerSpace
          && manager.getPosition(lastView) < manager.getItemCount() - 1;
      return canScrollForward || canScrollBack;
    }

    /**
     * All of a shift goes to x, while getYShift returns 0.
     */
    @Override
    public int getXShift(int shiftValue) {
      return shiftValue;
    }

    @Override
    public int getYShift(int shiftValue) {
      return 0;
    }
  }

  protected static class VerticalHelper implements Helper {
    @Override
    public int selectAxis(int horizontal, int vertical) {
      return vertical;
    }

    @Override
    public int selectCrossAxis(int horizontal, int vertical) {
      return vertical;
    }

    @Override
    public int selectScrollAxis(int horizontal, int vertical) {
      return vertical;
    }

    /**
     * Unlike the horizontal check, this one uses decoratedSize on y and ignores
     * decorationOncoming. With y 100, size 200 and corrections 1920 and 0, we get -100 < 1920 and
     * 300 > 0, so the point is in bounds.
     */
    @Override
    public boolean isInBounds(Point point, int decorationOncoming, int decoratedSize, int offsetCorrection, int offsetCorrectionEnd) {
      return point.y - decoratedSize < offsetCorrection + offsetCorrectionEnd
          && point.y + decoratedSize > -offsetCorrectionEnd;
    }

    @Override
    public void computeTargetPoint(Point currentScrollPosition, int pivotItemCenter, Point nextItemPosition) {
      // Moves only y: (540, 960) with pivot 300 gives (540, 660).
      nextItemPosition.set(currentScrollPosition.x, currentScrollPosition.y - pivotItemCenter);
    }

    @Override
    public void shiftPoint(Direction direction, int value, Point point) {
      point.set(point.x, point.y + direction.applyTo(value));
    }

    @Override
    public void scrollByAxis(int delta, RecyclerViewProxy proxy) {
      proxy.scrollVerticallyBy(delta);
    }

    @Override
    public float computeDistance(Point centeredItemPosition, int centerPosition, int decoratedItemMiddle) {
      // Uses decoratedItemMiddle and ignores centerPosition: a middle of 960 with item y 700 gives
      // 260.
      return decoratedItemMiddle - centeredItemPosition.y;
    }

    @Override
    public boolean isVertical() {
      return true;
    }

    @Override
    public boolean isHorizontal() {
      return false;
    }

    @Override
    public boolean canScroll(DiscreteScrollLayoutManager manager) {
      // Same rule as the horizontal check, but using top and bottom edges and the height.
      View currentView = manager.getFirstChild();
      View lastView = manager.getLastChild();
      int recyclerSpace = manager.getHeight() + manager.getExtraLayoutSpace();
      int lowerBound = -manager.getExtraLayoutSpace();
      boolean canScrollForward = manager.getDecoratedTop(currentView) > lowerBound
          && manager.getPosition(currentView) > 0;
      boolean canScrollBack = manager.getDecoratedBottom(lastView) < recyclerSpace
          && manager.getPosition(lastView) < manager.getItemCount() - 1;
      return canScrollForward || canScrollBack;
    }

    /**
     * Returns 0, so vertical shifts leave x unchanged.
     */
    @Override
    public int getXShift(int shiftValue) {
      return 0;
    }

    @Override
    public int getYShift(int shiftValue) {
      return shiftValue;
    }
  }
}
