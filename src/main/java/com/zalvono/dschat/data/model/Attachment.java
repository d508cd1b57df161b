/*
 * Holds a list of Action items, a callback id and text, set once through the nested Builder and
 * read through getters. A Spannable can be attached afterwards with setSpannable. Because it is
 * transient, Java serialization skips it.
 */
package com.zalvono.dschat.data.model;

import android.text.Spannable;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Attachment {
    private List<Action> actions;
    private String callbackId;
    private String text;
    /**
     * Only setSpannable assigns this field, and the Builder does not set it, so spannable()
     * returns null until that call.
     */
    private transient Spannable spannable;

    public List<Action> actions() { return actions; }

    public String callbackId() { return callbackId; }

    public String text() { return text; }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public Spannable spannable() {
        return spannable;
    }

    @Override
    public boolean equals(Object obj) {
        // compares actions and text; delegate to EqualsBuilder
        if (obj == null || !(obj instanceof Attachment)) {
            return false;
        } else if (obj == this) {
            return true;
        } else {
            final Attachment rhs = (Attachment) obj;
            // callbackId and spannable are not compared. Two attachments with equal text and
            // actions but different callback ids are therefore equal. Lists are compared with
            // List.equals, so element order matters, and two null lists count as equal.
            return new EqualsBuilder()
                    .append(this.actions, rhs.actions)
                    .append(this.text, rhs.text)
                    .isEquals();
        }
    }

    private Attachment(Builder builder) {
        actions = builder.actions;
        callbackId = builder.callbackId;
        text = builder.text;
    }

    public static class Builder {
        private List<Action> actions;
        private String callbackId;
        private String text;

        public Builder actions(List<Action> actions) {
            this.actions = actions;
            return this;
        }

        public Builder callbackId(String callbackId) {
            this.callbackId = callbackId;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Attachment build() {
            return new Attachment(this);
        }
    }
}
