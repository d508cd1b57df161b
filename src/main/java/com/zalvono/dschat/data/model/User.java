/*
 * Models a chat account, which may be a human (including guest humans) or a bot of chatbot,
 * synobot or slash-command kind, as a value built through the nested Builder. Builder.create maps
 * a server UserVo and its optional profile, key pair, chatbot and slash sub-objects into builder
 * fields, build passes them to the private constructor, and newBuilder turns a User back into a
 * builder so a changed copy can be made. The only mutable state is the selected flag. Equality and
 * hashing rest on userId and username alone.
 */
package com.zalvono.dschat.data.model;

import android.text.TextUtils;

import com.zalvono.dschat.data.vo.chat.ChatBotVo;
import com.zalvono.dschat.data.vo.chat.KeyPairVo;
import com.zalvono.dschat.data.vo.chat.ProfileVo;
import com.zalvono.dschat.data.vo.chat.SlashPropVo;
import com.zalvono.dschat.data.vo.chat.UserVo;
import com.zalvono.dschat.util.ChatUtil;

import java.util.HashMap;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Fields mirror the Builder's one for one; each is set once in the private constructor and has no
 * setter, so changing a user means newBuilder followed by build.
 */
public class User implements Drawer, Autocomplete, Recipient, Anonymous, TypeChecker {
    /**
     * type() is compared with TYPE_HUMAN and TYPE_BOT, humanType with HUMAN_TYPE_GUEST, and
     * botType with the three bot-kind constants, so a bot's kind lives in botType rather than in
     * type.
     */
    public static final String TYPE_HUMAN = "human";
    public static final String HUMAN_TYPE_DSM = "dsm";
    public static final String HUMAN_TYPE_GUEST = "guest";
    public static final String TYPE_BOT = "bot";
    public static final String TYPE_CHATBOT = "chatbot";
    public static final String TYPE_SYNOBOT = "synobot";
    public static final String TYPE_SLASH = "slash";

    /**
     * Keys looked up in aclRules by hasPrivilege.
     */
    public static final String ACL_GUEST_MANAGE = "guest_manage";
    public static final String ACL_WEBHOOK_CREATE = "webhook_create";
    public static final String ACL_WEBHOOK_READ = "webhook_read";
    public static final String ACL_CHANNEL_CREATE = "channel_create";
    public static final String ACL_CHANNEL_KICK = "channel_kick";
    public static final String ACL_CHANNEL_INVITE = "channel_invite";
    public static final String ACL_CHANNEL_JOIN = "channel_join";
    public static final String ACL_CHANNEL_DISJOIN = "channel_disjoin";
    public static final String ACL_CHANNEL_CLOSE = "channel_close";
    public static final String ACL_CHANNEL_ARCHIVE = "channel_archive";
    public static final String ACL_CHANNEL_ANONYMOUS = "channel_anonymous";
    public static final String ACL_CHANNEL_SET = "channel_set";
    public static final String ACL_CHANNEL_PUBLIC = "channel_public";
    public static final String ACL_CHANNEL_ENCRYPTION = "channel_encryption";

    public static final int AT_HERE = -1;
    public static final int AT_CHANNEL = -2;

    public static final String STATUS_ONLINE = "online";
    public static final String STATUS_OFFLINE = "offline";
    public static final String STATUS_DISABLED = "disabled";
    private int userId;
    private int appId;
    private String username;
    private String nickname;
    private String status;
    private String type;
    /**
     * Sub-kind of a bot, read by isChatBot, isSynoBot and isSlashCommand.
     */
    private String botType;
    private boolean chatBotHideFromUser;
    private String chatBotPurpose;
    private String chatBotWelcomeNote;
    /**
     * Filled only when the UserVo carried slash properties; slashCmd also decides
     * isConferenceSlashCommand.
     */
    private String slashCmd;
    private String slashDescription;
    private String slashUrl;
    private String slashUsage;
    /**
     * Exposed as hasChatBotOutgoingUrl, but copied from the top-level UserVo rather than from its
     * chatbot properties.
     */
    private boolean hasUrl;
    private String humanType;
    private long avatarVersion;
    private String email;
    private String description;
    private String avatarColor;
    private long createAt;
    private long deleteAt;
    private long updateAt;
    private boolean isDisabled;
    private boolean isDeleted;
    private boolean isAlwaysOffline;
    /**
     * Both key strings come from the profile's key pair and stay null when the profile or the key
     * pair is absent.
     */
    private String privateKeyEnc;
    private String publicKey;
    private String timezone;
    private String timezoneUTC;
    /**
     * Privilege name to allowed flag; null for a user made through Builder.create, which never
     * sets it, and hasPrivilege then grants everything.
     */
    private HashMap<String, Boolean> aclRules;

    public int userId() {
        return userId;
    }

    public int appId() {
        return appId;
    }

    /**
     * Falls back to an empty string for a null username, unlike name(), toString() and equals(),
     * which read the raw field.
     */
    public String username() {
        return (username != null) ? username : "";
    }

    public String nickname() {
        return nickname;
    }

    public String status() {
        return status;
    }

    public String type() {
        return type;
    }

    public String humanType() {
        return humanType;
    }

    public long avatarVersion() {
        return avatarVersion;
    }

    public String email() {
        return email;
    }

    public String description() {
        return description;
    }

    public String avatarColor() {
        return avatarColor;
    }

    public long createAt() {
        return createAt;
    }

    public long deleteAt() {
        return deleteAt;
    }

    public long updateAt() {
        return updateAt;
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * True only when neither flag is set; a deleted user that is not disabled still counts as not
     * alive.
     */
    public boolean isALive() {
        return !isDeleted() && !isDisabled();
    }

    public boolean isAlwaysOffline() {
        return isAlwaysOffline;
    }

    public String privateKeyEnc() {
        return privateKeyEnc;
    }

    public String publicKey() {
        return publicKey;
    }

    public String timezone() {
        return timezone;
    }

    public String timezoneUTC() {
        return timezoneUTC;
    }

    public HashMap<String, Boolean> aclRules() {
        return aclRules;
    }

    public String getBotType() {
        return botType;
    }

    public boolean getChatBotHideFromUser() {
        return chatBotHideFromUser;
    }

    public String getChatBotPurpose() {
        return chatBotPurpose;
    }

    public String getChatBotWelcomeNote() {
        return chatBotWelcomeNote;
    }

    public boolean hasChatBotOutgoingUrl() {
        return hasUrl;
    }

    public String getSlashCmd() {
        return slashCmd;
    }

    public String getSlashDescription() {
        return slashDescription;
    }

    public String getSlashUrl() {
        return slashUrl;
    }

    public String getSlashUsage() {
        return slashUsage;
    }

    /**
     * Default-allow lookup: a missing map or a missing key yields true, and only an explicit entry
     * can deny. With aclRules {channel_create=false}, hasPrivilege(ACL_CHANNEL_CREATE) is false
     * while hasPrivilege(ACL_CHANNEL_KICK) is true.
     */
    public boolean hasPrivilege(String privilege) {
        return (aclRules != null && aclRules.containsKey(privilege)) ? aclRules.get(privilege) : true;
    }

    /**
     * UI selection state kept outside the builder: the constructor and newBuilder leave it out, so
     * every built or rebuilt User starts unselected, and equals ignores it.
     */
    private boolean selected;

    public boolean selected() {
        return selected;
    }

    public void selected(boolean selected) {
        this.selected = selected;
    }

    public boolean isGuest() {
        return HUMAN_TYPE_GUEST.equals(humanType);
    }

    /**
     * Checks type, while the three checks below read botType, so isChatBot can be true even when
     * isBot is false if the two fields disagree.
     */
    public boolean isBot() {
        return TYPE_BOT.equals(type());
    }

    public boolean isChatBot() {
        return TYPE_CHATBOT.equals(getBotType());
    }

    public boolean isSynoBot() {
        return TYPE_SYNOBOT.equals(getBotType());
    }

    public boolean isSlashCommand() {
        return TYPE_SLASH.equals(getBotType());
    }

    /**
     * True only for a slash command whose slashCmd exactly equals one of the three listed names; a
     * null slashCmd gives false.
     */
    public boolean isConferenceSlashCommand() {
        return isSlashCommand() && ("appearin".equals(slashCmd)
                || "jitsi".equals(slashCmd) || "jumpchat".equals(slashCmd));
    }

    /**
     * Copies each builder field as is; strings and the aclRules map are the same objects the
     * builder holds.
     */
    private User(Builder builder) {
        userId = builder.userId;
        appId = builder.appId;
        username = builder.username;
        nickname = builder.nickname;
        status = builder.status;
        type = builder.type;
        botType = builder.botType;
        chatBotHideFromUser = builder.chatBotHideFromUser;
        chatBotPurpose = builder.chatBotPurpose;
        chatBotWelcomeNote = builder.chatBotWelcomeNote;
        slashCmd = builder.slashCmd;
        slashDescription = builder.slashDescription;
        slashUrl = builder.slashUrl;
        slashUsage = builder.slashUsage;
        hasUrl = builder.hasUrl;
        humanType = builder.humanType;
        avatarVersion = builder.avatarVersion;
        email = builder.email;
        description = builder.description;
        avatarColor = builder.avatarColor;
        createAt = builder.createAt;
        deleteAt = builder.deleteAt;
        updateAt = builder.updateAt;
        isDisabled = builder.isDisabled;
        isDeleted = builder.isDeleted;
        isAlwaysOffline = builder.isAlwaysOffline;
        privateKeyEnc = builder.privateKeyEnc;
        publicKey = builder.publicKey;
        timezone = builder.timezone;
        timezoneUTC = builder.timezoneUTC;
        aclRules = builder.aclRules;
    }

    /**
     * Seeds a new Builder with every field but selected, so a caller can change a few values and
     * build again; aclRules is the same map instance, so changes to it show in both users.
     */
    public Builder newBuilder() {
        return new Builder()
                .userId(userId)
                .appId(appId)
                .username(username)
                .nickname(nickname)
                .status(status)
                .type(type)
                .botType(botType)
                .chatBotHideFromUser(chatBotHideFromUser)
                .chatBotPurpose(chatBotPurpose)
                .chatBotWelcomeNote(chatBotWelcomeNote)
                .slashCmd(slashCmd)
                .slashDescription(slashDescription)
                .slashUrl(slashUrl)
                .slashUsage(slashUsage)
                .hasUrl(hasUrl)
                .humanType(humanType)
                .avatarVersion(avatarVersion)
                .email(email)
                .description(description)
                .avatarColor(avatarColor)
                .createAt(createAt)
                .deleteAt(deleteAt)
                .updateAt(updateAt)
                .isDisabled(isDisabled)
                .isDeleted(isDeleted)
                .isAlwaysOffline(isAlwaysOffline)
                .privateKeyEnc(privateKeyEnc)
                .publicKey(publicKey)
                .timezone(timezone)
                .timezoneUTC(timezoneUTC)
                .aclRules(aclRules);
    }

    /**
     * Mutable holder for User's fields; each setter returns this for chaining, and fields never
     * set keep Java defaults (0, false, null) in the built User.
     */
    public static class Builder {
        private int userId;
        private int appId;
        private String username;
        private String nickname;
        private String status;
        private String type;
        private String botType;
        private String humanType;
        private boolean chatBotHideFromUser;
        private String chatBotPurpose;
        private String chatBotWelcomeNote;
        private String slashCmd;
        private String slashDescription;
        private String slashUrl;
        private String slashUsage;
        private boolean hasUrl;
        private long avatarVersion;
        private String email;
        private String description;
        private String avatarColor;
        private long createAt;
        private long deleteAt;
        private long updateAt;
        private boolean isDisabled;
        private boolean isDeleted;
        private boolean isAlwaysOffline;
        private String privateKeyEnc;
        private String publicKey;
        private String timezone;
        private String timezoneUTC;
        private HashMap<String, Boolean> aclRules;

        public Builder userId(int userId) {
            this.userId = userId;
            return this;
        }

        public Builder appId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder botType(String botType) {
            this.botType = botType;
            return this;
        }

        public Builder chatBotHideFromUser(boolean chatBotHideFromUser) {
            this.chatBotHideFromUser = chatBotHideFromUser;
            return this;
        }

        public Builder chatBotPurpose(String chatBotPurpose) {
            this.chatBotPurpose = chatBotPurpose;
            return this;
        }

        public Builder chatBotWelcomeNote(String chatBotWelcomeNote) {
            this.chatBotWelcomeNote = chatBotWelcomeNote;
            return this;
        }

        public Builder slashCmd(String slashCmd) {
            this.slashCmd = slashCmd;
            return this;
        }

        public Builder slashDescription(String slashDescription) {
            this.slashDescription = slashDescription;
            return this;
        }

        public Builder slashUrl(String slashUrl) {
            this.slashUrl = slashUrl;
            return this;
        }

        public Builder slashUsage(String slashUsage) {
            this.slashUsage = slashUsage;
            return this;
        }

        public Builder hasUrl(boolean hasUrl) {
            this.hasUrl = hasUrl;
            return this;
        }

        public Builder humanType(String humanType) {
            this.humanType = humanType;
            return this;
        }

        public Builder avatarVersion(long avatarVersion) {
            this.avatarVersion = avatarVersion;
            return this;
        }

        public Builder email(String email) {
            this.email = email;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder avatarColor(String avatarColor) {
            this.avatarColor = avatarColor;
            return this;
        }

        public Builder createAt(long createAt) {
            this.createAt = createAt;
            return this;
        }

        public Builder deleteAt(long deleteAt) {
            this.deleteAt = deleteAt;
            return this;
        }

        public Builder updateAt(long updateAt) {
            this.updateAt = updateAt;
            return this;
        }

        public Builder isDisabled(boolean isDisabled) {
            this.isDisabled = isDisabled;
            return this;
        }

        public Builder isDeleted(boolean isDeleted) {
            this.isDeleted = isDeleted;
            return this;
        }

        public Builder isAlwaysOffline(boolean isAlwaysOffline) {
            this.isAlwaysOffline = isAlwaysOffline;
            return this;
        }

        public Builder privateKeyEnc(String privateKeyEnc) {
            this.privateKeyEnc = privateKeyEnc;
            return this;
        }

        public Builder publicKey(String publicKey) {
            this.publicKey = publicKey;
            return this;
        }

        public Builder timezone(String timezone) {
            this.timezone = timezone;
            return this;
        }

        public Builder timezoneUTC(String timezoneUTC) {
            this.timezoneUTC = timezoneUTC;
            return this;
        }

        public Builder aclRules(HashMap<String, Boolean> aclRules) {
            this.aclRules = aclRules;
            return this;
        }

        /**
         * Each call makes a new User from the builder's current values, so one builder can produce
         * several users sharing the same aclRules map.
         */
        public User build() {
            return new User(this);
        }

        /**
         * Ignores this builder's own fields and returns a fresh Builder filled from vo, which must
         * be non-null. createAt, deleteAt, updateAt, isAlwaysOffline and aclRules are never set
         * here, so they stay 0, false and null.
         */
        public Builder create(UserVo vo) {
            Builder builder = new Builder()
                    .userId(vo.userId)
                    .appId(vo.appId)
                    .username(vo.username)
                    .nickname(vo.nickname)
                    .status(vo.status)
                    .type(vo.type)
                    .botType(vo.botType)
                    .humanType(vo.humanType)
                    .avatarVersion(vo.avatarVersion)
                    .isDisabled(vo.isDisabled)
                    .isDeleted(vo.isDeleted)
                    .hasUrl(vo.hasUrl);

            // The profile is optional; without it email, description, avatarColor and both
            // timezone fields stay null.
            ProfileVo profileVo = vo.userProps;
            if (profileVo != null) {
                builder.email(profileVo.email)
                        .description(profileVo.description)
                        .avatarColor(profileVo.avatarColor)
                        .timezone(profileVo.timezone)
                        .timezoneUTC(profileVo.timezoneUTC);

                // The key pair sits inside the profile, so keys are read only when both are
                // present.
                KeyPairVo keyPairVo = profileVo.keyPair;
                if (keyPairVo != null) {
                    builder.publicKey(keyPairVo.publicKey)
                            .privateKeyEnc(keyPairVo.privateKeyEnc);
                }
            }

            // Without chatbot properties, chatBotHideFromUser stays false and purpose and welcome
            // note stay null.
            ChatBotVo chatbotVo = vo.chatBotProps;
            if (chatbotVo != null) {
                builder.chatBotHideFromUser(chatbotVo.hideFromUser)
                        .chatBotPurpose(chatbotVo.purpose)
                        .chatBotWelcomeNote(chatbotVo.welcomeNote);
            }

            // Without slash properties all four slash fields stay null, which makes
            // isConferenceSlashCommand false.
            SlashPropVo slashPropVo = vo.slashProps;
            if (slashPropVo != null) {
                builder.slashCmd(slashPropVo.cmd)
                        .slashDescription(slashPropVo.description)
                        .slashUrl(slashPropVo.url)
                        .slashUsage(slashPropVo.usage);
            }

            return builder;
        }
    }

    @Override
    public String toString() {
        // Uses the raw username field rather than username(), so a null username is not replaced
        // by an empty string.
        return "@" + username;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof User)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        User rhs = (User) obj;
        // Only userId and username decide equality, so two snapshots of the same account with
        // different status or nickname are equal, while a null username and an empty one are not.
        return new EqualsBuilder()
                .append(userId, rhs.userId)
                .append(username, rhs.username)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, so equal users always share a hash code.
        return new HashCodeBuilder(17, 31)
                .append(userId)
                .append(username)
                .toHashCode();
    }

    @Override
    public int viewType() {
        // Fixed value for every User, whatever its type.
        return 100;
    }

    public String name() {
        // Prefers username when it is non-empty; otherwise returns nickname, which may itself be
        // null.
        return !TextUtils.isEmpty(username) ? username : nickname;
    }

    public String displayName() {
        return ChatUtil.displayUserName(this);
    }

    @Override
    public String recipientName() {
        // Same as name(), so it falls back to nickname as well.
        return name();
    }

    @Override
    public boolean isSupportedType() {
        // Only human and bot types pass; guest humans pass because guest status lives in
        // humanType, and every bot kind passes because the kind lives in botType.
        switch (type) {
            case User.TYPE_HUMAN:
            case User.TYPE_BOT:
                return true;
            default:
                return false;
        }
    }
}
