/*
 * Runs registered periodic tasks and keeps a count of each task's runs per day in the ticker
 * preferences file. notifyRunnables walks the runnables list on a new thread and schedules each
 * task that isReady. schedule then runs the task on the main looper or on a new thread, optionally
 * after a random delay. When it runs, shouldRun decides from today's count whether runNow fires.
 * runNow stamps the run time and calls recordTick, which adds one to the day's count and restarts
 * it when the day changes. Days are compared as integers built by getToday.
 */
package com.jalvator.ads.admanager.ticker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalvator.ads.optConfig.OptAdGlobalConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 运行定时任务
 */
public class TimeTickerManager extends AbsConfigSharedPreference {
    private volatile static TimeTickerManager instance = null;//单例

    /**
     * Iterated while holding the manager's monitor in notifyRunnables.
     */
    private List<AbsTimeTickerRunnable> runnables = new ArrayList<>();

    private TimeTickerManager() {
    }

    /**
     * Double-checked locking. The volatile field ensures that other threads see a fully built
     * instance once they read it as non-null.
     */
    public static TimeTickerManager getInstance() {
        if (instance == null) {
            synchronized (TimeTickerManager.class) {
                if (instance == null) {
                    instance = new TimeTickerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 时间片的抽象
     */
    public abstract static class AbsTimeTickerRunnable {
        /**
         * the key to store in 'share-preferences'
         */
        private String key;
        /**
         * the interval between two successive runnings
         */
        private long intervalMillis;
        /**
         * if true, this Runnable will run on main thread, false run in a sub-thread.
         */
        private boolean postToMain;
        /**
         * if true, this Runnable will run with a random-time-delay in 0 ~ 39s.
         */
        private boolean randomDelay;
        private boolean cancelled;
        private long lastRunTime;

        /**
         * One handler shared by every task; everything it posts runs on the main thread.
         */
        public static final Handler handler = new Handler(Looper.getMainLooper());

        public final String getKey() {
            return this.key;
        }

        protected boolean isReady() {
            if (cancelled) {
                return false;
            }
            final long last = lastRunTime;
            final long cur = System.currentTimeMillis();
            final long interval = this.intervalMillis;
            // Intervals of one minute or less are always ready; longer ones become ready 20 s
            // early. For example, with an interval of 300000 ms the task is ready once more than
            // 280000 ms have passed. lastRunTime starts at 0, so the first check passes.
            if (interval <= 60 * 1000 || cur - last > (interval - 20 * 1000)) {
                return true;
            }
            return false;
        }

        protected final void schedule() {
            final boolean mainThread = this.postToMain;
            final boolean random = randomDelay;
            long delay = 0;
            if (random) {
                // The absolute value is reduced mod 40 and then multiplied by 1000. For example,
                // nextInt 123 gives 123 % 40 = 3, so the delay is 3000 ms; the range is 0 to 39 s.
                final long nextDelay = Math.abs(new Random(System.nanoTime()).nextInt()) % 40 * 1000L;
                delay = nextDelay;
            }
            final long delayLong = delay;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The count is read when the task actually runs, after any delay, so shouldRun
                    // sees the value current at that moment.
                    Context context = OptAdGlobalConfig.getInstance().getContext();
                    int count = TimeTickerManager.getInstance().getTickerCount(context, getKey());
                    // runNow only stores the run time and adds one to the daily count; it does no
                    // other work.
                    if (shouldRun(context, count)) {
                        runNow();
                    }
                }
            };
            if (mainThread) {
                if (random) {
                    handler.postDelayed(runnable, delayLong);
                } else {
                    handler.post(runnable);
                }
            } else {
                if (random) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An interrupt cuts the delay short, and the task still runs.
                                Thread.sleep(delayLong);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    }).start();
                } else {
                    new Thread(runnable).start();
                }
            }
        }

        public abstract boolean shouldRun(Context context, int count);

        public final void runNow() {
            // Kept in memory for isReady and also saved under the task key.
            lastRunTime = System.currentTimeMillis();
            Context context = OptAdGlobalConfig.getInstance().getContext();
            TimeTickerManager.getInstance().putLong(context, getKey(), lastRunTime);
            TimeTickerManager.getInstance().recordTick(context, getKey());
        }
    }

    /**
     * Returns -2 for an empty name and -1 if the task has never ticked. It returns 0 if the stored
     * day is earlier than today; otherwise it returns today's stored count, or -1 if none is
     * stored.
     */
    public int getTickerCount(Context context, String switchName) {
        if (TextUtils.isEmpty(switchName)) {
            return -2;
        }
        String beforeDayKey = switchName + "_" + "day";
        String countKey = switchName + "_" + "count";
        int beforeDay = getInt(context, beforeDayKey, 0);
        if (beforeDay == 0) {
            return -1;
        } else {
            int nowDay = getToday();
            // Only a later day resets the count. A stored day after today falls through and
            // returns the stored count.
            if (nowDay > beforeDay) {
                return 0;
            } else {
                return getInt(context, countKey, -1);
            }
        }
    }

    public void recordTick(Context context, String switchName) {
        if (TextUtils.isEmpty(switchName)) {
            return;
        }
        String beforeDayKey = switchName + "_" + "day";
        String countKey = switchName + "_" + "count";
        int beforeDay = getInt(context, beforeDayKey, 0);
        int count = 0;
        int nowDay = getToday();
        // On the first tick of a new day, or the first tick ever (the default day is 0), today is
        // stored and the count restarts, so it becomes 1.
        if (nowDay > beforeDay) {
            putInt(context, beforeDayKey, nowDay);
        } else {
            count = getInt(context, countKey, 0);
        }
        // Pre-increment, so the stored value counts today's ticks including this one.
        putInt(context, countKey, ++count);
    }

    void notifyRunnables() {

        try {
            // The list walk runs on a new thread. Locking on the manager makes overlapping
            // notifications walk the list one at a time.
            new Thread(() -> {
                synchronized (this) {

                    for (AbsTimeTickerRunnable runnable : runnables) {
                        if (runnable != null && runnable.isReady()) {
                            runnable.schedule();
                        }
                    }
                }
            }
            ).start();
        } catch (OutOfMemoryError e) {
            // Thread creation can fail with OutOfMemoryError; the error is printed and the caller
            // goes on.
            e.printStackTrace();
        }
    }


    public int getToday() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so month index m and day d give year*10000 + m*100 + d.
        // The values still rise from one day to the next, which is all the > comparisons rely on.
        return calendar.get(Calendar.YEAR) * 10000 + calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DATE);
    }
}
