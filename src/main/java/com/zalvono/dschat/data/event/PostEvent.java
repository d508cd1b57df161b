/*
 * Describes a change to, or a navigation request for, a post. Each factory pairs one ACTION_
 * constant with some of the fields through one of six private constructors. Fields a factory does
 * not set keep Java defaults (null post, 0 ids and counts), so consumers should switch on action()
 * before reading the other getters. Events built from a Post carry that object itself; the rest
 * carry channel, post and thread ids.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.Post;

public class PostEvent {
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_PIN = "pin";
    public static final String ACTION_UNPIN = "unpin";
    public static final String ACTION_STAR = "star";
    public static final String ACTION_UNSTAR = "unstar";
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_SET_REMINDER = "set_reminder";
    public static final String ACTION_DELETE_REMINDER = "delete_reminder";
    public static final String ACTION_JUMP = "jump";
    public static final String ACTION_JUMP_CHANNEL = "jump_channel";
    public static final String ACTION_SUBSCRIBE = "subscribe";
    public static final String ACTION_UNSUBSCRIBE = "unsubscribe";
    public static final String ACTION_DELETE_BY_ADMIN = "deleteByAdmin";

    private String action;
    private Post post;
    private int channelId;
    private long postId;
    private long threadId;
    private int triggerUserId;
    private int commentCount;

    public String action() { return action; }
    public Post post() { return post; }
    public int channelId() { return channelId; }
    public long postId() { return postId; }
    public long threadId() { return threadId; }
    public int triggerUserId() { return triggerUserId; }
    public int commentCount() { return commentCount; }

    private PostEvent(String action, Post post) {
        this.action = action;
        this.post = post;
    }

    /**
     * Only update(Post, int) uses this, recording which user triggered the update; plain update
     * leaves triggerUserId at 0.
     */
    private PostEvent(String action, Post post, int triggerUserId) {
        this.action = action;
        this.post = post;
        this.triggerUserId = triggerUserId;
    }

    /**
     * Used only by jump; channelId and threadId remain 0.
     */
    private PostEvent(String action, long postId) {
        this.action = action;
        this.postId = postId;
    }

    private PostEvent(String action, int channelId, long postId, long threadId) {
        this.action = action;
        this.channelId = channelId;
        this.postId = postId;
        this.threadId = threadId;
    }

    private PostEvent(String action, int channelId, long postId) {
        this.action = action;
        this.channelId = channelId;
        this.postId = postId;
    }

    /**
     * Used only by subscribe, the one event that carries both triggerUserId and commentCount.
     */
    private PostEvent(String action, int channelId, long postId, int triggerUserId, int commentCount) {
        this.action = action;
        this.channelId = channelId;
        this.postId = postId;
        this.triggerUserId = triggerUserId;
        this.commentCount = commentCount;
    }

    public static PostEvent create(Post post) {
        return new PostEvent(ACTION_CREATE, post);
    }

    public static PostEvent update(Post post) {
        return new PostEvent(ACTION_UPDATE, post);
    }

    public static PostEvent update(Post post, int userId) {
        return new PostEvent(ACTION_UPDATE, post, userId);
    }

    /**
     * Routes through the four-argument constructor with threadId 0, so this event is identical to
     * delete(channelId, postId, 0).
     */
    public static PostEvent delete(int channelId, long postId) {
        return new PostEvent(ACTION_DELETE, channelId, postId, 0);
    }

    public static PostEvent delete(int channelId, long postId, long threadId) {
        return new PostEvent(ACTION_DELETE, channelId, postId, threadId);
    }

    public static PostEvent pin(Post post) {
        return new PostEvent(ACTION_PIN, post);
    }

    public static PostEvent unpin(Post post) {
        return new PostEvent(ACTION_UNPIN, post);
    }

    public static PostEvent star(Post post) {
        return new PostEvent(ACTION_STAR, post);
    }

    public static PostEvent unstar(Post post) {
        return new PostEvent(ACTION_UNSTAR, post);
    }

    /**
     * channelId is fixed at 0, so an open event identifies its target only by post and thread ids.
     */
    public static PostEvent open(long postId, long threadId) {
        return new PostEvent(ACTION_OPEN, 0, postId, threadId);
    }

    public static PostEvent setReminder(Post post) {
        return new PostEvent(ACTION_SET_REMINDER, post);
    }

    public static PostEvent deleteReminder(Post post) {
        return new PostEvent(ACTION_DELETE_REMINDER, post);
    }

    public static PostEvent jump(long postId) {
        return new PostEvent(ACTION_JUMP, postId);
    }

    /**
     * Unlike open, this carries the channel id as well as post and thread ids.
     */
    public static PostEvent jumpChannel(int channelId, long postId, long threadId) {
        return new PostEvent(ACTION_JUMP_CHANNEL, channelId, postId, threadId);
    }

    public static PostEvent subscribe(int channelId, long postId, int triggerUserId, int commentCount) {
        return new PostEvent(ACTION_SUBSCRIBE, channelId, postId, triggerUserId, commentCount);
    }

    public static PostEvent unsubscribe(int channelId, long postId) {
        return new PostEvent(ACTION_UNSUBSCRIBE, channelId, postId);
    }

    /**
     * The int literal -1 widens to long and is stored as postId; only channelId comes from the
     * caller.
     */
    public static PostEvent deleteByAdmin(int channelId) {
        return new PostEvent(ACTION_DELETE_BY_ADMIN, channelId, -1);
    }
}
