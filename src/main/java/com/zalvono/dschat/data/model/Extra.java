package com.zalvono.dschat.data.model;

import java.util.List;

/**
 * Fields are public, final and set once from Builder. Lists, channel and post are stored as
 * passed, not copied. Any field left unset stays null, 0 or false, so readers must check before
 * use.
 */
public class Extra {

    public final List<UpdateInfo> updateInfo;

    public final Channel channel;

    public final int channelId;

    public final String reason;

    public final String username;

    public final String email;

    public final Post post;

    public final boolean isDisabled;

    public final String nickname;

    public final String name;

    public final List<Integer> members;

    private Extra(Builder builder) {
        updateInfo = builder.updateInfo;
        channel = builder.channel;
        channelId = builder.channelId;
        reason = builder.reason;
        username = builder.username;
        email = builder.email;
        post = builder.post;
        isDisabled = builder.isDisabled;
        nickname = builder.nickname;
        name = builder.name;
        members = builder.members;
    }

    public static class Builder {
        private List<UpdateInfo> updateInfo;
        private Channel channel;
        private int channelId;
        private String reason;
        private String username;
        private String email;
        private Post post;
        private boolean isDisabled;
        private String nickname;
        private String name;
        private List<Integer> members;

        public Builder updateInfo(List<UpdateInfo> updateInfo) {
            this.updateInfo = updateInfo;
            return this;
        }

        public Builder channel(Channel channel) {
            this.channel = channel;
            return this;
        }

        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder post(Post post) {
            this.post = post;
            return this;
        }

        /**
         * Sets the isDisabled field, despite the shorter setter name.
         */
        public Builder disabled(boolean disabled) {
            this.isDisabled = disabled;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder members(List<Integer> members) {
            this.members = members;
            return this;
        }

        public Extra build() {
            return new Extra(this);
        }
    }
}
