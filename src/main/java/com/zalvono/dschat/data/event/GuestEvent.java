/*
 * Signals guest mode being switched on or off; both factories share the single ACTION_ENABLE
 * action and differ only in the boolean returned by isEnable().
 */
package com.zalvono.dschat.data.event;

public class GuestEvent {

    public static final String ACTION_ENABLE = "enable";

    private final String action;

    public String action() { return action; }

    public boolean isEnable() {
        return enable;
    }

    private boolean enable;

    private GuestEvent(String action, boolean isEnable) {
        this.action = action;
        this.enable = isEnable;
    }

    public static GuestEvent enable() {
        return new GuestEvent(ACTION_ENABLE, true);
    }

    public static GuestEvent disable() {
        return new GuestEvent(ACTION_ENABLE, false);
    }
}
