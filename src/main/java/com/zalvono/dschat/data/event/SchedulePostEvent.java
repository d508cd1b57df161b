/*
 * Describes changes to a channel's scheduled posts: set carries the full SchedulePost, while
 * delete carries only the cron job id. Only action is final; the other fields are not reassigned
 * after construction because no setters exist.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.SchedulePost;

public class SchedulePostEvent {

    public static final String ACTION_SET = "set";
    public static final String ACTION_DELETE = "delete";

    private final String action;
    private int channelId;
    private int cronjobId;
    private SchedulePost schedulePost;

    public String action() { return action; }
    public SchedulePost schedulePost() { return schedulePost; }
    public int channelId() { return channelId; }
    public int cronjobId() { return cronjobId; }

    /**
     * Used only by set; cronjobId stays 0 on set events.
     */
    private SchedulePostEvent(String action, int channelId, SchedulePost schedulePost) {
        this.action = action;
        this.channelId = channelId;
        this.schedulePost = schedulePost;
    }

    /**
     * Used only by delete; schedulePost() returns null on delete events.
     */
    private SchedulePostEvent(String action, int channelId, int cronjobId) {
        this.action = action;
        this.channelId = channelId;
        this.cronjobId = cronjobId;
    }

    public static SchedulePostEvent set(int channelId, SchedulePost schedulePost) {
        return new SchedulePostEvent(ACTION_SET, channelId, schedulePost);
    }

    public static SchedulePostEvent delete(int channelId, int cronjobId) {
        return new SchedulePostEvent(ACTION_DELETE, channelId, cronjobId);
    }
}
