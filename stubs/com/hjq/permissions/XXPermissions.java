/*
 * Checks the requested permissions, answers at once when all are granted, and otherwise adds a
 * headless fragment that makes one system request (names mapped to the running release, duplicates
 * dropped) and sorts the answer into the callback.
 */
package com.hjq.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for XXPermissions (com.hjq.permissions, JitPack only): the calls the app makes, on the platform
 * runtime-permission API. The request's result comes back through a headless fragment. As in the library,
 * READ_MEDIA_IMAGES (Android 13) is asked for as READ_EXTERNAL_STORAGE on older systems.
 */
public final class XXPermissions {
    private static final String FRAGMENT_TAG = "xx_permissions";
    private static final int REQUEST_CODE = 1025;

    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        Collections.addAll(this.permissions, permissions);
        return this;
    }

    /** Answers at once when everything is granted; otherwise asks the system first. */
    public void request(OnPermissionCallback callback) {
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= isGranted(permission);
        }
        if (allGranted) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.owner = this;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        List<String> asked = new ArrayList<>();
        for (String permission : permissions) {
            String platformName = toPlatform(permission);
            if (!asked.contains(platformName)) {
                asked.add(platformName);
            }
        }
        // Every name goes to the runtime permission request. The real library opens system
        // settings pages for special permissions such as drawing over other apps or all-files
        // access, which this stub does not.
        fragment.requestPermissions(asked.toArray(new String[0]), REQUEST_CODE);
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, toPlatform(permission)) == PackageManager.PERMISSION_GRANTED;
    }

    // The name the running system knows the permission by.
    private static String toPlatform(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && "android.permission.READ_MEDIA_IMAGES".equals(permission)) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return permission;
    }

    // Sorts the requested names by the system's answer; denied ones are reported before granted ones.
    void deliver(OnPermissionCallback callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
            } else {
                denied.add(permission);
                never |= !ActivityCompat.shouldShowRequestPermissionRationale(activity, toPlatform(permission));
            }
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
    }

    public static class PermissionFragment extends Fragment {
        XXPermissions owner;
        OnPermissionCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (owner != null && callback != null) {
                owner.deliver(callback);
            }
        }
    }
}
