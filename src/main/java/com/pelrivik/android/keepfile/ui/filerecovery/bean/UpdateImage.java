package com.pelrivik.android.keepfile.ui.filerecovery.bean;

/**
 * Carries only updateVersion, which every new instance starts at 1.
 */
public class UpdateImage {
    public int updateVersion = 1;
}
