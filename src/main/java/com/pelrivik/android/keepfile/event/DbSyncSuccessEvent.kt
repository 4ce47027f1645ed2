/*
 * Marker class built from an Int count, with no readable properties.
 */
package com.pelrivik.android.keepfile.event

class DbSyncSuccessEvent(count: Int)
