/*
 * Wraps the chat server's web API calls for posts, files and channels, each returning an RxJava
 * Observable. Every method first resolves an Api entry by name through apiManager; a missing entry
 * becomes an immediate ApiException with code 102, and a maxVersion too low for a newer method
 * becomes code 104, in both cases without sending anything. Requests go out through webApiService
 * for parsed JSON replies, through streamService for raw bodies, or directly through okHttpClient,
 * and gson encodes parameter values as JSON text. Each parsed reply passes VoUtil.validate before
 * anything else happens, and only then is the matching change written through databaseHelper, so
 * the local store follows the server's accepted actions.
 */
package com.zalvono.dschat.data;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.CompoundVo;
import com.zalvono.dschat.data.vo.chat.NamedVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.SearchVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.VoUtil;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.functions.Func1;
import syno.chat.channel.Named;

/**
 * Holds one instance per user scope, and all its collaborators are shared by every call, so the
 * base URL, cookies and Api entries belong to the same signed-in session.
 */
@UserScope
public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    /**
     * Used directly where a raw Response is needed: fetchFile reads its content-length header, and
     * getStreamingUrlOfPostId reads session cookies from its cookie jar.
     */
    private OkHttpClient okHttpClient;
    /**
     * Carries requests whose replies are parsed into value objects such as BasicVo, CompoundVo,
     * NamedVo and SearchVo.
     */
    private WebApiService webApiService;
    /**
     * Carries requests whose reply bodies are handed back unparsed, to be read as streams.
     */
    private StreamService streamService;
    /**
     * Maps an API name to its Api entry with path, maxVersion and requestFormat; a null result is
     * treated everywhere here as that API being unavailable.
     */
    private ApiManager apiManager;
    /**
     * Mirrors each change after the server confirms it, and several methods emit whatever its
     * returned Observable emits.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Supplies the base URL to which fetchFile and getStreamingUrlOfPostId append webapi/ and the
     * api path.
     */
    private PreferencesHelper preferencesHelper;
    /**
     * Encodes parameter values as JSON text, so a String abc goes out quoted as "abc" and lists as
     * JSON arrays; it also decodes each compound sub-result into a BasicVo.
     */
    private Gson gson;

    /**
     * Unstars the post on the server with version 1 of the method, then clears the star locally;
     * the emitted Post comes from databaseHelper, not from the reply.
     */
    public Observable<Post> unstarPost(final long postId) {
        final Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }
        // flatMap rather than map lets a validation failure become an error Observable and lets
        // the local update's own Observable take over the stream.
        return webApiService.unstarPost(api.path, "SYNO.Chat.Post", "unstar", 1, postId).flatMap(new Func1<BasicVo, Observable<Post>>() {
            @Override
            public Observable<Post> call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "unstarPost() failed: ", e);
                    return Observable.error(e);
                }
                return databaseHelper.unstarPost(postId);
            }
        });
    }

    /**
     * stick exists only from version 2, so with maxVersion 1 this fails at once with code 104 and
     * no request is sent.
     */
    public Observable<Post> stickPost(final long postId) {
        final Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }
        if (api.maxVersion < 2) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 104, "no method: stick"));
        }
        return webApiService.stickPost(api.path, "SYNO.Chat.Post", "stick", 2, postId).flatMap(new Func1<BasicVo, Observable<Post>>() {
            @Override
            public Observable<Post> call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "stickPost() failed: ", e);
                    return Observable.error(e);
                }
                // Runs only after validate passes, so a rejected stick leaves the local post
                // unchanged.
                return databaseHelper.stickPost(postId);
            }
        });
    }

    /**
     * Same shape as stickPost for unstick: version 2 required, server first, local copy second.
     */
    public Observable<Post> unStickPost(final long postId) {
        final Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }
        if (api.maxVersion < 2) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 104, "no method: unstick"));
        }
        return webApiService.unStickPost(api.path, "SYNO.Chat.Post", "unstick", 2, postId).flatMap(new Func1<BasicVo, Observable<Post>>() {
            @Override
            public Observable<Post> call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "unstickPost() failed: ", e);
                    return Observable.error(e);
                }
                return databaseHelper.unStickPost(postId);
            }
        });
    }

    /**
     * Asks for a thumbnail of the post's file and emits the raw body stream; type is passed to
     * streamService as given.
     */
    public Observable<InputStream> fetchThumbnail(final long postId, final String type) {
        final Api api = apiManager.get("SYNO.Chat.Post.File");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
        }

        return streamService.thumbnail(api.path, "SYNO.Chat.Post.File", "thumbnail", 1, postId, type).map(new Func1<ResponseBody, InputStream>() {
            @Override
            public InputStream call(ResponseBody responseBody) {
                // The stream reads straight from the response body, so the subscriber owns it and
                // should close it to release the connection.
                return responseBody.byteStream();
            }
        });
    }

    /**
     * Downloads a post's file and emits its stream paired with the length from the content-length
     * header. Unlike the other methods it builds the POST form itself and sends it through
     * okHttpClient, which gives access to the response headers.
     */
    public Observable<Pair<InputStream, Long>> fetchFile(final long postId, final String type) {
        final Api api = apiManager.get("SYNO.Chat.Post.File");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
        }

        // images are fetched through the thumbnail method
        final boolean isThumbnail = databaseHelper.queryPost(postId).map(new Func1<Post, Boolean>() {
            @Override
            public Boolean call(Post post) {
                // The database lookup runs through toBlocking when fetchFile is called, not on
                // subscription; a post with no file counts as not an image, and if the post is not
                // stored locally the query emits nothing and firstOrDefault gives false, so the
                // plain get method is used.
                final FileProp fileProp = post.file();
                return fileProp != null && fileProp.isImage();
            }
        }).toBlocking().firstOrDefault(false);

        // addPathSegments splits webapi/ plus the api path on each slash and appends the pieces as
        // separate segments to the base URL.
        final HttpUrl url = preferencesHelper.getBaseUrl().newBuilder()
                .addPathSegments("webapi/"+api.path)
                .build();

        // The form carries the api name, version 1 and the post id, with the method switched
        // between thumbnail and get by isThumbnail.
        final FormBody.Builder builder = new FormBody.Builder()
                .add("api", "SYNO.Chat.Post.File")
                .add("method", isThumbnail ? "thumbnail" : "get")
                .add("version", Integer.toString(1))
                .add("post_id", Long.toString(postId));

        // type is sent only with the thumbnail method and only when non-empty, JSON-quoted by
        // gson; for a plain get it is dropped even if given.
        if (isThumbnail && !TextUtils.isEmpty(type)) {
            builder.add("type", gson.toJson(type));
        }

        final FormBody body = builder.build();

        final Request request = new Request.Builder().url(url).post(body).build();

        // fromCallable defers the network call until subscription and turns any thrown IOException
        // into onError; the request itself is already fully built at this point.
        return Observable.fromCallable(new Callable<Pair<InputStream, Long>>() {
            @Override
            public Pair<InputStream, Long> call() throws Exception {
                final Response response = okHttpClient.newCall(request).execute();
                // The stream is left open for the subscriber, who must close it to release the
                // response.
                final InputStream inputStream = response.body().byteStream();
                // A missing header falls back to "0", giving length 0; a non-numeric value makes
                // Long.valueOf throw NumberFormatException, which also reaches the subscriber as
                // onError.
                final String len = response.header("content-length", "0");
                return new Pair<>(inputStream, Long.valueOf(len));
            }
        });
    }

    /**
     * Builds a GET URL for the post's file with every parameter in the query string, including the
     * session id from the cookie jar as _sid, so the URL carries its own session.
     */
    public String getStreamingUrlOfPostId(long postId) {
        final Api api = apiManager.get("SYNO.Chat.Post.File");

        final HttpUrl url = preferencesHelper.getBaseUrl().newBuilder()
                .addPathSegments("webapi/"+api.path)
                .build();

        // The cookie jar returns only cookies that match this URL's host and path.
        final List<Cookie> cookies = okHttpClient.cookieJar().loadForRequest(url);

        String sid = "";
        // The name match ignores case, and if several cookies match, the last one wins; with no
        // match, _sid is left blank.
        for (Cookie cookie : cookies) {
            if (cookie.name().equalsIgnoreCase("id")) {
                sid = cookie.value();
            }
        }

        // For post 42 this yields the webapi URL followed by
        // ?api=SYNO.Chat.Post.File&method=get&version=1&post_id=42&_sid= and the cookie value;
        // Locale.US keeps the format independent of the device locale, and String.format applies
        // no URL encoding.
        return String.format(
                Locale.US, "%s?api=%s&method=%s&version=%s&post_id=%s&_sid=%s",
                url.toString(), "SYNO.Chat.Post.File", "get", Integer.toString(1), String.valueOf(postId), sid);
    }

    /**
     * Fetches the og data for a link in a post and emits the raw body stream; the link is
     * JSON-quoted by gson before sending.
     */
    public Observable<InputStream> fetchOG(final long postId, final String link) {

        final Api api = apiManager.get("SYNO.Chat.Post.File");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
        }

        return streamService.og(api.path, "SYNO.Chat.Post.File", "og", 1, postId, gson.toJson(link)).map(new Func1<ResponseBody, InputStream>() {
            @Override
            public InputStream call(ResponseBody responseBody) {
                return responseBody.byteStream();
            }
        });
    }

    /**
     * Creates a named channel and emits its new channel id. The Named request is built for the
     * create method in the request format the Api entry reports, carrying name, purpose, type and
     * encrypted inside it.
     */
    public Observable<Integer> createNamed(String name, String purpose, final String type, boolean encrypted) {
        final Api api = apiManager.get("SYNO.Chat.Channel.Named");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel.Named", 102, "no api: SYNO.Chat.Channel.Named"));
        }

        final Named named = new Named.Builder()
                .name(name)
                .purpose(purpose)
                .type(type)
                .encrypted(encrypted)
                .build("create", api.requestFormat);

        return webApiService.createNamed(api.path, named).map(new Func1<NamedVo, Integer>() {
            @Override
            public Integer call(NamedVo namedVo) {
                try {
                    VoUtil.validate("SYNO.Chat.Channel.Named", namedVo);
                } catch (ApiException e) {
                    Log.e(TAG, "createNamed() failed: ", e);
                    // Rethrowing inside map compiles only because ApiException is unchecked;
                    // RxJava turns the throw into onError. No local write happens in this method.
                    throw e;
                }
                return namedVo.data.channelId;
            }
        });
    }

    /**
     * Joins a named channel with version 1 of join and emits the reply's success flag once
     * validate passes.
     */
    public Observable<Boolean> joinNamed(int channelId, String passcode) {
        final Api api = apiManager.get("SYNO.Chat.Channel.Named");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel.Named", 102, "no api: SYNO.Chat.Channel.Named"));
        }

        // A non-empty passcode is wrapped in double quotes, so abc is sent as "abc", the same JSON
        // string form gson gives other values; a null or empty passcode is sent as null.
        final String md5Passcode = TextUtils.isEmpty(passcode) ? null : ("\"" + passcode + "\"");

        return webApiService.joinNamed(api.path, "SYNO.Chat.Channel.Named", "join", 1, channelId, md5Passcode)
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Channel.Named", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "joinNamed() failed: ", e);
                            throw e;
                        }
                        return basicVo.success;
                    }
                });
    }

    /**
     * Removes several users from a channel in one round trip: one kick sub-request per user is
     * bundled into a single SYNO.Entry.Request compound call run in parallel mode. Both APIs must
     * be present before anything is sent.
     */
    public Observable<Boolean> kickUsers(final int channelId, final List<Integer> userIds) {

        final Api namedApi = apiManager.get("SYNO.Chat.Channel.Named");
        if (namedApi == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel.Named", 102, "no api: SYNO.Chat.Channel.Named"));
        }
        final Api requestApi = apiManager.get("SYNO.Entry.Request");
        if (requestApi == null) {
            return Observable.error(new ApiException("SYNO.Entry.Request", 102, "no api: SYNO.Entry.Request"));
        }

        final List<JsonObject> subModule = new ArrayList<>();

        // An empty userIds list produces an empty compound array, which is still sent.
        for (int userId : userIds) {
            final JsonObject jo = new JsonObject();
            jo.addProperty("api", "SYNO.Chat.Channel.Named");
            jo.addProperty("method", "kick");
            jo.addProperty("version", 1);
            jo.addProperty("channel_id", channelId);
            jo.addProperty("user_id", userId);
            subModule.add(jo);
        }

        final Map<String, String> options = new HashMap<>();
        // The whole compound list goes out as one JSON array string; two users give two objects
        // that differ only in user_id.
        options.put("compound", gson.toJson(subModule));
        options.put("mode", "parallel");

        return webApiService.kickUsers(requestApi.path, "SYNO.Entry.Request", "request", 2, options)
                .flatMap(new Func1<CompoundVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(CompoundVo compoundVo) {
                        try {
                            VoUtil.validate("SYNO.Entry.Request", compoundVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "kickUsers() failed: ", e);
                            return Observable.error(e);
                        }
                        // The outer validate covers the compound call itself; each sub-result is
                        // then decoded into a BasicVo and validated on its own, and the first
                        // failing one ends the stream with its error. A null data or result list
                        // passes straight through.
                        if (compoundVo.data != null) {
                            final List<JsonObject> result = compoundVo.data.result;
                            if (result != null) {
                                for (JsonObject jo : result) {
                                    final BasicVo basicVo = gson.fromJson(jo, BasicVo.class);
                                    try {
                                        VoUtil.validate("SYNO.Chat.Channel.Named", basicVo);
                                    } catch (ApiException e) {
                                        Log.e(TAG, "kickUsers() failed: ", e);
                                        return Observable.error(e);
                                    }
                                }
                            }
                        }
                        // Local membership changes only after every sub-result passes, so any
                        // failing sub-result leaves the local channel untouched.
                        return databaseHelper.kickUsers(channelId, userIds);
                    }
                });
    }


    /**
     * Renames a channel, sets its purpose and stars or unstars it in one compound call. The Named
     * and Channel entries are checked only for presence; both sub-requests travel through the
     * SYNO.Entry.Request path.
     */
    public Observable<Boolean> setNamed(final int channelId, final String name, final String purpose, final boolean starred) {
        final Api requestApi = apiManager.get("SYNO.Entry.Request");
        if (requestApi == null) {
            return Observable.error(new ApiException("SYNO.Entry.Request", 102, "no api: SYNO.Entry.Request"));
        }

        final List<JsonObject> subModule = new ArrayList<>();

        final Api namedApi = apiManager.get("SYNO.Chat.Channel.Named");
        if (namedApi == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel.Named", 102, "no api: SYNO.Chat.Channel.Named"));
        }
        // Name and purpose travel together in one set sub-request, so both are always sent even if
        // only one of them changed.
        final JsonObject jo1 = new JsonObject();
        jo1.addProperty("api", "SYNO.Chat.Channel.Named");
        jo1.addProperty("method", "set");
        jo1.addProperty("version", 1);
        jo1.addProperty("channel_id", channelId);
        jo1.addProperty("name", name);
        jo1.addProperty("purpose", purpose);
        subModule.add(jo1);

        final Api channelApi = apiManager.get("SYNO.Chat.Channel");
        if (channelApi == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));
        }
        // star or unstar is chosen from starred, so the star state is always written outright,
        // never toggled.
        final JsonObject jo2 = new JsonObject();
        jo2.addProperty("api", "SYNO.Chat.Channel");
        jo2.addProperty("method", starred ? "star" : "unstar");
        jo2.addProperty("version", 1);
        jo2.addProperty("channel_id", channelId);
        subModule.add(jo2);

        final Map<String, String> options = new HashMap<>();
        options.put("compound", gson.toJson(subModule));
        options.put("mode", "parallel");

        return webApiService.setNamed(requestApi.path, "SYNO.Entry.Request", "request", 2, options)
                .flatMap(new Func1<CompoundVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(CompoundVo compoundVo) {
                        try {
                            VoUtil.validate("SYNO.Entry.Request", compoundVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "setNamed() failed: ", e);
                            return Observable.error(e);
                        }
                        // Each sub-result is checked as in kickUsers; any failure stops the stream
                        // before the local write.
                        if (compoundVo.data != null) {
                            final List<JsonObject> result = compoundVo.data.result;
                            if (result != null) {
                                for (JsonObject jo : result) {
                                    final BasicVo basicVo = gson.fromJson(jo, BasicVo.class);
                                    try {
                                        VoUtil.validate("SYNO.Chat.Channel.Named", basicVo);
                                    } catch (ApiException e) {
                                        Log.e(TAG, "setNamed() failed: ", e);
                                        return Observable.error(e);
                                    }
                                }
                            }
                        }
                        // name, purpose and starred are written locally exactly as they were sent.
                        return databaseHelper.setChannel(channelId, name, purpose, starred);
                    }
                });
    }

    /**
     * Stars or unstars a channel through a request object built for the chosen method in the Api
     * entry's request format; emits the reply's success flag.
     */
    public Observable<Boolean> starChannel(int channelId, boolean starred) {
        final Api api = apiManager.get("SYNO.Chat.Channel");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));
        }

        final String method = starred ? "star" : "unstar";

        final syno.chat.Channel channel = new syno.chat.Channel.Builder()
                .channelId(channelId)
                .build(method, api.requestFormat);

        return webApiService.starChannel(api.path, channel).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo basicVo) {
                try {
                    VoUtil.validate("SYNO.Chat.Channel", basicVo);
                } catch (ApiException e) {
                    Log.e(TAG, "starChannel() failed: ", e);
                    throw e;
                }
                return basicVo.success;
            }
        });
    }

    /**
     * Leaves a named channel with version 1 of disjoin; no local write follows, and the subscriber
     * gets only the reply's success flag.
     */
    public Observable<Boolean> disjoin(int channelId) {
        final Api api = apiManager.get("SYNO.Chat.Channel.Named");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel.Named", 102, "no api: SYNO.Chat.Channel.Named"));
        }

        return webApiService.disjoin(api.path, "SYNO.Chat.Channel.Named", "disjoin", 1, channelId)
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Channel.Named", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "disjoin() failed: ", e);
                            throw e;
                        }
                        return basicVo.success;
                    }
                });
    }

    /**
     * close exists only from version 2; a server reporting maxVersion 1 fails at once with code
     * 104 and no request is sent.
     */
    public Observable<Boolean> close(final int channelId) {
        final Api api = apiManager.get("SYNO.Chat.Channel");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));
        }
        if (api.maxVersion < 2) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 104, "no method: close"));
        }

        return webApiService.close(api.path, "SYNO.Chat.Channel", "close", 2, channelId)
                .map(new Func1<BasicVo, Boolean>() {
                    @Override
                    public Boolean call(BasicVo basicVo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Channel", basicVo);
                        } catch (ApiException e) {
                            Log.e(TAG, "close() failed: ", e);
                            throw e;
                        }
                        return basicVo.success;
                    }
                });
    }

    /**
     * Shortest overload: offset 0 and limit 100, so the first 100 matches are asked for; filters
     * passed as null are left out of the request.
     */
    public Observable<List<Post>> search(final List<Integer> users, final List<Integer> channels, final long start, final long end, final String keyword, final List<String> hashtags, final List<Integer> mentions, final List<String> has, final List<String> fileTypes) {
        return search(users, channels, start, end, keyword, hashtags, mentions, has, fileTypes, 0, 100);
    }

    /**
     * Adds paging and passes "DESC" as limitOrder.
     */
    public Observable<List<Post>> search(final List<Integer> users, final List<Integer> channels, final long start, final long end, final String keyword, final List<String> hashtags, final List<Integer> mentions, final List<String> has, final List<String> fileTypes, final int offset, final int limit) {
        return search(users, channels, start, end, keyword, hashtags, mentions, has, fileTypes, offset, limit, "DESC");
    }

    /**
     * Passes null for both sort options, so neither sort_by nor sort_by_array is sent.
     */
    public Observable<List<Post>> search(final List<Integer> users, final List<Integer> channels, final long start, final long end, final String keyword, final List<String> hashtags, final List<Integer> mentions, final List<String> has, final List<String> fileTypes, final int offset, final int limit, final String limitOrder) {
        return search(users, channels, start, end, keyword, hashtags, mentions, has, fileTypes, offset, limit, limitOrder, null, null);
    }

    /**
     * Builds the filter map, sends it with the highest search version the server allows, and
     * stores the matching posts locally before emitting them.
     */
    public Observable<List<Post>> search(final List<Integer> users, final List<Integer> channels, final long start, final long end, final String keyword, final List<String> hashtags, final List<Integer> mentions, final List<String> has, final List<String> fileTypes, final int offset, final int limit, final String limitOrder, final List<String> sortByArray, final String sortBy) {
        final Api api = apiManager.get("SYNO.Chat.Post");
        if (api == null) {
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }

        // Takes the highest of 5, 3, 2 and 1 that maxVersion allows: maxVersion 4 gives 3, 6 gives
        // 5, 2 gives 2, and anything below 2 gives 1.
        final int apiVersion = api.maxVersion >= 5 ? 5 : api.maxVersion >= 3 ? 3 : api.maxVersion >= 2 ? 2 : 1;

        final Map<String, String> options = new HashMap<>();

        // Every value is JSON-encoded by gson, so user ids 1 and 2 go out as [1,2]; a null list
        // omits the field, while an empty list is sent as [].
        if (users != null) {
            options.put("from", gson.toJson(users));
        }
        if (channels != null) {
            options.put("in", gson.toJson(channels));
        }
        // A zero or negative start or end means no time bound, so after or before is left out.
        if (start > 0) {
            options.put("after", gson.toJson(start));
        }
        if (end > 0) {
            options.put("before", gson.toJson(end));
        }
        if (keyword != null) {
            options.put("keyword", gson.toJson(keyword));
        }
        if (hashtags != null) {
            options.put("hashtag", gson.toJson(hashtags));
        }
        if (mentions != null) {
            options.put("mention", gson.toJson(mentions));
        }
        // The list is copied so removing entries never changes the caller's has list.
        if (has != null && has.size() != 0) {
            final List<String> postTypes = new ArrayList<>(has);
            // from version 3 on, "file" and "vote" are sent as post_type instead of has
            if (apiVersion >= 3) {
                final List<String> postType = new ArrayList<>();
                // At version 3 or above, has [file, link] becomes post_type [file] and has [link];
                // has [file] alone becomes post_type [file] and an empty has [], which is still
                // sent.
                if (postTypes.contains("file")) {
                    postTypes.remove("file");
                    postType.add("file");
                }
                if (postTypes.contains("vote")) {
                    postTypes.remove("vote");
                    postType.add("vote");
                }
                if (postType.size() > 0) {
                    options.put("post_type", gson.toJson(postType));
                }
            }

            // Below version 3 every entry stays in has unchanged.
            options.put("has", gson.toJson(postTypes));
        }
        if ( fileTypes != null ) {
            options.put("file_type", gson.toJson(fileTypes));
        }
        // offset 0 is still sent and only a negative offset is left out; a limit of 0 or less
        // sends no limit at all.
        if (offset >= 0) {
            options.put("offset", gson.toJson(offset));
        }
        if (limit > 0) {
            options.put("limit", gson.toJson(limit));
        }
        // An empty sortByArray is left out, unlike the filter lists above, which are sent even
        // when empty.
        if (sortByArray != null && sortByArray.size() != 0) {
            options.put("sort_by_array", gson.toJson(sortByArray));
        }
        if (sortBy != null) {
            options.put("sort_by", gson.toJson(sortBy));
        }

        return webApiService.search(api.path, "SYNO.Chat.Post", "search", apiVersion, options)
                .flatMap(new Func1<SearchVo, Observable<List<Post>>>() {
                    @Override
                    public Observable<List<Post>> call(SearchVo vo) {
                        try {
                            VoUtil.validate("SYNO.Chat.Post", vo);
                        } catch (ApiException e) {
                            Log.e(TAG, "search() failed: ", e);
                            return Observable.error(e);
                        }
                        final List<Post> posts = new ArrayList<>();
                        // Each returned PostVo becomes a Post through Post.Builder; a null data or
                        // result list gives an empty list.
                        if (vo.data != null && vo.data.searchResults != null) {
                            for ( PostVo p : vo.data.searchResults ) {

                                posts.add(new Post.Builder().create(p).build());
                            }

                        }

                        // The posts are written to the local store, and the Observable returned by
                        // setPosts supplies what the subscriber receives.
                        return databaseHelper.setPosts(posts);
                    }
                });
    }
}
