package com.jalvator.ads.report;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LocaleUtils {

    /**
     * The system configuration, so the device locale is read rather than a per-app override.
     */
    public static Configuration getConfiguration() {
        return Resources.getSystem().getConfiguration();
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration configuration) {
        return configuration.locale;
    }
}
