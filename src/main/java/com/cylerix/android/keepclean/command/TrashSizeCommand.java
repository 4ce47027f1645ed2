/*
 * Carries a deep-scan flag, which is read back through getDeepScan.
 */
package com.cylerix.android.keepclean.command;

/**
 * 清理大小
 */
public class TrashSizeCommand {

    private boolean deepScan = false;
    public TrashSizeCommand(long size, boolean deepScan) {
        this.deepScan = deepScan;
    }
    public boolean getDeepScan() {
        return this.deepScan;
    }
}
