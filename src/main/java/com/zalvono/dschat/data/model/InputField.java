/*
 * Bundles an address, an account and two flags into public final fields, each set once through the
 * Builder.
 */
package com.zalvono.dschat.data.model;

public class InputField {

    /**
     * Each constant's text is its field's name with an "input" prefix, for example INPUT_IS_HTTPS
     * is "inputIsHttps" for isHttps.
     */
    public static final String INPUT_ADDRESS = "inputAddress";
    public static final String INPUT_ACCOUNT = "inputAccount";
    public static final String INPUT_IS_HTTPS = "inputIsHttps";
    public static final String INPUT_IS_GUEST = "inputIsGuest";

    public final String address;
    public final String account;
    public final boolean isHttps;
    public final boolean isGuest;

    private InputField(Builder builder) {
        address = builder.address;
        account = builder.account;
        isHttps = builder.isHttps;
        isGuest = builder.isGuest;
    }


    /**
     * Fields not set before build() stay null or false, so an InputField built without calling
     * isHttps has isHttps false.
     */
    public static class Builder {

        private String address;
        private String account;
        private boolean isHttps;
        private boolean isGuest;

        public Builder() {
        }

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder account(String account) {
            this.account = account;
            return this;
        }

        public Builder isHttps(boolean isHttps) {
            this.isHttps = isHttps;
            return this;
        }

        public Builder isGuest(boolean isGuest) {
            this.isGuest = isGuest;
            return this;
        }

        public InputField build() {
            return new InputField(this);
        }
    }

}
