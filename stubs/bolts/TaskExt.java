package bolts;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for bolts.TaskExt, a helper of the Bolts build the app was made with; bolts-tasks 1.4.0
 * has no such class. Only the call the app makes: a repeating task on a background thread.
 */
public class TaskExt {

    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Runs command every periodMillis, first after initialDelayMillis, until the future is
     * cancelled.
     */
    public static ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelayMillis, long periodMillis) {
        return scheduler.scheduleAtFixedRate(command, initialDelayMillis, periodMillis, TimeUnit.MILLISECONDS);
    }
}
