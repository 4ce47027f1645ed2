package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for the Play In-App Review ReviewManager (com.google.android.play:review). There is no Play Store here,
 * so the review flow is requested and completes successfully without showing anything.
 */
public class ReviewManager {

    private static final String TAG = "ReviewManager";

    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.d(TAG, "review flow for " + activity.getClass().getSimpleName() + " (nothing shown)");
        return new Task<>(null);
    }
}
