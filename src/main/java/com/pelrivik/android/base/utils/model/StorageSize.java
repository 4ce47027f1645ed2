package com.pelrivik.android.base.utils.model;

/**
 * A byte count as a value in a unit: value 1.5 with unit "MB" for 1572864 bytes.
 */
public class StorageSize {
    public double value;
    // "B", "KB", "MB" or "GB"
    public String unit;
}
