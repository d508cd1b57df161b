/*
 * Declares the Retrofit interface for the chat server's web API. Every call is a POST to the
 * single template webapi/{path}, where path picks the server script and the api, method and
 * version values pick the operation. Two styles are mixed: methods that take a syno.* request
 * object send it as the body, while @FormUrlEncoded methods spell out each form field as a Java
 * parameter. Each method returns an rx Observable that runs the request when subscribed and emits
 * the parsed response. Creator.newService builds the working implementation from a client and a
 * base URL.
 */
package com.zalvono.dschat.data.remote;

import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.CompoundVo;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.GuestAccountVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.data.vo.QueryVo;
import com.zalvono.dschat.data.vo.SasKeyExchangeVo;
import com.zalvono.dschat.data.vo.chat.*;

import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

import syno.api.Auth;
import syno.api.Encryption;
import syno.api.Info;
import syno.api.RequestConverterFactory;
import syno.chat.Channel;
import syno.chat.admin.Setting;
import syno.chat.channel.Named;
import syno.chat.channel.Preference;

/**
 * The web API calls: form posts to webapi/&lt;path of the API&gt; carrying api, method, version and
 * the call's parameters (null ones are left out). Request objects (syno.*) are written as forms by
 * RequestConverterFactory. Answers are read as JSON into the response classes.
 */
public interface WebApiService {
    /**
     * The template is relative, so Retrofit resolves it against the base URL passed to newService.
     * For example, a base ending in host/ with path x becomes host/webapi/x.
     */
    String WEBAPI_PATH = "webapi/{path}";

    @POST(WEBAPI_PATH)
    Observable<QueryVo> query(@Path("path") String path, @Body Info request);

    @POST(WEBAPI_PATH)
    Observable<EncryptVo> encrypt(@Path("path") String path, @Body Encryption request);

    /**
     * auth and logout send the same Auth request type, but they bind different responses. auth
     * parses a LoginVo, while logout reads only the BasicVo fields.
     */
    @POST(WEBAPI_PATH)
    Observable<LoginVo> auth(@Path("path") String path, @Body Auth request);

    @POST(WEBAPI_PATH)
    Observable<BasicVo> logout(@Path("path") String path, @Body Auth request);

    @POST(WEBAPI_PATH)
    Observable<NamedVo> createNamed(@Path("path") String path, @Body Named request);

    @POST(WEBAPI_PATH)
    Observable<BasicVo> starChannel(@Path("path") String path, @Body Channel request);

    /**
     * getChannelPreference and setChannelPreference share the Preference request type. Only the
     * response class differs: the getter parses ChannelPreferenceVo, and the setter reads only
     * BasicVo.
     */
    @POST(WEBAPI_PATH)
    Observable<ChannelPreferenceVo> getChannelPreference(@Path("path") String path, @Body Preference request);

    @POST(WEBAPI_PATH)
    Observable<BasicVo> setChannelPreference(@Path("path") String path, @Body Preference request);

    @POST(WEBAPI_PATH)
    Observable<AdminSettingVo> getAdminSetting(@Path("path") String path, @Body Setting request);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> checkLink(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<MyUserLoginVo> getUserLogin(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CompoundVo> listUsers(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @FieldMap Map<String, String> params);

    /**
     * This overload sends a fixed type and user_ids pair and parses a UsersVo. user_ids is one
     * string that the caller has already formatted.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<UsersVo> listUsers(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("type") String type, @Field("user_ids") String userIds);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<UsersVo> listBots(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("type") String type);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<MembersVo> getChannelMember(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ChannelHashtagsVo> getChannelHashtag(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ChannelsVo> listChannels(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version);

    /**
     * Unlike most methods here, channel_id comes before version. Both are int, so a caller that
     * swaps them still compiles and simply sends the two numbers under the wrong names.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ChannelSingleVo> getChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("channel_id") int channelId, @Field("version") int version);

    /**
     * enterChannel, viewChannel and closeChannel also send conn_id alongside the channel id.
     * viewChannel is the one of the three that parses a ChannelViewVo, and the other two read only
     * BasicVo.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> enterChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("conn_id") String connId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ChannelViewVo> viewChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("conn_id") String connId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> rescueChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("user_id") int userId,
            @Field("channel_id") int channelId, @Field("channel_key_enc") String channelKeyEnc);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> archiveChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> closeChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("conn_id") String connId);

    /**
     * close sends only channel_id, without the conn_id that closeChannel adds, and reads a
     * BasicVo.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> close(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("channel_id") int channelId);

    /**
     * postId and threadId are boxed Long so that callers can pass null. has is a list, and
     * Retrofit sends one has pair per element. For example, [a, b] becomes has=a&has=b, and an
     * empty list sends no has field at all.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<PostsVo> listPosts(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") Long postId, @Field("thread_id") Long threadId,
            @Field("channel_id") int channelId, @Field("prev_count") int prevCount,
            @Field("next_count") int nextCount, @Field("has") List<String> has);

    /**
     * Works like listPosts, but replaces the has list with the filter and fields strings.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<PostsVo> listImagePosts(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") Long postId,
            @Field("thread_id") Long threadId, @Field("channel_id") int channelId, @Field("prev_count") int prevCount,
            @Field("next_count") int nextCount, @Field("filter") String filter, @Field("fields") String fields);

    /**
     * fetchMultiplePost takes all of its parameters through the map, so the same null rules as the
     * map form of listUsers apply.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CompoundVo> fetchMultiplePost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ArchivesVo> listArchives(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("type") String type);

    /**
     * is_thread goes out as the text true or false. threadId is a boxed Long so that a post
     * outside any thread can pass null.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ApiPostVo> createPost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("conn_id") String connId, @Field("thread_id") Long threadId, @Field("type") String type,
            @Field("message") String message, @Field("is_thread") boolean isThread);

    /**
     * setPost targets the post by primitive postId, while threadId stays nullable as in
     * createPost.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setPost(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("channel_id") int channelId, @Field("thread_id") Long threadId,
            @Field("post_id") long postId, @Field("message") String message);

    /**
     * The calls from deletePost through pin each take one primitive post_id and read a BasicVo.
     * The operation is set by the method string the caller passes, not by which Java method is
     * called.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deletePost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> starPost(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> unstarPost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> stickPost(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> unStickPost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> pin(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") long postId);

    /**
     * channel_ids is a single string, so the caller joins the target channel ids itself before
     * forwarding.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> forwardPost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("channel_ids") String channelIds);

    /**
     * fetchReadStatus parses a ReadStatusVo for the given post.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ReadStatusVo> fetchReadStatus(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    /**
     * listEditable covers a whole channel. listThreadEditable also sends a primitive thread_id, so
     * it always names a thread.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ListEditableVo> listEditable(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ListEditableVo> listThreadEditable(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("thread_id") long threadId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<SearchVo> search(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @FieldMap Map<String, String> params);

    /**
     * setPostReaction and deletePostReaction each have two overloads, chosen by the Java type of
     * the last argument. A String sends sticker_name and an int sends sticker_id, so each call
     * sends only one of the two fields.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setPostReaction(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("sticker_name") String stickerName);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setPostReaction(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("sticker_id") int stickerId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deletePostReaction(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("sticker_name") String stickerName);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deletePostReaction(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("sticker_id") int stickerId);

    /**
     * setPostHashtag and deletePostHashtag send a single hashtag string per call.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setPostHashtag(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("hashtag") String hashtag);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deletePostHashtag(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("hashtag") String hashtag);

    /**
     * subscribe and unsubscribe use the same form shape as starPost.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> subscribe(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> unsubscribe(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    /**
     * viewChannelAllThreads sends only the channel and connection. viewChannelSingleThread below
     * adds a post_id, which is a boxed Long and may be null.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ChannelViewCommentAtVo> viewChannelAllThreads(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("conn_id") String connId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ChannelViewCommentAtVo> viewChannelSingleThread(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("post_id") Long postId, @Field("conn_id") String connId);

    /**
     * remind_at is sent as the raw long the caller supplies. Nothing here converts it to another
     * unit.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setReminder(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("remind_at") long remindAt);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<ReminderVo> getReminder(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deleteReminder(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    /**
     * listReminder is keyed by channel, not by post, and its results parse into the same PostsVo
     * as listPosts.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<PostsVo> listReminder(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId);

    /**
     * createSchedulePost parses a CreateSchedulePostVo. setSchedulePost and deleteSchedulePost
     * below address an existing entry by cronjob_id instead of by channel.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CreateSchedulePostVo> createSchedulePost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("message") String message, @Field("send_at") long sendAt);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setSchedulePost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("cronjob_id") int cronjobId,
            @Field("message") String message, @Field("send_at") long sendAt);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deleteSchedulePost(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("cronjob_id") long cronjobId);

    /**
     * listSchedule returns the channel's scheduled posts as a SchedulePostsVo.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<SchedulePostsVo> listSchedule(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId);

    /**
     * The two editVote overloads are told apart by arity. This one sends message, choices and
     * options together, while the shorter one sends only options.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> editVote(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("channel_id") int channelId, @Field("post_id") long postId,
            @Field("message") String message, @Field("choices") String choices, @Field("options") String options);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> editVote(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("channel_id") int channelId, @Field("post_id") long postId,
            @Field("options") String options);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<VoteChoicesVo> getVoteChoices(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    /**
     * choice_ids is a single preformatted string, so one call can submit several choices.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> vote(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") long postId, @Field("choice_ids") String choiceIds);

    /**
     * createVoteOption adds one option string to an existing vote post and parses a
     * CreateVoteOptionVo.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CreateVoteOptionVo> createVoteOption(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("option") String option);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> closeVote(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("post_id") long postId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deleteVote(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId);

    /**
     * attachment is passed through as an opaque string and is not built here.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> triggerChatBotAttachment(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("post_id") long postId,
            @Field("attachment") String attachment);

    /**
     * createSlashCommand sends the command text together with the channel and the bot it targets.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> createSlashCommand(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("text") String text, @Field("bot_id") int botId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<StickersVo> listSticker(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version);

    /**
     * user_ids and channel_key_encs are both single strings that the caller formats before
     * inviting.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> inviteNamed(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("user_ids") String userIds, @Field("channel_key_encs") String channelKeyEncs);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> joinNamed(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("channel_id") int channelId,
            @Field("channel_key_enc") String channelKeyEnc);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> disjoin(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("channel_id") int channelId);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CompoundVo> kickUsers(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CompoundVo> setNamed(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @FieldMap Map<String, String> params);

    /**
     * encrypted goes out as true or false next to the preformatted user and key strings.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<AnonymousVo> initiateAnonymous(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("user_ids") String userIds,
            @Field("channel_key_encs") String channelKeyEncs, @Field("encrypted") boolean encrypted);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<CompoundVo> initiateMultipleAnonymous(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @FieldMap Map<String, String> params);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> promoteChannel(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("channel_id") int channelId,
            @Field("name") String name, @Field("purpose") String purpose);

    /**
     * In initiateChatBot and unsubscribeChatBot, user_id is a String and comes before version.
     * Because the types differ, swapping the two arguments fails to compile instead of sending
     * wrong values.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<MyChannelVo> initiateChatBot(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("user_id") String userId, @Field("version") int version);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> unsubscribeChatBot(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("user_id") String userId, @Field("version") int version);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BlockedChatBotVo> listBlockedChatBots(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> deletePhoto(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version);

    /**
     * The three setUser overloads are chosen by argument list. A single String sends only
     * private_key_enc, and two Strings send public_key then private_key_enc. The third form sends
     * profile fields plus remove_avatar.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<MyUserVo> setUser(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("private_key_enc") String privateKeyEnc);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<MyUserVo> setUser(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("public_key") String publicKey,
            @Field("private_key_enc") String privateKeyEnc);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<MyUserVo> setUser(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("nickname") String nickname,
            @Field("description") String description, @Field("email") String email,
            @Field("remove_avatar") boolean removeAvatar);

    /**
     * The two changePassword overloads differ only in whether conn_id is sent as well.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> changePassword(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version,
            @Field("private_key_enc") String privateKeyEnc);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> changePassword(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version,
            @Field("private_key_enc") String privateKeyEnc, @Field("conn_id") String connId);

    /**
     * updateKey has two forms. The short one sends the user's new key pair. The long one also
     * sends channel and archive ids with their encrypted keys, each as a single preformatted
     * string.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> updateKey(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("conn_id") String connId, @Field("public_key") String publicKey,
            @Field("private_key_enc") String privateKeyEnc);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> updateKey(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version, @Field("conn_id") String connId, @Field("public_key") String publicKey,
            @Field("private_key_enc") String privateKeyEnc, @Field("channel_ids") String channelIds,
            @Field("channel_key_encs") String channelKeyEncs, @Field("archive_ids") String archiveIds,
            @Field("archive_key_encs") String archiveKeyEncs);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> notifyEncrypt(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("user_ids") String userIds);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<PreferencesVo> getUserPreference(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version);

    /**
     * snooze is sent as the raw long given by the caller.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setUserPreference(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("snooze") long snooze);

    /**
     * The schedule flag goes out as true or false, and the start and end values go out as plain
     * ints.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<BasicVo> setScheduleSnooze(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version,
            @Field("snooze_schedule_enable") boolean snoozeScheduleEnable,
            @Field("snooze_schedule_start") int snoozeScheduleStart,
            @Field("snooze_schedule_end") int snoozeScheduleEnd);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<AclVo> fetchAcl(@Path("path") String path, @Field("api") String api, @Field("method") String method,
            @Field("version") int version);

    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<GuestAccountVo> queryGuestAccount(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("email") String email);

    /**
     * The form field is named package, which is a Java keyword, so the parameter is called
     * packageName. target_id is a primitive long and is always sent.
     */
    @FormUrlEncoded @POST(WEBAPI_PATH)
    Observable<SasKeyExchangeVo> sasKeyExchange(@Path("path") String path, @Field("api") String api,
            @Field("method") String method, @Field("version") int version, @Field("public_key") String publicKey,
            @Field("target_id") long targetId, @Field("package") String packageName);

    /**
     * A nested class in an interface is implicitly public and static, so it is called as
     * WebApiService.Creator.newService without any instance.
     */
    class Creator {
        public static WebApiService newService(OkHttpClient client, HttpUrl baseUrl) {
            // Retrofit rejects a base URL whose path does not end in a slash. The order of
            // converter factories matters because the first factory that accepts a type handles
            // it. Registering RequestConverterFactory first keeps syno.* request bodies away from
            // Gson, and Gson then parses every response class.
            Retrofit retrofit = new Retrofit.Builder()
                    .client(client)
                    .baseUrl(baseUrl)
                    .addConverterFactory(RequestConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();

            // create returns a proxy that builds each request from the method's annotations when
            // it is called. Every newService call sets up a separate Retrofit instance.
            return retrofit.create(WebApiService.class);
        }
    }
}
