/*
 * Wraps the chat server's web API calls for posts, channels and archives in RxJava Observables and
 * converts the responses into model objects, handing most post results to databaseHelper. Each
 * public method first looks up its API descriptor in apiManager and returns an ApiException error
 * Observable at once when it is absent. It then picks a protocol version from the descriptor's
 * maxVersion and calls webApiService, or okHttpClient directly for file uploads. Responses pass
 * VoUtil.validate before conversion, so a server-side error surfaces as an ApiException on the
 * stream. For encrypted channels, the channel key is unwrapped with the key pair from
 * preferencesHelper and used through SodiumHelper to encrypt outgoing text and file names, or to
 * rewrap the key for another member. createServerPost consumes a Post such as the one
 * createTempPost emits, keeping its tmpPostId, and stores either the server's version or a failed
 * copy.
 */
package com.zalvono.dschat.data;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Archive;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.CompoundVo;
import com.zalvono.dschat.data.vo.chat.ApiPostVo;
import com.zalvono.dschat.data.vo.chat.ArchiveVo;
import com.zalvono.dschat.data.vo.chat.ArchivesVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.PostsVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.SyMultipartBody;
import com.zalvono.dschat.util.SyRequestBody;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.functions.Func1;

@UserScope
public class AccountManager {
    private static final String TAG;

    /**
     * Source of the user's key pair, the base URL, the user id and the clock offset; read on every
     * call rather than cached here.
     */
    private PreferencesHelper preferencesHelper;
    private DatabaseHelper databaseHelper;

    /**
     * Resolves an API name to its descriptor (path and maxVersion); a null result is reported as
     * an ApiException with code 102 before any request is made.
     */
    private ApiManager apiManager;

    private WebApiService webApiService;

    private Gson gson;
    /**
     * Used only by createPost, which needs a hand-built multipart request with a progress listener
     * instead of a webApiService call.
     */
    private OkHttpClient okHttpClient;

    /**
     * Gives the member recruiterId access to an encrypted channel: the channel key is decrypted
     * with this user's key pair and re-encrypted for the recruiter's public key before the rescue
     * request is sent. Emits true on success.
     */
    public Observable<Boolean> rescueChannel(
            final Channel channel,
            final int recruiterId
    ) {
        final Api api = apiManager.get("SYNO.Chat.Channel");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: " + "SYNO.Chat.Channel"));
        }

        // The member lookup runs first because the recruiter's public key is needed to wrap the
        // key; if queryMember emits nothing, no request is sent and the Observable completes
        // empty.
        return databaseHelper.queryMember(recruiterId)
                .flatMap(new Func1<User, Observable<BasicVo>>() {
                    @Override
                    public Observable<BasicVo> call(User user) {
                        SodiumHelper sodiumHelper = new SodiumHelper();
                        SyKeyPair keyPair = preferencesHelper.getKeyPair();
                        // Unwraps the channel key using this user's own public and private key;
                        // the plain key exists only inside this call.
                        byte[] channelKey = sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                        String channelKeyEnc = sodiumHelper.encryptChannelKey(channelKey, user.publicKey());
                        // The wrapped key is passed through gson.toJson, so the server receives it
                        // as a quoted JSON string rather than the raw text.
                        return webApiService.rescueChannel(api.path, "SYNO.Chat.Channel", "rescue", 1, recruiterId, channel.channelId(), gson.toJson(channelKeyEnc));
                    }
                })
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Channel", vo);
                        } catch (ApiException e) {
                            Log.e(TAG, "rescueChannel() failed: ", e);
                            // Rethrowing from inside map works because call() declares no checked
                            // exceptions, so ApiException is unchecked; RxJava turns the throw
                            // into an onError on the returned stream.
                            throw e;
                        }
                        return true;
                    }
                });
    }

    /**
     * Lists only image posts around an anchor post, returning the converted posts directly without
     * touching databaseHelper.
     */
    public Observable<List<Post>> fetchImagePosts(
            final Long fromPostId,
            final Long fromThreadId,
            final int channelId,
            final int prevCount,
            final int nextCount
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        // A negative id is treated as "no anchor" and sent as null; zero and positive ids pass
        // through. Example: fromPostId -5 becomes null, 0 stays 0.
        final Long postId = (fromPostId != null && fromPostId < 0) ? null : fromPostId;
        final Long threadId = (fromThreadId != null && fromThreadId < 0) ? null : fromThreadId;

        // Uses the highest version up to 3 the server offers: maxVersion 5 gives 3, 2 gives 2, and
        // 1 or less gives 1.
        int version = api.maxVersion >= 3 ? 3 : api.maxVersion >= 2 ? 2 : 1;

        // Both the filter and the field list are sent JSON-encoded, e.g. the filter becomes
        // ["image"].
        List<String> filter = new ArrayList<>();
        filter.add("image");

        List<String> fields = new ArrayList<>();
        // Restricts the response to the fields that build an image post; other Post fields stay at
        // whatever the Builder defaults them to.
        for (String str : new String[]{"post_id", "file_props", "message", "thread_id", "channel_id"}) {
            fields.add(str);
        }

        return webApiService.listImagePosts(api.path, "SYNO.Chat.Post", "list", version,
                postId, threadId, channelId, prevCount, nextCount, gson.toJson(filter), gson.toJson(fields))
                .flatMap(new Func1<PostsVo, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(PostsVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post", vo);
                        } catch (ApiException e) {
                            Log.e(TAG, "listImagePosts() failed: ", e);
                            return Observable.error(e);
                        }

                        List<Post> posts = new ArrayList<>();
                        // Missing data or a missing posts array yields an empty list rather than
                        // an error.
                        if (vo.data != null && vo.data.posts != null) {
                            for (PostVo pvo : vo.data.posts) {
                                Post post = new Post.Builder().create(pvo).build();
                                posts.add(post);
                            }
                        }

                        return Observable.just(posts);
                    }
                });
    }

    /**
     * Loads posts around fromPostId in a channel, asking for thread information, and emits the
     * Observable returned by databaseHelper.setPosts with the converted list.
     */
    public Observable<List<Post>> fetchPosts(
            final Long fromPostId,
            final int channelId,
            final int prevCount,
            final int nextCount
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        final Long postId = (fromPostId != null && fromPostId < 0) ? null : fromPostId;

        // Only versions 1 and 2 are used here even if the server offers more.
        int version = api.maxVersion >= 2 ? 2 : 1;

        List<String> has = new ArrayList<>();
        has.add("thread");

        // The null argument is the thread-id slot, so this lists channel-level posts rather than
        // the posts of a thread.
        return webApiService.listPosts(api.path, "SYNO.Chat.Post", "list", version, postId, null, channelId, prevCount,
                nextCount, has).flatMap(new Func1<PostsVo, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(PostsVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchPosts() failed: ", e);
                    return Observable.error(e);
                }

                List<Post> posts = new ArrayList<>();
                if (vo.data != null && vo.data.posts != null) {
                    for (PostVo pvo : vo.data.posts) {
                        Post post = new Post.Builder().create(pvo).build();
                        posts.add(post);
                    }
                }

                return databaseHelper.setPosts(posts);
            }
        });
    }

    /**
     * Same request as fetchPosts, but the result goes to databaseHelper.resetPosts together with
     * channelId instead of setPosts, so a caller picks between the two by how the stored posts for
     * the channel should be treated.
     */
    public Observable<List<Post>> fetchServerPostsAndReset(
            final Long fromPostId,
            final int channelId,
            final int prevCount,
            final int nextCount
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        final Long postId = (fromPostId != null && fromPostId < 0) ? null : fromPostId;

        int version = api.maxVersion >= 2 ? 2 : 1;

        List<String> has = new ArrayList<>();
        has.add("thread");

        return webApiService.listPosts(api.path, "SYNO.Chat.Post", "list", version, postId, null, channelId, prevCount,
                nextCount, has).flatMap(new Func1<PostsVo, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(PostsVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchServerPostsAndReset() failed: ", e);
                    return Observable.error(e);
                }

                List<Post> posts = new ArrayList<>();
                if (vo.data != null && vo.data.posts != null) {
                    for (PostVo pvo : vo.data.posts) {
                        Post post = new Post.Builder().create(pvo).build();
                        posts.add(post);
                    }
                }

                // channelId is passed alongside the list, so the call is scoped to the channel
                // even when the server returns no posts.
                return databaseHelper.resetPosts(channelId, posts);
            }
        });
    }

    /**
     * Convenience overload for a post outside any thread; passes null as the thread id.
     */
    public Observable<Post> fetchPost(int channelId, long fromPostId) {
        return fetchPost(channelId, null, fromPostId);
    }

    /**
     * Fetches the single post fromPostId by asking for zero posts before and after it, and stores
     * it through databaseHelper.setPost.
     */
    public Observable<Post> fetchPost(
            final int channelId,
            final Long fromThreadId,
            final long fromPostId
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        int version = api.maxVersion >= 2 ? 2 : 1;

        List<String> has = new ArrayList<>();
        has.add("thread");

        return webApiService.listPosts(api.path, "SYNO.Chat.Post", "list", version, fromPostId,
                fromThreadId, channelId, 0, 0, has)
                .flatMap(new Func1<PostsVo, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(PostsVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post", vo);
                        } catch (ApiException e) {
                            Log.e(TAG, "fetchPost() failed: ", e);
                            return Observable.error(e);
                        }

                        // Only the first returned post is used; an empty or missing array
                        // completes the stream without emitting, so subscribers must handle
                        // completion with no item.
                        if (vo.data != null && vo.data.posts != null && vo.data.posts.length > 0) {
                            PostVo pvo = vo.data.posts[0];
                            Post post = new Post.Builder().create(pvo).build();
                            return databaseHelper.setPost(post);
                        }

                        return Observable.empty();
                    }
                });
    }

    /**
     * Checks a batch of post ids in one compound request and emits the ids the server did not
     * return as a valid post. Posts that do come back are passed to databaseHelper.setPost along
     * the way.
     */
    public Observable<List<Long>> fetchInValidPostIds(final int channelId, final List<Long> postIds) {
        Api postApi = apiManager.get("SYNO.Chat.Post");
        if (postApi == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        // The batch goes through SYNO.Entry.Request, so both APIs must be available; either
        // missing fails the whole call before any request.
        Api entryApi = apiManager.get("SYNO.Entry.Request");
        if (entryApi == null) {
            return Observable.error(new ApiException("SYNO.Entry.Request", 102, "no api: " + "SYNO.Entry.Request"));
        }

        int version = postApi.maxVersion >= 2 ? 2 : 1;

        List<String> has = new ArrayList<>();
        has.add("thread");

        // Builds one SYNO.Chat.Post list sub-request per id, each anchored on that id with zero
        // neighbours. The has list is JSON-encoded into a string inside each object. An empty
        // postIds list sends an empty compound array.
        List<JsonObject> apis = new ArrayList<>();
        for (Long postId : postIds) {
            JsonObject json = new JsonObject();
            json.addProperty("api", "SYNO.Chat.Post");
            json.addProperty("method", "list");
            json.addProperty("version", version);
            json.addProperty("channel_id", channelId);
            json.addProperty("post_id", postId);
            json.addProperty("prev_count", 0);
            json.addProperty("next_count", 0);
            json.addProperty("has", gson.toJson(has));
            apis.add(json);
        }

        Map<String, String> params = new HashMap<>();
        params.put("compound", gson.toJson(apis));
        // Parallel mode asks the server to run the sub-requests independently, so one failing id
        // does not stop the others.
        params.put("mode", "parallel");

        // Entry.Request is always called with version 2, regardless of its maxVersion.
        return webApiService.fetchMultiplePost(entryApi.path, "SYNO.Entry.Request", "request", 2, params)
                .flatMap(new Func1<CompoundVo, Observable<List<Long>>>() {
                    @Override
                    public Observable<List<Long>> call(CompoundVo vo) {
                        try {
                            VoUtil.validate("SYNO.Entry.Request", vo);
                        } catch (ApiException e) {
                            Log.e(TAG, "fetchInValidPostIds() failed: ", e);
                            return Observable.error(e);
                        }

                        List<Long> validatePostIds = new ArrayList<>();
                        if (vo.data != null) {
                            List<JsonObject> results = vo.data.result;
                            if (results != null) {
                                for (JsonObject data : results) {
                                    // Each compound result is parsed as its own PostsVo, because
                                    // every sub-request carries its own success or error status.
                                    PostsVo pvo = gson.fromJson(data, PostsVo.class);
                                    try {
                                        VoUtil.validate("SYNO.Chat.Post", pvo);
                                        if (pvo.data != null && pvo.data.posts != null && pvo.data.posts.length > 0) {
                                            PostVo vo2 = pvo.data.posts[0];
                                            Post post = new Post.Builder().create(vo2).build();
                                            // The Observable returned by setPost is not subscribed
                                            // here.
                                            databaseHelper.setPost(post);
                                            // The id recorded is the returned post's own postId,
                                            // which is what is later subtracted from the requested
                                            // ids.
                                            validatePostIds.add(post.postId());
                                        }
                                    } catch (ApiException e) {
                                        // skip
                                    }
                                }
                            }
                        }

                        // Copies the requested ids and removes every one that came back valid.
                        // Example: requesting [10, 11, 12] with results for 10 and 12 emits [11].
                        // removeAll drops every occurrence, so duplicate ids are removed together.
                        List<Long> toBeRemoved = new ArrayList<>(postIds);
                        toBeRemoved.removeAll(validatePostIds);

                        return Observable.just(toBeRemoved);
                    }
                });
    }

    /**
     * Loads comments of a thread and emits the Observable from databaseHelper.setPosts with the
     * converted comments.
     */
    public Observable<List<Post>> fetchComments(
            final int channelId,
            final Long fromCommentId,
            final Long toCommentId,
            final int prevCount,
            final int nextCount
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        int version = api.maxVersion >= 2 ? 2 : 1;

        // toCommentId goes into the post-id slot and fromCommentId into the thread-id slot of
        // listPosts, the same slots fetchPost uses for its post and thread ids. Unlike the post
        // listings, no has filter is sent.
        return webApiService.listPosts(api.path, "SYNO.Chat.Post", "list", version, toCommentId, fromCommentId, channelId, prevCount,
                nextCount, null).flatMap(new Func1<PostsVo, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(PostsVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchComments() failed: ", e);
                    return Observable.error(e);
                }

                List<Post> comments = new ArrayList<>();
                if (vo.data != null && vo.data.posts != null) {
                    for (PostVo cvo : vo.data.posts) {
                        Post comment = new Post.Builder().create(cvo).build();
                        comments.add(comment);
                    }
                }

                return databaseHelper.setPosts(comments);
            }
        });
    }

    /**
     * Same request as fetchComments, but the converted list goes to
     * databaseHelper.resetCommentPosts with the channel id instead of setPosts.
     */
    public Observable<List<Post>> fetchCommentsAndReset(
            final int channelId,
            final Long fromCommentId,
            final Long toCommentId,
            final int prevCount,
            final int nextCount
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        int version = api.maxVersion >= 2 ? 2 : 1;

        return webApiService.listPosts(api.path, "SYNO.Chat.Post", "list", version, toCommentId, fromCommentId, channelId, prevCount,
                nextCount, null).flatMap(new Func1<PostsVo, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(PostsVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchCommentsAndReset() failed: ", e);
                    return Observable.error(e);
                }

                List<Post> comments = new ArrayList<>();
                if (vo.data != null && vo.data.posts != null) {
                    for (PostVo cvo : vo.data.posts) {
                        Post comment = new Post.Builder().create(cvo).build();
                        comments.add(comment);
                    }
                }

                return databaseHelper.resetCommentPosts(channelId, comments);
            }
        });
    }

    /**
     * Lists archives with version 1 and returns them directly without touching databaseHelper.
     */
    public Observable<List<Archive>> fetchArchives() {
        Api api = apiManager.get("SYNO.Chat.Archive");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Archive", 102, "no api: " + "SYNO.Chat.Archive"));
        }
        
        // gson.toJson on a plain String yields a quoted JSON string, so the parameter is sent as
        // "encrypted" with the quotes.
        return webApiService.listArchives(api.path, "SYNO.Chat.Archive", "list", 1, gson.toJson("encrypted"))
                .flatMap(new Func1<ArchivesVo, Observable<List<Archive>>>() {
                    @Override
                    public Observable<List<Archive>> call(ArchivesVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Archive", vo);
                        } catch (ApiException e) {
                            Log.e(TAG, "fetchArchives() failed: ", e);
                            return Observable.error(e);
                        }
                        // Empty or missing archive data produces an empty list, not an error.
                        List<Archive> archives = new ArrayList<>();
                        if (vo.data != null && vo.data.archives != null) {
                            for (ArchiveVo avo : vo.data.archives) {
                                Archive archive = new Archive.Builder().create(avo).build();
                                archives.add(archive);
                            }
                        }
                        return Observable.just(archives);
                    }
                });
    }

    /**
     * Convenience overload for a post outside any thread.
     */
    public Observable<Post> createTempPost(
            final int channelId,
            final String message,
            final String type
    ) {
        return createTempPost(channelId, null, message, type);
    }

    /**
     * Builds a local placeholder post in state 1 before anything is sent to the server and stores
     * it through databaseHelper.setPost. The current time serves as both postId and tmpPostId.
     */
    public Observable<Post> createTempPost(
            final int channelId,
            final Long threadId,
            final String message,
            final String type
    ) {
        // tmpPostId and currentTime come from two separate clock reads, so they can differ by a
        // millisecond; only tmpPostId is used as an identifier.
        final long tmpPostId = System.currentTimeMillis();
        final long currentTime = System.currentTimeMillis();
        // Shifts the local clock by the stored server offset. Example: local time 1000000 with a
        // time diff of -250 gives createAt 999750.
        final long createTime = currentTime + preferencesHelper.getTimeDiff();

        // If queryChannel emits nothing, no placeholder is built or stored and the stream
        // completes empty.
        return databaseHelper.queryChannel(channelId)
                .map(new Func1<Channel, Post>() {
                    @Override
                    public Post call(Channel channel) {
                        Post.Builder builder = new Post.Builder()
                                .channelId(channelId)
                                .postId(tmpPostId)
                                .tmpPostId(tmpPostId)
                                .creatorId(preferencesHelper.getMyUserId())
                                .createAt(createTime)
                                .threadId((threadId != null) ? threadId : 0L)
                                .type(type)
                                .state(1);

                        String tmpMessage = message;
                        // A null channel is treated as unencrypted and the message is kept as
                        // plain text.
                        if (channel != null && channel.encrypted()) {
                            SyKeyPair keyPair = preferencesHelper.getKeyPair();
                            SodiumHelper sodiumHelper = new SodiumHelper();
                            byte[] channelKey = sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                            tmpMessage = sodiumHelper.encryptMessage(message, channelKey);
                            // Marks the placeholder's prop as encrypted so the stored message is
                            // known to be ciphertext.
                            builder.prop(new Prop.Builder().encrypted(true).build());
                        }
                        builder.message(tmpMessage);
                        return builder.build();
                    }
                })
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        return databaseHelper.setPost(post);
                    }
                });
    }

    public Observable<Post> createServerPost(final Post tmpPost) {
        return createServerPost(tmpPost, false);
    }

    /**
     * Sends tmpPost to the server and always ends by storing one Post: the server's post in state
     * 0 carrying the same tmpPostId, or a copy of tmpPost in state 2 on any failure.
     */
    public Observable<Post> createServerPost(final Post tmpPost, final boolean withForward) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        // Jumps straight from version 1 to 4; servers offering only 2 or 3 get version 1.
        int version = api.maxVersion >= 4 ? 4 : 1;

        final int channelId = tmpPost.channelId();
        final long tmpPostId = tmpPost.tmpPostId();
        final String connId = getConnId() ;
        // Thread id 0 means "no thread" and is sent as null.
        final Long threadId = (tmpPost.threadId() != 0) ? tmpPost.threadId() : null;
        String type = tmpPost.type();
        String message = tmpPost.message();

        // The channel lookup blocks the calling thread and runs when this method is called, not
        // when the result is subscribed.
        Channel channel = databaseHelper.queryChannel(channelId).toBlocking().firstOrDefault(null);
        if (channel != null) {
            if (channel.encrypted()) {
                SyKeyPair keyPair = preferencesHelper.getKeyPair();
                SodiumHelper sodiumHelper = new SodiumHelper();
                byte[] channelKey = sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                // Encrypts tmpPost.message() with the channel key, replacing the plain message
                // taken above; an unencrypted or unknown channel sends the message as is.
                message = sodiumHelper.encryptMessage(tmpPost.message(), channelKey);
            }
        }

        // connId and message are passed through gson.toJson, so both reach the server as quoted
        // JSON strings.
        return webApiService.createPost(api.path, "SYNO.Chat.Post", "create", version, channelId, gson.toJson(connId), threadId, type, gson.toJson(message), withForward)
                .map(new Func1<ApiPostVo, Post>() {
                    @Override
                    public Post call(ApiPostVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post", vo);
                        } catch (ApiException e) {
                            // For error code 413 a ChannelEvent.globalHide for the channel is
                            // posted on the default EventBus before the error is rethrown.
                            if (e.getError() == 413) {
                                EventBus.getDefault().post(ChannelEvent.globalHide(tmpPost.channelId()));
                            }
                            Log.e(TAG, "createServerPost() failed: ", e);
                            throw e;
                        }
                        // Copies tmpPostId onto the server's post so the stored result can be
                        // matched back to the placeholder.
                        return new Post.Builder().create(vo.data).tmpPostId(tmpPostId).state(0).build();
                    }
                })
                .onErrorReturn(new Func1<Throwable, Post>() {
                    @Override
                    public Post call(Throwable throwable) {
                        return tmpPost.newBuilder().state(2).build();
                    }
                })
                .flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        return databaseHelper.setPost(post);
                    }
                });
    }

    /**
     * Uploads a file post with a multipart request through okHttpClient and stores the server's
     * post via databaseHelper.setPost. The upload runs synchronously on the calling thread when
     * this method is called, not on subscription.
     */
    public Observable<Post> createPost(
            final int channelId,
            final String connId,
            final long threadId,
            String message,
            String fileName,
            final File file,
            final boolean withForward,
            final SyRequestBody.ProgressListener progressListener
    ) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: " + "SYNO.Chat.Post"));
        }

        // As in createServerPost, only versions 4 and 1 are used.
        final int version = api.maxVersion >= 4 ? 4 : 1;

        // Every parameter except the form fields goes into the URL query, built on the stored base
        // URL under webapi/ plus the API path.
        HttpUrl.Builder builder = preferencesHelper.getBaseUrl().newBuilder()
                .addPathSegments("webapi/" + api.path)
                .addQueryParameter("api", "SYNO.Chat.Post")
                .addQueryParameter("method", "create")
                .addQueryParameter("version", Integer.toString(version))
                .addQueryParameter("channel_id", Integer.toString(channelId));
        // A threadId of 0 or below omits thread_id, posting to the channel itself.
        if (threadId > 0) {
            builder.addQueryParameter("thread_id", Long.toString(threadId));
        }
        // is_thread is added only when withForward is true and is never sent as false.
        if (withForward) {
            builder.addQueryParameter("is_thread", Boolean.toString(true));
        }
        HttpUrl url = builder.build();

        // Blocking channel lookup; a null channel leaves both the message and the file name
        // unencrypted.
        Channel channel = databaseHelper.queryChannel(channelId).toBlocking().firstOrDefault(null);
        if (channel != null) {
            if (channel.encrypted()) {
                SyKeyPair keyPair = preferencesHelper.getKeyPair();
                SodiumHelper sodiumHelper = new SodiumHelper();
                byte[] channelKey = sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                message = sodiumHelper.encryptMessage(message, channelKey);
                // The file name is encrypted with the same channel key, so the server only sees
                // the ciphertext name.
                fileName = sodiumHelper.encryptFileName(fileName, channelKey);
            }
        }

        // The file part is wrapped in SyRequestBody so progressListener is handed the upload along
        // with the file.
        SyMultipartBody requestBody = new SyMultipartBody.Builder()
                .setType(SyMultipartBody.FORM)
                .addFormDataPart("conn_id", connId)
                .addFormDataPart("type", "file")
                .addFormDataPart("message", message)
                .addFormDataPart("file", fileName, SyRequestBody.create(MediaType.parse("application/octet-stream"), file, progressListener))
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        Reader reader = null;
        try {
            // execute() blocks until the server answers; the response body is read as a character
            // stream and parsed directly by Gson.
            reader = okHttpClient.newCall(request).execute().body().charStream();
            ApiPostVo vo = gson.fromJson(reader, ApiPostVo.class);
            // Only IOException and JsonSyntaxException are caught below, so an ApiException from
            // validation leaves this method as a thrown exception instead of an error Observable.
            VoUtil.validate("SYNO.Chat.Post", vo);

            Post post = new Post.Builder().create(vo.data).build();

            return databaseHelper.setPost(post);
        } catch (IOException | JsonSyntaxException e) {
            Log.e(TAG, "createPost() failed: ", e);
            return Observable.error(e);
        } finally {
            // Runs on every path, including the early returns, so the response reader is closed
            // after parsing or failure.
            IOUtils.closeSilently(reader);
        }
    }

}
