/*
 * Describes one picker entry, either an emoji or a sticker, with category data, a name, keywords,
 * skin support, a list position and a recent value. Instances come either from the Builder or from
 * two public constructors; both constructors set isEmoji to true and store an emoji resource id.
 * newBuilder() copies an instance back into a Builder so a modified copy can be built. equals and
 * hashCode rely only on stickerId and name, so entries with the same pair match whatever their
 * category, position or recent value.
 */
package com.zalvono.dschat.data.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Sticker {
    public static final int TYPE_EMOJI = 0;
    public static final int TYPE_STICKER = 1;

    private int categoryId;
    private boolean isEmoji;
    private String categoryName;

    private int stickerId;
    private String name;
    private String[] keywords;
    private boolean supportSkin;

    /**
     * Only the two public constructors set this; the Builder has no such field, so every object
     * from build() has emojiResId 0.
     */
    private int emojiResId;

    private int position;
    private long recent;

    public int categoryId() {
        return categoryId;
    }

    public boolean isEmoji() {
        return isEmoji;
    }

    public String categoryName() {
        return categoryName;
    }

    public int stickerId() {
        return stickerId;
    }

    public String name() {
        return name;
    }

    public String[] keywords() {
        return keywords;
    }

    public boolean supportSkin() {
        return supportSkin;
    }

    /**
     * Package-private, unlike the other accessors, so only code in this package reads the resource
     * id.
     */
    int emojiResId() {
        return emojiResId;
    }

    public int position() {
        return position;
    }

    public long recent() {
        return recent;
    }

    /**
     * Copies every Builder field except emojiResId, which stays 0.
     */
    private Sticker(Builder builder) {
        categoryId = builder.categoryId;
        isEmoji = builder.isEmoji;
        categoryName = builder.categoryName;
        stickerId = builder.stickerId;
        name = builder.name;
        keywords = builder.keywords;
        supportSkin = builder.supportSkin;
        position = builder.position;
        recent = builder.recent;
    }

    /**
     * Leaves stickerId at 0, supportSkin false and position 0. Because equals uses stickerId and
     * name, two emoji made here with the same name are equal even when their categoryId or
     * emojiResId differ.
     */
    public Sticker(String name, int categoryId, int emojiResId) {
        this.name = name;
        this.categoryId = categoryId;
        this.emojiResId = emojiResId;
        this.isEmoji = true;
    }

    /**
     * Same as the three-argument form but also sets stickerId and position, and turns supportSkin
     * on.
     */
    public Sticker(int stickerId, String name, int categoryId, int emojiResId, int position) {
        this.stickerId = stickerId;
        this.name = name;
        this.categoryId = categoryId;
        this.emojiResId = emojiResId;
        this.position = position;
        this.isEmoji = true;
        this.supportSkin = true;
    }

    /**
     * Ignores category, type, keywords, skin support, position and recent. For example, an entry
     * whose recent value changed from 0 to 5 still equals its earlier copy.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Sticker)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        Sticker rhs = (Sticker) obj;
        return new EqualsBuilder()
                .append(stickerId, rhs.stickerId)
                .append(name, rhs.name)
                .isEquals();
    }

    /**
     * Hashes the same two fields equals compares, so equal entries always share a hash code.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(stickerId)
                .append(name)
                .toHashCode();
    }

    /**
     * The keywords array is handed over by reference, so the copy and the source share it.
     * emojiResId is not carried over, so building from this returns an entry with emojiResId 0
     * even when the source had one.
     */
    public Builder newBuilder() {
        return new Builder()
            .categoryId(categoryId)
            .isEmoji(isEmoji)
            .categoryName(categoryName)
            .stickerId(stickerId)
            .name(name)
            .keywords(keywords)
            .supportSkin(supportSkin)
            .position(position)
            .recent(recent);
    }

    public static class Builder {
        private int categoryId;
        private boolean isEmoji;
        private String categoryName;

        private int stickerId;
        private String name;
        private String[] keywords;
        private boolean supportSkin;

        private int position;
        private long recent;

        public Builder categoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }
        public Builder isEmoji(boolean isEmoji) {
            this.isEmoji = isEmoji;
            return this;
        }
        public Builder categoryName(String categoryName) {
            this.categoryName = categoryName;
            return this;
        }
        public Builder stickerId(int stickerId) {
            this.stickerId = stickerId;
            return this;
        }
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        public Builder keywords(String[] keywords) {
            this.keywords = keywords;
            return this;
        }
        public Builder supportSkin(boolean supportSkin) {
            this.supportSkin = supportSkin;
            return this;
        }
        public Builder position(int position) {
            this.position = position;
            return this;
        }
        public Builder recent(long recent) {
            this.recent = recent;
            return this;
        }
        public Sticker build() {
            return new Sticker(this);
        }
    }
}
