/*
 * Defines an event type whose only constructor takes a junk size string.
 */
package com.cylerix.android.keepclean.command

class ToHomeEvent {

    constructor(junkSize: String) {
    }
}
