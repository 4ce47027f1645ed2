package com.hjq.permissions;

import java.util.List;

/** Stand-in for XXPermissions (JitPack only): the answer to a permission request. */
public interface OnPermissionCallback {

    /** Some or all of the permissions were granted; all is true when every one of them was. */
    void onGranted(List<String> permissions, boolean all);

    /** Some permissions were denied; never is true when the system will not ask for one of them again. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
