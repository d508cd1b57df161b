/*
 * Carries a single channel-related action from a sender to subscribers. The static factories each
 * pick a constructor that fills only the payload that action needs, and every other field keeps
 * its default of null or 0. A consumer should check action() first and then read only the matching
 * accessor. For example, a disjoin event may hold either a Channel or just an id.
 */
package com.zalvono.dschat.data.event;

import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;

import java.util.List;

public class ChannelEvent {

    /**
     * These strings are the values action() can return, and consumers compare against them to know
     * which payload fields are filled.
     */
    public final static String ACTION_CREATE = "create";
    public final static String ACTION_UPDATE = "update";
    public final static String ACTION_DISJOIN = "disjoin";
    public final static String ACTION_IS_STAR = "star";
    public final static String ACTION_TYPING = "typing";
    public final static String ACTION_TYPING_V2 = "typing_v2";
    public final static String ACTION_GLOBAL_HIDE = "global_hide";
    public final static String ACTION_VIEW_SINGLE_THREAD = "view_single_thread";
    public final static String ACTION_VIEW_ALL_THREAD = "view_all_thread";
    public final static String ACTION_ENTER = "enter";

    private String action;
    private Channel channel;
    private List<User> users;
    /**
     * Events built from a Channel leave this at 0, so consumers of create, isStar or
     * viewAllThreads must take the id from channel() instead.
     */
    private int channelId;
    /**
     * Only viewSingleThread sets a thread id; every other factory leaves it at 0.
     */
    private long threadId;

    public String action() {
        return action;
    }

    public Channel channel() {
        return channel;
    }

    public List<User> users() {
        return users;
    }

    public int channelId() {
        return channelId;
    }

    public long threadId() {
        return threadId;
    }

    private ChannelEvent(String action, Channel channel) {
        this.action = action;
        this.channel = channel;
    }

    /**
     * Used by disjoin(int), globalHide and enterChannel, so channel() returns null for those
     * events.
     */
    private ChannelEvent(String action, int channelId) {
        this.action = action;
        this.channelId = channelId;
    }

    private ChannelEvent(String action, List<User> users) {
        this.action = action;
        this.users = users;
    }

    /**
     * Constructor of ACTION_TYPING_V2
     * @param action ACTION_TYPING_V2
     * @param channelId id of the channel
     * @param users users in the channel
     */
    private ChannelEvent(String action, int channelId, List<User> users) {
        this.action = action;
        this.channelId = channelId;
        this.users = users;
    }

    /**
     * Unlike the other constructors this one is public, so callers can pair any action string with
     * a channel and thread id.
     */
    public ChannelEvent(String action, Channel channel, long threadId) {
        this.action = action;
        this.channel = channel;
        this.threadId = threadId;
    }

    public static ChannelEvent create(Channel channel) {
        return new ChannelEvent(ACTION_CREATE, channel);
    }

    public static ChannelEvent disjoin(Channel channel) {
        return new ChannelEvent(ACTION_DISJOIN, channel);
    }

    /**
     * This overload carries only the id, so a handler for ACTION_DISJOIN must accept both payload
     * shapes and check channel() for null.
     */
    public static ChannelEvent disjoin(int channelId) {
        return new ChannelEvent(ACTION_DISJOIN, channelId);
    }
    
    public static ChannelEvent isStar(Channel channel) {
        return new ChannelEvent(ACTION_IS_STAR, channel);
    }

    /**
     * The older typing event carries users but no channel id, while typingV2 adds the id so the
     * receiver knows which channel the typists are in.
     */
    public static ChannelEvent typing(List<User> users) {
        return new ChannelEvent(ACTION_TYPING, users);
    }

    public static ChannelEvent typingV2(int channelId, List<User> users) {
        return new ChannelEvent(ACTION_TYPING_V2, channelId, users);
    }

    public static ChannelEvent globalHide(int channelId) {
        return new ChannelEvent(ACTION_GLOBAL_HIDE, channelId);
    }

    public static ChannelEvent viewSingleThread(Channel channel, long threadId) {
        return new ChannelEvent(ACTION_VIEW_SINGLE_THREAD, channel, threadId);
    }

    /**
     * Built with the two-argument constructor, so threadId stays 0 to mean no single thread is
     * selected.
     */
    public static ChannelEvent viewAllThreads(Channel channel) {
        return new ChannelEvent(ACTION_VIEW_ALL_THREAD, channel);
    }

    public static ChannelEvent enterChannel(int channelId) {
        return new ChannelEvent(ACTION_ENTER, channelId);
    }
}
