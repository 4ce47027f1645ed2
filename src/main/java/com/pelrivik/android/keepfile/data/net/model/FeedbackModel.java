/*
 * Feedback body that DataManager.sendFeedback serializes with Gson, so the field names become the
 * JSON keys.
 */
package com.pelrivik.android.keepfile.data.net.model;

import java.util.List;

public class FeedbackModel {
    public String module;
    public String content;
    public String ram;
    public String cpuModel;
    public String screen;
    public int dpi;
    public String contact_info;
    public List<String> images;
    public List<String> questions;
}
