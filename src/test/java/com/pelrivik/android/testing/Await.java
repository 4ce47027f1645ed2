package com.pelrivik.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waiting for the app's background work: the main looper runs until the condition holds, for 30 s at most. */
public final class Await {

    private static final long TIMEOUT_MILLIS = 30_000;

    private Await() {
    }

    /** Runs what the main looper has due while the device clock stands still. */
    public static void atStandingClock(BooleanSupplier done) {
        until(done, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    /** Lets the device clock run, 100 ms a step, so that delayed work comes due. */
    public static void withClockRunning(BooleanSupplier done) {
        until(done, () -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)));
    }

    private static void until(BooleanSupplier done, Runnable step) {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step.run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
