/*
 * Reports snooze changes: update carries a snooze value, while update_schedule and timeout carry
 * none.
 */
package com.zalvono.dschat.data.event;

public class SnoozeEvent {

    public static final String ACTION_UPDATE_SCHEDULE = "update_schedule";
    public static final String ACTION_TIMEOUT = "timeout";
    public static final String ACTION_UPDATE = "update";

    public String action() { return action; }
    public long snooze() { return snooze; }

    private String action;
    private long snooze;

    /**
     * Delegates with snooze 0, so snooze() returns 0 for timeout and update_schedule events; an
     * update(0) event holds the same value and is told apart only by action().
     */
    private SnoozeEvent(String action) {
        this(action, 0);
    }

    private SnoozeEvent(String action, long snooze) {
        this.action = action;
        this.snooze = snooze;
    }

    public static SnoozeEvent updateSchedule() {
        return new SnoozeEvent(ACTION_UPDATE_SCHEDULE);
    }

    public static SnoozeEvent update(long snooze) {
        return new SnoozeEvent(ACTION_UPDATE, snooze);
    }

    public static SnoozeEvent timeout() {
        return new SnoozeEvent(ACTION_TIMEOUT);
    }
}
