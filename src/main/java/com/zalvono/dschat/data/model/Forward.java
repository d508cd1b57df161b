/*
 * Describes where a forwarded post came from: its type plus the origin channel, creation time,
 * post, thread and user. An instance is made only through the nested Builder and read through
 * accessors; unlike FileProp there is no way back to a Builder, so a changed copy must be built
 * from scratch. Equality and hashing use all six fields.
 */
package com.zalvono.dschat.data.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Forward {

    private String type;
    /**
     * Channel and user ids are int while the post and thread ids and the creation time are long,
     * so the Builder setters take the matching primitive types.
     */
    private int originChannelId;
    private long originCreateAt;
    private long originPostId;
    private long originThreadId;
    private int originUserId;

    public String type() {
        return type;
    }

    public int originChannelId() {
        return originChannelId;
    }

    public long originCreateAt() {
        return originCreateAt;
    }

    public long originPostId() {
        return originPostId;
    }

    public long originThreadId() {
        return originThreadId;
    }

    public int originUserId() {
        return originUserId;
    }

    private Forward(Builder builder) {
        type = builder.type;
        originChannelId = builder.originChannelId;
        originCreateAt = builder.originCreateAt;
        originPostId = builder.originPostId;
        originThreadId = builder.originThreadId;
        originUserId = builder.originUserId;
    }

    /**
     * Two forwards are equal only when the type and all five origin values match; a null type on
     * both sides counts as equal under EqualsBuilder.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Forward)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        Forward rhs = (Forward) obj;
        return new EqualsBuilder()
            .append(type, rhs.type)
            .append(originChannelId, rhs.originChannelId)
            .append(originCreateAt, rhs.originCreateAt)
            .append(originPostId, rhs.originPostId)
            .append(originThreadId, rhs.originThreadId)
            .append(originUserId, rhs.originUserId)
            .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same six fields in the same order as equals, so equal forwards always hash
        // alike.
        return new HashCodeBuilder(17, 31)
            .append(type)
            .append(originChannelId)
            .append(originCreateAt)
            .append(originPostId)
            .append(originThreadId)
            .append(originUserId)
            .toHashCode();
    }


    /**
     * Unset values stay zero or null; build() passes them through without checks, so a forward
     * built without originPostId carries 0.
     */
    public static class Builder {

        private String type;
        private int originChannelId;
        private long originCreateAt;
        private long originPostId;
        private long originThreadId;
        private int originUserId;

        public Builder() {
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder originChannelId(int originChannelId) {
            this.originChannelId = originChannelId;
            return this;
        }

        public Builder originCreateAt(long originCreateAt) {
            this.originCreateAt = originCreateAt;
            return this;
        }

        public Builder originPostId(long originPostId) {
            this.originPostId = originPostId;
            return this;
        }

        public Builder originThreadId(long originThreadId) {
            this.originThreadId = originThreadId;
            return this;
        }

        public Builder originUserId(int originUserId) {
            this.originUserId = originUserId;
            return this;
        }

        public Forward build() {
            return new Forward(this);
        }
    }
}
