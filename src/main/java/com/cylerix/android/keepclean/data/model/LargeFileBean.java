/*
 * Describes one large file by path and size, with an ApkInfo for APKs.
 */
package com.cylerix.android.keepclean.data.model;

/**
 * Description : 大文件Bean
 */

public class LargeFileBean implements Comparable<LargeFileBean> {
    public String path;
    public long size;
    public ApkInfo apkInfo;

    /**
     * Ascending by size, so 5 sorts before 9. Explicit comparisons avoid the overflow that a
     * subtraction could cause.
     */
    @Override
    public int compareTo(LargeFileBean o) {
        if (size < o.size) {
            return -1;
        }
        if (size > o.size) {
            return 1;
        }
        return 0;
    }
}
