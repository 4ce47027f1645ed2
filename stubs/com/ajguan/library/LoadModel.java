package com.ajguan.library;

/**
 * Stand-in for EasyRefreshLayout (JitPack only): the layout's own load-more model. The app pages through its adapter
 * and only ever turns this off, so NONE is the only model.
 */
public enum LoadModel {
    NONE
}
