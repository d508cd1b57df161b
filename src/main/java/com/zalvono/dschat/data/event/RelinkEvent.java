/*
 * Reports reconnection state as one of three actions: connecting, success, or error with the
 * Throwable behind it. Fields are public and are also exposed through getters.
 */
package com.zalvono.dschat.data.event;

public class RelinkEvent {

    public final static String ACTION_SUCCESS    = "success";
    public final static String ACTION_CONNECTING = "connecting";
    public final static String ACTION_ERROR      = "error";

    public String action;
    public Throwable exception;

    public String action() {
        return action;
    }

    public Throwable exception() {
        return exception;
    }

    /**
     * Used by success and connecting, so exception() returns null for those actions.
     */
    private RelinkEvent(String action) {
        this.action = action;
    }

    private RelinkEvent(String action, Throwable ex) {
        this.action = action;
        this.exception = ex;
    }

    public static RelinkEvent exception(Throwable ex) {
        return new RelinkEvent(ACTION_ERROR, ex);
    }

    public static RelinkEvent success() {
        return new RelinkEvent(ACTION_SUCCESS);
    }

    public static RelinkEvent connecting() {
        return new RelinkEvent(ACTION_CONNECTING);
    }
}
