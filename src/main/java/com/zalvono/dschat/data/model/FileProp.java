/*
 * Holds the properties of one file as a value built through the nested Builder, with no setters
 * after construction. Callers fill a Builder, call build(), and read fields through accessors
 * named after them; newBuilder() turns an existing instance back into a Builder so a changed copy
 * can be made. equals and hashCode both cover all ten fields, so two instances built from the same
 * values are interchangeable as map keys or set members. isCode derives a classification from the
 * snippet flag and the display name's extension.
 */
package com.zalvono.dschat.data.model;

import com.zalvono.dschat.util.FileUtil;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class FileProp {

    private int imageWidth;
    private int imageHeight;
    private boolean isImage;
    private long mtime;
    private String name;
    private String displayName;
    private long size;
    private String source;
    private String type;
    private boolean isSnippet;

    public int imageWidth() {
        return imageWidth;
    }

    public int imageHeight() {
        return imageHeight;
    }

    public boolean isImage() {
        return isImage;
    }

    public long mtime() {
        return mtime;
    }

    public String name() {
        return name;
    }

    public String displayName() {
        return displayName;
    }

    public long size() {
        return size;
    }

    public String source() {
        return source;
    }

    public String type() {
        return type;
    }

    public boolean isSnippet() {
        return isSnippet;
    }

    /**
     * True only for a snippet whose display-name extension is neither "html" nor "htm", compared
     * exactly with String.equals; for example a snippet named "main.java" gives true, a snippet
     * named "page.html" gives false, and any non-snippet gives false whatever its name.
     */
    public boolean isCode() {
        String ext = FileUtil.getFileExtension(displayName());
        return isSnippet() && !"html".equals(ext) && !"htm".equals(ext);
    }

    private FileProp(Builder builder) {
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        isImage = builder.isImage;
        mtime = builder.mtime;
        name = builder.name;
        displayName = builder.displayName;
        size = builder.size;
        source = builder.source;
        type = builder.type;
        isSnippet = builder.isSnippet;
    }

    /**
     * Copies every field into a fresh Builder, so a caller can override one value, such as size,
     * and build a new instance while this one stays unchanged.
     */
    public Builder newBuilder() {
        return new Builder()
            .imageWidth(imageWidth)
            .imageHeight(imageHeight)
            .isImage(isImage)
            .mtime(mtime)
            .name(name)
            .displayName(displayName)
            .size(size)
            .source(source)
            .type(type)
            .isSnippet(isSnippet);
    }

    /**
     * Compares all ten fields, the same set hashCode uses, keeping the two consistent; a different
     * mtime alone makes two otherwise identical files unequal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FileProp)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        FileProp rhs = (FileProp) obj;
        return new EqualsBuilder()
            .append(imageWidth, rhs.imageWidth)
            .append(imageHeight, rhs.imageHeight)
            .append(isImage, rhs.isImage)
            .append(mtime, rhs.mtime)
            .append(name, rhs.name)
            .append(displayName, rhs.displayName)
            .append(size, rhs.size)
            .append(source, rhs.source)
            .append(type, rhs.type)
            .append(isSnippet, rhs.isSnippet)
            .isEquals();
    }

    /**
     * Seeds 17 and 31 are both odd, as HashCodeBuilder requires, and the fields are appended in
     * the same order as in equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).
            append(imageWidth).
            append(imageHeight).
            append(isImage).
            append(mtime).
            append(name).
            append(displayName).
            append(size).
            append(source).
            append(type).
            append(isSnippet).
            toHashCode();
    }


    /**
     * Starts with every field at its Java default: zero for numbers, false for flags and null for
     * strings, so unset values pass straight into the built instance.
     */
    public static class Builder {

        private int imageWidth;
        private int imageHeight;
        private boolean isImage;
        private long mtime;
        private String name;
        private String displayName;
        private long size;
        private String source;
        private String type;
        private boolean isSnippet;

        public Builder() {
        }

        public Builder imageWidth(int imageWidth) {
            this.imageWidth = imageWidth;
            return this;
        }

        public Builder imageHeight(int imageHeight) {
            this.imageHeight = imageHeight;
            return this;
        }

        public Builder isImage(boolean isImage) {
            this.isImage = isImage;
            return this;
        }

        public Builder mtime(long mtime) {
            this.mtime = mtime;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder displayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder source(String source) {
            this.source = source;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder isSnippet(boolean isSnippet) {
            this.isSnippet = isSnippet;
            return this;
        }

        public FileProp build() {
            return new FileProp(this);
        }
    }
}
