package com.yanzhenjie.permission;

/** Stand-in for AndPermission 1.x: asked before a permission request that needs an explanation. */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
