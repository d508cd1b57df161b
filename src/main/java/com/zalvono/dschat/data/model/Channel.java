package com.zalvono.dschat.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.dschat.App;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.vo.chat.ChannelPreferenceVo;
import com.zalvono.dschat.data.vo.chat.ChannelVo;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Channel state built only through Builder. Lists, the thread map and the preference are stored as
 * passed, not copied, so a Channel and anything built from its newBuilder() share them.
 */
public class Channel implements Drawer, Recipient, TypeChecker {
    public static final String TYPE_CHATBOT = "chatbot";
    public static final String TYPE_ANONYMOUS = "anonymous";
    public static final String TYPE_SYNOBOT = "synobot";
    public static final String TYPE_PRIVATE = "private";
    public static final String TYPE_PUBLIC = "public";

    private int channelId;
    private int creatorId;
    private String name;
    private String type;
    private String purpose;
    private long lastPostAt;
    private int unread;
    private int unreadMention;
    private long lastHideAt;
    private long lastViewAt;
    private int totalMemberCount;
    private boolean isJoined;
    private boolean isStar;
    private List<Integer> members;
    private List<Integer> brokenUsers;
    private List<User> users;
    private List<Integer> mentions;
    private String channelKeyEnc;
    private boolean encrypted;
    private int unreadMentionComment;
    private int unreadComment;
    private List<Long> subscribes;
    private long lastViewCommentAt;
    private ChannelPreference channelPreference;
    private HashMap<Long, Integer> unreadThreadMap;
    private long hideGlobalAt;

    private Channel(Builder builder) {
        channelId = builder.channelId;
        creatorId = builder.creatorId;
        name = builder.name;
        type = builder.type;
        purpose = builder.purpose;
        lastPostAt = builder.lastPostAt;
        unread = builder.unread;
        unreadMention = builder.unreadMention;
        lastHideAt = builder.lastHideAt;
        lastViewAt = builder.lastViewAt;
        totalMemberCount = builder.totalMemberCount;
        isJoined = builder.isJoined;
        isStar = builder.isStar;
        members = builder.members;
        brokenUsers = builder.brokenUsers;
        users = builder.users;
        mentions = builder.mentions;
        channelKeyEnc = builder.channelKeyEnc;
        encrypted = builder.encrypted;
        unreadMentionComment = builder.unreadMentionComment;
        unreadComment = builder.unreadComment;
        subscribes = builder.subscribes;
        lastViewCommentAt = builder.lastViewCommentAt;
        channelPreference = builder.channelPreference;
        unreadThreadMap = builder.unreadThreadMap;
        hideGlobalAt = builder.hideGlobalAt;
    }

    public int unreadMentionComment() {
        return unreadMentionComment;
    }

    public int unreadComment() {
        return unreadComment;
    }

    public List<Long> subscribes() {
        return subscribes;
    }

    public long lastViewCommentAt() {
        return lastViewCommentAt;
    }

    public ChannelPreference channelPreference() {
        return channelPreference;
    }

    public HashMap<Long, Integer> unreadThreadMap() {
        return unreadThreadMap;
    }

    public int channelId() {
        return channelId;
    }

    public int creatorId() {
        return creatorId;
    }

    public String name() {
        return name;
    }

    public String type() {
        return type;
    }

    public String purpose() {
        return purpose;
    }

    public long lastPostAt() {
        return lastPostAt;
    }

    public int unread() {
        return unread;
    }

    public int unreadMention() {
        return unreadMention;
    }

    public long lastHideAt() {
        return lastHideAt;
    }

    public long lastViewAt() {
        return lastViewAt;
    }

    public int totalMemberCount() {
        return totalMemberCount;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public boolean isStar() {
        return isStar;
    }

    public List<Integer> members() {
        return members;
    }

    public List<Integer> brokenUsers() {
        return brokenUsers;
    }

    public List<User> users() {
        return users;
    }

    public List<Integer> mentions() {
        return mentions;
    }

    public String channelKeyEnc() {
        return channelKeyEnc;
    }

    public boolean encrypted() {
        return encrypted;
    }

    private boolean hasFailedPost;
    private boolean notificationTypeIsAll;

    public boolean hasFailedPost() {
        return hasFailedPost;
    }

    public void setHasFailedPost(boolean hasFailedPost) {
        this.hasFailedPost = hasFailedPost;
    }

    public void setNotificationTypeIsAll(boolean notificationTypeIsAll) {
        this.notificationTypeIsAll = notificationTypeIsAll;
    }

    public boolean isHidden() {
        return hideAtSideBar();
    }

    /**
     * Any positive hideGlobalAt counts as hidden. Zero or a negative value means not hidden.
     */
    public boolean isGlobalHide() {
        return hideGlobalAt > 0L;
    }

    public long hideGlobalAt() {
        return hideGlobalAt;
    }

    /**
     * Copies every field into a fresh builder so a changed copy can be built. The lists and map
     * are shared with this Channel, not duplicated.
     */
    public Builder newBuilder() {
        return new Builder().channelId(channelId).creatorId(creatorId).name(name).type(type).purpose(purpose)
                .lastPostAt(lastPostAt).unread(unread).unreadMention(unreadMention).subscribes(subscribes)
                .unreadComment(unreadComment).unreadMentionComment(unreadMentionComment)
                .lastViewCommentAt(lastViewCommentAt).lastHideAt(lastHideAt).lastViewAt(lastViewAt)
                .totalMemberCount(totalMemberCount).isJoined(isJoined).isStar(isStar).members(members)
                .brokenUsers(brokenUsers).users(users).mentions(mentions).channelKeyEnc(channelKeyEnc)
                .encrypted(encrypted).channelPreference(channelPreference).unreadThreadMap(unreadThreadMap)
                .hideGlobalAt(hideGlobalAt);
    }

    /**
     * Posts and comments both count: 3 unread posts and 2 unread comments give 5.
     */
    public int totalUnread() {
        return unread() + unreadComment();
    }

    public int totalUnreadMention() {
        return unreadMention() + unreadMentionComment();
    }

    /**
     * The order matters: unread beats favorite, and favorite beats the type's own section. An
     * unknown type keeps DRAWER_CHANNEL. type() must not be null, since a switch on a null String
     * throws NullPointerException.
     */
    @Override
    @SuppressWarnings("MagicNumber")
    public int viewType() {
        int viewTypeDefault = DRAWER_CHANNEL;

        switch (type()) {
            case TYPE_PUBLIC:
            case TYPE_PRIVATE:
                // Public and private channels have no section of their own and fall back to
                // DRAWER_CHANNEL.
                if (showInUnread()) viewTypeDefault = DRAWER_UNREAD_CHANNEL;
                else if (isStar()) viewTypeDefault = DRAWER_FAVORITE;
                break;
            case TYPE_ANONYMOUS:
                if (showInUnread()) viewTypeDefault = DRAWER_UNREAD_CHANNEL;
                else if (isStar()) viewTypeDefault = DRAWER_FAVORITE;
                else viewTypeDefault = DRAWER_ANONYMOUS;
                break;
            case TYPE_CHATBOT:
                if (showInUnread()) viewTypeDefault = DRAWER_UNREAD_CHANNEL;
                else if (isStar()) viewTypeDefault = DRAWER_FAVORITE;
                else viewTypeDefault = DRAWER_CHATBOT;
                break;
            case TYPE_SYNOBOT:
                // Synobot has its own unread section, separate from DRAWER_UNREAD_CHANNEL.
                if (showInUnread()) viewTypeDefault = DRAWER_UNREAD_SYNOBOT;
                else if (isStar()) viewTypeDefault = DRAWER_FAVORITE;
                else viewTypeDefault = DRAWER_SYNOBOT;
                break;
        }

        return viewTypeDefault;
    }

    public boolean showInUnread() {
        // True only when the channel is not hidden from the sidebar and has at least one unread
        // post or comment.
        return (hideAtSideBar() || totalUnread() <= 0) ? false : true;
    }

    /**
     * The rule changes when a per-thread unread map is present, even an empty one.
     */
    public int getBadgeNumber() {
        return unreadThreadMap() == null ? getBadgeNumberWithoutThreadMap() : getBadgeNumberWithThreadMap();
    }

    private int getBadgeNumberWithoutThreadMap() {
        int badgeNumber;
        switch (type()) {

            case TYPE_PUBLIC:
            case TYPE_PRIVATE:
                // Unencrypted public or private channels badge only mentions: 4 unread with 1
                // mention and 2 mention comments gives 3. Encrypted ones badge every unread post
                // and comment.
                badgeNumber = (encrypted()) ? unread() + unreadComment() : unreadMention() + unreadMentionComment();
                break;

            case TYPE_ANONYMOUS:
            case TYPE_CHATBOT:
            case TYPE_SYNOBOT:
            default:
                badgeNumber = unread() + unreadComment();
                break;
        }

        return badgeNumber;
    }

    private int getBadgeNumberWithThreadMap() {
        int badgeNumber;
        switch (type()) {

            case TYPE_PUBLIC:
            case TYPE_PRIVATE:
                // With a thread map, unencrypted channels add all unread comments, not just
                // mention comments: 1 mention plus 4 comments gives 5.
                badgeNumber = (encrypted()) ? unread() + unreadComment() : unreadMention() + unreadComment();
                break;

            case TYPE_ANONYMOUS:
            case TYPE_CHATBOT:
            case TYPE_SYNOBOT:
            default:
                badgeNumber = unread() + unreadComment();
                break;
        }

        return badgeNumber;
    }

    //Hide it at SideBar, according to some setting and current state
    public boolean hideAtSideBar() {
        // A global hide wins over everything else, including unread counts.
        if (hideGlobalAt() > 0) return true;

        // Zero means the channel was never hidden, so it stays visible.
        if (lastHideAt() == 0) return false;
        else if (isChatBot() || isConversation()) return totalUnread() == 0;
        else if (isPublicOrPrivate()) {
            // A null preference counts as "not all" unless the flag says "all", so unencrypted
            // channels then reappear only for mentions or comments.
            boolean isCommentOnly = !encrypted() && !notificationTypeIsAll
                    && (channelPreference() == null || !"all".equals(channelPreference().notificationMobile()));

            if (isCommentOnly)
                return unreadMention() + unreadComment() == 0;
            else
                return totalUnread() == 0;
        } else return false;
    }

    public boolean isSynoBot() {
        return TYPE_SYNOBOT.equals(type());
    }

    public boolean isChatBot() {
        return TYPE_CHATBOT.equals(type());
    }

    public boolean isConversation() {
        return TYPE_ANONYMOUS.equals(type());
    }

    public boolean isPublicOrPrivate() {
        return TYPE_PRIVATE.equals(type()) || TYPE_PUBLIC.equals(type());
    }

    @Override
    public boolean isSupportedType() {
        // Lists the types the rest of this class handles. A null type throws here as well.
        switch (type()) {
            case TYPE_PUBLIC:
            case TYPE_PRIVATE:
            case TYPE_SYNOBOT:
            case TYPE_CHATBOT:
            case TYPE_ANONYMOUS:
                return true;
            default:
                return false;
        }
    }

    public String displayName() {
        Context context = App.getContext();
        String displayName;

        // Synobot always shows the fixed string resource and ignores its stored name.
        if (TYPE_SYNOBOT.equals(type())) {
            displayName = context.getString(R.string.myspace);
        } else {
            displayName = name();
            // Only ids 1 and 2 get fallback names. Any other id with an empty name returns that
            // name unchanged, null or empty.
            if (TextUtils.isEmpty(displayName)) {
                if (channelId() == 1) {
                    displayName = context.getString(R.string.name_general);
                } else if (channelId() == 2) {
                    displayName = context.getString(R.string.name_random);
                }
            }
        }

        return displayName;
    }

    /**
     * Only channelId and name decide equality. Unread counts, flags and lists are ignored, and
     * hashCode uses the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if ((o != null) && (o instanceof Channel)) {
            if (o == this) {
                isEqual = true;
            } else {
                Channel c = (Channel) o;
                isEqual = new EqualsBuilder()
                        .append(this.channelId, c.channelId)
                        .append(this.name, c.name)
                        .isEquals();
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 31).append(this.channelId).append(this.name).toHashCode();
    }

    /**
     * Fields left unset stay null, 0 or false.
     */
    public static class Builder {
        private int channelId;
        private int creatorId;
        private String name;
        private String type;
        private String purpose;
        private long lastPostAt;
        private int unread;
        private int unreadMention;
        private long lastHideAt;
        private long lastViewAt;
        private int totalMemberCount;
        private boolean isJoined;
        private boolean isStar;
        private List<Integer> members;
        private List<Integer> brokenUsers;
        private List<User> users;
        private List<Integer> mentions;
        private String channelKeyEnc;
        private boolean encrypted;
        private int unreadMentionComment;
        private int unreadComment;
        private List<Long> subscribes;
        private long lastViewCommentAt;
        private ChannelPreference channelPreference;
        private HashMap<Long, Integer> unreadThreadMap;
        private long hideGlobalAt;

        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder creatorId(int creatorId) {
            this.creatorId = creatorId;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder purpose(String purpose) {
            this.purpose = purpose;
            return this;
        }

        public Builder lastPostAt(long lastPostAt) {
            this.lastPostAt = lastPostAt;
            return this;
        }

        public Builder unread(int unread) {
            this.unread = unread;
            return this;
        }

        public Builder unreadMention(int unreadMention) {
            this.unreadMention = unreadMention;
            return this;
        }

        public Builder lastHideAt(long lastHideAt) {
            this.lastHideAt = lastHideAt;
            return this;
        }

        public Builder lastViewAt(long lastViewAt) {
            this.lastViewAt = lastViewAt;
            return this;
        }

        public Builder totalMemberCount(int totalMemberCount) {
            this.totalMemberCount = totalMemberCount;
            return this;
        }

        public Builder isJoined(boolean isJoined) {
            this.isJoined = isJoined;
            return this;
        }

        public Builder isStar(boolean isStar) {
            this.isStar = isStar;
            return this;
        }

        // a null list keeps the current value
        public Builder members(List<Integer> members) {
            if (members != null) {
                this.members = members;
            }
            return this;
        }

        // a null list keeps the current value
        public Builder brokenUsers(List<Integer> brokenUsers) {
            if (brokenUsers != null) {
                this.brokenUsers = brokenUsers;
            }
            return this;
        }

        public Builder users(List<User> users) {
            this.users = users;
            return this;
        }

        public Builder mentions(List<Integer> mentions) {
            this.mentions = mentions;
            return this;
        }

        public Builder channelKeyEnc(String channelKeyEnc) {
            this.channelKeyEnc = channelKeyEnc;
            return this;
        }

        public Builder encrypted(boolean encrypted) {
            this.encrypted = encrypted;
            return this;
        }

        public Builder unreadMentionComment(int unreadMentionComment) {
            this.unreadMentionComment = unreadMentionComment;
            return this;
        }

        public Builder unreadComment(int unreadComment) {
            this.unreadComment = unreadComment;
            return this;
        }

        public Builder subscribes(List<Long> subscribes) {
            this.subscribes = subscribes;
            return this;
        }

        public Builder lastViewCommentAt(long lastViewCommentAt) {
            this.lastViewCommentAt = lastViewCommentAt;
            return this;
        }

        public Builder channelPreference(ChannelPreference channelPreference) {
            this.channelPreference = channelPreference;
            return this;
        }

        public Builder unreadThreadMap(HashMap<Long, Integer> unreadThreadMap) {
            this.unreadThreadMap = unreadThreadMap;
            return this;
        }

        public Builder hideGlobalAt(long hideGlobalAt) {
            this.hideGlobalAt = hideGlobalAt;
            return this;
        }

        public Channel build() {
            return new Channel(this);
        }

        /**
         * Fills this builder from a server value object. brokenUsers, users and mentions are not
         * touched and keep whatever this builder already holds.
         */
        public Builder create(ChannelVo channelVo) {
            final ChannelPreferenceVo.NotificationPreferenceVo nt = channelVo.notificationPreferenceVo;

            channelId(channelVo.channelId)
                    .creatorId(channelVo.creatorId)
                    .name(channelVo.name)
                    .type(channelVo.type)
                    .purpose(channelVo.purpose)
                    .lastPostAt(channelVo.lastPostAt)
                    .unread(channelVo.unread)
                    .unreadMention(channelVo.unreadMention)
                    .lastHideAt(channelVo.lastHideAt)
                    .lastViewAt(channelVo.lastViewAt)
                    .totalMemberCount(channelVo.totalMemberCount)
                    .isJoined(channelVo.isJoined)
                    .isStar(channelVo.isStar)
                    .channelKeyEnc(channelVo.channelKeyEnc)
                    .encrypted(channelVo.encrypted)
                    .unreadMentionComment(channelVo.unread_mention_comment)
                    .unreadComment(channelVo.unread_comment)
                    .subscribes(channelVo.subscribes)
                    .lastViewCommentAt(channelVo.last_view_comment_at)
                    .unreadThreadMap(channelVo.unreadThreadMap)
                    .hideGlobalAt(channelVo.hideGlobalAt);
            // Assigned directly, bypassing the null check in members(), so a null list here
            // replaces the current value.
            members = channelVo.members;

            // Without a notification preference in the value object, any preference already set on
            // this builder is kept.
            if (nt != null) {
                channelPreference(
                        new ChannelPreference.Builder()
                                .notificationDesktop(nt.notificationDesktop)
                                .notificationMobile(nt.notificationMobile)
                                .notificationMute(nt.notificationMute)
                                .build());
            }

            return this;
        }
    }

    /**
     * Recipients are named the same way the drawer shows them.
     */
    @Override
    public String recipientName() {
        return displayName();
    }
}
