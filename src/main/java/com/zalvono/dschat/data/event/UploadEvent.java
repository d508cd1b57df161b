/*
 * Signals a finished upload with no payload; its action string is upload_success rather than a
 * bare success.
 */
package com.zalvono.dschat.data.event;

public class UploadEvent {
    public static final String ACTION_SUCCESS = "upload_success";

    public String action() { return action; }

    private String action;

    private UploadEvent(String action) {
        this.action = action;
    }

    public static UploadEvent uploadSuccess() {
        return new UploadEvent(ACTION_SUCCESS);
    }
}
