/*
 * Holds a scheduled post: a message string, an int cronjob id, a send time as a long and a
 * Spannable text. Values are set on the nested Builder and copied into the object by build().
 * There are no setters, so a built post keeps its values.
 */
package com.zalvono.dschat.data.model;

import android.text.Spannable;

public class SchedulePost {
    private String message;
    private int cronjobId;
    private long sendAt;
    private Spannable spannable;



    public String message() {
        return message;
    }

    public int cronjobId() {
        return cronjobId;
    }

    public long sendAt() {
        return sendAt;
    }

    public Spannable spannable() {
        return spannable;
    }



    /**
     * Copies the builder's current values. Fields never set stay null or 0, and later changes to
     * the builder don't reach this object, so one builder can produce several posts.
     */
    private SchedulePost(Builder builder) {
        message = builder.message;
        cronjobId = builder.cronjobId;
        sendAt = builder.sendAt;
        spannable = builder.spannable;
    }

    public static class Builder {
        private String message;
        private int cronjobId;
        private long sendAt;
        private Spannable spannable;

        public Builder message(String message) {
            this.message = message;
            return this;
        }
        public Builder cronjobId(int cronjobId) {
            this.cronjobId = cronjobId;
            return this;
        }
        public Builder sendAt(long sendAt) {
            this.sendAt = sendAt;
            return this;
        }
        public Builder spannable(Spannable spannable) {
            this.spannable = spannable;
            return this;
        }

        public SchedulePost build() {
            return new SchedulePost(this);
        }
    }
}
