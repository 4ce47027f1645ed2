/*
 * Public-field holder for one share entry: id, title, url, image, platform, ctime and content.
 */
package com.cylerix.android.keepclean.data.model;

/**
 * Description : 自定义分享填充内容model
 */

public class ShareModel {
    public int id;
    public String title;
    public String url;
    public String img;
    public String platform;
    public long ctime;
    public String content;
}
