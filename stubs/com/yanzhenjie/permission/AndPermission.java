/*
 * with() builds a Request that start() checks permission by permission: when none is missing, the
 * callback hears at once; otherwise the rationale listener is asked first when the system wants an
 * explanation, and it goes on by calling request. That adds a ResultFragment to a
 * FragmentActivity, which asks the system, splits the answers into granted and denied, removes
 * itself and hands the result back through deliver.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for AndPermission 1.x (its published builds take support-library Fragments, not AndroidX): the calls the
 * app makes, on top of the platform's runtime-permission API. A request's result comes back through a headless
 * fragment and goes to the callback (a PermissionListener).
 */
public class AndPermission {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /** True when one of the permissions is denied and the system will no longer ask for it. */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlwaysDeniedPermission(Fragment fragment, List<String> deniedPermissions) {
        return fragment.getActivity() != null && hasAlwaysDeniedPermission(fragment.getActivity(), deniedPermissions);
    }

    /** A dialog that sends the user to this app's system settings page. */
    public static SettingDialog defaultSettingDialog(Activity activity) {
        return new SettingDialog(activity);
    }

    public static class SettingDialog {
        private final Activity activity;

        SettingDialog(Activity activity) {
            this.activity = activity;
        }

        public void show() {
            new AlertDialog.Builder(activity)
                    .setMessage("Allow the permission in Settings.")
                    .setPositiveButton("Settings", (dialog, which) -> openSettings(activity))
                    .setNegativeButton("Cancel", null)
                    .show();
        }

        private static void openSettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static class Request {
        private final Activity activity;
        private int requestCode;
        private String[] permissions = new String[0];
        private RationaleListener rationaleListener;
        private Object callback;

        Request(Activity activity) {
            this.activity = activity;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        public Request callback(Object callback) {
            this.callback = callback;
            return this;
        }

        /** Answers at once when all are granted; else explains first where the system asks for it, then requests. */
        public void start() {
            List<String> denied = new ArrayList<>();
            boolean explain = false;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permission);
                    explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                }
            }
            if (denied.isEmpty()) {
                deliver(Arrays.asList(permissions), new ArrayList<>());
            } else if (explain && rationaleListener != null) {
                rationaleListener.showRequestPermissionRationale(requestCode, this::request);
            } else {
                request();
            }
        }

        private void request() {
            ResultFragment fragment = new ResultFragment();
            fragment.request = this;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "and_permission_" + requestCode).commitNow();
            fragment.requestPermissions(permissions, requestCode);
        }

        void deliver(List<String> granted, List<String> denied) {
            if (!(callback instanceof PermissionListener)) {
                return;
            }
            if (denied.isEmpty()) {
                ((PermissionListener) callback).onSucceed(requestCode, granted);
            } else {
                ((PermissionListener) callback).onFailed(requestCode, denied);
            }
        }
    }

    public static class ResultFragment extends Fragment {
        Request request;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                request.deliver(granted, denied);
            }
        }
    }
}
