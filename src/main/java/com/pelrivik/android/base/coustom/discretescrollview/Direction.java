package com.pelrivik.android.base.coustom.discretescrollview;

/**
 * Scroll direction; applyTo gives a distance the sign of the direction.
 */
public enum Direction {
  START {
    @Override
    public int applyTo(int delta) {
      return delta * -1;
    }
  },
  END {
    @Override
    public int applyTo(int delta) {
      return delta;
    }
  };

  public abstract int applyTo(int delta);
}
