package com.cylerix.android.keepclean.command;

/**
 * Posted on RxBus with each path the junk scan is looking at, for the scan screen's path label.
 */
public class ScanningCommand {

    private final String path;

    public ScanningCommand(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
