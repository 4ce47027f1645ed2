package com.google.android.gms.tasks;

/**
 * Stand-in for the Google Play services OnCompleteListener (play-services-tasks): called with the task once it has
 * finished.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
