package com.pelrivik.android.keepfile.ui.filerecovery.bean;

/**
 * Carries only mode, which every new instance starts at 1.
 */
public class UpdateImage {
    public int mode = 1;
}
