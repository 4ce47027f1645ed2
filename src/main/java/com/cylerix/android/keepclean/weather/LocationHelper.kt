/*
 * Starts location updates through one shared GeoLocator, first with the flag false and, if that
 * fails while the activity is still alive and the location service is on, once more with the flag
 * true. Each fix is saved as latitude and longitude strings in SPHelper before it is passed to the
 * caller. getLastLocation reads them back, using -1000.0 for anything never stored, and
 * WeatherHelper relies on that value. Updates begin only when permission is at least whileInUse.
 */
package com.cylerix.android.keepclean.weather

import android.app.Activity
import android.location.Location
import com.ralrobex.geolocator.GeoLocator
import com.ralrobex.geolocator.errors.ErrorCodes
import com.ralrobex.geolocator.location.LocationServiceListener
import com.ralrobex.geolocator.permission.LocationPermission
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper
import java.lang.ref.WeakReference

object LocationHelper {
    private var tag = "LocationHelper"
    private var geoLocator = GeoLocator()

    /**
     * The city is written by WeatherHelper from the weather response; it is empty until one
     * arrives.
     */
    fun getLastCity(): String {
        return SPHelper.getInstance().getString("KEY_LAST_LOCATION_CITY", "")
    }

    fun stopPositionUpdates() {
        geoLocator.stopPositionUpdates()
    }

    fun startPositionUpdates(
        activity: Activity,
        onUpdate: (Location) -> Unit
    ) {
        // Held weakly so that the pending error callback does not keep the activity alive.
        val activityRef = WeakReference(activity)
        // Below whileInUse the method returns without starting anything and never calls onUpdate.
        if (geoLocator.checkPermission(activity) < LocationPermission.whileInUse) {
            L.logDebug(tag, "error--1, no permission")
            return
        }
        L.logError(tag, "CityLocator startPositionUpdates")
        // This first attempt passes false, and the fallback in startAndroidPositionUpdates passes
        // true.
        geoLocator.startPositionUpdates(
            activity,
            false,
            null,
            { location ->
                handlePositionUpdate(onUpdate, location)
            },
            { errorCode ->
                handleGeoError(activityRef, onUpdate, errorCode)
            }
        )
    }

    private fun handlePositionUpdate(
        onUpdate: (Location) -> Unit,
        location: Location
    ) {
        L.logError(tag, "CityLocator onPositionChanged Location = $location")
        SPHelper.getInstance().putString("KEY_LAST_LOCATION_LAT", location.latitude.toString())
        SPHelper.getInstance().putString("KEY_LAST_LOCATION_LON", location.longitude.toString())
        onUpdate(location)
    }

    private fun handleGeoError(
        activityRef: WeakReference<Activity>,
        onUpdate: (Location) -> Unit,
        errorCode: ErrorCodes
    ) {
        val activity = activityRef.get()
        // The fallback is skipped when the activity has been collected, is finishing or destroyed,
        // or the location service is off.
        if (activity == null || activity.isFinishing
            || activity.isDestroyed || !geoLocator.isLocationServiceEnabled(activity)
        ) {
            L.logDebug(tag, "error--2, GEOLOCATOR error1$errorCode")
            return
        }
        // GEOLOCATOR failed, falling back to Android's built-in location services
        startAndroidPositionUpdates(activity, onUpdate)
    }

    private fun startAndroidPositionUpdates(
        activity: Activity,
        onUpdate: (Location) -> Unit
    ) {
        L.logError(tag, "CityLocator startPositionUpdatesAndroid")
        // A failure of this second attempt is only logged; no further retry follows.
        geoLocator.startPositionUpdates(
            activity,
            true,
            null,
            { location ->
                handlePositionChanged(onUpdate, location)
            },
            { errorCode ->
                logGeoError(errorCode)
            }
        )
    }

    private fun logGeoError(errorCode: ErrorCodes) {
        L.logDebug(tag, "error--2, GEOLOCATOR error2$errorCode")
    }

    private fun handlePositionChanged(
        onUpdate: (Location) -> Unit,
        location: Location
    ) {
        L.logError(tag, "CityLocator onPositionChanged Location = $location")
        // Stored with Double.toString, so 52.5 becomes "52.5" and is parsed back in
        // getLastLocation.
        SPHelper.getInstance().putString("KEY_LAST_LOCATION_LAT", location.latitude.toString())
        SPHelper.getInstance().putString("KEY_LAST_LOCATION_LON", location.longitude.toString())
        onUpdate(location)
    }

    fun registerServiceListener(listener: LocationServiceListener) {
        geoLocator.registerLocationServiceListener(BaseApp.getInstance().application, listener)
    }

    /**
     * A missing value reads as -1000.0, which lies outside every valid latitude and longitude, so
     * callers test for less than -999 to detect that no fix was ever saved.
     */
    fun getLastLocation(): Pair<Double, Double> {
        val lat = SPHelper.getInstance().getString("KEY_LAST_LOCATION_LAT", "-1000.0").toDouble()
        val lon = SPHelper.getInstance().getString("KEY_LAST_LOCATION_LON", "-1000.0").toDouble()
        return Pair(lat, lon)
    }
}
