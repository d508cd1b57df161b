/*
 * Names a changed preference by its action string; the constructor is public and there is no
 * factory.
 */
package com.zalvono.dschat.data.event;

public class PreferenceEvent {

    public static final String ACTION_SEND_BY_ENTER = "send_by_enter";

    public String action() { return action; }
    private String action;

    public PreferenceEvent(String action) {
        this.action = action;
    }
}
