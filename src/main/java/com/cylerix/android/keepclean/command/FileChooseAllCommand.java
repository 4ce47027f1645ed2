package com.cylerix.android.keepclean.command;

public class FileChooseAllCommand {
    public int category;
    public int source;
    public int mode;
    public String path;
    public long limitSize;

    public FileChooseAllCommand(int category, int source, boolean isOnStack, String path) {
        // limitSize defaults to -1 when none is given.
        this(category, source, isOnStack, -1, path);
    }

    public FileChooseAllCommand(int category, int source, boolean isOnStack, long limitSize, String path) {
        this.category = category;
        this.source = source;
        this.limitSize = limitSize;
        this.path = path;
    }
}
