package com.a.a.a.a.task;

import android.text.TextUtils;

import com.tracking.sdk.lib.core.model.Module;
import com.tracking.sdk.lib.core.registry.ModuleRegistry;
import com.tracking.sdk.lib.core.util.TextUtil;

import java.util.HashSet;

import org.json.JSONObject;

public class SaveTask extends TrackedTask {
    
    public SaveTask(JsonSource jsonSource, HashSet<String> hashSet, JSONObject jSONObject, long j) {
        super(jsonSource, hashSet, jSONObject, j);
    }

    /**
     * Only modules whose id is in moduleNames get onSaved. If there is no registry, no module is
     * told.
     */
    private void broadcastSave(String str) {
        ModuleRegistry registry = ModuleRegistry.getInstance();
        if (registry != null) {
            for (Module module : registry.getModules()) {
                if (this.moduleNames.contains(module.getId())) {
                    module.getProcessor().onSaved(str, this.timeMillis);
                }
            }
        }
    }

    // Returns null when the state did not change, so nothing is broadcast
    protected String compute(Object... objArr) {
        // Equal content means no write to the source and a null result.
        if (TextUtil.isSame(this.json, this.source.getJson())) {
            return null;
        }
        // The source is written on the background thread, before the broadcast that runs on the
        // main thread.
        this.source.setJson(this.json);
        return this.json.toString();
    }

    @Override
    protected void notifyFinished(String str) {
        // A null or empty result skips the module broadcast, but the base listener is still
        // called.
        if (!TextUtils.isEmpty(str)) {
            broadcastSave(str);
        }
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
