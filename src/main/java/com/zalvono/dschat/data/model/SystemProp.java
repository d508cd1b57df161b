/*
 * Carries the properties of a system event: an event key string, ids for the triggering user,
 * target users, channel, post and thread, a channel name, an effective user id and an Extra value.
 * The EVENT_ constants list the dotted key strings that the event field can hold. An object is
 * assembled through the nested Builder, whose build() copies each value once. equals and hashCode
 * cover every field except extra, so two events that differ only in extra count as equal and hash
 * alike.
 */
package com.zalvono.dschat.data.model;

import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SystemProp {
    /**
     * The Builder never applies this; an unset triggerUserId stays 0, so -1 only appears when a
     * caller passes it explicitly.
     */
    public static final int DEFAULT_TRIGGER_USER_ID = -1;

    public static final String EVENT_WELCOME_MESSAGE = "welcome.message";
    public static final String EVENT_BOT_ADD = "bot.add";
    public static final String EVENT_BOT_DELETE = "bot.delete";
    public static final String EVENT_BOT_SET_DISABLED = "bot.set_disabled";
    public static final String EVENT_BOT_RESET = "bot.reset";
    public static final String EVENT_CHANNEL_JOIN = "channel.join";
    public static final String EVENT_CHANNEL_DISJOIN = "channel.disjoin";
    public static final String EVENT_USER_FORGOT_PASSWORD = "user.forgot_password";
    public static final String EVENT_CHANNEL_CLOSE = "channel.close";
    public static final String EVENT_CHANNEL_KICK = "channel.kick";
    public static final String EVENT_CHANNEL_REVIVE = "channel.revive";
    public static final String EVENT_USER_DELETE = "user.delete";
    public static final String EVENT_CHANNEL_RESCUE = "channel.rescue";
    public static final String EVENT_COMMENT_CREATE = "comment.create";
    public static final String EVENT_POST_DELETE = "post.delete";
    public static final String EVENT_THREAD_CREATE = "thread.create";
    public static final String EVENT_POST_PIN = "post.pin";
    public static final String EVENT_POST_VOTE_CLOSE = "post.vote.close";
    public static final String EVENT_POST_VOTE_UPDATE = "post.vote.update";
    public static final String EVENT_POST_VOTE_DELETE = "post.vote.delete";
    public static final String EVENT_CHANNEL_ARCHIVE = "channel.archive";
    /**
     * Extends channel.archive with one more dotted segment, so a prefix test on "channel.archive"
     * matches both keys while an exact string comparison tells them apart.
     */
    public static final String EVENT_CHANNEL_ARCHIVE_SYNOBOT = "channel.archive.synobot";
    public static final String EVENT_CHANNEL_UPDATE = "channel.update";
    public static final String EVENT_COMMAND_ERROR = "command.error";
    public static final String EVENT_CHANNEL_GUEST_INVITED = "channel.guest.invited";

    /**
     * Three keys that share the "encrypt." prefix.
     */
    public static final String EVENT_ENCRYPT_ENABLED = "encrypt.enabled";
    public static final String EVENT_ENCRYPT_DISABLED = "encrypt.disabled";
    public static final String EVENT_ENCRYPT_NOTIFY = "encrypt.notify";

    public static final String EVENT_USER_BROKEN = "user.broken";

    private String event;
    private int triggerUserId;
    /**
     * The list reference is stored as given, so if the caller later changes that list,
     * targetUserIds() shows the change and equals and hashCode results shift with it.
     */
    private List<Integer> targetUserIds;
    private int channelId;
    private long postId;
    private long threadId;
    private String channelName;
    private int effectiveUserId;
    private Extra extra;

    public String event() {
        return event;
    }

    public int triggerUserId() {
        return triggerUserId;
    }

    public List<Integer> targetUserIds() {
        return targetUserIds;
    }

    public int channelId() {
        return channelId;
    }

    public long postId() {
        return postId;
    }

    public long threadId() {
        return threadId;
    }

    public String channelName() {
        return channelName;
    }

    public int effectiveUserId() {
        return effectiveUserId;
    }

    public Extra extra() {
        return extra;
    }



    /**
     * Fields not set on the builder stay 0 or null; for example, triggerUserId is 0 here rather
     * than DEFAULT_TRIGGER_USER_ID.
     */
    private SystemProp(Builder builder) {
        event = builder.event;
        triggerUserId = builder.triggerUserId;
        targetUserIds = builder.targetUserIds;
        channelId = builder.channelId;
        postId = builder.postId;
        threadId = builder.threadId;
        channelName = builder.channelName;
        effectiveUserId = builder.effectiveUserId;
        extra = builder.extra;
    }

    /**
     * The list is compared with List.equals, so order matters: target ids [1, 2] and [2, 1] make
     * two events unequal. Two null lists compare as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof SystemProp)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        SystemProp rhs = (SystemProp) obj;
        return new EqualsBuilder()
                .append(event, rhs.event)
                .append(triggerUserId, rhs.triggerUserId)
                .append(targetUserIds, rhs.targetUserIds)
                .append(channelId, rhs.channelId)
                .append(postId, rhs.postId)
                .append(threadId, rhs.threadId)
                .append(channelName, rhs.channelName)
                .append(effectiveUserId, rhs.effectiveUserId)
                .isEquals();
    }

    /**
     * Appends the same eight fields as equals, in the same order, starting from 17 and multiplying
     * by 31 per field, so equal events always produce equal hashes. extra is left out to match
     * equals.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31)
                .append(event)
                .append(triggerUserId)
                .append(targetUserIds)
                .append(channelId)
                .append(postId)
                .append(threadId)
                .append(channelName)
                .append(effectiveUserId)
                .toHashCode();
    }

    public static class Builder {
        private String event;
        private int triggerUserId;
        private List<Integer> targetUserIds;
        private int channelId;
        private long postId;
        private long threadId;
        private String channelName;
        private int effectiveUserId;
        private Extra extra;

        public Builder event(String event) {
            this.event = event;
            return this;
        }
        public Builder triggerUserId(int triggerUserId) {
            this.triggerUserId = triggerUserId;
            return this;
        }
        /**
         * Accepts null; two events with null target lists still compare equal on this field.
         */
        public Builder targetUserIds(List<Integer> targetUserIds) {
            this.targetUserIds = targetUserIds;
            return this;
        }
        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }
        public Builder postId(long postId) {
            this.postId = postId;
            return this;
        }
        public Builder threadId(long threadId) {
            this.threadId = threadId;
            return this;
        }
        public Builder channelName(String channelName) {
            this.channelName = channelName;
            return this;
        }
        public Builder effectiveUserId(int effectiveUserId) {
            this.effectiveUserId = effectiveUserId;
            return this;
        }
        public Builder extra(Extra extra) {
            this.extra = extra;
            return this;
        }

        /**
         * Each call creates a new SystemProp, but every object built from one builder shares the
         * same list and Extra references.
         */
        public SystemProp build() {
            return new SystemProp(this);
        }
    }
}
