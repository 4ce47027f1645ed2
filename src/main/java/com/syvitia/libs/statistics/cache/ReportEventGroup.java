/*
 * Collects cached events that share one app version so they can be sent as a single JSON array.
 * addEvent takes only events whose version matches the group's, and toJsonArray parses each stored
 * event string back into a JSON element, in insertion order.
 */
package com.syvitia.libs.statistics.cache;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.syvitia.libs.base.utils.GsonUtils;
import com.syvitia.libs.statistics.cache.db.EventData;

import java.util.ArrayList;
import java.util.List;

public class ReportEventGroup {
    private final int version;
    private final List<EventData> events;

    public ReportEventGroup(int version) {
        this.version = version;
        events = new ArrayList<>(5);
    }

    /**
     * Accepts null, so callers can test a group before one exists.
     */
    public static boolean isEmpty(ReportEventGroup group) {
        return group == null || group.size() == 0;
    }

    public JsonArray toJsonArray() {
        final JsonArray array = new JsonArray();
        final Gson gson = GsonUtils.getGson();
        for (EventData event : events) {
            // event.event holds serialized JSON text, so it is parsed back into an element rather
            // than added as a string.
            array.add(gson.fromJson(event.event, JsonElement.class));
        }
        return array;
    }

    public int getVersion() {
        return version;
    }

    public int size() {
        return events.size();
    }

    public boolean addEvent(EventData event) {
        // An event with another version, or a null event, is refused and false tells the caller it
        // was not added.
        if (event != null && event.version == version) {
            events.add(event);
            return true;
        }
        return false;
    }


    /**
     * Returns the live list, so changes made through it affect the group.
     */
    public List<EventData> getEvents() {
        return events;
    }
}
