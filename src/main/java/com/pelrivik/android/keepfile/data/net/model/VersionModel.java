/*
 * Result of the version update call; the two constant groups name codes 0 to 2, matching the names
 * of update_type and force_type.
 */
package com.pelrivik.android.keepfile.data.net.model;

public class VersionModel {
    public static final int UPDATE_TYPE_NONE = 0;
    public static final int UPDATE_TYPE_APP = 1;
    public static final int UPDATE_TYPE_GP = 2;

    public static final int FORCE_TYPE_NONE = 0;
    public static final int FORCE_TYPE_FULL = 1;
    public static final int FORCE_TYPE_HALF = 2;

    public String version;
    public String comment;
    public boolean is_lastest;
    public int force_type;
    public int update_type;
}
