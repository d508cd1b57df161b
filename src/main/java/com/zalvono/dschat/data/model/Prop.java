/*
 * Holds a fixed set of properties (an encryption flag, a forward, a reminder time, a vote, a
 * URL-safety flag and an attachment list), filled once through the nested Builder and afterwards
 * only read through accessors, as there are no setters. Equality compares all six fields, while
 * the hash covers five of them.
 */
package com.zalvono.dschat.data.model;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Prop {
    private boolean encrypted;
    private Forward forward;
    private long remindAt;
    private Vote vote;
    private boolean isSafeUrl = true;
    private List<Attachment> attachments;

    /**
     * Copies each builder value; attachments keeps the builder's list reference, so later changes
     * to that list's contents show through in this object.
     */
    private Prop(Builder builder) {
        encrypted = builder.encrypted;
        forward = builder.forward;
        remindAt = builder.remindAt;
        vote = builder.vote;
        isSafeUrl = builder.isSafeUrl;
        attachments = builder.attachments;
    }

    public boolean encrypted() {
        return encrypted;
    }

    public Forward forward() {
        return forward;
    }

    public long remindAt() {
        return remindAt;
    }

    public Vote vote() {
        return vote;
    }

    public boolean isSafeUrl() {
        return isSafeUrl;
    }

    public List<Attachment> attachments() {
        return attachments;
    }

    @Override
    public boolean equals(Object other) {
        boolean result;

        // A subclass instance also passes this check.
        if (other == null || !(other instanceof Prop)) {
            result = false;
        } else if (other == this) {
            result = true;
        } else {
            Prop rhs = (Prop) other;
            // EqualsBuilder compares primitives by value and objects with null-safe equals, so two
            // null forwards, votes or lists count as equal.
            result = new EqualsBuilder()
                    .append(encrypted, rhs.encrypted)
                    .append(forward, rhs.forward)
                    .append(remindAt, rhs.remindAt)
                    .append(vote, rhs.vote)
                    .append(isSafeUrl, rhs.isSafeUrl)
                    .append(attachments, rhs.attachments)
                    .isEquals();
        }

        return result;
    }

    @Override
    public int hashCode() {
        // isSafeUrl is left out, which keeps the hash consistent with equals, since objects equal
        // in all six fields also match in these five.
        return new HashCodeBuilder(17, 31).
                append(encrypted).
                append(forward).
                append(remindAt).
                append(vote).
                append(attachments).
                toHashCode();
    }

    public static class Builder {
        private boolean encrypted;
        private Forward forward;
        private long remindAt;
        private Vote vote;
        /**
         * Matches the default of the built object, so a builder that never calls isSafeUrl yields
         * true.
         */
        private boolean isSafeUrl = true;
        private List<Attachment> attachments;

        public Builder encrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder forward(Forward forward) {
            this.forward = forward;
            return this;
        }

        public Builder remindAt(long remindAt) {
            this.remindAt = remindAt;
            return this;
        }

        public Builder vote(Vote vote) {
            this.vote = vote;
            return this;
        }

        public Builder isSafeUrl(boolean isSafeUrl) {
            this.isSafeUrl = isSafeUrl;
            return this;
        }

        public Builder attachments(List<Attachment> attachments) {
            this.attachments = attachments;
            return this;
        }

        /**
         * Each call makes a new Prop from the builder's current values, and the builder stays
         * usable afterwards.
         */
        public Prop build() {
            return new Prop(this);
        }
    }
}
