/*
 * Carries a select-all request: the category, source and path it applies to, plus a selectedSize
 * value that the four-argument constructor sets to -1.
 */
package com.cylerix.android.keepclean.command;

public class FileChooseAllCommand {
    public int category;
    public int source;
    public int mode;
    public String path;
    public long selectedSize;

    public FileChooseAllCommand(int category, int source, boolean allSelected, String path) {
        // selectedSize defaults to -1 when none is given.
        this(category, source, allSelected, -1, path);
    }

    public FileChooseAllCommand(int category, int source, boolean allSelected, long selectedSize, String path) {
        this.category = category;
        this.source = source;
        this.selectedSize = selectedSize;
        this.path = path;
    }
}
