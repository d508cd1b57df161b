/*
 * Describes a slash command as a command string plus an int user id, built through the nested
 * Builder and typed as an Autocomplete. equals and hashCode both use exactly those two fields, so
 * the same command for two users gives two distinct entries. toString renders the command with a
 * leading slash.
 */
package com.zalvono.dschat.data.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SlashCommand implements Autocomplete {
    public static final String JIITSI = "jitsi";
    public static final String APPEARIN = "appearin";
    public static final String JUMPCHAT = "jumpchat";

    private String cmd;
    private int userId;

    private SlashCommand(Builder builder) {
        cmd = builder.cmd;
        userId = builder.userId;
    }

    public String getCmd() {
        return cmd;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * The identity check comes after the type check. Comparing cmd and userId with EqualsBuilder
     * treats two null cmd values as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SlashCommand)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        SlashCommand rhs = (SlashCommand) obj;
        return new EqualsBuilder()
                .append(cmd, rhs.cmd)
                .append(userId, rhs.userId)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(cmd)
                .append(userId)
                .toHashCode();
    }

    /**
     * For cmd "jitsi" this returns "/jitsi". A null cmd yields "/null" through string
     * concatenation.
     */
    @Override
    public String toString() {
        return "/" + cmd;
    }

    public static class Builder {
        private String cmd;
        private int userId;

        /**
         * Fills the cmd field despite the setter's different name.
         */
        public Builder slashCmd(String cmd) {
            this.cmd = cmd;
            return this;
        }

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public SlashCommand build() {
            return new SlashCommand(this);
        }
    }
}
