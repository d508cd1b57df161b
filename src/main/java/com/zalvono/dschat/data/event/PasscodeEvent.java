/*
 * Signals that the passcode key was updated; keyUpdate() is the only factory and the event carries
 * nothing but its action.
 */
package com.zalvono.dschat.data.event;

public class PasscodeEvent {

    public static final String ACTION_KEY_UPDATE = "key_update";

    public String action() { return action; }

    private String action;

    private PasscodeEvent(String action) {
        this.action = action;
    }

    public static PasscodeEvent keyUpdate() {
        return new PasscodeEvent(ACTION_KEY_UPDATE);
    }
}
