package com.ralrobex.geolocator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralrobex.geolocator.errors.ErrorCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The weather job's location: positions come from the enabled provider; with location off it says so. */
@RunWith(RobolectricTestRunner.class)
public class GeoLocatorTest {

    @Test
    public void positionsArriveFromTheGpsAndLocationOffIsReported() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        List<Location> positions = new ArrayList<>();
        List<ErrorCodes> errors = new ArrayList<>();
        GeoLocator locator = new GeoLocator();

        locator.startPositionUpdates(page, true, null, positions::add, errors::add);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.03);
        here.setLongitude(121.56);
        shadowOf(manager).simulateLocation(here);
        shadowOf(page.getMainLooper()).idle();
        assertEquals(1, positions.size());
        assertEquals(25.03, positions.get(0).getLatitude(), 0.0001);

        shadowOf(manager).setLocationEnabled(false);
        locator.startPositionUpdates(page, true, null, positions::add, errors::add);
        assertEquals(ErrorCodes.locationServicesDisabled, errors.get(0));
    }
}
