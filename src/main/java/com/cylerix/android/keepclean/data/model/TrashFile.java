package com.cylerix.android.keepclean.data.model;

import java.io.Serializable;

/**
 * One file or folder found by a trash scan: its absolute path and the size counted for it.
 */
public class TrashFile implements Serializable {
    public String path;
    public long size;
}
