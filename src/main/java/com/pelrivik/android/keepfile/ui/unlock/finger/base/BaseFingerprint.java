/*
 * Tracks one fingerprint session and turns raw results from a subclass into listener callbacks
 * posted on the activity's UI thread. A caller calls authenticate, which resets the session and
 * asks the subclass to start scanning. The subclass reports back through notifySucceed,
 * onAttemptFailed and notifyFailed. Success and final failure both raise failedAttempts to
 * maxAttempts and call cancel, so later results are dropped and resume will not restart the
 * session. Subclasses set the hardware and enrollment flags, which isAvailable combines.
 */
package com.pelrivik.android.keepfile.ui.unlock.finger.base;

import android.app.Activity;

/**
 * <p>
 * 指纹基类
 */

public abstract class BaseFingerprint {

    protected Activity activity;

    /**
     * Counts misses in the current session; once it reaches maxAttempts the session counts as
     * finished.
     */
    private int failedAttempts = 0;

    /**
     * Stays 3 until authenticate replaces it.
     */
    private int maxAttempts = 3;

    private boolean hardwareDetected = false;

    private boolean enrolled = false;

    /**
     * Set by cancel; each notify method returns at once while it is true, so results that arrive
     * after the session ended are dropped.
     */
    private boolean cancelled = false;

    /**
     * Set by authenticate and never cleared here, so resume relies on failedAttempts to tell
     * whether the session is over.
     */
    private boolean listening = false;

    private FingerprintIdentifyListener listener;

    private FingerprintIdentifyExceptionListener exceptionListener;

    public BaseFingerprint(Activity activity, FingerprintIdentifyExceptionListener exceptionListener) {
        this.activity = activity;
        this.exceptionListener = exceptionListener;
    }


    public boolean isAvailable() {
        return hardwareDetected && enrolled;
    }

    public boolean isHardwareDetected() {
        return hardwareDetected;
    }

    public boolean isEnrolled() {
        return enrolled;
    }

    protected abstract void startAuthentication();


    protected void notifyFailed() {
        if (cancelled) return;
        // Raising the counter to the limit stops resume from restarting a finished session.
        failedAttempts = maxAttempts;

        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed();
                }
            });
        }

        // Sets the cancelled flag and asks the subclass to stop the sensor.
        cancel();
    }


    protected void onAttemptFailed() {
        if (cancelled) return;
        failedAttempts++;
        // Example with maxAttempts 3: the first miss makes the count 1 and reports 2 remaining,
        // and the second reports 1. The third reaches 3 and goes to notifyFailed without a
        // remaining-count callback.
        if (failedAttempts < maxAttempts) {
            if (listener != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        listener.onRemainingAttempts(maxAttempts - failedAttempts);

                    }
                });
            }

            // Listening restarts after a miss only for subclasses that return true.
            if (shouldRetry()) {
                startAuthentication();
            }
        } else {

            notifyFailed();

        }
    }

    protected abstract boolean shouldRetry();


    protected void notifySucceed() {
        if (cancelled) return;
        failedAttempts = maxAttempts;

        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSucceed();
                }
            });
        }
        cancel();
    }

    /**
     * Restarts scanning only if a session was started and is not finished. It clears cancelled
     * first so that results are delivered again.
     */
    public void resume() {
        if (listening && listener != null) {
            if (failedAttempts < maxAttempts) {
                cancelled = false;
                startAuthentication();
            }
        }
    }

    protected abstract void cancelAuthentication();

    /**
     * Replaces the limit and listener and clears cancelled and the counter before scanning, so a
     * session that ended earlier can run again.
     */
    public void authenticate(int maxAttempts, FingerprintIdentifyListener listener) {
        this.maxAttempts = maxAttempts;
        listening = true;
        this.listener = listener;
        cancelled = false;
        failedAttempts = 0;
        startAuthentication();
    }

    protected void setEnrolled(boolean enrolled) {
        this.enrolled = enrolled;
    }

    public void cancel() {
        cancelled = true;
        cancelAuthentication();
    }

    /**
     * Does nothing for a null throwable or when no exception listener was given.
     */
    protected void reportException(Throwable throwable) {
        if (exceptionListener != null && throwable != null) {
            exceptionListener.onException(throwable);
        }
    }

    protected void setHardwareDetected(boolean hardwareDetected) {
        this.hardwareDetected = hardwareDetected;
    }

    public interface FingerprintIdentifyExceptionListener {

        void onException(Throwable throwable);

    }

    public interface FingerprintIdentifyListener {

        void onSucceed();

        void onFailed();

        void onRemainingAttempts(int remainingAttempts);
    }
}
