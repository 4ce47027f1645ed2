/*
 * Pairs an event payload with the database row id it was stored under.
 */
package com.jalvator.ads.report.event;

public class Event {
    public long rowId;
    public String payload;

    public Event(long rowId,String payload) {
        this.rowId = rowId;
        this.payload = payload;
    }
}
