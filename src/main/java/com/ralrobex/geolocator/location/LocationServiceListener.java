package com.ralrobex.geolocator.location;

public interface LocationServiceListener {
    /**
     * Called each time the device's location setting or a location provider is switched on or
     * off, with whether location is now enabled.
     */
    void onLocationServiceResult(boolean isEnabled);
}
