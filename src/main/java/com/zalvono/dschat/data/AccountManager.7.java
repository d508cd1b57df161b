/*
 * Exposes chat post features (reminders, scheduled posts, forwarding, votes, read status) as
 * RxJava Observables, along with link previews, push pairing, typing signals and a few local
 * lookups. Each web call first looks up the named API in ApiManager and returns an immediate
 * ApiException error if it is absent. Otherwise it calls WebApiService with that API's path, a
 * method name and a fixed version. Each response passes through VoUtil.validate inside map or
 * flatMap, and any failure is logged and rethrown so subscribers receive it through onError.
 * Results that are posts become Post objects and go to DatabaseHelper, whose Observable becomes
 * the result; vote creation alone builds its own OkHttp request so it can upload an attachment.
 */
package com.zalvono.dschat.data;

import android.content.Context;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.OGException;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.SchedulePost;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.chat.ApiPostVo;
import com.zalvono.dschat.data.vo.chat.CreateSchedulePostVo;
import com.zalvono.dschat.data.vo.chat.CreateVoteOptionVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.PostsVo;
import com.zalvono.dschat.data.vo.chat.ReadStatusVo;
import com.zalvono.dschat.data.vo.chat.ReminderVo;
import com.zalvono.dschat.data.vo.chat.SchedulePostVo;
import com.zalvono.dschat.data.vo.chat.SchedulePostsVo;
import com.zalvono.dschat.data.vo.chat.VoteChoiceVo;
import com.zalvono.dschat.data.vo.chat.VoteChoicesVo;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.service.MySnsFlowHelper;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.dschat.util.SyMultipartBody;
import com.zalvono.dschat.util.SyRequestBody;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.syapi.sns.SnsException;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.opengraph.OpenGraph;

import rx.Observable;
import rx.functions.Func1;

/**
 * Keeps no per-call state of its own: every method builds a new Observable from the shared
 * collaborators below, so no method relies on state left by an earlier call to another.
 */
@UserScope
public class AccountManager {
    /**
     * Log tag used by every failure message in this class.
     */
    private static final String TAG;

    /**
     * Needed only by pair(), to start the push service when no registration id exists yet.
     */
    private Context context;
    private DatabaseHelper databaseHelper;
    private PreferencesHelper preferencesHelper;
    /**
     * Performs push pairing and unpairing; pair, unpair and unpairAll turn its results and its
     * SnsException failures into Observables.
     */
    private MySnsFlowHelper snsFlowHelper;
    /**
     * Maps an API name to its Api entry (path and maxVersion); a null lookup makes each web method
     * fail before any request is sent.
     */
    private ApiManager apiManager;
    private SocketHelper socketHelper;
    /**
     * Turns schedule post message text into a Spannable for display in listSchedulePost.
     */
    private SpannableParser mSpannableParser;
    private WebApiService webApiService;
    /**
     * Encodes string and list parameters as JSON text before they are sent, and parses the raw
     * response in createVote.
     */
    private Gson gson;
    /**
     * Used only by createVote, whose multipart upload goes around WebApiService.
     */
    private OkHttpClient okHttpClient;

    /**
     * Resolves to the remindAt value the server reports for one post, passed through unchanged.
     */
    public Observable<Long> getReminder(long postId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Reminder");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Reminder", 102, "no api: SYNO.Chat.Post.Reminder"));
        return webApiService.getReminder(apiInfo.path, "SYNO.Chat.Post.Reminder", "get", 1, postId).map(new Func1<ReminderVo, Long>() {
            @Override
            public Long call(ReminderVo vo) {
                // VoUtil.validate throws ApiException, which must be unchecked because Func1.call
                // declares no exceptions. Rethrowing it inside map makes RxJava deliver it as
                // onError, so callers see a failed Observable rather than a thrown exception.
                // Every mapping function below follows this same pattern.
                try {
                    VoUtil.validate("SYNO.Chat.Post.Reminder", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "getReminder() failed: ", e);
                    throw e;
                }

                // vo.data is read only after validation passes, so a response rejected by validate
                // never reaches this field access.
                return vo.data.remindAt;
            }
        });
    }

    public Observable<Boolean> deleteReminder(long postId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Reminder");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Reminder", 102, "no api: SYNO.Chat.Post.Reminder"));
        return webApiService.deleteReminder(apiInfo.path, "SYNO.Chat.Post.Reminder", "delete", 1, postId).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Reminder", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "deleteReminder() failed: ", e);
                    throw e;
                }
                // Once validate has passed, this is the server's success flag exactly as sent.
                return vo.success;
            }
        });
    }

    /**
     * Fetches up to limit posts that have reminders and caches them locally; the emitted list is
     * whatever DatabaseHelper.setPosts emits for them.
     */
    public Observable<List<Post>> listReminder(int limit) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Reminder");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Reminder", 102, "no api: SYNO.Chat.Post.Reminder"));
        // flatMap rather than map because the database write is itself an Observable, and its
        // emission replaces the raw response.
        return webApiService.listReminder(apiInfo.path, "SYNO.Chat.Post.Reminder", "list", 1, limit).flatMap(new Func1<PostsVo, Observable<List<Post>>>() {
            @Override
            public Observable<List<Post>> call(PostsVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Reminder", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "listReminder() failed: ", e);
                    throw e;
                }
                List<Post> reminderPosts = new ArrayList<>();
                // A missing data block or posts array yields an empty list, which is still passed
                // to setPosts.
                if (vo.data != null && vo.data.posts != null)
                    for (PostVo postVo : vo.data.posts)
                        reminderPosts.add(new Post.Builder().create(postVo).build());

                return databaseHelper.setPosts(reminderPosts);
            }
        });
    }

    /**
     * Schedules a message in a channel for sendAt and resolves to the new cron job id, the value
     * deleteSchedulePost later takes.
     */
    public Observable<Integer> createSchedulePost(int channelId, long threadId, String message, long sendAt) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Schedule");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Schedule", 102, "no api: SYNO.Chat.Post.Schedule"));
        // gson.toJson turns the message into a JSON string literal: the text hi is sent with
        // surrounding double quotes, and quotes or newlines inside it are escaped.
        return webApiService.createSchedulePost(apiInfo.path, "SYNO.Chat.Post.Schedule", "create", 1, channelId, gson.toJson(message), sendAt).map(new Func1<CreateSchedulePostVo, Integer>() {
            @Override
            public Integer call(CreateSchedulePostVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Schedule", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "createSchedulePost() failed: ", e);
                    throw e;
                }
                return vo.data.cronjobId;
            }
        });
    }

    /**
     * Replaces the message and send time of the schedule identified by scheduleId; the message
     * gets the same JSON string encoding as on create.
     */
    public Observable<Boolean> editSchedulePost(int scheduleId, String message, long sendAt) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Schedule");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Schedule", 102, "no api: SYNO.Chat.Post.Schedule"));
        return webApiService.setSchedulePost(apiInfo.path, "SYNO.Chat.Post.Schedule", "set", 1, scheduleId, gson.toJson(message), sendAt).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Schedule", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "setSchedulePost() failed: ", e);
                    throw e;
                }
                return vo.success;
            }
        });
    }

    /**
     * Takes the cron job id returned by createSchedulePost.
     */
    public Observable<Boolean> deleteSchedulePost(long cronJobId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Schedule");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Schedule", 102, "no api: SYNO.Chat.Post.Schedule"));
        return webApiService.deleteSchedulePost(apiInfo.path, "SYNO.Chat.Post.Schedule", "delete", 1, cronJobId).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Schedule", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "deleteSchedulePost() failed: ", e);
                    throw e;
                }
                return vo.success;
            }
        });
    }

    /**
     * Lists a channel's scheduled posts, each carrying both its raw message and a Spannable parsed
     * from it, so display does not have to parse again.
     */
    public Observable<List<SchedulePost>> listSchedulePost(int channelId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Schedule");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Schedule", 102, "no api: SYNO.Chat.Post.Schedule"));
        return webApiService.listSchedule(apiInfo.path, "SYNO.Chat.Post.Schedule", "list", 1, channelId).map(new Func1<SchedulePostsVo, List<SchedulePost>>() {
            @Override
            public List<SchedulePost> call(SchedulePostsVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Schedule", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "listSchedulePost() failed: ", e);
                    throw e;
                }
                List<SchedulePost> schedulePostList = new ArrayList<>();
                // A missing data block or list gives an empty result rather than an error.
                if (vo.data != null && vo.data.schedulePosts != null)
                    for (SchedulePostVo schedulePostVo : vo.data.schedulePosts) {
                        // Parsing happens per item inside map, on whichever thread delivers the
                        // response.
                        Spannable spannable = mSpannableParser.parseNormal(schedulePostVo.message, false);
                        SchedulePost schedulePost = new SchedulePost.Builder()
                                .message(schedulePostVo.message)
                                .cronjobId(schedulePostVo.cronjobId)
                                .sendAt(schedulePostVo.sendAt)
                                .spannable(spannable)
                                .build();
                        schedulePostList.add(schedulePost);
                    }

                return schedulePostList;
            }
        });
    }

    /**
     * Forwards one post to several channels in a single request; the server must offer
     * SYNO.Chat.Post version 3 or higher.
     */
    public Observable<Boolean> forwardPost(long postId, List<Integer> channelIds) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        // With maxVersion 2 the call fails with code 104 before any request is made; the request
        // below always asks for version 3, even when a newer one exists.
        if (apiInfo.maxVersion < 3)
            return Observable.error(new ApiException("SYNO.Chat.Post", 104, "no support forwardPost"));

        // Channel ids go as one JSON array, so the ids 4 and 7 are sent as [4,7].
        return webApiService.forwardPost(apiInfo.path, "SYNO.Chat.Post", "forward", 3, postId, gson.toJson(channelIds)).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "forwardPost() failed: ", e);
                    throw e;
                }
                return vo.success;
            }
        });
    }

    /**
     * Creates a vote post, optionally uploads a file with it, then stores the returned post
     * locally. Unlike the other methods, the HTTP request runs synchronously on the calling thread
     * when this method is called, not on subscription, so Android requires it to run off the main
     * thread. The returned Observable is the one from databaseHelper.setPost.
     */
    public Observable<Post> createVote(int channelId, String voteText, List<VoteChoice> choices, VoteOptions options, String fileName, File file, SyRequestBody.ProgressListener progressListener) {
        // Declared outside the try block so that finally can close the response reader on every
        // exit path.
        Reader input = null;
        Request request;
        Call call;
        try {
            final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
            if (apiInfo == null)
                return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));

            // All vote fields travel JSON-encoded in the query string. addPathSegments splits
            // apiInfo.path on slashes, so a path a/b.cgi becomes the segments webapi, a and b.cgi
            // under the base URL.
            HttpUrl.Builder requestBuilder = preferencesHelper.getBaseUrl()
                    .newBuilder()
                    .addPathSegments("webapi/" + apiInfo.path)
                    .addQueryParameter("api", "SYNO.Chat.Post.Vote")
                    .addQueryParameter("method", "create")
                    .addQueryParameter("version", Integer.toString(1))
                    .addQueryParameter("channel_id", Integer.toString(channelId))
                    .addQueryParameter("message", gson.toJson(voteText))
                    .addQueryParameter("choices", gson.toJson(choices))
                    .addQueryParameter("options", gson.toJson(options));

            Request.Builder builder = new Request.Builder().url(requestBuilder.build());
            // Without a file name no body is set and the request goes out as a GET. With one, it
            // becomes a multipart POST whose file part streams the file through SyRequestBody with
            // progressListener attached.
            if (!TextUtils.isEmpty(fileName)) {
                RequestBody requestBody = new SyMultipartBody.Builder()
                        .setType(SyMultipartBody.FORM)
                        .addFormDataPart("type", "file")
                        .addFormDataPart("file", fileName, SyRequestBody.create(MediaType.parse("application/octet-stream"), file, progressListener))
                        .build();
                builder.post(requestBody);
            }
            request = builder.build();
            Post post;
            ApiPostVo apiPostVo;
            call = okHttpClient.newCall(request);
            // execute blocks until the response arrives; Gson then parses the body straight from
            // its character stream, so the whole body is consumed before finally closes it.
            input = call.execute().body().charStream();
            apiPostVo = gson.fromJson(input, ApiPostVo.class);

            // validate runs before the post is built, so apiPostVo.data is used only when the
            // response passes.
            VoUtil.validate("SYNO.Chat.Post.Vote", apiPostVo);
            post = new Post.Builder().create(apiPostVo.data).build();
            return databaseHelper.setPost(post);
        } catch (IOException | JsonSyntaxException e) {
            Log.e(TAG, "createPost() failed: ", e);
            return Observable.error(e);
        } finally {
            IOUtils.closeSilently(input);
        }
    }

    /**
     * Updates an existing vote; updateMsgText chooses between a request that also sends the text
     * and choices and one that sends only the options.
     */
    public Observable<Boolean> editVote(int channelId, long postId, String voteText, List<VoteChoice> choices, VoteOptions options, boolean updateMsgText) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));

        if (updateMsgText)
            return webApiService.editVote(apiInfo.path, "SYNO.Chat.Post.Vote", "set", 1, channelId, postId, voteText, gson.toJson(choices), gson.toJson(options)).map(new Func1<BasicVo, Boolean>() {
                @Override
                public Boolean call(BasicVo vo) {
                    try {
                        VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                    } catch (ApiException e) {
                        Log.e(TAG, "editVote() failed: ", e);
                        throw e;
                    }
                    return vo.success;
                }
            });
        else
            return webApiService.editVote(apiInfo.path, "SYNO.Chat.Post.Vote", "set", 1, channelId, postId, gson.toJson(options)).map(new Func1<BasicVo, Boolean>() {
                @Override
                public Boolean call(BasicVo vo) {
                    try {
                        VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                    } catch (ApiException e) {
                        Log.e(TAG, "editVote() failed: ", e);
                        throw e;
                    }
                    return vo.success;
                }
            });
    }

    /**
     * Reads the current choices of a vote along with their counts and voter ids; a response
     * without data or choices yields an empty list.
     */
    public Observable<List<VoteChoice>> getVoteChoices(long postId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));
        return webApiService.getVoteChoices(apiInfo.path, "SYNO.Chat.Post.Vote", "get_choices", 1, postId).map(new Func1<VoteChoicesVo, List<VoteChoice>>() {
            @Override
            public List<VoteChoice> call(VoteChoicesVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "getVoteChoices() failed: ", e);
                    throw e;
                }
                List<VoteChoice> choices = new ArrayList<>();
                if (vo.data != null && vo.data.choices != null)
                    for (VoteChoiceVo choiceVo : vo.data.choices)
                        choices.add(new VoteChoice.Builder().id(choiceVo.id).text(choiceVo.text).count(choiceVo.count).userIds(choiceVo.voters).build());

                return choices;
            }
        });
    }

    /**
     * Sends a vote for the given choice ids, as returned by getVoteChoices or createVoteOption,
     * packed into one JSON array such as ["a","b"].
     */
    public Observable<Boolean> vote(long postId, List<String> choiceIds) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));
        return webApiService.vote(apiInfo.path, "SYNO.Chat.Post.Vote", "vote", 1, postId, gson.toJson(choiceIds)).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "vote() failed: ", e);
                    throw e;
                }
                return vo.success;
            }
        });
    }

    /**
     * Adds one option to an existing vote and resolves to the id the server assigns it, which
     * vote() can then take.
     */
    public Observable<String> createVoteOption(long postId, String option) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));
        return webApiService.createVoteOption(apiInfo.path, "SYNO.Chat.Post.Vote", "create_option", 1, postId, gson.toJson(option)).map(new Func1<CreateVoteOptionVo, String>() {
            @Override
            public String call(CreateVoteOptionVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "createVoteOption() failed: ", e);
                    throw e;
                }
                return vo.data.id;
            }
        });
    }

    /**
     * Closes a vote; like deleteVote below, it resolves to the response's success flag.
     */
    public Observable<Boolean> closeVote(long postId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));
        return webApiService.closeVote(apiInfo.path, "SYNO.Chat.Post.Vote", "close", 1, postId).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "closeVote() failed: ", e);
                    throw e;
                }
                return vo.success;
            }
        });
    }

    public Observable<Boolean> deleteVote(long postId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post.Vote");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post.Vote", 102, "no api: SYNO.Chat.Post.Vote"));
        return webApiService.deleteVote(apiInfo.path, "SYNO.Chat.Post.Vote", "delete", 1, postId).map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "deleteVote() failed: ", e);
                    throw e;
                }
                return vo.success;
            }
        });
    }

    /**
     * Fetches the read status of a post with SYNO.Chat.Post version 6 and keeps one side of it:
     * the read users when isRead is true, the unread users otherwise.
     */
    public Observable<List<Integer>> fetchReadUsers(long postId, final boolean isRead) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Post");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        return webApiService.fetchReadStatus(apiInfo.path, "SYNO.Chat.Post", "get_read_status", 6, postId).map(new Func1<ReadStatusVo, List<Integer>>() {
            @Override
            public List<Integer> call(ReadStatusVo vo) {
                try {
                    VoUtil.validate("SYNO.Chat.Post.Vote", vo);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchReadUsers() failed: ", e);
                    throw e;
                }
                // Arrays.asList returns a fixed-size list backed by the response array, so callers
                // must copy it before adding or removing ids; because the result is List<Integer>,
                // those arrays are Integer[].
                if (isRead)
                    return Arrays.asList(vo.data.readUsers);
                else
                    return Arrays.asList(vo.data.unreadUsers);
            }
        });
    }

    /**
     * Builds the Open Graph preview for url when this method is called, not on subscription; any
     * exception from the constructor is wrapped in OGException and emitted as an error.
     */
    public Observable<OpenGraph> fetchOpenGraph(String url) {
        try {
            OpenGraph openGraph = new OpenGraph(url, true);
            return Observable.just(openGraph);
        } catch (Exception e) {
            return Observable.error(new OGException(e));
        }
    }

    /**
     * Goes over the socket connection rather than a web API and returns nothing to the caller.
     */
    public void typing(long channelId) {
        socketHelper.typing(0L);
    }

    public void clearTyping() {
        socketHelper.clearTyping();
    }

    /**
     * Pairs for push only when a registration id is already known; otherwise it starts the push
     * service and fails with SnsException's no-token error without attempting to pair. The pairing
     * request runs at call time, because Observable.just takes a value that has already been
     * computed.
     */
    public Observable<Boolean> pair() {
        try {
            if (!TextUtils.isEmpty(snsFlowHelper.getRegistrationId()))
                return Observable.just(snsFlowHelper.requestToPair());
            else {
                new PushUtil(context).startPushService();
                return Observable.error(SnsException.generateInstance_NoToken());
            }
        } catch (SnsException e) {
            return Observable.error(e);
        }
    }

    /**
     * As in pair, the request runs when the method is called and an SnsException becomes an error
     * Observable; no registration id check is made here.
     */
    public Observable<Boolean> unpair() {
        try {
            return Observable.just(snsFlowHelper.requestToUnPair());
        } catch (SnsException e) {
            return Observable.error(e);
        }
    }

    /**
     * Same call-time behaviour as unpair, using requestToUnPairAll.
     */
    public Observable<Boolean> unpairAll() {
        try {
            return Observable.just(snsFlowHelper.requestToUnPairAll());
        } catch (SnsException e) {
            return Observable.error(e);
        }
    }

    /**
     * These lookups pass straight through to DatabaseHelper and never touch the network; when and
     * how often they emit is decided there.
     */
    public Observable<User> observeDBUser(int userId) {
        return databaseHelper.observeUser(userId);
    }

    public Observable<User> queryUser(int userId) {
        return databaseHelper.queryUser(userId);
    }

    public Observable<List<Channel>> observeChannels(boolean updateAll) {
        return databaseHelper.observeChannels(updateAll);
    }

    public Observable<List<User>> observeVisibleChatBots() {
        return databaseHelper.observeVisibleChatBots();
    }

    /**
     * Runs a slash command in a channel and returns the raw response without validate, so a failed
     * command arrives as a normal item and subscribers must check its success flag themselves. The
     * text is sent as given, not JSON-encoded the way schedule messages are.
     */
    public Observable<BasicVo> createSlashCommand(int channelId, final String text, int threadId) {
        final Api apiInfo = apiManager.get("SYNO.Chat.Webhook.Slash");
        if (apiInfo == null)
            return Observable.error(new ApiException("SYNO.Chat.Webhook.Slash", 102, "no api: SYNO.Chat.Webhook.Slash"));
        return webApiService.createSlashCommand(apiInfo.path, "SYNO.Chat.Webhook.Slash", "execute", 1, channelId, text, threadId);
    }
}
