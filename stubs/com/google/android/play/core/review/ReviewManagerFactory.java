package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for the Play In-App Review ReviewManagerFactory (com.google.android.play:review): hands out the
 * stand-in ReviewManager.
 */
public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
