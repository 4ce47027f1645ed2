/*
 * Holds one flag, false by default, that TrashCleanGlobalManager hands to GlobalTrash.cleanAll.
 */
package com.cylerix.android.keepclean.ui.clean;

public class TrashCleanKeepConfig {

    // 多个清理请求合并时 只有都为true才保持true
    public boolean enabled;

    public TrashCleanKeepConfig() {
        enabled = false;
    }
}
