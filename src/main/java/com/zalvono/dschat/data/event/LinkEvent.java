/*
 * Reports link states: a version check, entering a channel, success, or an error with its
 * exception. All fields are public and mutable.
 */
package com.zalvono.dschat.data.event;

public class LinkEvent {

    public static final String ACTION_CHECK_VERSION = "check_version";
    public static final String ACTION_ENTER = "enter";
    public static final String ACTION_ERROR = "error";
    public static final String ACTION_SUCCESS = "success";

    public String action;
    public Exception exception;
    public int channelId;

    private LinkEvent(String action) {
        this.action = action;
    }

    private LinkEvent(String action, Exception exception) {
        this.action = action;
        this.exception = exception;
    }

    public static LinkEvent exception(Exception exception) {
        return new LinkEvent(ACTION_ERROR, exception);
    }

    public static LinkEvent success() {
        return new LinkEvent(ACTION_SUCCESS);
    }

    /**
     * Only enter sets channelId, after construction because no constructor takes it; every other
     * factory leaves it 0.
     */
    public static LinkEvent enter(int channelId) {
        LinkEvent event = new LinkEvent(ACTION_ENTER);
        event.channelId = channelId;
        return event;
    }

    public static LinkEvent checkVersion() {
        return new LinkEvent(ACTION_CHECK_VERSION);
    }
}
