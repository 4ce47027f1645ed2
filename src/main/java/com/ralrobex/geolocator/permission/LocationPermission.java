package com.ralrobex.geolocator.permission;

/**
 * Declared from least to most access, so the values can be compared by order.
 */
public enum LocationPermission {
    denied,
    whileInUse,
    always
}
