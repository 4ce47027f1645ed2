/*
 * One cached row: its row id, serialized event JSON and app version code.
 */
package com.syvitia.libs.statistics.cache.db;

public class EventData {
    public String id;
    public String event;
    public int version;
}
