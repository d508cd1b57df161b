/*
 * Links a username to a user id; the values come from the Builder, but the fields are public and
 * not final, so any holder can change them after build().
 */
package com.zalvono.dschat.data.model;

public class Mention {

    public String username;
    public int userId;

    private Mention(Builder builder) {
        username = builder.username;
        userId = builder.userId;
    }

    public static class Builder {

        private String username;
        private int userId;

        public Builder() {
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public Mention build() {
            return new Mention(this);
        }
    }

}
