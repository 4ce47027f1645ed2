package com.a.a.a.a.task;

import com.tracking.sdk.lib.core.model.Module;
import com.tracking.sdk.lib.core.registry.ModuleRegistry;

import java.util.HashSet;

import org.json.JSONObject;

public class UpdateTask extends TrackedTask {
    public UpdateTask(JsonSource jsonSource, HashSet<String> hashSet, JSONObject jSONObject, long j) {
        super(jsonSource, hashSet, jSONObject, j);
    }

    /**
     * Only modules whose id is in moduleNames are told. If there is no registry, no module is
     * notified.
     */
    private void broadcastUpdate(String str) {
        ModuleRegistry registry = ModuleRegistry.getInstance();
        if (registry != null) {
            for (Module module : registry.getModules()) {
                if (this.moduleNames.contains(module.getId())) {
                    module.getProcessor().onUpdated(str, this.timeMillis);
                }
            }
        }
    }

    /**
     * Unlike SaveTask, this always reports the JSON and never writes it back to the source.
     */
    protected String compute(Object... objArr) {
        return this.json.toString();
    }

    @Override
    protected void notifyFinished(String str) {
        // Modules hear about the update before the base listener runs.
        broadcastUpdate(str);
        super.notifyFinished(str);
    }

    @Override
    protected Object doInBackground(Object[] objArr) {
        return compute(objArr);
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyFinished((String) o);
    }
}
