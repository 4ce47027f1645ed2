package com.tracking.sdk.lib.core.model;

/**
 * Stand-in for the tracking SDK core (not published): a module known by its id, whose processor hears about the
 * tracked JSON state when it is saved or updated.
 */
public class Module {
    private final String id;
    private final Processor processor;

    public Module(String id, Processor processor) {
        this.id = id;
        this.processor = processor;
    }

    public String getId() {
        return id;
    }

    public Processor getProcessor() {
        return processor;
    }

    /** Gets the state as a JSON string, with the time it was recorded (ms). */
    public interface Processor {
        void onSaved(String json, long timeMillis);

        void onUpdated(String json, long timeMillis);
    }
}
