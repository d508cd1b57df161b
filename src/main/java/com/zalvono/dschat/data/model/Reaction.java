/*
 * Holds one sticker reaction on a post, with the sticker id and name and the ids of the users who
 * reacted. It is built through Builder and exposed as a Chip. Equality and hash use only stickerId
 * and stickerName, so two reactions with the same sticker but different user lists are equal, and
 * a set or list lookup matches on the sticker alone.
 */
package com.zalvono.dschat.data.model;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Reaction implements Chip {

    private int stickerId;
    private String stickerName;
    private List<Integer> userIds;

    public int stickerId() {
        return stickerId;
    }

    public String stickerName() {
        return stickerName;
    }

    public List<Integer> userIds() {
        return userIds;
    }

    private Reaction(Builder builder) {
        stickerId = builder.stickerId;
        stickerName = builder.stickerName;
        userIds = builder.userIds;
    }

    public static class Builder {
        private int stickerId;
        private String stickerName;
        private List<Integer> userIds;

        public Builder() {

        }

        public Builder stickerId(int stickerId) {
            this.stickerId = stickerId;
            return this;
        }

        public Builder stickerName(String stickerName) {
            this.stickerName = stickerName;
            return this;
        }

        /**
         * Sets the whole userIds list and stores the given reference without copying.
         */
        public Builder userId(List<Integer> userIds) {
            this.userIds = userIds;
            return this;
        }

        public Reaction build() {
            return new Reaction(this);
        }
    }

    /**
     * userIds is not compared, so adding or removing a reacting user does not change equality.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof Reaction)) {
            return false;
        } else if (o == this) {
            return true;
        } else {
            Reaction other = (Reaction) o;
            return new EqualsBuilder()
                    .append(stickerId, other.stickerId)
                    .append(stickerName, other.stickerName)
                    .isEquals();
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(stickerId)
                .append(stickerName)
                .toHashCode();
    }

    /**
     * Chip accessor; returns the same value as stickerId().
     */
    @Override
    public int getStickerId() {
        return stickerId;
    }

    @Override
    public String getHashtag() {
        return "";
    }
}
