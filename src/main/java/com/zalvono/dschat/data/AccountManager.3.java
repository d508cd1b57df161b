/*
 * Connects chat actions to the server's web APIs and the local database: post edits, reactions,
 * hashtags, stickers, avatars, invitations, and anonymous or named channels. Each public method
 * first asks apiManager whether the named API is available and fails fast with an ApiException if
 * not. It then calls webApiService or streamService and checks the returned value object with
 * VoUtil.validate. On success it either copies the change into databaseHelper or returns the
 * decoded result. String and list parameters are JSON-encoded with the shared Gson before sending.
 * Local lookups and encryption run eagerly, blocking at call time; network work waits for
 * subscription.
 */
package com.zalvono.dschat.data;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.CompoundVo;
import com.zalvono.dschat.data.vo.chat.AnonymousVo;
import com.zalvono.dschat.data.vo.chat.StickersVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.VoUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;

/**
 * Marked with UserScope, so injection shares one instance within that scope. All collaborators
 * below are reached only through these fields.
 */
@UserScope
public class AccountManager {
    private static final String TAG;

    /**
     * Sends the request/response API calls. Every call passes the Api path, API name, method name
     * and version.
     */
    private WebApiService webApiService;
    /**
     * Fetches binary content, namely stickers and avatars, as raw response bodies.
     */
    private StreamService streamService;
    private DatabaseHelper databaseHelper;
    private PreferencesHelper preferencesHelper;
    /**
     * Looks up an Api by name to get its path and maxVersion. A null result means the API is
     * unavailable, and every method turns that into an error Observable.
     */
    private ApiManager apiManager;

    /**
     * Turns strings, lists and ids into JSON text for request parameters. For example, the message
     * hi is sent as "hi" with the quotes. Gson also parses compound sub-results.
     */
    private Gson gson;

    /**
     * Edits a post on the server and then emits whatever fetchPost produces for the same channel,
     * thread and post ids. threadId may be null and is passed through unchanged.
     */
    public Observable<Post> setPost(int channelId, Long threadId, long postId, String message) {
        final String apiName = "SYNO.Chat.Post";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        // Blocking local lookup on the calling thread. If no channel is cached, the message is
        // sent unencrypted.
        Channel channel = databaseHelper.queryChannel(channelId)
                .toBlocking().firstOrDefault(null);
        if (channel != null && channel.encrypted()) {
            // Decrypts the stored channel key with the user's key pair, then encrypts the message
            // with it. The server therefore only receives ciphertext for encrypted channels.
            SyKeyPair keyPair = preferencesHelper.getKeyPair();
            SodiumHelper sodiumHelper = new SodiumHelper();
            message = sodiumHelper.encryptMessage(message, sodiumHelper.decryptChannelKey(channel.channelKeyEnc(),
                    keyPair.publicKey(), keyPair.privateKey()));
        }

        // Uses version 4 when the server offers it and version 1 otherwise. For example,
        // maxVersion 3 gives 1 and maxVersion 5 gives 4; versions 2 and 3 are never requested.
        int maxVer = 1;
        if (api.maxVersion >= 4) {
            maxVer = 4;
        }

        return webApiService.setPost(api.path, apiName, "set", maxVer,
                channelId, threadId, postId, gson.toJson(message))
                .flatMap(new Func1<BasicVo, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(BasicVo basicVo) {
                        try {
                            // A failed validation turns into an error emission. When that happens,
                            // fetchPost is never called and nothing is refreshed.
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "setPost() failed: ", e);
                            return Observable.error(e);
                        }

                        return fetchPost(channelId, threadId, postId);
                    }
                });
    }

    /**
     * Rewrites the message of a locally stored post or comment without contacting the server. A
     * non-null threadId selects the comment lookup keyed by thread and post id; null selects the
     * top-level post lookup.
     */
    public Observable<Post> setTemp(int channelId, Long threadId, long postId, String message) {
        Observable<Post> observable;
        if (threadId != null) {
            observable = databaseHelper.queryComment(threadId, postId);
        } else {
            observable = databaseHelper.queryPost(postId);
        }
        // Encryption happens before subscription, so the cached text matches what setPost would
        // send for an encrypted channel.
        Channel channel = databaseHelper.queryChannel(channelId)
                .toBlocking().firstOrDefault(null);
        if (channel != null && channel.encrypted()) {
            SyKeyPair keyPair = preferencesHelper.getKeyPair();
            SodiumHelper sodiumHelper = new SodiumHelper();
            message = sodiumHelper.encryptMessage(message, sodiumHelper.decryptChannelKey(channel.channelKeyEnc(),
                    keyPair.publicKey(), keyPair.privateKey()));
        }
        // Copied into a final local so the anonymous Func1 below can capture the possibly
        // encrypted text.
        final String newMessage = message;
        return observable.flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                // Builds a copy of the stored post with only the message replaced, then writes it
                // back. The database's emission becomes the result.
                Post newPost = post.newBuilder().message(newMessage).build();
                return databaseHelper.setPost(newPost);
            }
        });

    }

    /**
     * Deletes a post on the server, and after success removes its comments and then the post
     * itself from the database. The emitted Boolean comes from the final local post delete.
     */
    public Observable<Boolean> deletePost(final long postId) {
        final String apiName = "SYNO.Chat.Post";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return webApiService.deletePost(api.path, apiName, "delete", 1, postId)
                .flatMap(new Func1<BasicVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "deletePost() failed: ", e);
                            return Observable.error(e);
                        }

                        // Comments go before the post so no local comment outlives its parent. The
                        // Boolean from this step is ignored by the next flatMap.
                        return databaseHelper.deleteComments(postId);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Boolean aBoolean) {
                        return databaseHelper.deletePost(postId);
                    }
                });
    }

    /**
     * Local-only removal of the listed comments; no server call and no API check.
     */
    public Observable<Boolean> deleteComments(List<Long> commentIds) {
        return databaseHelper.deleteComments(commentIds);
    }

    /**
     * Local-only removal, used for a post that exists only in the database.
     */
    public Observable<Boolean> deleteTemp(long postId) {
        return databaseHelper.deletePost(postId);
    }

    /**
     * Adds a reaction to a post on the server and emits the response's success flag. Nothing is
     * written locally.
     */
    public Observable<Boolean> setPostReaction(long postId, String reaction, int reactionId, int action) {
        final String apiName = "SYNO.Chat.Post.Reaction";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        Observable<BasicVo> observable;
        // A non-empty reaction string is sent JSON-encoded. Otherwise, including when reaction is
        // null or "", the numeric reactionId is sent instead.
        if (!TextUtils.isEmpty(reaction)) {
            observable = webApiService.setPostReaction(api.path, apiName, "set", 1, postId, gson.toJson(reaction));
        } else {
            observable = webApiService.setPostReaction(api.path, apiName, "set", 1, postId, reactionId);
        }
        return observable.map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo basicVo) {
                // ApiException is rethrown from call() without a throws clause, so it is
                // unchecked; map turns the throw into onError.
                try {
                    VoUtil.validate(apiName, basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "setPostReaction() failed: ", e);
                    throw e;
                }

                return basicVo.success;

            }
        });
    }

    /**
     * Mirror of setPostReaction using the delete method, with the same string-or-id choice. It
     * emits the server's success flag and makes no local change.
     */
    public Observable<Boolean> deletePostReaction(long postId, String reaction, int reactionId, int action) {
        final String apiName = "SYNO.Chat.Post.Reaction";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        Observable<BasicVo> observable;
        if (!TextUtils.isEmpty(reaction)) {
            observable = webApiService.deletePostReaction(api.path, apiName, "delete", 1, postId, gson.toJson(reaction));
        } else {
            observable = webApiService.deletePostReaction(api.path, apiName, "delete", 1, postId, reactionId);
        }
        return observable.map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "deletePostReaction() failed: ", e);
                            throw e;
                        }

                        return basicVo.success;
                    }
                });
    }

    /**
     * Removes a hashtag from a post on the server, then from the local database. The hashtag text
     * is sent as a JSON string.
     */
    public Observable<Boolean> deletePostHashtag(final long postId, final Hashtag hashtag) {
        final String apiName = "SYNO.Chat.Post.Hashtag";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        // The database delete below runs only after the server confirms. A server failure leaves
        // the local hashtag in place.
        return webApiService.deletePostHashtag(api.path, apiName, "delete", 1, postId, gson.toJson(hashtag.hashtag()))
                .flatMap(new Func1<BasicVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "deletePostHashtag() failed: ", e);
                            return Observable.error(e);
                        }
                        return databaseHelper.deletePostHashtag(postId, hashtag);
                    }
                });
    }

    /**
     * Adds a hashtag to a post on the server, then records it locally. This follows the same
     * confirm-then-write order as the delete.
     */
    public Observable<Boolean> setPostHashtag(final long postId, final Hashtag hashtag) {
        final String apiName = "SYNO.Chat.Post.Hashtag";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return webApiService.setPostHashtag(api.path, apiName, "set", 1, postId, gson.toJson(hashtag.hashtag()))
                .flatMap(new Func1<BasicVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "deletePostHashtag() failed: ", e);
                            return Observable.error(e);
                        }
                        return databaseHelper.setPostHashtag(postId, hashtag);
                    }
                });
    }

    /**
     * Downloads the sticker catalogue, flattens it into one list, and stores it. The result is
     * whatever databaseHelper.setStickers emits.
     */
    public Observable<List<Sticker>> fetchStickers() {
        final String apiName = "SYNO.Chat.Sticker";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return webApiService.listSticker(api.path, apiName, "list", 1)
                .flatMap(new Func1<StickersVo, Observable<List<Sticker>>>() {
                    @Override
                    public Observable<List<Sticker>> call(StickersVo stickersVo) {
                        try {
                            VoUtil.validate(apiName, stickersVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "fetchStickers() failed: ", e);
                            return Observable.error(e);
                        }

                        List<Sticker> stickers = new ArrayList<>();

                        // A response with no data or no categories yields an empty list, which is
                        // still passed to setStickers.
                        if (stickersVo.data != null && stickersVo.data.categories != null) {
                            for (StickersVo.CategoryVo categoryVo : stickersVo.data.categories) {

                                // Categories with a null sticker list are skipped. For example,
                                // categories holding 3 stickers, null and 2 stickers produce 5
                                // Sticker objects.
                                if (categoryVo.stickers != null) {

                                    int categoryId = categoryVo.categoryId;
                                    boolean isEmoji = categoryVo.isEmoji;
                                    String categoryName = categoryVo.name;

                                    for (StickersVo.StickerVo stickerVo : categoryVo.stickers) {
                                        // Each sticker carries its category's id, name and emoji
                                        // flag, copied from the enclosing category.
                                        Sticker sticker = new Sticker.Builder()
                                                .categoryId(categoryId)
                                                .isEmoji(isEmoji)
                                                .categoryName(categoryName)
                                                .stickerId(stickerVo.stickerId)
                                                .name(stickerVo.name)
                                                .keywords(stickerVo.keywords)
                                                .supportSkin(stickerVo.supportSkin)
                                                .build();
                                        stickers.add(sticker);
                                    }
                                }
                            }
                        }

                        return databaseHelper.setStickers(stickers);
                    }
                });
    }

    /**
     * Resolves a sticker name to its id with queryStickerId, then streams the image at the
     * requested size.
     */
    public Observable<InputStream> fetchSticker(String name, final String size) {
        final String apiName = "SYNO.Chat.Sticker";

        // The Api's path is not used by the stream call. The lookup only makes the method fail
        // when the sticker API is unavailable.
        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return queryStickerId(name)
                .flatMap(new Func1<Integer, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(Integer stickerId) {
                        return streamService.getSticker(stickerId, size);
                    }
                })
                .map(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        // The stream is backed by the open OkHttp response body, so the subscriber
                        // reads it and closes it.
                        return responseBody.byteStream();
                    }
                });
    }

    /**
     * Same as the name-based variant, but skips the id lookup. The sticker API must still be
     * available.
     */
    public Observable<InputStream> fetchSticker(int stickerId, String size) {
        final String apiName = "SYNO.Chat.Sticker";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return streamService.getSticker(stickerId, size)
                .map(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        return responseBody.byteStream();
                    }
                });
    }

    /**
     * Streams a user's avatar at the given size. lastUpdate is passed through to the stream
     * service unchanged.
     */
    public Observable<InputStream> fetchAvatar(int userId, String size, long lastUpdate) {
        final String apiName = "SYNO.Chat.User.Avatar";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return streamService.getAvatar(api.path, apiName, "get", 1, userId, size, lastUpdate)
                .map(new Func1<ResponseBody, InputStream>() {
                    @Override
                    public InputStream call(ResponseBody responseBody) {
                        // The caller takes ownership of this stream and should close it once it
                        // has been read.
                        return responseBody.byteStream();
                    }
                });
    }

    /**
     * Invites users and email addresses to a named channel. After the server confirms, the invited
     * user ids are added as channel members locally; email invitees are not stored. invitees must
     * be non-null.
     */
    public Observable<Boolean> inviteNamed(final int channelId, List<User> invitees, List<String> emails) {
        final String apiName = "SYNO.Chat.Channel.Named";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        // Only user ids are sent. For example, users 5 and 9 become the JSON array [5,9].
        final List<Integer> invitees_ = new ArrayList<>();
        for (User invitee : invitees) {
            invitees_.add(invitee.userId());
        }

        String emails_ = null;
        // The emails parameter stays null when the list is null or empty, so only a non-empty list
        // is JSON-encoded and sent.
        if (emails != null && !emails.isEmpty()) {
            emails_ = gson.toJson(emails);
        }

        return webApiService.inviteNamed(api.path, apiName, "invite", 1, channelId, gson.toJson(invitees_), emails_)
                .flatMap(new Func1<BasicVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "inviteNamed() failed: ", e);
                            return Observable.error(e);
                        }

                        return databaseHelper.inviteChannelMember(channelId, invitees_);
                    }
                });
    }

    // may create a new channel or return an existing channel id
    public Observable<Integer> initiateAnonymous(int friendId) {
        // The friend plus the current user make up the two-person member list.
        List<Integer> userIds = new ArrayList<>();
        userIds.add(friendId);
        userIds.add(preferencesHelper.getMyUserId());

        return queryMembers(userIds)
                .flatMap(new Func1<List<User>, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(List<User> members) {
                        // Always asks for an unencrypted channel, which may match an existing
                        // unencrypted one locally.
                        return initiateAnonymous(members, false);
                    }
                });
    }

    /**
     * Returns the id of a channel with exactly these members and this encryption flag. It uses the
     * local database first and asks the server to create the channel only when no local match
     * exists.
     */
    public Observable<Integer> initiateAnonymous(List<User> members, boolean encrypted) {
        //Query if the channel exist first
        List<Integer> memberIds = Observable.from(members)
                .map(new Func1<User, Integer>() {
                    @Override
                    public Integer call(User user) {
                        return user.userId();
                    }
                }).toList().toBlocking().firstOrDefault(Collections.emptyList());

        Channel channel = databaseHelper.queryChannel(memberIds, encrypted)
                .toBlocking().firstOrDefault(null);
        // A local hit needs no network access and no API check, so it works even when the
        // anonymous-channel API is unavailable.
        if (channel != null) {
            return Observable.just(channel.channelId());
        }

        final String apiName = "SYNO.Chat.Channel.Anonymous";
        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        // one channel key, encrypted for each member
        List<String> encryptedChannelKeys = null;
        // For an encrypted channel, one fresh key is generated and encrypted with each member's
        // public key. The list order matches memberIds, so entry i belongs to member i.
        if (encrypted) {
            final SodiumHelper sodiumHelper = new SodiumHelper();
            final String channelKey = sodiumHelper.genChannelKey();
            encryptedChannelKeys = Observable.from(members)
                    .map(new Func1<User, String>() {
                        @Override
                        public String call(User user) {
                            return sodiumHelper.encryptChannelKey(channelKey, user.publicKey());
                        }
                    })
                    .toList().toBlocking().firstOrDefault(null);
        }

        // When encrypted is false the keys list is null, and Gson serialises it as the text null.
        return webApiService.initiateAnonymous(api.path, apiName, "initiate", 1,
                gson.toJson(memberIds), gson.toJson(encryptedChannelKeys), encrypted)
                .flatMap(new Func1<AnonymousVo, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(AnonymousVo anonymousVo) {
                        try {
                            VoUtil.validate(apiName, anonymousVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "initiateAnonymous() failed: ", e);
                            return Observable.error(e);
                        }

                        // Emits the channel id from the server response. It is not written to the
                        // local database here.
                        return Observable.just(anonymousVo.data.channelId);
                    }
                });
    }

    /**
     * Opens one unencrypted two-person channel between the current user and each given member,
     * using a single batched request. It emits the resulting channel ids. Unlike
     * initiateAnonymous, it does not check for existing channels locally first.
     */
    public Observable<List<Integer>> initiateMultipleAnonymous(List<User> members) {
        List<Integer> memberIds = Observable.from(members)
                .map(new Func1<User, Integer>() {
                    @Override
                    public Integer call(User user) {
                        return user.userId();
                    }
                }).toList().toBlocking().firstOrDefault(Collections.emptyList());

        String apiName = "SYNO.Chat.Channel.Anonymous";
        // Both the anonymous-channel API and the batch entry API must be available. Only the entry
        // API's path is used for the request.
        Api anon = apiManager.get(apiName);
        if (anon == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        apiName = "SYNO.Entry.Request";
        Api entry = apiManager.get(apiName);
        if (entry == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        int myId =  preferencesHelper.getMyUserId();

        // one anonymous-channel request per member, sent as a single compound request
        List<JsonObject> compound = new ArrayList<>();
        // For members 5 and 7 with myId 1, this builds two sub-requests whose user_ids are [5,1]
        // and [7,1]. Both are marked unencrypted.
        for (int memberId : memberIds) {
            JsonObject param = new JsonObject();
            param.addProperty("api", "SYNO.Chat.Channel.Anonymous");
            param.addProperty("method", "initiate");
            param.addProperty("version", 1);

            JsonArray users = new JsonArray();
            users.add(memberId);
            users.add(myId);

            param.add("user_ids", users);
            param.addProperty("encrypted", false);
            compound.add(param);
        }

        Map<String,String> params = new HashMap<>();
        params.put("compound", gson.toJson(compound));
        // Sent as form parameters to version 2 of the entry API. The parallel mode asks the server
        // to run the sub-requests independently.
        params.put("mode", "parallel");

        return webApiService.initiateMultipleAnonymous(entry.path, "SYNO.Entry.Request", "request", 2, params)
                .flatMap(new Func1<CompoundVo, Observable<List<Integer>>>() {
                    @Override
                    public Observable<List<Integer>> call(CompoundVo compoundVo) {
                        try {
                            // Validates the outer batch response first. The sub-results are then
                            // parsed one by one.
                            VoUtil.validate("SYNO.Entry.Request", compoundVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "initiateMultipleAnonymous() failed: ", e);
                            return Observable.error(e);
                        }

                        List<Integer> channelIds = new ArrayList<>();

                        if (compoundVo.data != null && compoundVo.data.result != null) {
                            for (JsonObject json : compoundVo.data.result) {
                                // Each sub-result is parsed as an AnonymousVo. A single failed
                                // validation fails the whole Observable, and any ids already
                                // gathered are discarded.
                                AnonymousVo anonymousVo = gson.fromJson(json, AnonymousVo.class);
                                try {
                                    VoUtil.validate("SYNO.Chat.Channel.Anonymous", anonymousVo);
                                } catch (ApiException e) {
                                    Log.e(TAG, "initiateMultipleAnonymous() failed: ", e);
                                    return Observable.error(e);
                                }

                                // Results without data are skipped, so the list can be shorter
                                // than memberIds. It keeps server order and cannot be matched back
                                // to members by index.
                                if (anonymousVo.data != null) {
                                    channelIds.add(anonymousVo.data.channelId);
                                }
                            }
                        }
                        return Observable.just(channelIds);
                    }
                });
    }

    /**
     * Turns an anonymous channel into a named one with the given name and purpose. It emits the
     * server's success flag and makes no local change.
     */
    public Observable<Boolean> promoteChannel(int channelId, String name, String purpose) {
        final String apiName = "SYNO.Chat.Channel.Anonymous";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        // Promote needs version 2 or later. An older server fails with code 104 before any request
        // is made.
        if (api.maxVersion < 2) {
            return Observable.error(new ApiException(apiName, 104, "no method: promote"));
        }

        return webApiService.promoteChannel(api.path, apiName, "promote", 2, channelId, gson.toJson(name), gson.toJson(purpose))
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "promote channel failed: ", e);
                            throw e;
                        }

                        return basicVo.success;
                    }
                });
    }

    /**
     * Archives a channel on the server using version 2, which is required just as for promote. It
     * emits the success flag and updates nothing locally.
     */
    public Observable<Boolean> archiveChannel(int channelId) {
        final String apiName = "SYNO.Chat.Channel";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        if (api.maxVersion < 2) {
            return Observable.error(new ApiException(apiName, 104, "no method: archive"));
        }

        return webApiService.archiveChannel(api.path, apiName, "archive", 2, channelId)
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "archive channel failed: ", e);
                            throw e;
                        }

                        return basicVo.success;
                    }
                });
    }

    /**
     * Closes a channel on the server, then emits whatever databaseHelper.closeChannel returns for
     * that channel.
     */
    public Observable<Channel> closeChannel(final int channelId) {
        final String apiName = "SYNO.Chat.Channel";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        if (api.maxVersion < 2) {
            return Observable.error(new ApiException(apiName, 104, "no method: close"));
        }

        // Reads the connection id when the method is called, not when the Observable is
        // subscribed, and passes it with the close request.
        String connId = getConnId();
        return webApiService.closeChannel(api.path, apiName, "close", 2, channelId, connId)
                .flatMap(new Func1<BasicVo, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "close channel failed: ", e);
                            // Throwing here, rather than returning Observable.error as other
                            // flatMaps do, still reaches the subscriber as onError, because the
                            // exception is unchecked.
                            throw e;
                        }

                        return databaseHelper.closeChannel(channelId);
                    }
                });
    }

    /**
     * Stars a post on the server, then marks it starred locally. The emitted Post is whatever
     * databaseHelper.starPost returns.
     */
    public Observable<Post> starPost(final long postId) {
        final String apiName = "SYNO.Chat.Post";

        Api api = apiManager.get(apiName);
        if (api == null) {
            return Observable.error(new ApiException(apiName, 102, "no api: " + apiName));
        }

        return webApiService.starPost(api.path, apiName, "star", 1, postId)
                .flatMap(new Func1<BasicVo, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(BasicVo basicVo) {
                        try {
                            // On failure the local star is not applied, so the database only
                            // reflects stars the server has accepted.
                            VoUtil.validate(apiName, basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "starPost() failed: ", e);
                            return Observable.error(e);
                        }

                        return databaseHelper.starPost(postId);
                    }
                });
    }

}
