package com.cylerix.android.keepclean.ui.largefile;

import io.reactivex.functions.BiFunction;

/**
 * Pairs a file path with an interval tick and passes the path through.
 */
public final class LargeFileNameMapper implements BiFunction<String, Long, String> {
    public static final LargeFileNameMapper INSTANCE = new LargeFileNameMapper();

    private LargeFileNameMapper() {
    }

    @Override
    public final String apply(String path, Long tick) throws Exception {
        return path;
    }
}
