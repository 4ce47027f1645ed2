/*
 * Background task that stores its JSON into the source unless TextUtil.isSame reports it equal to
 * the current one. Then, on the main thread, it passes the serialized JSON and timestamp to the
 * processor of each registered module whose id is in moduleNames. The listener is notified in both
 * cases.
 */
package com.a.a.a.a.task;

import android.text.TextUtils;

import com.tracking.sdk.lib.core.model.Module;
import com.tracking.sdk.lib.core.registry.ModuleRegistry;
import com.tracking.sdk.lib.core.util.TextUtil;

import java.util.HashSet;

import org.json.JSONObject;

public class SaveTask extends TrackedTask {
    
    public SaveTask(JsonSource jsonSource, HashSet<String> moduleNames, JSONObject json, long timeMillis) {
        super(jsonSource, moduleNames, json, timeMillis);
    }

    private void broadcastSave(String result) {
        ModuleRegistry registry = ModuleRegistry.getInstance();
        if (registry != null) {
            for (Module module : registry.getModules()) {
                if (this.moduleNames.contains(module.getId())) {
                    module.getProcessor().onSaved(result, this.timeMillis);
                }
            }
        }
    }

    // Returns null when the state did not change, so nothing is broadcast
    protected String compute(Object... params) {
        if (TextUtil.isSame(this.json, this.source.getJson())) {
            return null;
        }
        // The write happens on the background thread, before any module hears of it.
        this.source.setJson(this.json);
        return this.json.toString();
    }

    @Override
    protected void notifyFinished(String result) {
        // A null result from compute skips the broadcast only; super still notifies the listener.
        if (!TextUtils.isEmpty(result)) {
            broadcastSave(result);
        }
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
