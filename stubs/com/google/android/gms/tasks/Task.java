package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play services Task (play-services-tasks). Here every task is made by the other stand-ins
 * already finished with a result, since their work is local and done at once; a listener added to it is called on
 * the main thread, after the current message, as the real Task does for a finished task.
 */
public class Task<TResult> {

    private final TResult result;

    /** A task that has succeeded with the given result. */
    public Task(TResult result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public TResult getResult() {
        return result;
    }

    /** The failure of a failed task; these tasks never fail, so there is none. */
    public Exception getException() {
        return null;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
