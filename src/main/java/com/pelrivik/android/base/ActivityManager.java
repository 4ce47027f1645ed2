package com.pelrivik.android.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the live activities, the newest on top. BaseApp.init fills it from the activity
 * lifecycle callbacks. Names passed in are full class names (Class.getName()).
 */
public class ActivityManager {

    private static final ActivityManager instance = new ActivityManager();

    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public Stack<Activity> getActivityStack() {
        return activityStack;
    }

    /**
     * Adds the activity on top, unless it is already in the stack.
     */
    public void pushActivity(Activity activity) {
        synchronized (activityStack) {
            if (!activityStack.contains(activity)) {
                activityStack.add(activity);
            }
        }
    }

    /**
     * Only takes the activity out of the stack; it does not finish it.
     */
    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * @return the newest activity, or null when the stack is empty
     */
    public Activity getTopActivity() {
        synchronized (activityStack) {
            if (activityStack.isEmpty()) {
                return null;
            }
            return activityStack.lastElement();
        }
    }

    public boolean isActivityExist(String className) {
        synchronized (activityStack) {
            for (Activity activity : activityStack) {
                if (activity.getClass().getName().equals(className)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * True when the stack holds exactly one activity and it is of the given class.
     */
    public boolean isLastActivity(String className) {
        synchronized (activityStack) {
            return activityStack.size() == 1
                    && activityStack.firstElement().getClass().getName().equals(className);
        }
    }

    /**
     * Finishes and removes every activity whose class is not one of the given classes.
     */
    public void finishOtherActivities(Class<?>... keepClasses) {
        for (Activity activity : snapshot()) {
            boolean keep = false;
            for (Class<?> clazz : keepClasses) {
                if (activity.getClass() == clazz) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                activity.finish();
                activityStack.remove(activity);
            }
        }
    }

    /**
     * Finishes and removes the activities above the newest activity of the given class, which
     * stays open. Nothing happens when no activity of that class is in the stack.
     */
    public void finishActivitiesUntil(String className) {
        List<Activity> above = new ArrayList<>();
        List<Activity> activities = snapshot();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass().getName().equals(className)) {
                for (Activity a : above) {
                    a.finish();
                    activityStack.remove(a);
                }
                return;
            }
            above.add(activity);
        }
    }

    public void finishAllActivity() {
        for (Activity activity : snapshot()) {
            activity.finish();
        }
        activityStack.clear();
    }

    // Copy to iterate over while the stack itself is changed
    private List<Activity> snapshot() {
        synchronized (activityStack) {
            return new ArrayList<>(activityStack);
        }
    }
}
