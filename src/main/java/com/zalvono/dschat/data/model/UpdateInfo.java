/*
 * Holds one attribute change as three public final strings, the attribute name, its new value and
 * its old value, filled once from the Builder.
 */
package com.zalvono.dschat.data.model;

public class UpdateInfo {
    public final String attr;
    public final String new_;
    public final String old;

    /**
     * The new value sits in new_ because new is a reserved word in Java.
     */
    private UpdateInfo(Builder builder) {
        attr = builder.attr;
        new_ = builder.new_;
        old = builder.old;
    }

    public static class Builder {
        private String attr;
        private String new_;
        private String old;

        public Builder attr(String attr) {
            this.attr = attr;
            return this;
        }

        public Builder new_(String new_) {
            this.new_ = new_;
            return this;
        }

        public Builder old(String old) {
            this.old = old;
            return this;
        }

        public UpdateInfo build() {
            return new UpdateInfo(this);
        }
    }
}
