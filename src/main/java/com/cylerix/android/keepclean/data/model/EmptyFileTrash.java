package com.cylerix.android.keepclean.data.model;

/**
 * Empty folders found by the junk scan; trash type 32.
 */
public class EmptyFileTrash extends BaseAdModel {

    public EmptyFileTrash() {
        name = "empty";
        type = 32;
    }
}
