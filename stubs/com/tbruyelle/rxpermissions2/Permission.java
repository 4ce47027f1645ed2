package com.tbruyelle.rxpermissions2;

/** Stand-in for RxPermissions 0.10 (JitPack only): the answer for one permission. */
public class Permission {
    public final String name;
    public final boolean granted;
    /** Denied, and the system would still ask again (so not "never ask again"). */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
