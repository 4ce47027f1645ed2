package com.cylerix.android.keepclean.data.model;

/**
 * Ad folders ("ad") found by the junk scan; trash type 3.
 */
public class AdTrash extends BaseAdModel {

    public AdTrash() {
        name = "ad";
        type = 3;
    }
}
