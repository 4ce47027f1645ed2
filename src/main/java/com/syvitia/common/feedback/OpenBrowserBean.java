/*
 * Records one URL handed to another app and the moment it was opened, in whole seconds, so
 * repeated launches can be suppressed.
 */
package com.syvitia.common.feedback;

public class OpenBrowserBean {

    //打开的链接
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    //打开链接的时间
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
