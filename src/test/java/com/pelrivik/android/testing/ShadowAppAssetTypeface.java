package com.pelrivik.android.testing;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyTypeface;

import java.io.File;

/**
 * The build links only res/ into the resources Robolectric loads, so the app's assets are not among its asset
 * folders and Typeface.createFromAsset finds none of the app's fonts; this looks the font up in the app's
 * src/main/assets, failing as a device does when it is not there.
 */
@Implements(value = Typeface.class, isInAndroidSdk = false)
public class ShadowAppAssetTypeface extends ShadowLegacyTypeface {

    @Implementation
    protected static Typeface createFromAsset(AssetManager mgr, String path) {
        if (!new File("src/main/assets", path).isFile()) {
            throw new RuntimeException("Font asset not found " + path);
        }
        return createUnderlyingTypeface(path, Typeface.NORMAL);
    }
}
