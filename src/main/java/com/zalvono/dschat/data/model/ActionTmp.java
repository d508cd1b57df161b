/*
 * Holds an action's name, index, type and value, with no setters. Callers set fields on the nested
 * Builder in any order, and build() copies them into a new ActionTmp that only exposes them
 * through getters.
 */
package com.zalvono.dschat.data.model;

public class ActionTmp {

    private String name;
    private int idx;
    private String type;
    private String value;

    public String name() {
        return name;
    }

    public int idx() {
        return idx;
    }

    public String type() {
        return type;
    }

    public String value() {
        return value;
    }

    /**
     * Fields the Builder never set keep Java defaults: null for name, type and value, and 0 for
     * idx.
     */
    private ActionTmp(Builder builder) {
        name = builder.name;
        idx = builder.idx;
        type = builder.type;
        value = builder.value;
    }

    public static class Builder {

        private String name;
        private int idx;
        private String type;
        private String value;

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder idx(int idx) {
            this.idx = idx;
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

        /**
         * Each call creates a separate instance from the Builder's current values, so one Builder
         * can produce several objects.
         */
        public ActionTmp build() {
            return new ActionTmp(this);
        }
    }
}
