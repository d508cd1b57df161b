/*
 * Carries passphrase events: setup, which has no payload, and allow, which carries a boolean
 * decision.
 */
package com.zalvono.dschat.data.event;

public class PassphraseEvent {

    public static final String ACTION_SETUP = "setup";
    public static final String ACTION_ALLOW = "allow";

    public String action() { return action; }
    public boolean allow() { return allow; }

    private String action;
    private boolean allow;

    /**
     * Used by setup; allow stays false here, so allow() is meaningful only when action() is
     * ACTION_ALLOW.
     */
    private PassphraseEvent(String action) {
        this.action = action;
    }

    private PassphraseEvent(String action, boolean allow) {
        this.action = action;
        this.allow = allow;
    }

    public static PassphraseEvent setup() {
        return new PassphraseEvent(ACTION_SETUP);
    }

    public static PassphraseEvent allow(boolean allow) {
        return new PassphraseEvent(ACTION_ALLOW, allow);
    }
}
