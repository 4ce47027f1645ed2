/*
 * Serializable base class carrying only a fixed serialVersionUID of 1.
 */
package com.pelrivik.android.base;

import java.io.Serializable;

public abstract class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
