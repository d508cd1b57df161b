/*
 * Holds one chat post and is built through its nested Builder. The Builder either takes fields one
 * at a time or converts a whole PostVo in create, turning nested vo objects (bot, url previews,
 * file, system event, hashtags, reactions, props) into model objects. A post is changed by calling
 * newBuilder, adjusting fields and building again; activated is the only field with a setter.
 * Identity follows state: equals compares server ids once both posts are CREATED and temporary ids
 * otherwise, and distinct gives a single matching key. isSupportedType and viewType read the type
 * string to decide whether and how the post is shown.
 */
package com.zalvono.dschat.data.model;

import android.text.Spannable;

import com.zalvono.dschat.data.vo.chat.ActionVo;
import com.zalvono.dschat.data.vo.chat.AttachmentVo;
import com.zalvono.dschat.data.vo.chat.BotVo;
import com.zalvono.dschat.data.vo.chat.FileVo;
import com.zalvono.dschat.data.vo.chat.ForwardVo;
import com.zalvono.dschat.data.vo.chat.HashtagVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.PropVo;
import com.zalvono.dschat.data.vo.chat.ReactionVo;
import com.zalvono.dschat.data.vo.chat.SystemVo;
import com.zalvono.dschat.data.vo.chat.UpdateInfoVo;
import com.zalvono.dschat.data.vo.chat.UrlVo;
import com.zalvono.dschat.data.vo.chat.VoteVo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class Post implements Comment, TypeChecker {
    /**
     * Computed properties:
     * 1. isParent = (thread_id == 0) || (thread_id == id)
     * 2. isComment = !isParent
     * 3. isVote = type == vote
     */

    public @interface State {
    }

    /**
     * Values for state. CREATED is 0, the int default, so a Builder that never calls state builds
     * a CREATED post, which equals then compares by postId.
     */
    public static final int CREATED = 0;
    public static final int TEMP = 1;
    public static final int FAILED = 2;
    public static final int OUTDATED = 3;

    /**
     * Known values of type. isSupportedType accepts exactly these seven, while the viewType switch
     * gives its own view type to each of them except TYPE_REMINDER.
     */
    public static final String TYPE_NORMAL = "normal";
    public static final String TYPE_STICKER = "sticker";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_SYSTEM = "system";
    public static final String TYPE_REMINDER = "reminder";
    public static final String TYPE_VOTE = "vote";
    public static final String TYPE_WELCOME_MESSAGE = "welcome_message";

    public long postId() {
        return postId;
    }

    public long tmpPostId() {
        return tmpPostId;
    }

    public int channelId() {
        return channelId;
    }

    public long threadId() {
        return threadId;
    }

    public String type() {
        return type;
    }

    public String message() {
        return message;
    }

    public Spannable spannable() {
        return spannable;
    }

    public int[] mentions() {
        return mentions;
    }

    public int creatorId() {
        return creatorId;
    }

    public User user() {
        return user;
    }

    public int commentCount() {
        return commentCount;
    }

    public Bot bot() {
        return bot;
    }

    public long createAt() {
        return createAt;
    }

    public long updateAt() {
        return updateAt;
    }

    public long lastPinAt() {
        return lastPinAt;
    }

    /**
     * For a post built from a fresh Builder through create this is null, not an empty list, when
     * the vo had no url previews, because create sets urls only for a non-empty array.
     */
    public List<Url> urls() {
        return urlProps;
    }

    /**
     * Null unless the vo's file props carried a name, because create skips a file vo whose name is
     * null.
     */
    public FileProp file() {
        return fileProp;
    }

    public SystemProp system() {
        return systemProp;
    }

    /**
     * After create this is never null: an absent vo list gives an empty list.
     */
    public List<Hashtag> hashtagsAdditional() {
        return hashtagsAdditional;
    }

    /**
     * After create this is never null; each Reaction is compared by sticker only, so the list can
     * hold entries that are equal to each other.
     */
    public List<Reaction> reactions() {
        return reactions;
    }

    public boolean isStar() {
        return isStar;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public Prop prop() {
        return prop;
    }

    public boolean isVote() {
        return TYPE_VOTE.equals(type);
    }

    public Boolean isComment() {
        return !isParent();
    }

    /**
     * Example: postId 42 with threadId 0 or 42 is a parent; postId 43 with threadId 42 is a
     * comment in thread 42.
     */
    public Boolean isParent() {
        return threadId() == 0 || threadId() == postId();
    }

    @State
    public int state() {
        return state;
    }

    /**
     * type must be non-null, since a switch on a null String throws NullPointerException. Any
     * string outside the seven constants, matched case-sensitively, returns false.
     */
    @Override
    public boolean isSupportedType() {
        switch (type) {
            case TYPE_NORMAL:
            case TYPE_REMINDER:
            case TYPE_STICKER:
            case TYPE_FILE:
            case TYPE_SYSTEM:
            case TYPE_VOTE:
            case TYPE_WELCOME_MESSAGE:
                return true;
        }
        return false;
    }

    /**
     * activated is not set by the private constructor and is not copied by newBuilder, so every
     * newly built post, including one rebuilt from this one, starts with false.
     */
    public boolean activated() {
        return activated;
    }

    public void activated(boolean activated) {
        this.activated = activated;
    }

    private long postId;
    private long tmpPostId;
    private int channelId;
    private long threadId;
    private String type;
    private String message;
    private Spannable spannable;
    private int[] mentions;
    private int creatorId;
    private User user;
    private int commentCount;
    private Bot bot;
    private long createAt;
    private long updateAt;
    private long lastPinAt;
    private List<Url> urlProps;
    private FileProp fileProp;
    private SystemProp systemProp;
    private List<String> hashtags;
    private List<Hashtag> hashtagsAdditional;
    private List<Reaction> reactions;
    private boolean isStar;
    private boolean isSticky;
    private @State
    int state;
    private Prop prop;
    private boolean activated;

    /**
     * Copies every builder field except activated, which stays false. Lists, the mentions array
     * and the Spannable are stored by reference, so the post and the builder that built it share
     * those objects.
     */
    private Post(Builder builder) {
        postId = builder.postId;
        tmpPostId = builder.tmpPostId;
        channelId = builder.channelId;
        threadId = builder.threadId;
        type = builder.type;
        message = builder.message;
        spannable = builder.spannable;
        mentions = builder.mentions;
        creatorId = builder.creatorId;
        user = builder.user;
        bot = builder.bot;
        commentCount = builder.commentCount;
        createAt = builder.createAt;
        updateAt = builder.updateAt;
        lastPinAt = builder.lastPinAt;
        urlProps = builder.urlProps;
        fileProp = builder.fileProp;
        systemProp = builder.systemProp;
        hashtagsAdditional = builder.hashtagsAdditional;
        reactions = builder.reactions;
        isStar = builder.isStar;
        isSticky = builder.isSticky;
        state = builder.state;
        prop = builder.prop;
    }

    /**
     * Returns a builder preloaded with this post's values, so a caller can change a few fields and
     * build a replacement. activated is not carried over, and lists and arrays are handed over by
     * reference, so mutating them through the new post also changes this one.
     */
    public Builder newBuilder() {
        return new Builder()
                .postId(postId)
                .tmpPostId(tmpPostId)
                .channelId(channelId)
                .threadId(threadId)
                .type(type)
                .message(message)
                .spannable(spannable)
                .mentions(mentions)
                .creatorId(creatorId)
                .user(user)
                .bot(bot)
                .commentCount(commentCount)
                .createAt(createAt)
                .updateAt(updateAt)
                .lastPinAt(lastPinAt)
                .urls(urlProps)
                .file(fileProp)
                .system(systemProp)
                .hashtagsAdditional(hashtagsAdditional)
                .reactions(reactions)
                .isStar(isStar)
                .isSticky(isSticky)
                .state(state)
                .prop(prop);
    }

    /**
     * Unset fields keep Java defaults: 0 for ids and times, false for flags, null for objects, and
     * state CREATED. Each setter returns this so calls can be chained before build.
     */
    public static class Builder {
        private long postId;
        private long tmpPostId;
        private int channelId;
        private long threadId;
        private String type;
        private String message;
        private Spannable spannable;
        private int[] mentions;
        private int creatorId;
        private User user;
        private int commentCount;
        private Bot bot;
        private long createAt;
        private long updateAt;
        private long lastPinAt;
        private List<Url> urlProps;
        private FileProp fileProp;
        private SystemProp systemProp;
        private List<Hashtag> hashtagsAdditional;
        private List<Reaction> reactions;
        private boolean isStar;
        private boolean isSticky;
        private @State
        int state;
        private Prop prop;

        public Builder() {
        }

        public Builder postId(long postId) {
            this.postId = postId;
            return this;
        }

        public Builder tmpPostId(long tmpPostId) {
            this.tmpPostId = tmpPostId;
            return this;
        }

        public Builder channelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder threadId(long threadId) {
            this.threadId = threadId;
            return this;
        }

        public Builder type(String type) {
            this.type = type;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder spannable(Spannable spannable) {
            this.spannable = spannable;
            return this;
        }

        public Builder mentions(int[] mentions) {
            this.mentions = mentions;
            return this;
        }

        public Builder creatorId(int creatorId) {
            this.creatorId = creatorId;
            return this;
        }

        public Builder user(User user) {
            this.user = user;
            return this;
        }

        public Builder commentCount(int commentCount) {
            this.commentCount = commentCount;
            return this;
        }

        public Builder bot(Bot bot) {
            this.bot = bot;
            return this;
        }

        public Builder createAt(long createAt) {
            this.createAt = createAt;
            return this;
        }

        public Builder updateAt(long updateAt) {
            this.updateAt = updateAt;
            return this;
        }

        public Builder lastPinAt(long lastPinAt) {
            this.lastPinAt = lastPinAt;
            return this;
        }

        public Builder urls(List<Url> urlProps) {
            this.urlProps = urlProps;
            return this;
        }

        public Builder file(FileProp fileProp) {
            this.fileProp = fileProp;
            return this;
        }

        public Builder system(SystemProp systemProp) {
            this.systemProp = systemProp;
            return this;
        }

        public Builder hashtagsAdditional(List<Hashtag> hashtags) {
            this.hashtagsAdditional = hashtags;
            return this;
        }

        public Builder reactions(List<Reaction> reactions) {
            this.reactions = reactions;
            return this;
        }

        public Builder isStar(boolean isStar) {
            this.isStar = isStar;
            return this;
        }

        public Builder isSticky(boolean isSticky) {
            this.isSticky = isSticky;
            return this;
        }

        public Builder state(@State int state) {
            this.state = state;
            return this;
        }

        public Builder prop(Prop prop) {
            this.prop = prop;
            return this;
        }

        /**
         * Fills this builder from a server PostVo and returns it for chaining. It never clears
         * fields: tmpPostId, spannable and state are not read from the vo, and bot, urls, file,
         * system and prop are set only when present. A builder from newBuilder therefore keeps its
         * old values for any of these that the vo lacks.
         */
        public Builder create(PostVo postVo) {
            Builder builder = this;
            builder.postId(postVo.postId);
            builder.channelId(postVo.channelId);
            builder.threadId(postVo.threadId);
            builder.type(postVo.type);
            builder.message(postVo.message);
            builder.mentions(postVo.mentions);
            builder.creatorId(postVo.creatorId);
            BotVo botVo = postVo.bot;
            // No bot vo leaves bot as it was, null on a fresh builder.
            if (botVo != null) {
                builder.bot(new Bot.Builder()
                        .botId(botVo.botId)
                        .nickname(botVo.nickname)
                        .build());
            }
            builder.commentCount(postVo.commentCount);
            builder.createAt(postVo.createAt);
            builder.updateAt(postVo.updateAt);
            builder.lastPinAt(postVo.lastPinAt);
            UrlVo[] urlPropVos = postVo.urlProps;
            // A null or empty array leaves urls untouched instead of storing an empty list.
            if (urlPropVos != null && urlPropVos.length > 0) {
                List<Url> urlPropList = new ArrayList<>();
                for (UrlVo urlVo : urlPropVos) {
                    Url.Builder builder1 = new Url.Builder()
                            .description(urlVo.description)
                            .image(urlVo.image)
                            .mimeType(urlVo.mimeType)
                            .title(urlVo.title)
                            .url(urlVo.url)
                            .hidden(urlVo.hidden);
                    // The favicon and image size are read only when imageProp is present. A vo
                    // that has a favicon but no imageProp yields a Url with no favicon set.
                    if (urlVo.imageProp != null) {
                        builder1.favIcon(urlVo.favicon)
                                .imageWidth(urlVo.imageProp.width)
                                .imageHeight(urlVo.imageProp.height);
                    }
                    Url urlProp = builder1.build();
                    urlPropList.add(urlProp);
                }
                builder.urls(urlPropList);
            }
            FileVo fileVo = postVo.fileProps;
            // A file vo without a name is skipped entirely, so file stays as it was.
            if (fileVo != null && fileVo.name != null) {
                FileProp.Builder fileBuilder = new FileProp.Builder()
                        .isImage(fileVo.isImage)
                        .mtime(fileVo.mtime)
                        .name(fileVo.name)
                        .size(fileVo.size)
                        .source(fileVo.source)
                        .type(fileVo.type)
                        .isSnippet(fileVo.isSnippet);
                // Image width and height are set only when the file vo carries image data;
                // otherwise they keep the FileProp builder's defaults.
                if (fileVo.image != null) {
                    fileBuilder.imageWidth(fileVo.image.width)
                            .imageHeight(fileVo.image.height);
                }
                builder.file(fileBuilder.build());
            }
            SystemVo systemVo = postVo.systemProps;
            if (systemVo != null) {
                SystemProp.Builder systemPropBuilder = new SystemProp.Builder()
                        .event(systemVo.event)
                        .triggerUserId(systemVo.triggerUserId)
                        .targetUserIds(systemVo.targetUserId)
                        .channelId(systemVo.channelId)
                        .postId(systemVo.postId)
                        .threadId(systemVo.threadId)
                        .channelName(systemVo.channelName)
                        .effectiveUserId(systemVo.effectiveUserId);
                // The Extra object is built only when the system vo has one, so SystemProp.extra
                // can be unset.
                if (systemVo.extra != null) {
                    Extra.Builder extraBuilder = new Extra.Builder();
                    if (systemVo.extra.updateInfo != null) {
                        List<UpdateInfo> updateInfos = new ArrayList<>();
                        // Each update entry keeps the vo order and is copied attr, new and old
                        // value as given.
                        for (UpdateInfoVo vo : systemVo.extra.updateInfo) {
                            UpdateInfo updateInfo = new UpdateInfo.Builder()
                                    .attr(vo.attr)
                                    .new_(vo.new_)
                                    .old(vo.old)
                                    .build();
                            updateInfos.add(updateInfo);
                        }
                        extraBuilder.updateInfo(updateInfos);
                    }
                    // A full channel vo wins over channelId, and channelId is then left unset.
                    // Otherwise channelId is set only when non-zero: channel null with channelId
                    // 12 sets channelId 12, and channel null with channelId 0 sets neither.
                    if (systemVo.extra.channel != null) {
                        extraBuilder.channel(new Channel.Builder()
                                .create(systemVo.extra.channel)
                                .build());
                    } else if (systemVo.extra.channelId != 0) {
                        extraBuilder.channelId(systemVo.extra.channelId);
                    }
                    extraBuilder.reason(systemVo.extra.reason);
                    extraBuilder.username(systemVo.extra.username);
                    extraBuilder.email(systemVo.extra.email);
                    if (systemVo.extra.post != null) {
                        // Recurses with a fresh Builder, so the embedded post is converted by
                        // these same rules without inheriting any field from this builder.
                        extraBuilder.post(new Builder().create(systemVo.extra.post).build());
                    }
                    extraBuilder.disabled(systemVo.extra.isDisabled);
                    extraBuilder.nickname(systemVo.extra.nickname);
                    extraBuilder.name(systemVo.extra.name);
                    extraBuilder.members(systemVo.extra.members);
                    systemPropBuilder.extra(extraBuilder.build());
                }
                builder.system(systemPropBuilder.build());
            }
            // Always replaced with a new list, empty when the vo has none, so hashtagsAdditional
            // is non-null after create.
            List<Hashtag> hashtags = new ArrayList<>();
            if (postVo.hashtagsAdditional != null) {
                for (HashtagVo vo : postVo.hashtagsAdditional) {
                    hashtags.add(new Hashtag.Builder()
                            .hashtag(vo.hashtag)
                            .userId(vo.userId)
                            .build());
                }
            }
            builder.hashtagsAdditional(hashtags);

            // Always replaced with a new list as well; reaction user ids are handed to
            // Reaction.Builder as the vo supplies them.
            List<Reaction> reactions = new ArrayList<>();
            if (postVo.reactions != null) {
                for (ReactionVo vo : postVo.reactions) {
                    reactions.add(new Reaction.Builder()
                            .stickerId(vo.stickerId)
                            .stickerName(vo.stickerName)
                            .userId(vo.userIds)
                            .build());
                }
            }
            builder.reactions(reactions);
            builder.isStar(postVo.isStar);
            builder.isSticky(postVo.isSticky);
            // Prop is built only when the vo has props, so a post without them keeps a null prop
            // and viewType skips its reminder check.
            PropVo propVo = postVo.props;
            if (propVo != null) {
                ForwardVo forwardVo = propVo.forward;
                // forward stays null when the vo has none; viewType relies on that null check
                // before reading its type.
                Forward forward = forwardVo == null ? null :
                        new Forward.Builder()
                                .originChannelId(forwardVo.originChannelId)
                                .originCreateAt(forwardVo.originCreateAt)
                                .originPostId(forwardVo.originPostId)
                                .originThreadId(forwardVo.originThreadId)
                                .originUserId(forwardVo.originUserId)
                                .type(forwardVo.type)
                                .build();

                Vote vote = null;
                VoteVo voteVo = propVo.vote;
                if (voteVo != null) {
                    // The vote title is taken from the post's message; the VoteVo supplies only
                    // state, choices and options.
                    vote = new Vote.Builder()
                            .title(postVo.message)
                            .state(voteVo.state)
                            .voteChoices(voteVo.choices)
                            .voteOptions(voteVo.options)
                            .build();
                }

                // attachments is always a list, empty when the vo has none. Each attachment's
                // actions list is also non-null, possibly empty.
                List<Attachment> attachments = new ArrayList<>();
                List<AttachmentVo> attachmentVos = propVo.attachments;
                if (attachmentVos != null) {
                    for (AttachmentVo attachmentVo : attachmentVos) {
                        List<Action> actions = new ArrayList<>();
                        if (attachmentVo.actions != null) {
                            for (ActionVo it : attachmentVo.actions) {
                                Action action = new Action.Builder()
                                        .name(it.name)
                                        .style(it.style)
                                        .text(it.text)
                                        .type(it.type)
                                        .value(it.value)
                                        .build();
                                actions.add(action);
                            }
                        }
                        Attachment attachment = new Attachment.Builder()
                                .actions(actions)
                                .callbackId(attachmentVo.callbackId)
                                .text(attachmentVo.text)
                                .build();
                        attachments.add(attachment);
                    }
                }

                builder.prop(new Prop.Builder()
                        .encrypted(propVo.encrypted)
                        .forward(forward)
                        .remindAt(propVo.remindAt)
                        .vote(vote)
                        .isSafeUrl(propVo.safeUrl)
                        .attachments(attachments)
                        .build());
            }
            return this;
        }

        /**
         * Builds a new Post from the builder's current fields. The builder can be reused
         * afterwards, but lists set on it stay shared with the built post.
         */
        public Post build() {
            return new Post(this);
        }
    }

    /**
     * Two posts compare by postId only when both are CREATED; in every other combination they
     * compare by tmpPostId. The other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if ((o == null) || !(o instanceof Post)) {
            return false;
        } else if (o == this) {
            return true;
        } else {
            Post other = (Post) o;
            // Example: a CREATED post with postId 42 and tmpPostId 7 against a TEMP post with
            // postId 0 and tmpPostId 7 compares tmpPostId, 7 against 7, and is equal. Two CREATED
            // posts with postIds 42 and 43 are unequal even if their tmpPostIds match.
            if (state == CREATED && other.state == CREATED) {
                return new EqualsBuilder().append(postId, other.postId).isEquals();
            } else {
                return new EqualsBuilder().append(tmpPostId, other.tmpPostId).isEquals();
            }
        }
    }

    /**
     * equals picks postId or tmpPostId depending on state, so two equal posts may differ in both
     * ids. No id-based hash stays consistent with that, so every post shares one hash value.
     */
    @Override
    public int hashCode() {
        return Post.class.getName().hashCode();
    }

    /**
     * Prefers the temporary id whenever it is non-zero. Example: tmpPostId 7 with postId 42 gives
     * 7, and tmpPostId 0 with postId 42 gives 42.
     */
    public long distinct() {
        return tmpPostId != 0 ? tmpPostId : postId;
    }

    @Override
    public int viewType() {
        // A forwarded post whose forward type is reminder shows as a reminder whatever its own
        // type is. A null prop or forward skips this check.
        if (prop != null && prop.forward() != null && TYPE_REMINDER.equals(prop.forward().type())) {
            return VIEW_TYPE_REMINDER;
        }
        // type must be non-null here, as in isSupportedType. A post of type reminder without a
        // reminder forward reaches default and shows as normal.
        switch (type) {
            case TYPE_NORMAL:
                return VIEW_TYPE_NORMAL;
            case TYPE_STICKER:
                return VIEW_TYPE_STICKER;
            case TYPE_FILE:
                // A file post uses the image view only when fileProp exists and is marked as an
                // image; a missing fileProp falls back to the plain file view.
                return (fileProp != null && fileProp.isImage()) ? VIEW_TYPE_FILE_IMAGE : VIEW_TYPE_FILE;
            case TYPE_SYSTEM:
                return VIEW_TYPE_SYSTEM;
            case TYPE_VOTE:
                return VIEW_TYPE_VOTE;
            case TYPE_WELCOME_MESSAGE:
                return VIEW_TYPE_WELCOME_MESSAGE;

            default:
                return VIEW_TYPE_NORMAL;
        }
    }
}
