package com.syvitia.libs.statistics;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public interface EventFilter {

    boolean accept(BaseEvent event);

    /**
     * Takes arguments in the order filterEvent receives them in addEvent: behaviour type, event
     * name, param.
     */
    boolean filter(String behavior, String event, JsonObject param);

    JsonArray filterEvents(BaseEvent event, JsonArray array);
}
