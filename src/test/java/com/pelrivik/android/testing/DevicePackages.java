package com.pelrivik.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

/** Apps on the test device: a package's info as the package manager hands it out, and installing one. */
public final class DevicePackages {

    private DevicePackages() {
    }

    /** The info of a package with its application and label (null: none), not yet installed. */
    public static PackageInfo info(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    /** Installs a package with its label on the device. */
    public static void install(Application app, String pkg, String label) {
        shadowOf(app.getPackageManager()).installPackage(info(pkg, label));
    }
}
