/*
 * Background task that serializes its JSON without touching the source. On the main thread it
 * passes that string and the timestamp to onUpdated of every registered module whose id is in
 * moduleNames, and then notifies the listener.
 */
package com.a.a.a.a.task;

import com.tracking.sdk.lib.core.model.Module;
import com.tracking.sdk.lib.core.registry.ModuleRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class UpdateTask extends TrackedTask {
    public UpdateTask(JsonSource jsonSource, HashSet<String> moduleNames, JSONObject json, long timeMillis) {
        super(jsonSource, moduleNames, json, timeMillis);
    }

    private void broadcastUpdate(String result) {
        ModuleRegistry registry = ModuleRegistry.getInstance();
        // With no registry instance no module is told, but the listener still is.
        if (registry != null) {
            for (Module module : registry.getModules()) {
                if (this.moduleNames.contains(module.getId())) {
                    module.getProcessor().onUpdated(result, this.timeMillis);
                }
            }
        }
    }

    protected String compute(Object... params) {
        return this.json.toString();
    }

    @Override
    protected void notifyFinished(String result) {
        // Unlike SaveTask, the broadcast is unconditional, and modules are told before the
        // listener.
        broadcastUpdate(result);
        super.notifyFinished(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return compute(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyFinished((String) o);
    }
}
