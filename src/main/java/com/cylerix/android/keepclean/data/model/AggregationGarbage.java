/*
 * Holds a versioned library that maps string keys to nested maps of string lists, plus a latest
 * flag.
 */
package com.cylerix.android.keepclean.data.model;

import android.util.ArrayMap;

import java.util.List;

public class AggregationGarbage {
    public long version;
    public long localVersion;
    public boolean is_latest;
    public ArrayMap<String, ArrayMap<String, List<String>>> library;
}
