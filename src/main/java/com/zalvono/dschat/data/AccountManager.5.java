/*
 * Wraps the chat server's web API for the signed-in account: post search, thread subscriptions and
 * view markers, pinning, profile edits, password changes and channel-key re-encryption. Most
 * methods follow one path. They look the API up in apiManager and fail early if it is absent, pick
 * a version from maxVersion, call webApiService, and check the response envelope with
 * VoUtil.validate. They then write the result through databaseHelper and emit what the database
 * returns. Validation failures travel down the Observable as errors rather than being thrown to
 * the caller. Request parameters are JSON-encoded with gson, so a string goes out quoted.
 */
package com.zalvono.dschat.data;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Archive;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.chat.ChannelViewCommentAtVo;
import com.zalvono.dschat.data.vo.chat.MyUserVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.SearchVo;
import com.zalvono.dschat.data.vo.chat.UserVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.SyMultipartBody;
import com.zalvono.dschat.util.VoUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import rx.Observable;
import rx.functions.Func1;

@UserScope
public class AccountManager {
    /**
     * Log tag shared by every failure log in this class.
     */
    private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Table of APIs the server offers; get returns null for an absent API, and each remote method
     * checks that before building a request.
     */
    private ApiManager apiManager;
    /**
     * Remote endpoints, each called with the API path, API name, method name and version ahead of
     * its own parameters.
     */
    private WebApiService webApiService;
    /**
     * Supplies the base URL for the hand-built multipart request in setUser and the key pair that
     * renewKey decrypts with.
     */
    private PreferencesHelper preferencesHelper;
    /**
     * Local store: remote results are written here only after validation, and the stored objects
     * are what most Observables emit.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Encodes request parameters as JSON literals and, in the avatar upload, parses the raw
     * response body.
     */
    private Gson gson;
    /**
     * Used only by the four-argument setUser, which builds its multipart request by hand instead
     * of going through webApiService.
     */
    private OkHttpClient okHttpClient;

    /**
     * Searches posts with the given filters, stores both the hits and the related posts, then
     * reads them back from the database in the requested order. When SYNO.Chat.Post is absent this
     * returns null rather than an error Observable, so callers must null-check the result.
     */
    public Observable<List<Post>> searchSubscribes(List<Integer> from, List<Integer> in, long after,
                                                   long before, String keyword, List<String> hashtag,
                                                   List<Integer> mention, List<String> has, List<String> fileType,
                                                   int offset, int limit, final String order,
                                                   int related_comment_count, String sort_by) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return null;
        }
        // Uses the highest version this code knows, capped at 3: maxVersion 5 gives 3, maxVersion
        // 2 gives 2, and maxVersion 1 gives 1.
        int version = 1;
        if (api.maxVersion >= 3) {
            version = 3;
        } else if (api.maxVersion >= 2) {
            version = 2;
        }


        // Only filters that are set are sent. Null lists and strings, non-positive after, before,
        // limit and related_comment_count are left out. Offset 0 is still sent because the test is
        // >= 0, while -1 omits it. Values are JSON text, so keyword cat goes out as "cat" and from
        // [3, 7] as [3,7].
        Map<String, String> options = new HashMap<>();
        if (from != null) options.put("from", gson.toJson(from));
        if (in != null) options.put("in", gson.toJson(in));
        if (after > 0) options.put("after", gson.toJson(after));
        if (before > 0) options.put("before", gson.toJson(before));
        if (keyword != null) options.put("keyword", gson.toJson(keyword));
        if (hashtag != null) options.put("hashtag", gson.toJson(hashtag));
        if (mention != null) options.put("mention", gson.toJson(mention));
        if (has != null) options.put("has", gson.toJson(has));
        if (fileType != null) options.put("file_type", gson.toJson(fileType));
        if (offset >= 0) options.put("offset", gson.toJson(offset));
        if (limit > 0) options.put("limit", gson.toJson(limit));
        if (related_comment_count > 0) options.put("related_comment_count", gson.toJson(related_comment_count));
        if (sort_by != null) options.put("sort_by", gson.toJson(sort_by));

        return webApiService.search(api.path, "SYNO.Chat.Post", "search", version, options)
                .flatMap(new Func1<SearchVo, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(SearchVo searchVo) {
                        try {
                            // validate throws ApiException on a failed envelope; returning
                            // Observable.error hands it to the subscriber instead of breaking the
                            // chain.
                            VoUtil.validate("SYNO.Chat.Post", searchVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "search() failed: ", e);
                            return Observable.error(e);
                        }
                        // Search hits are added first and related posts after them, all built the
                        // same way from PostVo.
                        List<Post> posts = new ArrayList<>();
                        if (searchVo.data != null && searchVo.data.searchResults != null) {
                            for (PostVo postVo : searchVo.data.searchResults) {
                                posts.add(new Post.Builder().create(postVo).build());
                            }
                        }
                        if (searchVo.data != null && searchVo.data.relatedPosts != null) {
                            for (PostVo postVo : searchVo.data.relatedPosts) {
                                posts.add(new Post.Builder().create(postVo).build());
                            }
                        }
                        // The posts are persisted before the next step so they can be queried back
                        // by id.
                        return databaseHelper.setPosts(posts);
                    }
                })
                .flatMap(new Func1<List<Post>, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(List<Post> posts) {
                        // An empty result skips the database query and emits the empty list as is.
                        if (posts.isEmpty()) {
                            return Observable.just(posts);
                        }
                        List<Long> postIds = new ArrayList<>();
                        for (Post post : posts) {
                            postIds.add(post.postId());
                        }
                        // Reading back through queryPosts applies the caller's order argument
                        // instead of the response order.
                        return databaseHelper.queryPosts(postIds, order);
                    }
                });
    }

    /**
     * True only when the channel preference API exists at version 3 or above; an absent API counts
     * as unsupported. The boxed Boolean is never null.
     */
    public Boolean isSupportDefaultNotificationType() {
        Api api = apiManager.get("SYNO.Chat.Channel.Preference");
        if (api != null && api.maxVersion >= 3) {
            return true;
        }
        return false;
    }

    /**
     * Presence of the API alone decides, whatever its version.
     */
    public Boolean isSupportSubscribeApi() {
        Api api = apiManager.get("SYNO.Chat.Post.Subscribe");
        if (api != null) {
            return true;
        }
        return false;
    }

    /**
     * Local lookup only, with no network call; this method takes postId first, but databaseHelper
     * receives channelId first.
     */
    public Boolean isSubscribedPost(long postId, int channelId) {
        return this.databaseHelper.isSubscribedPost(channelId, postId);
    }

    /**
     * Reads the cached marker that viewChannelAllThreads keeps up to date, with no network call.
     */
    public long getLastViewCommentAt(int channelId) {
        return this.databaseHelper.getLastViewCommentAt(channelId);
    }

    /**
     * An absent API becomes an error Observable here, unlike searchSubscribes. The local
     * subscription is recorded only after the server call validates, so a failed call leaves the
     * database unchanged.
     */
    public Observable<Channel> subscribePost(final long postId, final int channelId) {
        Api api = apiManager.get("SYNO.Chat.Post.Subscribe");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.Subscribe", 102,
                    "no api: SYNO.Chat.Post.Subscribe"));
        }

        return webApiService.subscribe(api.path, "SYNO.Chat.Post.Subscribe", "create", 1, postId)
                .flatMap(new Func1<BasicVo, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post.Subscribe", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "subscribePost() failed: ", e);
                            return Observable.error(e);
                        }
                        return databaseHelper.addChannelSubscribePost(channelId, postId);
                    }
                });
    }

    /**
     * Mirrors subscribePost with method delete, and removes the local subscription only after the
     * server confirms.
     */
    public Observable<Channel> unsubscribePost(final long postId, final int channelId) {
        Api api = apiManager.get("SYNO.Chat.Post.Subscribe");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.Subscribe", 102,
                    "no api: SYNO.Chat.Post.Subscribe"));
        }

        return webApiService.unsubscribe(api.path, "SYNO.Chat.Post.Subscribe", "delete", 1, postId)
                .flatMap(new Func1<BasicVo, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post.Subscribe", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "unsubscribePost() failed: ", e);
                            return Observable.error(e);
                        }
                        return databaseHelper.deleteChannelSubscribePost(channelId, postId);
                    }
                });
    }

    /**
     * Marks every thread in the channel as viewed, sending version 2 when the server has it and
     * version 1 otherwise, together with the connection id from getConnId.
     */
    public Observable<Channel> viewChannelAllThreads(final int channelId) {
        Api api = apiManager.get("SYNO.Chat.Post.Subscribe");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.Subscribe", 102,
                    "no api: SYNO.Chat.Post.Subscribe"));
        }

        String connId = getConnId();
        int version = api.maxVersion >= 2 ? 2 : 1;
        return webApiService.viewChannelAllThreads(api.path, "SYNO.Chat.Post.Subscribe", "view", version, channelId,
                connId).flatMap(
                new Func1<ChannelViewCommentAtVo, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(ChannelViewCommentAtVo channelViewCommentAtVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post.Subscribe", channelViewCommentAtVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "viewChannelAllThreads() failed: ", e);
                            return Observable.error(e);
                        }
                        // Stores the timestamp the server returns, so getLastViewCommentAt follows
                        // the server's value rather than the device clock.
                        return databaseHelper.updateLastViewCommentAt(channelId,
                                channelViewCommentAtVo.data.lastViewCommentAt);
                    }
                });
    }

    /**
     * Sends version 2 regardless of maxVersion; isSupportViewSingleThread asks apiManager about
     * that same version.
     */
    public Observable<Channel> viewChannelSingleThread(final int channelId, Long postId) {
        Api api = apiManager.get("SYNO.Chat.Post.Subscribe");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.Subscribe", 102,
                    "no api: SYNO.Chat.Post.Subscribe"));
        }

        String connId = getConnId();
        return webApiService.viewChannelSingleThread(api.path, "SYNO.Chat.Post.Subscribe", "view", 2, channelId, postId,
                connId).flatMap(
                new Func1<ChannelViewCommentAtVo, Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call(ChannelViewCommentAtVo channelViewCommentAtVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post.Subscribe", channelViewCommentAtVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "viewChannelSingleThread() failed: ", e);
                            return Observable.error(e);
                        }
                        // Nothing from the response is stored; the channel is read again through
                        // queryChannel and emitted.
                        return queryChannel(channelId);
                    }
                });
    }

    /**
     * Checks version 2, the version viewChannelSingleThread always sends.
     */
    public boolean isSupportViewSingleThread() {
        return apiManager.support("SYNO.Chat.Post.Subscribe", 2);
    }

    /**
     * Local write only; no server call is made.
     */
    public Observable<Channel> setChannel(Channel channel) {
        return databaseHelper.setChannel(channel);
    }

    /**
     * Changes the local comment count only; the server is not contacted.
     */
    public Observable<Post> increaseCommentCount(long postId) {
        return databaseHelper.increaseCommentCount(postId);
    }

    /**
     * Pins on the server first, then sets the local pinned state only when the response validates.
     */
    public Observable<Post> pinPost(final long postId) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }

        return webApiService.pin(api.path, "SYNO.Chat.Post", "pin", 1, postId)
                .flatMap(new Func1<BasicVo, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "pinPost() failed: ", e);
                            return Observable.error(e);
                        }
                        return databaseHelper.pinPost(postId);
                    }
                });
    }

    /**
     * Uses the same pin endpoint as pinPost with method unpin, then clears the local state after
     * validation.
     */
    public Observable<Post> unpinPost(final long postId) {
        Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }

        return webApiService.pin(api.path, "SYNO.Chat.Post", "unpin", 1, postId)
                .flatMap(new Func1<BasicVo, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "pinPost() failed: ", e);
                            return Observable.error(e);
                        }
                        return databaseHelper.unpinPost(postId);
                    }
                });
    }

    /**
     * Profile update that can upload an avatar file. Because of the file part, the request is
     * built by hand as a multipart form and posted with okHttpClient. With API path p, the URL is
     * the base URL plus webapi/p, with the query api=SYNO.Chat.User, method=set, version=1 and
     * is_always_offline=false.
     */
    public Observable<User> setUser(final String nickname, final String description,
                                    final String email, final File avatar) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }

        HttpUrl httpUrl = preferencesHelper.getBaseUrl().newBuilder().addPathSegments("webapi/" + api.path)
                .addQueryParameter("api", "SYNO.Chat.User").addQueryParameter("method", "set")
                .addQueryParameter("version", Integer.toString(1)).addQueryParameter("is_always_offline", Boolean.toString(false)).build();

        // Text fields go into the form as plain strings, not JSON-encoded as in the other setUser
        // overloads.
        SyMultipartBody.Builder builder = new SyMultipartBody.Builder().setType(SyMultipartBody.FORM)
                .addFormDataPart("nickname", nickname)
                .addFormDataPart("description", description)
                .addFormDataPart("email", email);
        // With a null avatar the form carries only the three text fields; a file is sent as raw
        // bytes under the part name avatar with filename blob.
        if (avatar != null) {
            RequestBody photoRequestBody = RequestBody.create(MediaType.parse("application/octet-stream"), avatar);
            builder.addFormDataPart("avatar", "blob", photoRequestBody);
        }
        SyMultipartBody body = builder.build();
        final Request request = new Request.Builder().url(httpUrl).post(body).build();

        // fromCallable defers the HTTP call until subscription and turns anything thrown inside,
        // such as IOException or ApiException from validate, into onError.
        return Observable.fromCallable(new Callable<User>() {
            @Override
            public User call() throws Exception {
                // execute is synchronous, so it blocks whichever thread subscribes; this
                // Observable should be subscribed on a background scheduler.
                String result = okHttpClient.newCall(request).execute().body().string();
                Log.e(TAG, "result: " + result);

                MyUserVo myUserVo = gson.fromJson(result, MyUserVo.class);
                VoUtil.validate("SYNO.Chat.User", myUserVo);
                UserVo userVo = myUserVo.data;
                // A validated response with no user data still fails, as IOException.
                if (userVo == null) {
                    throw new IOException("userVo == null");
                }
                return new User.Builder().create(userVo).build();
            }
        }).flatMap(new Func1<User, Observable<User>>() {
            @Override
            public Observable<User> call(User user) {
                // Emits the user as stored by databaseHelper, not the freshly parsed object.
                return databaseHelper.setUser(user);
            }
        });
    }

    /**
     * Runs two calls in sequence: the profile photo delete, then the chat user update carrying the
     * removeAvatar flag. Both APIs are checked before anything is sent, so a missing one fails
     * without any network traffic.
     */
    public Observable<User> removeAvatar(final String nickname, final String description,
                                         final String email, final boolean removeAvatar) {
        Api apiProfile = apiManager.get("SYNO.Personal.Profile.Photo");
        if (apiProfile == null) {
            return Observable.error(new ApiException(
                    "SYNO.Personal.Profile.Photo", 102, "no api: SYNO.Personal.Profile.Photo"));
        }

        final Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }

        // remove avatar
        return webApiService.deletePhoto(apiProfile.path, "SYNO.Personal.Profile.Photo", "delete", 1)
                .flatMap(new Func1<BasicVo, Observable<MyUserVo>>() {
                    @Override
                    public Observable<MyUserVo> call(BasicVo basicVo) {

                        // update nickname, description, email
                        return webApiService.setUser(api.path, "SYNO.Chat.User", "set", 1,
                                gson.toJson(nickname), gson.toJson(description), gson.toJson(email), removeAvatar);
                    }
                })
                .flatMap(new Func1<MyUserVo, Observable<User>>() {
                    // Only the second response is validated and turned into a stored User.
                    @Override
                    public Observable<User> call(MyUserVo myUserVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.User", myUserVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "removeAvatar() failed: ", e);
                            return Observable.error(e);
                        }
                        UserVo userVo = myUserVo.data;
                        if (userVo == null) {
                            return Observable.error(new IOException("userVo == null"));
                        }

                        // update local db
                        User user = new User.Builder().create(userVo).build();
                        return databaseHelper.setUser(user);
                    }
                });
    }

    /**
     * Profile update without an avatar. An empty or null nickname selects the overload that sends
     * only the description.
     */
    public Observable<User> setUser(String nickname, String description) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }

        Observable<MyUserVo> myUserVoObservable;
        if (!TextUtils.isEmpty(nickname)) {
            myUserVoObservable = webApiService.setUser(api.path, "SYNO.Chat.User", "set", 1,
                    gson.toJson(nickname), gson.toJson(description));
        } else {
            myUserVoObservable = webApiService.setUser(api.path, "SYNO.Chat.User", "set", 1,
                    gson.toJson(description));
        }
        // Same tail as removeAvatar: validate, require user data, store, and emit the stored user.
        return myUserVoObservable.flatMap(new Func1<MyUserVo, Observable<User>>() {
            @Override
            public Observable<User> call(MyUserVo myUserVo) {
                try {
                    VoUtil.validate("SYNO.Chat.User", myUserVo);
                } catch (ApiException e) {
                    Log.e(TAG, "setUser() failed: ", e);
                    return Observable.error(e);
                }
                UserVo userVo = myUserVo.data;
                if (userVo == null) {
                    return Observable.error(new IOException("userVo == null"));
                }
                User user = new User.Builder().create(userVo).build();
                return databaseHelper.setUser(user);
            }
        });
    }

    /**
     * Chooses the protocol by server version. Version 2 also sends the connection id, and version
     * 1 sends only the password.
     */
    public Observable<Boolean> changePassword(final String password) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }

        if (api.maxVersion >= 2) {
            String connId = getConnId();
            return changePasswordV2(password, connId);
        } else {
            return changePasswordV1(password);
        }
    }

    /**
     * Throwing inside map is allowed because ApiException is unchecked (call declares no
     * exceptions), and RxJava delivers it to the subscriber as onError.
     */
    private Observable<Boolean> changePasswordV1(final String password) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }

        return webApiService.changePassword(api.path, "SYNO.Chat.User", "change_password", 1, gson.toJson(password))
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.User", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "change password() failed: ", e);
                            throw e;
                        }
                        // Emits the envelope's success flag, which has just passed validation.
                        return basicVo.success;
                    }
                });
    }

    /**
     * Version 2 variant; both the password and the connection id are JSON-encoded.
     */
    private Observable<Boolean> changePasswordV2(final String password, String connId) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }

        return webApiService.changePassword(api.path, "SYNO.Chat.User", "change_password", 2,
                gson.toJson(password), gson.toJson(connId)).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.User", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "change password() failed: ", e);
                    throw e;
                }
                return basicVo.success;
            }
        });
    }

    /**
     * Sends an account key blob through update_key. It needs API version 2 or later and a
     * non-empty connection id, and it returns an error Observable before any request if either is
     * missing.
     */
    public Observable<Boolean> updateKey(String account, String keyEnc) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }
        if (api.maxVersion < 2) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 104, "no method: update_key"));
        }

        final String connId = getConnId();
        if (TextUtils.isEmpty(connId)) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 101, "connId is empty"));
        }

        return webApiService.updateKey(api.path, "SYNO.Chat.User", "update_key", 2,
                gson.toJson(connId), gson.toJson(account), gson.toJson(keyEnc)).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.User", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "updateKey() failed: ", e);
                    throw e;
                }
                return basicVo.success;
            }
        });
    }

    /**
     * Rewraps every stored channel key and archive key under the new account password and sends
     * them all in one update_key call. The encrypted channels and the archives are fetched with
     * toBlocking while this method runs, not on subscription, so it blocks the calling thread. It
     * has the same version and connection-id preconditions as updateKey.
     */
    public Observable<Boolean> renewKey(final String accountPwd, final String accountPwdEnc) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));
        }
        if (api.maxVersion < 2) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 104, "no method: update_key"));
        }

        final String connId = getConnId();
        if (TextUtils.isEmpty(connId)) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 101, "connId is empty"));
        }

        // The current key pair opens the existing encrypted keys; it must be the pair they were
        // wrapped for, or decryption cannot recover them.
        SyKeyPair keyPair = preferencesHelper.getKeyPair();
        final SodiumHelper sodiumHelper = new SodiumHelper();
        // toBlocking waits for the first emitted list; the map passes it through unchanged.
        final List<Channel> channels = databaseHelper.queryEncryptedChannels()
                .map(new Func1<List<Channel>, List<Channel>>() {
                    @Override
                    public List<Channel> call(List<Channel> channels) {
                        return channels;
                    }
                }).toBlocking().firstOrDefault(null);
        // Archives come from fetchArchives and are read the same blocking way as the channels.
        final List<Archive> archives = fetchArchives().map(new Func1<List<Archive>, List<Archive>>() {
            @Override
            public List<Archive> call(List<Archive> archives) {
                return archives;
            }
        }).toBlocking().firstOrDefault(null);

        // Parallel lists: index i of channelIds pairs with index i of keyEncs, and likewise for
        // archiveIds and archiveKeyEncs, so entries are always appended in pairs.
        final List<Integer> channelIds = new ArrayList<>();
        final List<String> keyEncs = new ArrayList<>();
        final List<Integer> archiveIds = new ArrayList<>();
        final List<String> archiveKeyEncs = new ArrayList<>();

        // re-encrypt each channel key with the new password
        for (Channel channel : channels) {
            // Channels with no stored key are skipped. For example, channels 4 (keyed), 9 (empty)
            // and 12 (keyed) yield channelIds [4, 12] and two new ciphertexts in the same order.
            if (!TextUtils.isEmpty(channel.channelKeyEnc())) {
                // Decrypts with the account key pair, then encrypts the same plain key with
                // accountPwd as the new secret.
                String key = sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                String keyEncNew = sodiumHelper.encryptChannelKey(key, accountPwd);

                channelIds.add(channel.channelId());
                keyEncs.add(keyEncNew);
            }
        }

        // Archives are handled like channels, taking the key from archive.channel() but recording
        // archive.archiveId() as the id.
        for (Archive archive : archives) {
            if (!TextUtils.isEmpty(archive.channel().channelKeyEnc())) {
                String key = sodiumHelper.decryptChannelKey(archive.channel().channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                String keyEncNew = sodiumHelper.encryptChannelKey(key, accountPwd);

                archiveIds.add(archive.archiveId());
                archiveKeyEncs.add(keyEncNew);
            }
        }

        // Each list goes out as a JSON array, so an account with no encrypted channels sends []
        // for both channel lists.
        return webApiService.updateKey(api.path, "SYNO.Chat.User", "update_key", 2, gson.toJson(connId), gson.toJson(accountPwd),
                gson.toJson(accountPwdEnc), gson.toJson(channelIds), gson.toJson(keyEncs), gson.toJson(archiveIds),
                gson.toJson(archiveKeyEncs)).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.User", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "renewKey() failed: ", e);
                    throw e;
                }

                // store the re-encrypted channel keys locally
                databaseHelper.updateChannelEncrytpKeys(channelIds, keyEncs);
                // Local channel keys are replaced above only after validation succeeds, so a
                // failed response leaves the stored keys as they were.
                return basicVo.success;
            }
        });
    }
}
