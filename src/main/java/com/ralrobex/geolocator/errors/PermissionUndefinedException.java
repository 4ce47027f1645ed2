package com.ralrobex.geolocator.errors;

/**
 * No location permission is declared in the manifest.
 */
public class PermissionUndefinedException extends Exception {
}
