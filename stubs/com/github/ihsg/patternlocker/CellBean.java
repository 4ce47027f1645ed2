package com.github.ihsg.patternlocker;

/** Stand-in for PatternLocker (JitPack only): one of the nine cells, with its centre and radius in view pixels. */
public class CellBean {
    /** 0 to 8, row by row from the top left. */
    public final int id;
    public final float x;
    public final float y;
    public final float radius;
    public boolean isHit;

    public CellBean(int id, float x, float y, float radius) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.radius = radius;
    }

    /** Whether the point lies inside the cell's circle. */
    public boolean of(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        return dx * dx + dy * dy <= radius * radius;
    }
}
