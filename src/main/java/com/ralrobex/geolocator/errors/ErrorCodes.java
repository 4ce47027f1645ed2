package com.ralrobex.geolocator.errors;

/**
 * Why a position request failed.
 */
public enum ErrorCodes {
    // Location is switched off, no provider is enabled, or the provider in use was turned off
    locationServicesDisabled,
    // The location permission was not granted when the request was made
    permissionDenied
}
