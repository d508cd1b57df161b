/*
 * Announces a newly created sticker together with the Fragment that triggered it, so a subscriber
 * can tell which screen should react; create is the only factory.
 */
package com.zalvono.dschat.data.event;

import android.support.v4.app.Fragment;

import com.zalvono.dschat.data.model.Sticker;

public class StickerEvent {
    public final static String ACTION_CREATE = "create";

    private String action;
    private Fragment caller;
    private Sticker sticker;

    public String action() { return action; }
    public Fragment caller() { return caller; }
    public Sticker sticker() { return sticker; }

    private StickerEvent(String action, Fragment caller, Sticker sticker) {
        this.action = action;
        this.caller = caller;
        this.sticker = sticker;
    }

    public static StickerEvent create(Fragment fragment, Sticker sticker) {
        return new StickerEvent(ACTION_CREATE, fragment, sticker);
    }
}
