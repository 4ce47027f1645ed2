/*
 * Exposes one Int size property and takes an index argument.
 */
package com.pelrivik.android.keepfile.event

class StorageChartSizeEvent(index: Int, val size: Int)
