/*
 * Signals that a recipient was removed from a selection, carrying the removed Recipient under
 * ACTION_RECIPIENT_REMOVE; recipientRemove() is the only factory.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.Recipient;

public class SelectChangeEvent {

    public static final String ACTION_RECIPIENT_REMOVE = "recipient_remove";

    public String action() { return action; }
    public Recipient recipient() { return recipient; }

    private String action;
    private Recipient recipient;

    private SelectChangeEvent(String action, Recipient recipient) {
        this.action = action;
        this.recipient = recipient;
    }

    public static SelectChangeEvent recipientRemove(Recipient recipient) {
        return new SelectChangeEvent(ACTION_RECIPIENT_REMOVE, recipient);
    }
}
