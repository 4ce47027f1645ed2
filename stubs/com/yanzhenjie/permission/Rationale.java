package com.yanzhenjie.permission;

/** Stand-in for AndPermission 1.x: lets the explanation step go on with the request. */
public interface Rationale {

    void resume();
}
