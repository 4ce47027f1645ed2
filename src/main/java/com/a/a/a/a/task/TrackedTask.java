package com.a.a.a.a.task;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * A task that carries a JSON state for a set of modules, stamped with a time. Subclasses build
 * the result in doInBackground and tell the modules named in moduleNames.
 */
public abstract class TrackedTask extends BaseTask {

    protected final HashSet<String> moduleNames;
    protected final JSONObject json;
    protected final long timeMillis;

    public TrackedTask(JsonSource jsonSource, HashSet<String> moduleNames, JSONObject json, long timeMillis) {
        super(jsonSource);
        this.moduleNames = moduleNames;
        this.json = json;
        this.timeMillis = timeMillis;
    }
}
