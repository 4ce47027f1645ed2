package com.cylerix.android.keepclean.constants;

import com.cylerix.android.keepclean.special.helper.ExceptLowDirectoryUtils;

/**
 * Singleton that routes each path through AppSpecialClean.normalizePath, which returns it
 * unchanged.
 */
public final class NormalizedPathProvider implements ExceptLowDirectoryUtils.PathProvider<String> {
    public static final NormalizedPathProvider INSTANCE = new NormalizedPathProvider();

    @Override
    public final String getPath(String path) {
        return AppSpecialClean.normalizePath(path);
    }

    private NormalizedPathProvider() {
    }
}
