package com.ajguan.library;

/** Stand-in for EasyRefreshLayout (JitPack only): the states the refresh header goes through. */
public enum State {
    RESET,
    PULL,
    REFRESHING,
    COMPLETE
}
