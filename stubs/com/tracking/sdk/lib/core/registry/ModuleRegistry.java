package com.tracking.sdk.lib.core.registry;

import com.tracking.sdk.lib.core.model.Module;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the tracking SDK core (not published): the process-wide list of modules. Nothing in the app
 * registers one, so it stays empty unless register is called.
 */
public class ModuleRegistry {
    private static final ModuleRegistry INSTANCE = new ModuleRegistry();

    private final List<Module> modules = new CopyOnWriteArrayList<>();

    public static ModuleRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Module module) {
        modules.add(module);
    }

    public List<Module> getModules() {
        return modules;
    }
}
