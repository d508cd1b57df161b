package com.zalvono.dschat.data.model;

/**
 * {@linkplain Bot} contains the information of the bot
 */
public class Bot {
    /**
     * Filled only by the Builder. With no setters, an instance keeps the values it had at build().
     */
    private String nickname;
    private int botId;

    public String nickname() {
        return nickname;
    }

    public int botId() {
        return botId;
    }

    private Bot(Builder builder) {
        nickname = builder.nickname;
        botId = builder.botId;
    }

    public static class Builder {
        private String nickname;
        private int botId;

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder botId(int botId) {
            this.botId = botId;
            return this;
        }

        /**
         * An unset nickname is null and an unset botId is 0 in the built Bot.
         */
        public Bot build() {
            return new Bot(this);
        }
    }
}
