package com.google.android.play.core.review;

/**
 * Stand-in for the Play In-App Review ReviewInfo (com.google.android.play:review): the token that
 * ReviewManager.requestReviewFlow hands out and launchReviewFlow takes back. It carries nothing here.
 */
public class ReviewInfo {

    ReviewInfo() {
    }
}
