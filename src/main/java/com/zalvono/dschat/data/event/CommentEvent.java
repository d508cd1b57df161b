/*
 * Describes a change to a comment: create, update and pin carry the whole Post, while delete
 * carries only the channel id and post id.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.Post;

public class CommentEvent {
    public static final String ACTION_PIN = "pin";
    public static final String ACTION_CREATE = "create";
    public static final String ACTION_UPDATE = "update";
    public static final String ACTION_DELETE = "delete";


    public String action() { return action; }
    public Post post() {return post; }
    public int channelId() { return channelId; }
    public long postId() { return postId; }

    private String action;
    private Post post;
    private int channelId;
    private long postId;

    /**
     * Used by create, update and pin; channelId and postId stay 0 on these events, so readers take
     * ids from post().
     */
    private CommentEvent(String action, Post post) {
        this.action = action;
        this.post = post;
    }

    /**
     * Used only by delete; post stays null here, so post() must not be dereferenced on a delete
     * event.
     */
    private CommentEvent(String action, int channelId, long postId) {
        this.action = action;
        this.channelId = channelId;
        this.postId = postId;
    }

    public static CommentEvent create(Post post) {
        return new CommentEvent(ACTION_CREATE, post);
    }

    public static CommentEvent update(Post post) {
        return new CommentEvent(ACTION_UPDATE, post);
    }

    public static CommentEvent delete(int channelId, long postId) {
        return new CommentEvent(ACTION_DELETE, channelId, postId);
    }

    public static CommentEvent pin(Post post) {
        return new CommentEvent(ACTION_PIN, post);
    }
}
