/*
 * Stateless singleton that hands ExceptLowDirectoryUtils each path exactly as given; the private
 * constructor leaves INSTANCE as the only instance.
 */
package com.cylerix.android.keepclean.constants;

import com.cylerix.android.keepclean.special.helper.ExceptLowDirectoryUtils;

public final class IdentityPathProvider implements ExceptLowDirectoryUtils.PathProvider<String> {
    public static final IdentityPathProvider INSTANCE = new IdentityPathProvider();

    @Override
    public final String getPath(String path) {
        return path;
    }

    private IdentityPathProvider() {
    }
}
