/*
 * Exposes chat data as RxJava Observables, taking it from a local database and, for chatbots,
 * slash commands and missing channels or posts, from the server's web API. Remote calls look up
 * the endpoint path in apiManager, send the request through webApiService, check the reply with
 * VoUtil.validate, and often store the result through databaseHelper so the emitted value is what
 * the database returned. Read methods mostly forward to databaseHelper. Where a local lookup finds
 * nothing, the method falls back to a remote fetch and filters or picks from the result.
 * preferencesHelper provides the current user's id, the default channel id and the key pair used
 * to choose fallbacks.
 */
package com.zalvono.dschat.data;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Action;
import com.zalvono.dschat.data.model.ActionTmp;
import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.AttachmentTmp;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.chat.BlockedChatBotVo;
import com.zalvono.dschat.data.vo.chat.MyChannelVo;
import com.zalvono.dschat.data.vo.chat.UserVo;
import com.zalvono.dschat.data.vo.chat.UsersVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.VoUtil;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Holds no per-call state of its own: every method reads its collaborators fresh, so calls can be
 * made in any order once the fields are set.
 */
@UserScope
public class AccountManager {
    private final static String TAG = AccountManager.class.getSimpleName();

    /**
     * Issues the HTTP calls; every remote method passes it the endpoint path from apiManager, the
     * API name, a method string and a version.
     */
    private WebApiService webApiService;

    /**
     * Used here only to read the socket connection id.
     */
    private SocketHelper socketHelper;
    /**
     * Source of every local query and the sink where fetched users and channels are stored before
     * being emitted.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Supplies the current user's id, the default channel id used as a fallback target, and the
     * key pair checked before opening encrypted channels.
     */
    private PreferencesHelper preferencesHelper;

    /**
     * Maps an API name to its Api entry, whose path and maxVersion drive each request; a null
     * entry means the server does not offer that API.
     */
    private ApiManager apiManager;

    /**
     * Serializes single values and request objects into JSON strings before they are passed as
     * request parameters.
     */
    private Gson gson;


    /* SYNO.Chat.User for slashCommands  */

    public Observable<List<User>> observeServerSlashCommands(){
        // An absent API entry short-circuits to an error Observable with code 102 before any
        // request is built.
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null){
            return Observable.error(new ApiException("SYNO.Chat.User",
                    102, "no api: SYNO.Chat.User"));
        }
        // Picks the highest supported version capped at 2: a maxVersion of 3 sends 2, a maxVersion
        // of 1 sends 1.
        int version = apiManager.get("SYNO.Chat.User").maxVersion >= 2 ? 2 : 1;

        // Asks only for bot users; the reply is then filtered and cached, so subscribers receive
        // the stored list rather than the raw reply.
        return webApiService.listBots(api.path, "SYNO.Chat.User", "list", version, "bot")
                .flatMap(new Func1<UsersVo, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(UsersVo usersVo) {
                        // A failed validation is returned as an error Observable, which reaches
                        // the subscriber's onError the same way a thrown exception would.
                        try {
                            VoUtil.validate("SYNO.Chat.User", usersVo);
                        } catch (ApiException e){
                            Log.e(TAG, "observeSlashCommands() failed: ", e);
                            return Observable.error(e);
                        }
                        List<User> bots = new ArrayList<>();
                        // Keeps only bots that declare a non-empty slash command; for example, a
                        // bot whose slashProps is null or whose cmd is "" is dropped from the
                        // cached list.
                        for (UserVo userVo : usersVo.data.users){
                            if (userVo.slashProps != null && !TextUtils.isEmpty(userVo.slashProps.cmd )){
                                bots.add(new User.Builder().create(userVo).build());
                            }
                        }
                        // Emits whatever the database reports after storing the bots, so the
                        // stored list is what downstream sees.
                        return databaseHelper.setUsers(bots);
                    }
                });
    }

    public Observable<List<User>> querySlashCommands(){
        // Reads the slash-command bots cached by the server call above; it returns whatever is
        // stored, even if that call has not run yet.
        return databaseHelper.querySlashCommands();
    }

    /* SYNO.Chat.Channel.Chatbot */
    public Observable<Channel> initChatBot(final int userId) {
        // The lookup key is the pair of chatbot id and own id, in that order, matching a
        // one-to-one chatbot channel.
        List<Integer> members = new ArrayList<>();
        members.add(userId);
        members.add(preferencesHelper.getMyUserId());
        // Blocks the calling thread on the local query; a stored channel is returned at once and
        // no server request is made.
        Channel existingChannel = databaseHelper.queryChatBotChannel(members).toBlocking().firstOrDefault(null);
        if (existingChannel != null) {
            return Observable.just(existingChannel);
        }

        // Only reached when no local chatbot channel exists, so the server is asked to create or
        // return one.
        Api api = apiManager.get("SYNO.Chat.Channel.Chatbot");
        if (api == null){
            return Observable.error(new ApiException("SYNO.Chat.Channel.Chatbot",
                    102, "no api: SYNO.Chat.Channel.Chatbot"));
        }

        // Only version 1 of the chatbot API is requested here and in the other chatbot calls.
        int version = 1;
        // The chatbot user id is sent as its JSON text, so a userId of 42 becomes the parameter
        // "42".
        return webApiService.initiateChatBot(api.path, "SYNO.Chat.Channel.Chatbot", "initiate",
                    gson.toJson(userId), version)
                .concatMap(new Func1<MyChannelVo, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(MyChannelVo myChannelVo) {
                        try {
                            // Throwing inside the operator turns the exception into an onError for
                            // the subscriber.
                            VoUtil.validate("SYNO.Chat.Channel.Chatbot", myChannelVo);
                        } catch (ApiException e){
                            Log.e(TAG, "initiateChatBot() failed: ", e);
                            throw e;
                        }
                        // If the reply carries no data, null is handed to setChannel, so what is
                        // emitted then depends on how the database handles null.
                        Channel channel = null;
                        if (myChannelVo.data != null){
                            // The new channel is marked joined before storing, because the user
                            // has just started it.
                            Channel.Builder builder = new Channel.Builder().create(myChannelVo.data).isJoined(true);
                            channel = builder.build();
                        }
                        return databaseHelper.setChannel(channel);
                    }
                });
    }

    public Observable<Boolean> unsubscribeChatBot(final Channel channel){
        // A null channel emits false without touching the network.
        if (channel == null){
            return Observable.just(false);
        }
        int userId = preferencesHelper.getMyUserId();
        // Stays -1 if every member equals the own id, in which case -1 is sent as the bot id.
        int chatbotId = -1;
        // The bot is taken to be the first member that is not the current user; with members [3,
        // 9] and own id 3 the bot id is 9.
        for (Integer memberId : channel.members()){
            if (memberId != userId) {
                chatbotId = memberId;
                break;
            }
        }

        Api api = apiManager.get("SYNO.Chat.Channel.Chatbot");
        if (api == null){
            return Observable.error(new ApiException("SYNO.Chat.Channel.Chatbot",
                    102, "no api: SYNO.Chat.Channel.Chatbot"));
        }
        int version = 1;

        // Uses the "block" method, so the bot is added to the server's blocked list rather than
        // the local channel being changed.
        return webApiService.unsubscribeChatBot(api.path, "SYNO.Chat.Channel.Chatbot", "block",
                gson.toJson(chatbotId), version)
               .map(new Func1<BasicVo, Boolean>() {
                   @Override
                   public Boolean call(BasicVo basicVo) {
                       try {
                           VoUtil.validate("SYNO.Chat.Post.Vote", basicVo);
                       } catch (ApiException e){
                           Log.e(TAG, "unsubscribeChatBot() failed: ", e);
                           throw e;
                       }

                       // Passes the server's success flag through, so a reply that validates can
                       // still yield false.
                       return basicVo.success;
                   }
               });
    }

    public Observable<List<Integer>> listBlockedChatBots(){
        Api api = apiManager.get("SYNO.Chat.Channel.Chatbot");
        if (api == null){
            return Observable.error(new ApiException("SYNO.Chat.Channel.Chatbot",
                    102, "no api: SYNO.Chat.Channel.Chatbot"));
        }

        int version = 1;
        // Not cached locally; each subscription asks the server again.
        return webApiService.listBlockedChatBots(api.path, "SYNO.Chat.Channel.Chatbot", "list_blocked", version)
                .map(new Func1<BlockedChatBotVo, List<Integer>>() {
                    @Override
                    public List<Integer> call(BlockedChatBotVo blockedChatBotVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post.Vote", blockedChatBotVo);
                        } catch (ApiException e){
                            Log.e(TAG, "listBlockedChatBots() failed: ", e);
                            throw e;
                        }
                        // Emits the raw list of blocked bot user ids from the reply.
                        return blockedChatBotVo.data.blockUserIds;
                    }
                });
    }

    /**
     * Sends one button press on a chatbot message: attIdx selects the attachment in the post and
     * actionIdx the action within it.
     */
    public Observable<Boolean> triggerChatBotAttachment(final long postId, final Attachment att, final int attIdx, final int actionIdx){
        Api api = apiManager.get("SYNO.Chat.Post.Attachment");
        if (api == null){
            return Observable.error(new ApiException("SYNO.Chat.Post.Attachment",
                102, "no api: SYNO.Chat.Post.Attachment"));
        }

        List<ActionTmp> actionTmps = new ArrayList<>();
        Action action = null;
        // An index at or past the end of the action list leaves action null; with two actions,
        // actionIdx 2 finds nothing.
        if (att != null && att.actions() != null && att.actions().size() > actionIdx){
            action = att.actions().get(actionIdx);
        }
        if (action != null){
            // Copies the chosen action's name, type and value and keeps its index so the server
            // can match the press.
            ActionTmp actionTmp = new ActionTmp.Builder()
                    .idx(actionIdx)
                    .name(action.name())
                    .type(action.type())
                    .value(action.value()).build();
            actionTmps.add(actionTmp);
        }

        AttachmentTmp attachmentTmp = null;
        // The attachment payload is built only when exactly one action was found, and carries the
        // attachment's callbackId.
        if (att != null && actionTmps != null && actionTmps.size() > 0){
            attachmentTmp = new AttachmentTmp.Builder()
                    .idx(attIdx)
                    .callbackId(att.callbackId())
                    .actionTmps(actionTmps)
                    .build();
        }
        // Without a resolvable action no request is sent and false is emitted.
        if (attachmentTmp == null) {
            return Observable.just(false);
        }
        int version = 1;

        // The post id goes as a plain parameter while the attachment payload goes as JSON.
        return webApiService.triggerChatBotAttachment(api.path, "SYNO.Chat.Post.Attachment",
                "trigger",  version, postId, gson.toJson(attachmentTmp))
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post.Attachment", vo);
                        } catch (ApiException e){
                            Log.e(TAG, "triggerChatBotAttachment() failed: ", e);
                            throw e;
                        }
                        return vo.success;
                    }
                });
    }

    /* DB */
    public Observable<List<Channel>> updateAnonymousUsers(List<Channel> channels){
        // Runs each channel through the database update one at a time and gathers the results in
        // input order; an empty input emits an empty list.
        return Observable.from(channels)
                .map(new Func1<Channel, Channel>() {
                    @Override
                    public Channel call(Channel channel) {
                        // Called synchronously inside map, so the database work happens on
                        // whatever thread the subscriber uses.
                        return databaseHelper.updateAnonymousUsers(channel);
                    }
                })
                .toList();
    }

    public Observable<List<Channel>> observeNamedChannels(){
        return databaseHelper.observeNamedChannels();
    }

    public Observable<List<Channel>> observeJoinedChannels(){
        return databaseHelper.observeJoinedChannels();
   }

    public Observable<List<Channel>> observeConversations(){
        // Conversations here are the channels the database classes as anonymous.
        return databaseHelper.observeAnonymousChannels();
    }

    public Observable<List<Channel>> querySearchableChannels(){
        return databaseHelper.observeSearchableChannels();
    }

    public Observable<List<User>> observeChannelMembers(int channelId){
        // Each emitted member-id list is turned into a live stream of the matching users.
        return databaseHelper.observeChannelMembers(channelId)
                .flatMap(new Func1<List<Integer>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<Integer> members) {
                        // A null id list yields an empty inner stream, so that emission produces
                        // no user list.
                        if (members != null) {
                            return observeMembers(members);
                        }
                        return Observable.empty();
                    }
                });
    }

    public Observable<List<User>> queryChannelMembers(int channelId){
        // One-shot variant: resolves the stored member ids and then loads those users once.
        return databaseHelper.queryMembers(channelId)
                .flatMap(new Func1<List<Integer>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<Integer> members) {
                        if (members != null) {
                            return queryMembers(members);
                        }
                        return Observable.empty();
                    }
                });
    }

    public Observable<List<String>> observeDBChannelHashtags(int channelId){
        return databaseHelper.observeChannelHashtags(channelId);
    }

    public Observable<List<String>> queryChannelHashtags(int channelId){
        return databaseHelper.queryChannelHashtags(channelId);
    }

    public Observable<Post> observePost(long postId){
        return databaseHelper.observePost(postId);
    }

    /**
     * userIdForInvalidate is passed through unchanged to the database, which uses it when choosing
     * the newest posts.
     */
    public Observable<List<Post>> observeDBNewestPosts(int channelId, int userIdForInvalidate){
        return databaseHelper.observeNewestPosts(channelId, userIdForInvalidate);
    }

    public Observable<List<Post>> queryDBNewestPosts(int channelId, int userIdForInvalidate){
        // A thread id of -1 together with the index below is passed to request top-level posts of
        // the channel.
        long threadId = -1;
        int fromIdx = -1; // from newest post
        return databaseHelper.queryPosts(threadId, channelId, userIdForInvalidate, fromIdx);
    }

    /**
     * Marks stored posts as outdated in one step; the Boolean is the database's report of that
     * update.
     */
    public Observable<Boolean> updateDBAllOutdatedPosts(){
        return databaseHelper.updateAllOutdatedPosts();
    }

    public Observable<List<Post>> updateAndQueryOutdatedParents(int userIdForInvalidate){
        return databaseHelper.updateAndQueryOutdatedParents(userIdForInvalidate);
    }

    public Observable<List<Post>> updateAndQueryOutdatedComments(int userIdForInvalidate, long threadId){
        return databaseHelper.updateAndQueryOutdatedComments(userIdForInvalidate, threadId);
    }

    public Observable<List<Post>> observeAllOutDatedPosts() {
        return databaseHelper.observeAllOutDatedPosts();
    }

    public Observable<List<Post>> queryAllComments(int userIdForInvalidate, long threadId){
        return databaseHelper.queryAllComments(userIdForInvalidate, threadId);
    }

    public Observable<List<Post>> queryOutDatedComments(int userIdForInvalidate, long threadId) {
        return databaseHelper.queryOutdatedComments(userIdForInvalidate, threadId);
    }

    public Observable<List<Post>> observeOutDatedComments(int userIdForInvalidate, long threadId) {
        return databaseHelper.observeOutdatedComments(userIdForInvalidate, threadId);
    }

    public Observable<List<Post>> queryPosts(long threadId, int userIdForInvalidate, int limit, int fromIndex){
        return databaseHelper.queryPosts(threadId, userIdForInvalidate, limit, fromIndex);
    }

    public Observable<List<Post>> queryPosts(List<Long> postIds) {
        // Both id-list lookups ask the database for ascending order.
        return databaseHelper.queryPosts(postIds, "ASC");
    }

    public Observable<List<Post>> observePosts(List<Long> postIds) {
        return databaseHelper.observePosts(postIds, "ASC");
    }

    public Observable<List<Post>> observeComments(int userIdForInvalidate, long threadId){
        return databaseHelper.observeComments(userIdForInvalidate, threadId);
    }

    public Observable<Channel> observeDBChannel(final int channelId){
        // This stream may emit many times; each emission is checked separately.
        return databaseHelper.observeChannel(channelId)
                .flatMap(new Func1<Channel, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(Channel channel) {
                        // A channel missing locally triggers a fetch of all channels, keeping only
                        // the one with the same id; if the server has none with that id, nothing
                        // is emitted for this emission.
                        if (channel == null){
                            return fetchChannels()
                                    .flatMapIterable(new Func1<List<Channel>, Iterable<Channel>>() {
                                        @Override
                                        public Iterable<Channel> call(List<Channel> channels) {
                                            return channels;
                                        }
                                    })
                                    .filter(new Func1<Channel, Boolean>() {
                                        @Override
                                        public Boolean call(Channel channel) {
                                            return channel.channelId() == channelId;
                                        }
                                    });
                        }else{
                            return Observable.just(channel);
                        }
                    }
                });
    }

    public Observable<Channel> queryChannel(List<Integer> members, boolean isChatbot){
        return databaseHelper.queryChannel(members, isChatbot);
    }

    public Observable<List<Channel>> queryChannels(List<Integer> members){
        return databaseHelper.queryChannels(members);
    }

    public Observable<Boolean> hasTalkedToDisabledUsers(){
        return databaseHelper.hasTalkedToDisabledUsers();
    }

    public Observable<Channel> queryChannel(final int channelId){
        // Same fallback as the observing variant above, but starts from a one-shot query.
        return databaseHelper.queryChannel(channelId)
                .flatMap(new Func1<Channel, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(Channel channel) {
                        if (channel == null){
                            return fetchChannels()
                                    .flatMapIterable(new Func1<List<Channel>, Iterable<Channel>>() {
                                        @Override
                                        public Iterable<Channel> call(List<Channel> channels) {
                                            return channels;
                                        }
                                    })
                                    .filter(new Func1<Channel, Boolean>() {
                                        @Override
                                        public Boolean call(Channel channel) {
                                            return channel.channelId() == channelId;
                                        }
                                    });
                        }else{
                            return Observable.just(channel);
                        }
                    }
                });
    }

    public Observable<Channel> queryChannelOrDefault(final int channelId){
        // Read once when the method is called, so a later change to the stored default does not
        // affect this stream.
        final int defaultChannelId = preferencesHelper.getMySpaceChannelId();
        return databaseHelper.queryChannel(channelId)
                .flatMap(new Func1<Channel, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(Channel channel) {
                        // A stored channel is checked in order: not joined, encrypted without a
                        // private key, globally hidden, then chatbot health; the first failing
                        // check sends the caller to the default channel.
                        if (channel != null){
                            if (!channel.isJoined()) {
                                // The fallback reuses queryChannel, so a default channel that is
                                // not stored locally is itself fetched from the server.
                                return queryChannel(defaultChannelId);
                            } else if (SyKeyPair.noPrivateKey(preferencesHelper.getKeyPair()) && channel.encrypted() ) {
                                return queryChannel(defaultChannelId);
                            } else if (channel.isGlobalHide()){
                                return queryChannel(defaultChannelId);
                            } else if (channel.isChatBot()){
                                int myUserId = preferencesHelper.getMyUserId();
                                List<Integer> members = channel.members();
                                // A chatbot channel needs two members to find the bot; fewer than
                                // two falls back.
                                if (members == null || members.size() < 2){
                                    return queryChannel(defaultChannelId);
                                }
                                // With members [3, 7] and own id 3 the other user is 7; with [7,
                                // 3] it is also 7.
                                int otherUserId = members.get(0) != myUserId? members.get(0) : members.get(1);
                                // Blocks on the user lookup; a missing, disabled or deleted bot,
                                // or one without an outgoing URL, makes the channel unusable.
                                User otherUser = queryUser(otherUserId).toBlocking().firstOrDefault(null);
                                if (otherUser == null || otherUser.isDisabled() || otherUser.isDeleted()
                                        || !otherUser.hasChatBotOutgoingUrl()) {
                                    return queryChannel(defaultChannelId);
                                }else{
                                    return Observable.just(channel);
                                }
                            } else {
                                return Observable.just(channel);
                            }
                        } else {
                            // the channel of channelId is not in the local database
                            return fetchChannels()
                                .flatMapIterable(new Func1<List<Channel>, Iterable<Channel>>() {
                                    @Override
                                    public Iterable<Channel> call(List<Channel> channels) {
                                        return channels;
                                    }
                                })
                                .filter(new Func1<Channel, Boolean>() {
                                    @Override
                                    public Boolean call(Channel channel) {
                                        // Keeps both candidates in one pass so a single fetch
                                        // serves the requested channel and its fallback.
                                        return channel.channelId() == channelId || channel.channelId() == defaultChannelId;
                                    }
                                })
                                .toList()
                                .map(new Func1<List<Channel>, Channel>() {
                                    @Override
                                    public Channel call(List<Channel> channels) {
                                        // The requested channel wins wherever it appears in the
                                        // list; for example, if channel 5 is not joined and
                                        // default 1 is present, 1 is returned.
                                        if (channels != null && channels.size() != 0) {
                                            Channel defaultChannel = null;
                                            for (Channel ch : channels) {
                                                if (ch.channelId() == channelId && !ch.isGlobalHide() && ch.isJoined()) {
                                                    return ch;
                                                } else if (ch.channelId() == defaultChannelId) {
                                                    // fallback if the requested channel isn't usable
                                                    defaultChannel = ch;
                                                }
                                            }
                                            return defaultChannel;
                                        } else {
                                            // When neither the requested nor the default channel
                                            // comes back from the server, null is emitted.
                                            return null;
                                        }
                                    }
                                });
                        }
                    }
                });
    }

    public Observable<Integer> queryStickerId(String shortcut){
        // Resolves a sticker shortcut string to its stored id.
        return databaseHelper.getStickerId(shortcut);
    }

    public Observable<List<Integer>> observeChannelMemberIds(int channelId){
        // Emits raw member ids, unlike observeChannelMembers which turns them into users.
        return databaseHelper.observeChannelMembers(channelId);
    }

    public Observable<List<User>> observeMembersExcept(List<Integer> members, boolean isChatbot){
        // isChatbot is passed through so the database can pick which kind of users to return
        // besides those listed.
        return databaseHelper.observeMembersExcept(members, isChatbot);
    }

    public Observable<List<User>> observeHumans(){
        return databaseHelper.observeHumans();
    }

    public Observable<List<User>> observeHumansAndChatBots(){
        return databaseHelper.observeHumansAndChatBots();
    }

    public Observable<List<User>> queryHumansAndChatBots(){
        return databaseHelper.queryHumansAndChatBots();
    }

    public Observable<List<User>> observeMembers(List<Integer> members){
        return databaseHelper.observeMembers(members);
    }

    public Observable<List<User>> queryMembers(List<Integer> members){
        return databaseHelper.queryMembers(members);
    }

    public Observable<User> queryMember(int memberId){
        return databaseHelper.queryMember(memberId);
    }

    public Observable<List<Anonymous>> observeAnonymous(){
        return databaseHelper.observeAnonymous();
    }

    public Observable<List<Sticker>> queryEmojis(){
        return databaseHelper.queryEmojis();
    }

    public Observable<List<Sticker>> observeEmojiRecent(){
        // The same database query serves emoji and sticker history, told apart only by this flag.
        boolean isEmoji = true;
        return databaseHelper.observeStickerRecent(isEmoji);
    }

    public Observable<List<Sticker>> observeStickerRecent(){
        boolean isEmoji = false;
        return databaseHelper.observeStickerRecent(isEmoji);
    }

    public Observable<List<Sticker>> observeStickers(int groupId){
        return databaseHelper.observeStickers(groupId);
    }

    public Observable<Post> queryPost(final int channelId, final long postId){
        // Serves from the database when possible; a miss is filled by fetchPost for the given
        // channel.
        return databaseHelper.queryPost(postId)
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        if (post != null) {
                            return Observable.just(post);
                        }else{
                            return fetchPost(channelId, postId);
                        }
                    }
                });
    }

    /**
     * Makes sure the post exists locally, then switches to a live stream of it from the database.
     */
    public Observable<Post> observeAndFetchPost(final int channelId, final long postId){
        return databaseHelper.queryPost(postId)
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        if (post != null) {
                            return Observable.just(post);
                        }else{
                            return fetchPost(channelId, postId);
                        }
                    }
                })
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        // The post emitted by the first step is ignored; only its id is used to
                        // start observing.
                        return observePost(postId);
                    }
                });
    }

    public Observable<Post> queryComment(final int channelId, final long parentId, final long commentId){
        // Looks up a comment by parent and comment id; on a miss it asks the server and uses the
        // first post returned.
        return databaseHelper.queryComment(parentId, commentId)
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        if (post != null) {
                            return Observable.just(post);
                        }else{
                            // The two trailing zeros are passed unchanged to fetchComments.
                            return fetchComments(channelId, parentId, commentId, 0, 0)
                                    .flatMap(new Func1<List<Post>, Observable<Post>>() {
                                        @Override
                                        public Observable<Post> call(List<Post> posts) {
                                            if (posts != null && !posts.isEmpty()){
                                                return Observable.just(posts.get(0));
                                            }else{
                                                return null;
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Same lookup and fetch as queryComment, followed by a switch to the live database stream for
     * that comment.
     */
    public Observable<Post> observeAndFetchComment(final int channelId, final long parentId, final long commentId){
        return databaseHelper.queryComment(parentId, commentId)
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        if (post != null) {
                            return Observable.just(post);
                        }else{
                            return fetchComments(channelId, parentId, commentId, 0, 0)
                                    .flatMap(new Func1<List<Post>, Observable<Post>>() {
                                        @Override
                                        public Observable<Post> call(List<Post> posts) {
                                            if (posts != null && !posts.isEmpty()){
                                                return Observable.just(posts.get(0));
                                            }else{
                                                return null;
                                            }
                                        }
                                    });
                        }
                    }
                })
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        // Subscribed after the first step emits, so the comment is observed only
                        // once it has been found or fetched.
                        return databaseHelper.observeComment(parentId, commentId);
                    }
                });
    }

    public Observable<List<Query>> queryQueries(){
        // Returns the observing stream, so subscribers keep getting saved queries as they change
        // rather than one snapshot.
        return databaseHelper.observeQueries();
    }

    public Observable<Boolean> saveQuery(Query query){
        return databaseHelper.saveQuery(query);
    }

    public Observable<Boolean> deleteQuery(Query query){
        return databaseHelper.deleteQuery(query);
    }

    public Observable<Boolean> setUnread(int channelId, int unreadCount){
        // Stores the given unread count for the channel locally; the server is not told.
        return databaseHelper.setUnread(channelId, unreadCount);
    }

    public Observable<Sticker> updatePositionAndRecent(Sticker sticker){
        // Records use of a sticker so it moves in the recent list; the database returns the
        // updated sticker.
        return databaseHelper.updatePositionAndRecent(sticker);
    }

    public String getConnId(){
        // Reads the current connection id from the socket helper, not from the database.
        return socketHelper.getConnId();
    }

    public void clearDb(){
        // Removes all stored data; cached users, channels and posts must then be fetched again.
        databaseHelper.removeAll();
    }

    public void closeDb(){
        // Closes the database; the query methods above go through the same helper, so calls made
        // after this depend on how it handles a closed database.
        databaseHelper.close();
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
