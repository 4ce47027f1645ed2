package com.cylerix.android.keepclean.data.model;

/**
 * Log folders and log files found by the junk scan; trash type 31.
 */
public class LogTrashModel extends BaseAdModel {

    public LogTrashModel() {
        name = "log";
        type = 31;
    }
}
