/*
 * Holds a poll's settings: the multiple, anonymous and add-option flags and an expireAt value,
 * with no setters, so they are fixed once the Builder has built them. Vote reads isMultiple to
 * decide whether casting a vote clears an earlier one.
 */
package com.zalvono.dschat.data.model;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VoteOptions {
    private boolean multiple;
    private boolean anonymous;
    /**
     * Gson maps the JSON key add_option to this field, and expire_at to expireAt below.
     */
    @SerializedName("add_option")
    private boolean addOption;
    @SerializedName("expire_at")
    private long expireAt;

    public boolean isMultiple() {
        return multiple;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isAddOption() {
        return addOption;
    }

    public long expireAt() {
        return expireAt;
    }

    /**
     * Copies the four builder values; any not set stay false or 0.
     */
    public VoteOptions(Builder builder) {
        multiple = builder.multiple;
        anonymous = builder.anonymous;
        addOption = builder.addOption;
        expireAt = builder.expireAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof VoteOptions)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        VoteOptions rhs = (VoteOptions) obj;
        // All four fields take part in equality and in hashCode, so two polls' options match only
        // when every flag and expireAt are equal.
        return new EqualsBuilder()
                .append(multiple, rhs.multiple)
                .append(anonymous, rhs.anonymous)
                .append(addOption, rhs.addOption)
                .append(expireAt, rhs.expireAt)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(multiple)
                .append(anonymous)
                .append(addOption)
                .append(expireAt)
                .toHashCode();
    }

    /**
     * Flags not set default to false and expireAt to 0.
     */
    public static class Builder {
        private boolean multiple;
        private boolean anonymous;
        private boolean addOption;
        private long expireAt;

        public Builder multiple(boolean multiple) {
            this.multiple = multiple;
            return this;
        }

        public Builder anonymous(boolean anonymous) {
            this.anonymous = anonymous;
            return this;
        }

        public Builder addOption(boolean addOption) {
            this.addOption = addOption;
            return this;
        }

        public Builder expireAt(long expireAt) {
            this.expireAt = expireAt;
            return this;
        }

        public VoteOptions build() {
            return new VoteOptions(this);
        }
    }
}
