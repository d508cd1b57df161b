/*
 * Holds metadata for a URL: description, image, MIME type, title, the URL itself, a favicon, image
 * width and height, and a hidden flag. Values are set on the nested Builder and copied once by
 * build(), with no setters afterward. equals and hashCode use only the first five string fields.
 * favIcon, the image dimensions and hidden therefore don't affect identity, so two objects that
 * differ only in hidden count as equal.
 */
package com.zalvono.dschat.data.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Url {
    private String description;
    private String image;
    private String mimeType;
    private String title;
    private String url;
    private String favIcon;
    /**
     * Width and height are 0 when the builder was never given them, so a 0 here can come from an
     * unset value as well as a real size.
     */
    private int imageWidth;
    private int imageHeight;
    private boolean hidden;

    public String description() {
        return description;
    }

    public String image() {
        return image;
    }

    public String mimeType() {
        return mimeType;
    }

    public String title() {
        return title;
    }

    public String url() {
        return url;
    }

    public String favIcon() {
        return favIcon;
    }

    public int imageWidth() {
        return imageWidth;
    }

    public int imageHeight() {
        return imageHeight;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Copies all nine builder values; strings never set remain null.
     */
    private Url(Builder builder) {
        description = builder.description;
        image = builder.image;
        mimeType = builder.mimeType;
        title = builder.title;
        url = builder.url;
        favIcon = builder.favIcon;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        hidden = builder.hidden;
    }

    /**
     * Compares description, image, mimeType, title and url in that order, treating null against
     * null as a match. For example, two objects with the same five strings but hidden true and
     * false return true.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Url)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        Url rhs = (Url) obj;
        return new EqualsBuilder()
                .append(description, rhs.description)
                .append(image, rhs.image)
                .append(mimeType, rhs.mimeType)
                .append(title, rhs.title)
                .append(url, rhs.url)
                .isEquals();
    }

    /**
     * Hashes the same five fields as equals, so equal objects share a hash. In a HashSet, entries
     * that differ only in favIcon, size or hidden collapse into one.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(description)
                .append(image)
                .append(mimeType)
                .append(title)
                .append(url)
                .toHashCode();
    }

    public static class Builder {
        private String description;
        private String image;
        private String mimeType;
        private String title;
        private String url;
        private String favIcon;

        private int imageWidth;

        private int imageHeight;
        private boolean hidden;

        /**
         * Each setter returns the builder itself so calls can be chained before build().
         */
        public Url.Builder description(String description) {
            this.description = description;
            return this;
        }
        public Url.Builder image(String image) {
            this.image = image;
            return this;
        }
        public Url.Builder mimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }
        public Url.Builder title(String title) {
            this.title = title;
            return this;
        }
        public Url.Builder url(String url) {
            this.url = url;
            return this;
        }

        public Url.Builder favIcon(String favIcon) {
            this.favIcon = favIcon;
            return this;
        }

        public Url.Builder imageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Url.Builder imageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Url.Builder hidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        /**
         * Every call returns a new Url from the builder's current values, so one builder can
         * produce several objects.
         */
        public Url build() {
            return new Url(this);
        }
    }
}
