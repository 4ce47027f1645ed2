package com.pelrivik.android.base;

/**
 * Base of list items that carry an int type (used as the adapter view type).
 */
public class BaseEventBean {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
