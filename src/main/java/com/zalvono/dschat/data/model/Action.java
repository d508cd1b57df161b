/*
 * Holds five string attributes of an action, with read accessors and no setters, created only
 * through the nested Builder. Its chained setters collect values and build copies them into a new
 * Action. Equality and hash code both use all five fields, so Actions built from the same values
 * act as the same key in hash-based collections.
 */
package com.zalvono.dschat.data.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class Action {

    public String name() {
        return name;
    }

    public String style() {
        return style;
    }

    public String text() {
        return text;
    }

    public String type() {
        return type;
    }

    public String value() {
        return value;
    }

    private String name;
    private String style;
    private String text;
    private String type;
    private String value;

    /**
     * Private, so Builder is the only way in; values are copied at call time, so later builder
     * changes do not reach this Action.
     */
    private Action(Builder builder) {
        this.name = builder.name;
        this.style = builder.style;
        this.text = builder.text;
        this.type = builder.type;
        this.value = builder.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Action))
            return false;

        if (obj == this)
            return true;

        Action rhs = (Action) obj;
        // EqualsBuilder treats two null fields as equal, so unset fields still match.
        return new EqualsBuilder()
                .append(name, rhs.name)
                .append(style, rhs.style)
                .append(text, rhs.text)
                .append(type, rhs.type)
                .append(value, rhs.value)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Appends the same fields as equals, keeping equal Actions at equal hash codes.
        return new HashCodeBuilder()
                .append(name)
                .append(style)
                .append(text)
                .append(type)
                .append(value)
                .toHashCode();
    }

    /**
     * Fields left unset stay null; build can run repeatedly, giving a separate Action each time.
     */
    public static class Builder {
        private String name;
        private String style;
        private String text;
        private String type;
        private String value;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder style(String style) {
            this.style = style;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder value(String value) {
            this.value = value;
            return this;
        }

        public Action build() {
            return new Action(this);
        }
    }

}
