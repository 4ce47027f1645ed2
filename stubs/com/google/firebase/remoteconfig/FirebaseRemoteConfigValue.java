package com.google.firebase.remoteconfig;

/**
 * Stand-in for one Firebase Remote Config value (firebase-config): the default the app set for the key, or none.
 */
public class FirebaseRemoteConfigValue {

    private final String value;

    /** value is null when the app set no default for the key. */
    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    /** The value as text; "" when there is none. */
    public String asString() {
        return value == null ? "" : value;
    }

    /** The value as a number; 0 when there is none. Text that is not a whole number throws NumberFormatException. */
    public long asLong() {
        return value == null ? 0L : Long.parseLong(value);
    }
}
