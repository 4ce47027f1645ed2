/*
 * Marker class with no fields; only its type carries meaning.
 */
package com.pelrivik.android.keepfile.event

class DismissEvent
