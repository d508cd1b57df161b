/*
 * Represents a hashtag tied to a user id and serves as both a Chip and an Autocomplete entry,
 * while its identity rests on the tag text alone.
 */
package com.zalvono.dschat.data.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Hashtag implements Chip, Autocomplete {

    private String hashtag;
    private int userId;

    public String hashtag() {
        return hashtag;
    }

    public int userId() {
        return userId;
    }

    private Hashtag(Builder builder) {
        hashtag = builder.hashtag;
        userId = builder.userId;
    }

    /**
     * userId is left out, so the same tag from two users compares equal and collapses to one entry
     * in a set; hashCode matches this.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Hashtag)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        Hashtag rhs = (Hashtag) obj;
        return new EqualsBuilder()
            .append(hashtag, rhs.hashtag)
            .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
            .append(hashtag)
            .toHashCode();
    }

    @Override
    public String getHashtag() {
        return hashtag;
    }

    /**
     * Always returns 0; this type has no sticker field to report.
     */
    @Override
    public int getStickerId() {
        return 0;
    }

    /**
     * Prefixes "#" to the stored text, so hashtag("news") prints as "#news", and text already
     * starting with "#" would print with two.
     */
    @Override
    public String toString() {
        return "#" + hashtag;
    }

    public static class Builder {

        private String hashtag;
        private int userId;

        public Builder() {
        }

        public Builder hashtag(String hashtag) {
            this.hashtag = hashtag;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public Hashtag build() {
            return new Hashtag(this);
        }
    }
}
