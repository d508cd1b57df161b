/*
 * Groups ActionTmp entries with a callback id and an integer index, assembled through the nested
 * Builder and read through getters. The stored field is callback_id, while the getter and the
 * Builder use callbackId.
 */
package com.zalvono.dschat.data.model;

import java.util.List;

public class AttachmentTmp {
    private List<ActionTmp> actions;
    private String callback_id;
    private int idx;

    public List<ActionTmp> actions() {
        return actions;
    }

    public String callbackId() {
        return callback_id;
    }

    public int idx() {
        return idx;
    }

    private AttachmentTmp(Builder builder) {
        callback_id = builder.callbackId;
        idx = builder.idx;
        actions = builder.actions;
    }

    public static class Builder {
        private List<ActionTmp> actions;
        private String callbackId;
        private int idx;

        /**
         * Stores the given list reference as actions without copying it, so later changes to that
         * list show through actions().
         */
        public Builder actionTmps(List<ActionTmp> actionTmps) {
            this.actions = actionTmps;
            return this;
        }

        public Builder callbackId(String callbackId) {
            this.callbackId = callbackId;
            return this;
        }

        public Builder idx(int idx) {
            this.idx = idx;
            return this;
        }

        public AttachmentTmp build() {
            return new AttachmentTmp(this);
        }
    }
}
