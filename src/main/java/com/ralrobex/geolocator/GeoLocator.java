package com.ralrobex.geolocator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;

import com.ralrobex.geolocator.errors.ErrorCodes;
import com.ralrobex.geolocator.errors.PermissionUndefinedException;
import com.ralrobex.geolocator.location.LocationServiceListener;
import com.ralrobex.geolocator.permission.LocationPermission;
import com.ralrobex.geolocator.permission.PermissionManager;

import java.util.List;

/**
 * Location permission state, location-service state and position updates, over Android's
 * LocationManager. One instance runs one position request at a time.
 */
public class GeoLocator {

    private final PermissionManager permissionManager = new PermissionManager();
    private LocationManager locationManager;
    private LocationListener locationListener;

    public LocationPermission checkPermission(Context context) throws PermissionUndefinedException {
        return permissionManager.getLocationPermission(context);
    }

    public boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(manager);
    }

    /**
     * Sends every new position to onPosition on the main thread until stopPositionUpdates, and
     * replaces any request this instance already runs. Failures go to onError: location off or no
     * usable provider, the provider switched off later (updates then stop), or no permission.
     *
     * @param forceAndroidLocationManager false lets the platform's fused provider (Android 12+)
     *                                    serve when it is enabled; true uses GPS, else network,
     *                                    else any enabled provider
     * @param provider                    a LocationManager provider name to use as is, or null
     *                                    to pick one as above
     */
    @SuppressLint("MissingPermission")
    public void startPositionUpdates(Activity activity, boolean forceAndroidLocationManager, String provider,
                                     Consumer<Location> onPosition, Consumer<ErrorCodes> onError) {
        stopPositionUpdates();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!LocationManagerCompat.isLocationEnabled(manager)) {
            onError.accept(ErrorCodes.locationServicesDisabled);
            return;
        }
        final String name = provider != null ? provider : pickProvider(manager, forceAndroidLocationManager);
        if (name == null) {
            onError.accept(ErrorCodes.locationServicesDisabled);
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onPosition.accept(location);
            }

            @Override
            public void onProviderDisabled(String disabled) {
                if (name.equals(disabled)) {
                    stopPositionUpdates();
                    onError.accept(ErrorCodes.locationServicesDisabled);
                }
            }

            // These two are abstract before Android 11, so they are implemented (empty).
            @Override
            public void onProviderEnabled(String enabled) {
            }

            @Override
            public void onStatusChanged(String changed, int status, Bundle extras) {
            }
        };
        try {
            manager.requestLocationUpdates(name, 0L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            onError.accept(ErrorCodes.permissionDenied);
            return;
        }
        locationManager = manager;
        locationListener = listener;
    }

    private static String pickProvider(LocationManager manager, boolean forceAndroidLocationManager) {
        // Only providers that are enabled and that the app's permissions allow are listed.
        List<String> enabled = manager.getProviders(true);
        if (!forceAndroidLocationManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && enabled.contains(LocationManager.FUSED_PROVIDER)) {
            return LocationManager.FUSED_PROVIDER;
        }
        if (enabled.contains(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (enabled.contains(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return enabled.isEmpty() ? null : enabled.get(0);
    }

    @SuppressLint("MissingPermission")
    public void stopPositionUpdates() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    /**
     * Tells the listener whether location is enabled each time the location setting or a provider
     * changes, for as long as the context lives.
     */
    public void registerLocationServiceListener(Context context, LocationServiceListener listener) {
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                listener.onLocationServiceResult(isLocationServiceEnabled(ctx));
            }
        }, filter);
    }
}
