/*
 * Works out how much location access the app holds by combining the location permissions declared
 * in the manifest, the Android version and the runtime grant state. listLocationPermissions
 * collects the foreground permissions. getLocationPermission then checks them in order: the
 * version gates first, then the foreground grant, then the background declaration and grant.
 * hasLocationPermission reduces that result to a yes/no answer.
 */
package com.ralrobex.geolocator.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.ralrobex.geolocator.errors.PermissionUndefinedException;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager {


    /**
     * enumerate all location permissions
     *
     * @param context the context
     * @return location permissions declared in the manifest
     */
    private static List<String> listLocationPermissions(Context context) throws PermissionUndefinedException {
        // Both fine and coarse location are looked up; each one declared in the manifest is listed.
        boolean fineLocationDefined = PermissionUtils.hasPermissionInManifest(context, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseLocationDefined = PermissionUtils.hasPermissionInManifest(context, Manifest.permission.ACCESS_COARSE_LOCATION);

        // The list holds fine before coarse when both are declared, and it is empty when neither
        // is declared.
        List<String> permissions = new ArrayList<>();

        if (fineLocationDefined) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (coarseLocationDefined) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        return permissions;
    }

    public LocationPermission getLocationPermission(Context context) throws PermissionUndefinedException {
        // The manifest lookup runs before the version check, so anything it throws reaches the
        // caller even on versions below 6.0.
        List<String> locationPermissions = listLocationPermissions(context);

        // No runtime permissions before Android 6.0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return LocationPermission.always;
        }

        boolean foregroundGranted = false;
        // One granted permission from the list is enough for foreground access. An empty list
        // skips the loop and leads to denied.
        for (String permission : locationPermissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                foregroundGranted = true;
                break;
            }
        }

        if (!foregroundGranted) {
            return LocationPermission.denied;
        }

        // Before Android 10 there is no separate background location permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return LocationPermission.always;
        }

        boolean backgroundLocationDefined = PermissionUtils.hasPermissionInManifest(context,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        // Without the background permission in the manifest only foreground access is possible
        if (!backgroundLocationDefined) {
            return LocationPermission.whileInUse;
        }

        // Example: on Android 10 or later, with fine location granted and background location
        // declared but not granted, this is false and the result is whileInUse.
        boolean backgroundGranted = ContextCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                PackageManager.PERMISSION_GRANTED;

        return !backgroundGranted ? LocationPermission.whileInUse : LocationPermission.always;
    }

    public boolean hasLocationPermission(Context context) throws PermissionUndefinedException {
        LocationPermission permission = getLocationPermission(context);

        // Any other value, such as denied, gives false.
        return permission == LocationPermission.whileInUse || permission == LocationPermission.always;
    }
}
