/*
 * Throttles repeated actions with a time window. Each function compares the clock with its own
 * last accepted time. While less than its window (5 min, 30 s, 1 min, or 30 s for the resident
 * variant) has passed, it returns true. Otherwise it stores the current time and returns false.
 * The four timestamps are separate, shared top-level state.
 */
package com.pelrivik.android.keepfile.uitls

private var lastClickTime5Min: Long = 0
private var lastClickTime1Min: Long = 0
private var lastClickTime30s: Long = 0
private var lastResidentClickTime30s: Long = 0

fun isFastDoubleClick5Min(): Boolean {
    val time = System.currentTimeMillis()
    val timeD = time - lastClickTime5Min
    // Example: after a call is accepted at t=0, a call at 120000 ms returns true and keeps t=0,
    // and a call at 300000 ms returns false and resets. A difference of zero or less, as when the
    // clock moves back, also resets and returns false.
    return if (timeD > 0 && timeD < 5 * 60 * 1000) {
        true
    } else {
        lastClickTime5Min = time
        false
    }
}

fun isFastDoubleClick30s(): Boolean {
    val time = System.currentTimeMillis()
    val timeD = time - lastClickTime30s
    return if (timeD > 0 && timeD < 30 * 1000) {
        true
    } else {
        lastClickTime30s = time
        false
    }
}

fun isFastDoubleClick1Min(): Boolean {
    val time = System.currentTimeMillis()
    val timeD = time - lastClickTime1Min
    return if (timeD > 0 && timeD < 60 * 1000) {
        true
    } else {
        lastClickTime1Min = time
        false
    }
}

fun isResidentDoubleClick30s(): Boolean {
    val time = System.currentTimeMillis()
    val timeD = time - lastResidentClickTime30s
    return if (timeD > 0 && timeD < 30 * 1000) {
        true
    } else {
        lastResidentClickTime30s = time
        false
    }
}
