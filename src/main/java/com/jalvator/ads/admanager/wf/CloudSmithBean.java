/*
 * Keeps a rolling score over the last four success or failure outcomes. They are stored in a ring
 * of four slots, 1 for success and 0 for failure, and the score moves by 25 only when a slot
 * flips. The score therefore equals 25 times the number of successes in the ring. Recording a
 * success can clear enabled.
 */
package com.jalvator.ads.admanager.wf;

import java.util.ArrayList;
import java.util.Arrays;

public class CloudSmithBean {
    private int count;
    private long timestamp;
    private int score;
    private int lastIndex;
    private boolean enabled = false;
    private ArrayList<Integer> slots = new ArrayList<>(Arrays.asList(0, 0, 0, 0));

    public void setTimestamp(String key,int adType, long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCount() {
        return count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLowScore() {
        // Needs a full ring of at least four outcomes. A score of 25 or less means at most one
        // success among the last four.
        if (count >= 4 && score <= 25) {
            return true;
        }
        return false;
    }

    public boolean isHighScore() {
        if (count >= 4 && score >= 75) {
            return true;
        }
        return false;
    }

    public void recordFailure() {
        count++;
        // The slot cycles through 0, 1, 2 and 3. For example, the fifth outcome (count 5)
        // overwrites slot 0.
        lastIndex = (count - 1) % 4;
        if (slots.get(lastIndex) == 1) {
            score -= 25;
            if (score < 0) {
                score = 0;
            }
        }
        slots.set(lastIndex, 0);
    }

    public void recordSuccess() {
        count++;
        lastIndex = (count - 1) % 4;
        if (slots.get(lastIndex) == 0) {
            score += 25;
            if (score > 100) {
                score = 100;
            }
        }
        // Two or more successes among the last four clear enabled; only setEnabled sets it again.
        if (score >= 50) {
            enabled = false;
        }
        slots.set(lastIndex, 1);
    }

    public int getScore() {
        return score;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
