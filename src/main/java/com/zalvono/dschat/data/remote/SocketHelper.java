/*
 * Keeps a Socket.IO connection to the chat server and turns its events into changes in the local
 * database, in preferences and on the EventBus. Each socket listener only parses its payload into
 * a value object or a JsonObject. It then posts a Message to a SocketHandler that runs on a
 * private HandlerThread, and handleMessage calls the matching private method there. Because a
 * single looper takes one message at a time, events are applied in arrival order, and most
 * handlers finish their database writes with toBlocking before the next message starts. socketIO
 * must be called to register the listeners and connect. resetSocketIO only swaps in a new
 * unconnected socket, and the active/inactive state kept in preferences is sent again on every
 * client.init.
 */
package com.zalvono.dschat.data.remote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.event.CommentEvent;
import com.zalvono.dschat.data.event.GuestEvent;
import com.zalvono.dschat.data.event.LinkEvent;
import com.zalvono.dschat.data.event.PasscodeEvent;
import com.zalvono.dschat.data.event.PassphraseEvent;
import com.zalvono.dschat.data.event.PostEvent;
import com.zalvono.dschat.data.event.SchedulePostEvent;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.event.UserEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.Extra;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.SchedulePost;
import com.zalvono.dschat.data.model.SystemProp;
import com.zalvono.dschat.data.model.UpdateInfo;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.api.ChatPost;
import com.zalvono.dschat.data.vo.chat.BroadcastVo;
import com.zalvono.dschat.data.vo.chat.BrokenUserVo;
import com.zalvono.dschat.data.vo.chat.ChannelGlobalHideVo;
import com.zalvono.dschat.data.vo.chat.ChannelNotificationVo;
import com.zalvono.dschat.data.vo.chat.ChannelPreferenceVo;
import com.zalvono.dschat.data.vo.chat.ChannelVo;
import com.zalvono.dschat.data.vo.chat.DisjoinVo;
import com.zalvono.dschat.data.vo.chat.KeyPairVo;
import com.zalvono.dschat.data.vo.chat.PostCreateVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.PostsVo;
import com.zalvono.dschat.data.vo.chat.ProfileVo;
import com.zalvono.dschat.data.vo.chat.SettingVo;
import com.zalvono.dschat.data.vo.chat.TypingVo;
import com.zalvono.dschat.data.vo.chat.UpdateKeyVo;
import com.zalvono.dschat.data.vo.chat.UserVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import org.apache.commons.lang3.math.NumberUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Owns the socket, one worker thread and the handler that feeds it. Every event handler below
 * reads and writes the injected database and preferences helpers from that worker thread.
 */
@UserScope
@SuppressWarnings("ConstantConditions")
public class SocketHelper {

    /**
     * Used as the log tag and as the prefix of the worker thread name, giving
     * "SocketHelper-worker".
     */
    private static final String TAG = "SocketHelper";

    public static final int currentSocketArchitectureVersion = 2;
    public static final int currentSocketFunctionVersion = 0;

    private PreferencesHelper preferencesHelper;
    private DatabaseHelper databaseHelper;
    private WebApiService webApiService;
    private ApiManager apiManager;
    private Context context;
    /**
     * The live client. It is injected at first and replaced by resetSocketIO, which never connects
     * the replacement. Each method that emits on it checks for null first.
     */
    private Socket socket;
    private Gson gson;
    private SpannableParser mSpannableParser;
    private OkHttpClient mOkHttpClient;
    /**
     * Started in the constructor. Its looper drives mHandler, so every message sent from a socket
     * listener is processed on this one thread.
     */
    private HandlerThread mHandlerThread;
    /**
     * Queue between the socket listeners and the private handler methods. disconnectSocketIO
     * clears it so that queued but unprocessed events are dropped.
     */
    private SocketHandler mHandler;

    /**
     * Builds the worker thread and its handler at injection time, so listeners registered later by
     * socketIO always have a handler to send to.
     */
    @Inject
    SocketHelper(@ApplicationContext Context context,
                 Socket socket,
                 DatabaseHelper databaseHelper,
                 PreferencesHelper preferencesHelper,
                 Gson gson,
                 WebApiService webApiService,
                 ApiManager apiManager,
                 SpannableParser spannableParser,
                 OkHttpClient okHttpClient) {
        this.context = context;
        this.socket = socket;
        this.databaseHelper = databaseHelper;
        this.preferencesHelper = preferencesHelper;
        this.gson = gson;
        this.webApiService = webApiService;
        this.apiManager = apiManager;
        this.mSpannableParser = spannableParser;
        this.mOkHttpClient = okHttpClient;

        // The thread must be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive; started first, it waits until the looper is
        // ready.
        mHandlerThread = new HandlerThread(TAG + "-worker");
        mHandlerThread.start();
        // The handler keeps only a weak reference to this helper, so the worker thread's queue
        // does not keep the helper reachable.
        mHandler = new SocketHandler(mHandlerThread.getLooper(), this);
    }

    /**
     * Returns at once with the socket, whether or not it connected; success shows up later as
     * client.init and a LinkEvent. For an already connected socket it only resends the stored
     * activation state and registers nothing. Otherwise it strips every listener, registers the
     * full set and connects.
     */
    public Observable<Socket> socketIO() {
        // A connected socket already carries the listeners from an earlier call, so registering
        // them again here would dispatch each event twice.
        if (socket.connected()) {
            if (preferencesHelper.isSocketActive()) {
                activateSocketIO();
            } else {
                deactivateSocketIO();
            }
            return Observable.just(socket);
        }
        // Removes all listeners from this socket so the chain below starts from an empty set, even
        // if socketIO ran before on this same socket without connecting.
        socket.off();
        // The connect_error, connect_timeout and reconnect listeners only log args[0];
        // reconnection itself is left to the client library.
        socket.on("connect_error", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "event connect error: " + args[0]);
                }
            })
            .on("connect_timeout", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "event connect timeout: " + args[0]);
                }
            })
            .on("reconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "event reconnect: " + args[0]);
                }
            })
            // save conn_id and notify link status to Active
            .on("client.init", new Emitter.Listener() {
                // Handles the server's handshake event. It stores the connection id and the server
                // version, announces the link, resends the activation state and only then emits
                // client.initdone, so the server receives activate or deactivate before initdone
                // on every new connection.
                @Override
                public void call(Object... args) {
                    try {
                        // The payload must be a JSONObject with an "id" string. A missing id
                        // throws JSONException, which the catch below turns into
                        // LinkEvent.exception instead of LinkEvent.success.
                        JSONObject jsonObject = (JSONObject) args[0];
                        String connId = jsonObject.getString("id");
                        if (jsonObject.has("version")) {
                            String socketVersion = jsonObject.getString("version");

                            // Compares the reported version with the one saved on the previous
                            // handshake. Only a difference raises the "check app update" flag, and
                            // the new value is saved right after, so the same version seen twice
                            // sets the flag once.
                            if (!preferencesHelper.getSocketVersion().equals(socketVersion)) {
                                // server version changed, mark that the app update has to be checked
                                preferencesHelper.putIsNeedToCheckUpdateApp(true);
                            }

                            preferencesHelper.putSocketVersion(socketVersion);
                            // Posted on every handshake that carries a version, changed or not;
                            // subscribers decide what to do with it.
                            EventBus.getDefault().post(LinkEvent.checkVersion());
                            Log.e(TAG, "socket io version: " + socketVersion);
                        }

                        Log.e(TAG, "conn_id: " + connId);
                        // getConnId falls back to this stored value whenever the socket is not
                        // connected or reflection fails.
                        preferencesHelper.putConnId(connId);

                        // notify that the link is established
                        EventBus.getDefault().post(LinkEvent.success());


                        // Replays the last activation choice kept in preferences, so a reconnect
                        // restores the state the user left rather than the server's default.
                        if (preferencesHelper.isSocketActive()) {
                            activateSocketIO();
                        } else {
                            deactivateSocketIO();
                        }

                        // notify server that init is done
                        socket.emit("client.initdone");
                    } catch (Exception e) {
                        // Any failure in the steps above, including the cast of args[0], stops the
                        // sequence, so client.initdone is not emitted for that handshake.
                        Log.e(TAG, "client.init failed: ", e);
                        EventBus.getDefault().post(LinkEvent.exception(e));
                    }
                }
            })
            .on("client.post.create", new Emitter.Listener() {
                // The direct client.* listeners share one pattern. They cast args[0] to
                // JSONObject, convert it to a string, let Gson map it onto a value object, and
                // pass that object to the worker with a fixed message code.
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.post.create" + args[0]);
                    // Round-tripping through toString lets Gson, which does not read org.json
                    // objects, map the payload; the cast assumes the library delivers a JSONObject
                    // for this event.
                    String rawJson = ((JSONObject) args[0]).toString();
                    PostCreateVo postCreateVo = gson.fromJson(rawJson, PostCreateVo.class);

                    // Message.obtain takes a pooled Message. The worker thread handles it later,
                    // so this listener returns without touching the database.
                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_POST_CREATE;
                    message.obj = postCreateVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.join", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.join" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    ChannelVo channelVo = gson.fromJson(rawJson, ChannelVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_CHANNEL_JOIN;
                    message.obj = channelVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.typing", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.typing" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    // The TypeToken keeps the generic type at runtime so Gson builds Integer keys
                    // and Integer lists. typingChannel ignores the keys and treats each value list
                    // as user ids.
                    Type type = new TypeToken<Map<Integer, List<Integer>>>() {}.getType();
                    Map<Integer, List<Integer>> typingMap = gson.fromJson(rawJson, type);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_CHANNEL_TYPING;
                    message.obj = typingMap;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.typing_v2", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.typing_v2" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    TypingVo typingVo = gson.fromJson(rawJson, TypingVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_CHANNEL_TYPING_V2;
                    message.obj = typingVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.user.update", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.user.update" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    UserVo userVo = gson.fromJson(rawJson, UserVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_USER_UPDATE;
                    message.obj = userVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.disjoin", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.disjoin" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    DisjoinVo disjoinVo = gson.fromJson(rawJson, DisjoinVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_CHANNEL_DISJOIN;
                    message.obj = disjoinVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.brokenuser", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.brokenuser" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    BrokenUserVo brokenUserVo = gson.fromJson(rawJson, BrokenUserVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CHANNEL_BROKENUSER;
                    message.obj = brokenUserVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.hide_global", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.hide_global" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    ChannelGlobalHideVo channelGlobalHideVo = gson.fromJson(rawJson, ChannelGlobalHideVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CHANNEL_GLOBAL_HIDE;
                    message.obj = channelGlobalHideVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.channel.unhide_global", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.channel.unhide_global" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    ChannelGlobalHideVo channelGlobalHideVo = gson.fromJson(rawJson, ChannelGlobalHideVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CHANNEL_GLOBAL_UNHIDE;
                    message.obj = channelGlobalHideVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.user.updatekey", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.user.updatekey" + args[0]);
                    String rawJson = ((JSONObject) args[0]).toString();
                    UpdateKeyVo updateKeyVo = gson.fromJson(rawJson, UpdateKeyVo.class);

                    Message message = Message.obtain();
                    message.what = SocketHandler.MSG_CLIENT_USER_UPDATEKEY;
                    message.obj = updateKeyVo;
                    mHandler.sendMessage(message);
                }
            })
            .on("client.broadcast", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.e(TAG, "client.broadcast" + args[0]);

                    // Unlike the other listeners, this one checks the payload type, so a
                    // non-object broadcast is logged and dropped instead of throwing a
                    // ClassCastException.
                    if (!(args[0] instanceof JSONObject)) {
                        Log.e(TAG, "client broadcast args[0] " + args[0] + " is not JSONObject");
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) args[0];
                    // Defaults chosen so that a Gson failure in the try block falls through to the
                    // empty-type check below and the event is dropped.
                    JsonObject broadcastJson = null;
                    String type = "";
                    try {
                        BroadcastVo broadcastVo = gson.fromJson(jsonObject.toString(), BroadcastVo.class);
                        type = broadcastVo.type;
                        broadcastJson = broadcastVo.data;
                    } catch (Exception e) {
                        Log.e(TAG, "client broadcast JSONObject to broadcastVo exception", e);
                    }

                    // A broadcast needs both a non-empty type and a data object; either one
                    // missing ends handling here.
                    if (TextUtils.isEmpty(type) || broadcastJson == null) {
                        Log.e(TAG, "client broadcast type or data is null");
                        return;
                    }

                    // The Message gets its data object first; the switch then picks the code from
                    // the broadcast type string, for example "post.star" becomes MSG_POST_STAR and
                    // is handled by starPost.
                    Message message = Message.obtain();

                    // POST
                    message.obj = broadcastJson;
                    // Every known type is passed on with the raw data JsonObject, and each handler
                    // method parses the fields it needs.
                    switch (type) {
                        case "post.update":
                            message.what = SocketHandler.MSG_POST_UPDATE;
                            break;
                        case "post.star":
                            message.what = SocketHandler.MSG_POST_STAR;
                            break;
                        case "post.unstar":
                            message.what = SocketHandler.MSG_POST_UNSTAR;
                            break;
                        case "post.delete":
                            message.what = SocketHandler.MSG_POST_DELETE;
                            break;
                        // USER
                        case "user.create":
                            message.what = SocketHandler.MSG_USER_CREATE;
                            break;
                        case "user.update":
                            message.what = SocketHandler.MSG_USER_UPDATE;
                            break;
                        case "user.delete":
                            message.what = SocketHandler.MSG_USER_DELETE;
                            break;
                        // CHANNEL
                        case "channel.star":
                            message.what = SocketHandler.MSG_CHANNEL_STAR;
                            break;
                        case "channel.unstar":
                            message.what = SocketHandler.MSG_CHANNEL_UNSTAR;
                            break;
                        case "channel.preference":
                            message.what = SocketHandler.MSG_CHANNEL_PREFERENCE;
                            break;
                        case "post.pin":
                            message.what = SocketHandler.MSG_POST_PIN;
                            break;
                        case "post.unpin":
                            message.what = SocketHandler.MSG_POST_UNPIN;
                            break;
                        case "channel.update":
                            message.what = SocketHandler.MSG_CHANNEL_UPDATE;
                            break;
                        case "channel.show":
                            message.what = SocketHandler.MSG_CHANNEL_SHOW;
                            break;
                        case "channel.hide":
                            message.what = SocketHandler.MSG_CHANNEL_HIDE;
                            break;
                        // NOTIFICATION
                        case "notification.create":
                            message.what = SocketHandler.MSG_NOTIFICATION_CREATE;
                            break;
                        case "channel.view":
                            message.what = SocketHandler.MSG_CHANNEL_VIEW;
                            break;
                        case "channel.typing":
                            message.what = SocketHandler.MSG_CHANNEL_TYPING;
                            break;
                        // SETTING
                        case "setting.update":
                            message.what = SocketHandler.MSG_SETTING_UPDATE;
                            break;
                        case "channel.rescue":
                            message.what = SocketHandler.MSG_CHANNEL_RESCUE;
                            break;
                        // CHANNEL
                        case "channel.archive":
                            message.what = SocketHandler.MSG_CHANNEL_ARCHIVE;
                            break;
                        case "post.reminder.set":
                            message.what = SocketHandler.MSG_POST_REMINDER_SET;
                            break;
                        case "post.reminder.delete":
                            message.what = SocketHandler.MSG_POST_REMINDER_DELETE;
                            break;
                        case "post.schedule.set":
                            message.what = SocketHandler.MSG_POST_SCHEDULE_SET;
                            break;

                        case "post.schedule.delete":
                            message.what = SocketHandler.MSG_POST_SCHEDULE_DELETE;
                            break;

                        case "post.subscribe":
                            message.what = SocketHandler.MSG_POST_SUBSCRIBE;
                            break;

                        case "post.unsubscribe":
                            message.what = SocketHandler.MSG_POST_UNSUBSCRIBE;
                            break;
                        case "channel.view_comment":
                            message.what = SocketHandler.MSG_CHANNEL_VIEW_COMMENT;
                            break;
                        case "post.delete_search_list":
                            message.what = SocketHandler.MSG_POST_DELETE_BY_ADMIN;
                            break;
                        // Two broadcast types share MSG_POST_DELETE_BY_ADMIN, so deletePostByAdmin
                        // handles both the same way.
                        case "post.delete_batch":
                            message.what = SocketHandler.MSG_POST_DELETE_BY_ADMIN;
                            break;
                        // An unrecognised type returns before sendMessage, so it never reaches the
                        // worker thread.
                        default:
                            // Do nothing
                            return;
                    }
                    // Queued behind any earlier events, which keeps broadcasts and client.* events
                    // in the order the socket delivered them.
                    mHandler.sendMessage(message);
                }
            });

        // pass cookie to websocket header
        socket.io().on("transport", new Emitter.Listener() {
            @Override
            public void call(Object... args) {

                // One cookie list for each transport the manager opens. The response listener
                // fills it and the request listener replays it, so cookies the server sets during
                // polling go out with later requests on the same transport.
                final List<String> cookies = new ArrayList<>();
                // args[0] is the transport being created; with both transports allowed, this runs
                // for polling and again for websocket.
                Transport transport = (Transport) args[0];

                // Runs before each request the transport sends. The headers map is the one the
                // library will send, so changing it here changes the outgoing request.
                transport.on("requestHeaders", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        @SuppressWarnings("unchecked")
                        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                        // A null map means there is nothing to add to, and the request goes out
                        // unchanged.
                        if (null != headers) {
                            // pass cookie to websocket connected
                            String sid = preferencesHelper.getSid();
                            // Copies the stored cookies so that adding the id entry does not make
                            // the shared list grow by one entry on every request.
                            List<String> requestCookies = new ArrayList<>(cookies);
                            // The session id is read from preferences on each request, so a
                            // changed sid takes effect without building a new socket.
                            requestCookies.add("id="+sid);
                            // put replaces any Cookie header already in the map with the stored
                            // cookies plus the session id.
                            headers.put("Cookie", requestCookies);
                        }
                    }
                }).on("responseHeaders", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        @SuppressWarnings("unchecked")
                        Map<String, List<String>> headers = (Map<String, List<String>>) args[0];
                        if (null != headers) {
                            // parse cookie from websocket response
                            List<String> tmpCookies = headers.get("Set-Cookie");
                            if (null != tmpCookies) {
                                // A response with Set-Cookie replaces the whole list; a response
                                // without one leaves the last list in place.
                                cookies.clear();
                                cookies.addAll(tmpCookies);
                            }
                        }
                    }
                });
            }
        });

        // The socket does not connect by itself; connecting only after all listeners are on means
        // client.init from the server cannot arrive unhandled.
        socket.connect();// connect socket io manually

        // Emits the same socket that was just told to connect, before the connection exists.
        return Observable.just(socket);
    }

    /**
     * Returns the live engine id while connected and otherwise the id saved at the last
     * client.init; may be null if neither exists.
     */
    @Nullable
    public String getConnId() {
        String connId = preferencesHelper.getConnId();
        // Disconnected sockets have no current engine id, so the saved one is returned without
        // reflection.
        if (!socket.connected())
            return connId;

        try {
            Manager socketIO = socket.io();
            // Reads the manager's private "engine" field, because the library does not expose the
            // engine.io socket through a public getter here.
            Field engineField = Manager.class.getDeclaredField("engine");
            engineField.setAccessible(true);
            Object engine = engineField.get(socketIO);

            // The "id" field is read from the engine.io client socket class, which is the class of
            // the object taken from the engine field.
            Field idField = io.socket.engineio.client.Socket.class.getDeclaredField("id");
            idField.setAccessible(true);
            String id = (String) idField.get(engine);
            // An empty or null engine id keeps the stored value instead of replacing it.
            connId = TextUtils.isEmpty(id) ? connId : id;
        } catch (Exception e) {
            // Any reflection failure, such as a missing field or a null engine, is printed and the
            // stored id is returned.
            e.printStackTrace();
        }
        return connId;
    }

    /**
     * Builds a socket for the current base URL and swaps it in. The new socket has no listeners
     * and is not connected, so socketIO must be called afterwards.
     */
    public void resetSocketIO() {
        // Without a stored base URL provideSocket returns null and the current socket stays in use
        // untouched.
        Socket socket = provideSocket();
        if (socket == null)
            return;
        // The old socket loses every listener before it disconnects, so no late event from it
        // reaches the handler after the swap.
        if (this.socket != null) {
            this.socket.off();
            this.socket.disconnect();
        }
        // Later calls to activate, deactivate, typing and getConnId all use this new socket.
        this.socket = socket;
    }

    /**
     * Derives the socket endpoint and path from the stored base URL and configures the client to
     * use the injected OkHttpClient.
     */
    @Nullable
    private Socket provideSocket() {
        if (preferencesHelper.getBaseUrl() == null) {
            return null;
        }
        // resolve("/") drops the path, leaving only the scheme, host and port as the endpoint
        // root.
        String baseUrl = preferencesHelper.getBaseUrl().resolve("/").toString();
        // The base URL's path becomes the prefix of the socket path. For example, a base path of
        // "/chat/" gives "/chat/sc/socket.io", and "/" gives "/sc/socket.io". The prefix is
        // expected to end in a slash, because "sc/socket.io" is appended directly.
        String path = preferencesHelper.getBaseUrl().encodedPath();
        // The root URL goes through RelayUtil.getRealURL before parsing, so the socket connects to
        // whatever address that utility returns.
        baseUrl = RelayUtil.getRealURL(baseUrl);
        URI endPoint = HttpUrl.parse(baseUrl).uri();
        IO.Options options = new IO.Options();
        options.path = path + "sc/socket.io";
        // Sent as a query string on the connection request.
        options.query = "client=mobile";
        // Listing polling first makes the client open with HTTP polling and then try to upgrade to
        // websocket.
        options.transports = new String[]{"polling", "websocket"};
        // The injected client is set both as the library default and on these options, so polling
        // calls and websocket connections share its configuration.
        IO.setDefaultOkHttpWebSocketFactory(mOkHttpClient);
        IO.setDefaultOkHttpCallFactory(mOkHttpClient);
        options.callFactory = mOkHttpClient;
        options.webSocketFactory = mOkHttpClient;

        // IO.socket only creates the client; nothing is sent until connect is called.
        return IO.socket(endPoint, options);
    }

    /**
     * Tells the server this user is active and records it, so socketIO and client.init resend the
     * same state. With no socket, the stored flag is left unchanged.
     */
    public void activateSocketIO() {
        if (socket != null) {
            socket.emit("client.user.activate");
            preferencesHelper.setSocketActive(true);
        }
    }

    /**
     * Counterpart of activateSocketIO: sends client.user.deactivate and stores false for later
     * replays.
     */
    public void deactivateSocketIO() {
        if (socket != null) {
            socket.emit("client.user.deactivate");
            preferencesHelper.setSocketActive(false);
        }
    }

    /**
     * Disconnects without removing listeners, then drops every message still queued for the
     * worker. A message already being handled runs to the end.
     */
    public void disconnectSocketIO() {
        if (socket != null) {
            socket.disconnect();
            // Called only when a socket exists, so the stored activation state survives a call
            // made with no socket.
            preferencesHelper.resetSocketActive();
        }
        if (mHandler != null) {
            // Passing null to removeCallbacksAndMessages removes every pending message and
            // callback for this handler.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Sends the channel id as the single argument; with no socket the call does nothing.
     */
    public void typing(long channelId) {
        if (socket != null) {
            socket.emit("client.user.typing", channelId);
        }
    }

    /**
     * Carries no channel id, so it is not tied to the channel passed to typing.
     */
    public void clearTyping() {
        if (socket != null) {
            socket.emit("client.user.clear_typing");
        }
    }

    /**
     * Handles a new post. A post counts as a comment when threadId is non-zero and differs from
     * postId; for example postId 12 with threadId 10 is a comment, while threadId 0 or 12 is not.
     * Comment unread counters change only when the subscribe API is supported and the thread is
     * subscribed. Storing the post, hashtags and system follow-ups happens only for the channel
     * currently entered, and increaseUnread runs in both branches.
     */
    private void createPost(final PostCreateVo postCreateVo) {
        final int channelId = postCreateVo.channelId;
        PostVo postVo = postCreateVo.data;

        // This comment test is repeated in increaseUnread, deletePost and createPostAndHashTag,
        // and they must stay in step.
        boolean isComment = postVo.threadId != 0
                            && postVo.threadId != postVo.postId;
        boolean shouldUpdateUnreadNumber = false;

        if (isComment) {
            // Only comments look up a subscription, so top-level posts never touch the comment
            // unread counters.
            if (databaseHelper.isSubscribedPost(channelId, postVo.threadId)) {
                shouldUpdateUnreadNumber = true;
            }
        }

        // Version 1 of the subscribe API is enough for comment counting; increaseUnreadThreadMap
        // also needs version 2 for its per-thread map.
        boolean supportSubscribe = apiManager.support("SYNO.Chat.Post.Subscribe", 1);

        // Built once and reused for the mentions passed to the unread update and for storage.
        Post post = new Post.Builder().create(postVo).build();

        // increase unread number if the post is subscribed
        if (supportSubscribe) {
            // Both the channel's comment counter and its in-memory per-thread map are raised, each
            // by its own blocking database step.
            if (shouldUpdateUnreadNumber) {
                int creatorId = postVo.creatorId;
                increaseUnreadComment(channelId, creatorId, post.mentions());
                // increase unread number in memory
                increaseUnreadThreadMap(channelId, creatorId, postVo.threadId);
            }
        }

        // Posts for other channels are not stored here; only their unread count is raised.
        if (channelId == preferencesHelper.getEnteredChannelId()) {
            if (supportSubscribe) {
                if (isComment) { // comment
                    // The comment's thread is fetched from the server before the new post is
                    // stored locally, and the payload's userId is passed on as the user who caused
                    // the update.
                    increasePostCommentCount(channelId, post.postId(), post.threadId(), postCreateVo.userId);
                }
            }

            // Stores hashtags and the post, then posts PostEvent.create for non-comments;
            // handleSystemProps must follow it, because it reads the same Post.
            createPostAndHashTag(post, channelId, postVo.hashtags);
            handleSystemProps(post);
            // increaseUnread decides for itself whether this post counts, so it is called for the
            // entered channel as well.
            increaseUnread(channelId, post);
        } else {
            increaseUnread(channelId, post);
        }
    }

    /**
     * Runs the database update synchronously on the worker thread. defer keeps the call lazy until
     * subscribe, and toBlocking makes the handler wait for it.
     */
    private void increaseUnreadComment(final int channelId,
                                       final int creatorId,
                                       final int[] mentions) {
        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                databaseHelper.increaseUnreadComment(channelId, creatorId, mentions);
                return Observable.empty();
            }
        })
            .toBlocking()
            .subscribe(Actions.empty(), new Action1<Throwable>() {
                // Failures are only logged, so a bad counter update does not stop the handler
                // thread from taking the next event.
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "increaseUnreadComment() failed:", throwable);
                }
            });
    }

    /**
     * Fetches the commented post from the server with fetchPost, which also stores it. It then
     * announces the comment, raises the thread's comment count in the database and posts
     * PostEvent.update with the Post that increaseCommentCount emits, tagged with triggerUserId.
     */
    private void increasePostCommentCount(final int channelId,
                                          final long postId,
                                          final long threadId,
                                          final int triggerUserId) {
        Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                // When fetchPost emits nothing, for example because the response has no posts, the
                // flatMap never runs and no events are posted.
                return fetchPost(channelId, postId, threadId);
            }
        }).flatMap(new Func1<Post, Observable<Post>>() {
            @Override
            public Observable<Post> call(Post post) {
                // Posted before the count is raised, so CommentEvent subscribers see the fetched
                // post before any count change arrives.
                EventBus.getDefault().post(CommentEvent.create(post));
                // The count is keyed by the fetched post's threadId, not by the threadId argument
                // passed in.
                return databaseHelper.increaseCommentCount(post.threadId());
            }
        }).toBlocking().subscribe(new Action1<Post>() {
            @Override
            public void call(Post post) {
                // Receives the Post emitted by increaseCommentCount, which is the post whose count
                // changed.
                EventBus.getDefault().post(PostEvent.update(post, triggerUserId));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "increasePostCommentCount", throwable);
            }
        });
    }

    /**
     * First merges non-empty hashtags into the channel, then stores the post, waiting for both.
     * Only non-comment posts get a PostEvent.create.
     */
    private void createPostAndHashTag(final Post post, final int channelId, final List<String> hashtags) {
        Observable.defer(new Func0<Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call() {
                // A null or empty hashtag list skips the channel update but still emits one value,
                // so the flatMap that stores the post always runs.
                if (hashtags != null && !hashtags.isEmpty()) {
                    return databaseHelper.updateChannelHashtags(channelId, hashtags);
                }
                return Observable.just(Collections.<String>emptyList());
            }
        })
            .flatMap(new Func1<List<String>, Observable<Post>>() {
                @Override
                public Observable<Post> call(List<String> list) {
                    // The hashtag result is ignored; it only orders the write after the hashtag
                    // update.
                    return databaseHelper.setPost(post);
                }
            })
            .toBlocking()
            .subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    // A null result is only logged. Comments are stored but get no create event
                    // here, while posts with threadId 0 or equal to postId do.
                    if (post == null) {
                        Log.e(TAG, "createPostAndHashTag() post is null");
                    } else if (post.threadId() != 0
                               && post.postId() != post.threadId()) {
                        // reply
                    } else {
                        EventBus.getDefault().post(PostEvent.create(post));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "createPostAndHashTag", throwable);
                }
            });
    }

    /**
     * Acts on system posts with event "comment.create" or "thread.create", each in its own
     * blocking chain; any other event, and posts without system data, are ignored.
     */
    private void handleSystemProps(final Post post) {
        if (post == null || post.system() == null || post.system().event() == null) {
            return;
        }
        final SystemProp systemProp = post.system();
        // Both cases read their channel, post and thread ids from the system props rather than
        // from the post, so they refer to the post that the system message describes.
        switch (systemProp.event()) {
            case "comment.create":
                Observable.defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        // Fetches and stores the commented post, posts CommentEvent.create, raises
                        // the thread's comment count and posts an update, following the same steps
                        // as increasePostCommentCount but with no trigger user.
                        int channelId = systemProp.channelId();
                        long threadId = systemProp.threadId();
                        long postId = systemProp.postId();
                        return fetchPost(channelId, postId, threadId);
                    }
                }).flatMap(new Func1<Post, Observable<Post>>() {
                    @Override
                    public Observable<Post> call(Post post) {
                        EventBus.getDefault().post(CommentEvent.create(post));
                        long threadId = systemProp.threadId();
                        // The count is keyed by the system prop's threadId, not by the fetched
                        // post's threadId.
                        return databaseHelper.increaseCommentCount(threadId);
                    }
                }).toBlocking().subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        // Uses the PostEvent.update overload without a trigger user id.
                        EventBus.getDefault().post(PostEvent.update(post));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "handleSystemProps", throwable);
                    }
                });
                break;
            // A new thread only needs to be fetched, stored and announced; no comment count
            // changes.
            case "thread.create":
                Observable.defer(new Func0<Observable<Post>>() {
                    @Override
                    public Observable<Post> call() {
                        int channelId = systemProp.channelId();
                        long postId = systemProp.postId();
                        // No thread id is sent, so the server lookup uses only the channel and
                        // post ids.
                        Long threadId = null;
                        return fetchPost(channelId, postId, threadId);
                    }
                }).toBlocking().subscribe(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        EventBus.getDefault().post(PostEvent.create(post));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "handleSystemProps", throwable);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns true for system posts that must not raise the unread count, and false for normal
     * posts and every other system event.
     */
    private boolean isSpecialSystemPost(Post post) {
        if (post == null || post.system() == null) {
            return false;
        }

        int myUserId = preferencesHelper.getMyUserId();
        SystemProp systemProp = post.system();
        List<Integer> targetUserIds = systemProp.targetUserIds();
        Extra extra = systemProp.extra();

        // Every branch either returns or breaks to the final false, so only the listed cases can
        // return true.
        switch (systemProp.event()) {
            case "channel.join":
                // A join with a target list that leaves out the current user is hidden; a join
                // naming the current user, or one with no target list, is counted.
                if (targetUserIds != null) {
                    if (!targetUserIds.contains(myUserId)) {
                        // hide system message when join group to notify other members
                        return true;
                    }
                }
                break;
            // A channel update is hidden only when it changes exactly one attribute and that
            // attribute is "purpose". For example, [purpose] returns true, while [name, purpose]
            // has size 2, reaches the break and returns false.
            case "channel.update":
                if (extra == null) {
                    return false;
                }
                List<UpdateInfo> updateInfos = extra.updateInfo;
                if (updateInfos != null && updateInfos.size() == 1) {
                    UpdateInfo updateInfo = updateInfos.get(0);
                    if (updateInfo == null) {
                        return false;
                    }
                    // equals is called on the literal, so a null attr returns false instead of
                    // throwing.
                    return "purpose".equals(updateInfo.attr);
                }
                break;
            // These three events are hidden whatever their targets or extra data.
            case "channel.guest.invited":
            case "channel.guest.kicked":
            case "channel.disjoin":
                return true;
            default:
                return false;
        }
        return false;
    }

    /**
     * Raises a channel's unread count for one new post, using its creator and mentions. It skips
     * special system posts, and it skips comments whenever the subscribe API is supported, because
     * those are counted by increaseUnreadComment instead.
     */
    private void increaseUnread(final int channelId, final Post post) {
        // Same comment test as in createPost. With subscribe support, a comment returns below;
        // without it, comments raise the channel count like any post.
        boolean isComment = post.threadId() != 0
                            && post.threadId() != post.postId();
        boolean supportSubscribe = apiManager.support("SYNO.Chat.Post.Subscribe", 1);

        // Special system posts return at once, before the comment check.
        boolean shouldNotUpdateUnreadNumber = isSpecialSystemPost(post);
        if (!shouldNotUpdateUnreadNumber) {
            // not update for subscribe comment feature
            if (isComment && supportSubscribe) {
                return; // for comment, -> not increase channel unread
            }
        } else {
            return;
        }

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.increaseUnread(channelId, post.creatorId(), post.mentions());
            }
        }).subscribe(new Action1<Channel>() {
            // The updated Channel is not used; only the database side effect matters. Unlike most
            // writes here, this chain is subscribed without toBlocking.
            @Override
            public void call(Channel channel) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "increaseUnread", throwable);
            }
        });
    }

    /**
     * increase unread comment count in channel memory object
     * ex. channel:101's unreadThreadMap {102:1,103:2}
     */
    @SuppressLint("UseSparseArrays")
    private void increaseUnreadThreadMap(final int channelId, final int creatorId, final long threadId) {
        // Keeps a per-thread map of unread comments on the stored channel, for example channel 101
        // holding {102:1, 103:2}. It needs subscribe API version 2 and returns early for the
        // current user's own comments.
        boolean supportViewComment = apiManager.support("SYNO.Chat.Post.Subscribe", 2);

        // A comment by the current user never counts as unread, and servers without version 2 get
        // no per-thread map at all.
        if (preferencesHelper.getMyUserId() == creatorId || !supportViewComment) {
            return; // no need to increase if it's self's post
        }

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.queryChannel(channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(Channel channel) {
                // The map is read from the channel loaded from the database, changed, and written
                // back through setChannel.
                HashMap<Long, Integer> unreadThreadMap = channel.unreadThreadMap();
                int count = 0;
                // A thread not yet in the map starts at 0. For example, {102:1} with a comment on
                // thread 103 becomes {102:1, 103:1}.
                if (unreadThreadMap != null && unreadThreadMap.containsKey(threadId)) {
                    count = unreadThreadMap.get(threadId);
                }
                // One comment adds exactly 1, so {102:1} with another comment on 102 becomes
                // {102:2}.
                count++;

                if (unreadThreadMap == null) {
                    unreadThreadMap = new HashMap<>();
                }
                unreadThreadMap.put(threadId, count);

                // Builds a new channel from the old one with the updated map, leaving all other
                // fields as they were.
                Channel newChannel = channel.newBuilder().unreadThreadMap(unreadThreadMap).build();

                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "increaseUnreadThreadMap() failed:", throwable);
            }
        });
    }

    /**
     * reset unread number for channel and for channel memory object thread
     */
    private void resetSingleThreadCount(final int channelId, final long threadId) {
        // Marks one thread as read. Its unread count is moved out of the channel's comment total
        // and set to 0 in the map, and the event is posted before the channel is saved.
        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.queryChannel(channelId);
            }
        }).flatMap(new Func1<Channel, Observable<?>>() {
            @Override
            public Observable<?> call(Channel channel) {
                int count = 0;
                HashMap<Long, Integer> unreadThreadMap = channel.unreadThreadMap();
                // A thread missing from the map contributes 0, so the total stays the same, but
                // the channel is still saved and the event still posted.
                if (unreadThreadMap != null && unreadThreadMap.containsKey(threadId)) {
                    count = unreadThreadMap.get(threadId);
                    unreadThreadMap.put(threadId, 0);
                }
                // For example, unreadComment 5 with {102:3} and thread 102 gives 2 and a map entry
                // of {102:0}.
                int unreadNumber = channel.unreadComment() - count;
                // Clamped at 0, so a map count larger than the stored total cannot make the total
                // negative.
                unreadNumber = NumberUtils.max(new int[]{unreadNumber, 0});
                Channel newChannel = channel.newBuilder()
                                            .unreadComment(unreadNumber)
                                            .unreadThreadMap(unreadThreadMap)
                                            .build();

                // Subscribers receive the new channel values right away, even though the database
                // write below has not yet happened.
                EventBus.getDefault().post(ChannelEvent.viewSingleThread(newChannel, threadId));
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "resetSingleThreadCount", throwable);
            }
        });
    }

    /**
     * set lastViewCommentAt
     * reset comment count and threads count
     */
    private void resetAllThreadCount(final int channelId, final long lastViewCommentAt) {
        // Stores the time comments were last viewed, then empties the per-thread unread map and
        // posts viewAllThreads. This method itself never sets unreadComment.
        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                // The channel emitted by this update is the base for the map change below, so both
                // writes apply to the same record.
                return databaseHelper.updateLastViewCommentAt(channelId, lastViewCommentAt);
            }
        }).flatMap(new Func1<Channel, Observable<?>>() {
            @Override
            public Observable<?> call(Channel channel) {
                // A channel without a map gets an empty one, so the saved channel always has a
                // non-null map after this.
                HashMap<Long, Integer> unreadThreadMap = channel.unreadThreadMap();
                if (unreadThreadMap == null) {
                    unreadThreadMap = new HashMap<>();
                }
                // Every thread entry is removed, not set to 0 as resetSingleThreadCount does.
                unreadThreadMap.clear();
                Channel newChannel = channel.newBuilder().unreadThreadMap(unreadThreadMap).build();
                EventBus.getDefault().post(ChannelEvent.viewAllThreads(newChannel));
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "resetAllThreadCount", throwable);
            }
        });
    }

    /**
     * Stores the joining user for any join event, but changes channel data only when the joined
     * user is the current user. It then merges the payload into any stored channel and marks it
     * joined.
     */
    private void joinChannel(final ChannelVo channelVo) {
        if (channelVo == null) return;

        // Saving the user happens before the self check, so members joining other channels still
        // land in the user table.
        if (channelVo.user != null) {
            User user = new User.Builder().create(channelVo.user).build();
            databaseHelper.setUser(user).toBlocking().subscribe(Actions.empty(),
                                                                new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "client.channel.joinupdate user fail", throwable);
                }
            });
        }

        // Joins by other users stop here; only the current user's own joins create or update a
        // channel record.
        int myUserId = preferencesHelper.getMyUserId();
        if (myUserId != channelVo.userId) {
            return;
        }

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                // A channel not yet stored makes firstOrDefault return null, and a fresh builder
                // is used, so both first joins and rejoins work.
                Channel dbChannel = databaseHelper.queryChannel(channelVo.channelId).toBlocking().firstOrDefault(null);
                // Starting from the stored channel keeps fields the payload does not set, such as
                // star state or unread counts.
                Channel.Builder builder = dbChannel != null ? dbChannel.newBuilder()
                                                            : new Channel.Builder();

                // As long as we do not mark it explicitly, we will reset the preference.
                // Following line means we will do : this.channelPreference = null;
                ChannelPreference preference = null;
                // The channel preference is replaced on every join: it becomes the payload's
                // notification settings when present and null otherwise.
                ChannelPreferenceVo.NotificationPreferenceVo notiPrefVo = channelVo.notificationPreferenceVo;
                if (notiPrefVo != null) {
                    preference = new ChannelPreference.Builder()
                                     .notificationDesktop(notiPrefVo.notificationDesktop)
                                     .notificationMobile(notiPrefVo.notificationMobile)
                                     .notificationMute(notiPrefVo.notificationMute)
                                     .build();
                }

                // These fields are always overwritten from the payload, including lastHideAt,
                // which the anonymous-channel rule below may replace again.
                builder.channelId(channelVo.channelId)
                       .creatorId(channelVo.creatorId)
                       .name(channelVo.name)
                       .purpose(channelVo.purpose)
                       .lastPostAt(channelVo.lastPostAt)
                       .lastHideAt(channelVo.lastHideAt)
                       .lastViewAt(channelVo.lastViewAt)
                       .totalMemberCount(channelVo.totalMemberCount)
                       .type(channelVo.type)
                       .channelPreference(preference);

                // Only encrypted channels set the flag and the encrypted channel key; an
                // unencrypted payload leaves both as the stored channel had them.
                if (channelVo.encrypted) {
                    builder.encrypted(true);

                    // only add channel key enc to newly joined channel (myself)
                    if (preferencesHelper.getMyUserId() == channelVo.userId) {
                        builder.channelKeyEnc(channelVo.channelKeyEnc);
                    }
                }

                // Members and subscriptions are replaced only when the payload has them, so a
                // payload without them keeps the stored lists.
                if (channelVo.members != null) {
                    builder.members(channelVo.members);
                }

                if (channelVo.subscribes != null) {
                    builder.subscribes(channelVo.subscribes);
                }

                // for anonymous no-hidden channel, if others invite me, it will put system prop
                // but for myself, there is no system post for my self, so like join channel, let the channel hide.
                if (TextUtils.equals(channelVo.type, "anonymous") && channelVo.invitorId != myUserId) {   // invite by others
                    // Setting lastHideAt to the local time hides the channel, since the current
                    // user gets no system post for a join made by someone else.
                    builder.lastHideAt(System.currentTimeMillis());
                }

                // isJoined is set last, so a channel stored as not joined becomes joined again on
                // rejoin.
                Channel newChannel = builder.isJoined(true).build();
                return databaseHelper.setChannel(newChannel);
            }
        })
            .toBlocking()
            .subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "client.channel.join", throwable);
                }
            });
    }

    /**
     * Acts only when the current user leaves a channel. If that channel is open, the user is moved
     * to their own space channel first; then the channel is closed or marked as left in the
     * database.
     */
    private void disjoinChannel(final DisjoinVo disjoinVo) {
        if (disjoinVo == null) return;

        // Other users leaving a channel produce no local change here.
        if (disjoinVo.userId != preferencesHelper.getMyUserId()) {
            return;
        }

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                int enteredChannelId = preferencesHelper.getEnteredChannelId();
                int disjoinChannelId = disjoinVo.channelId;
                // The disjoin event goes out before the entered channel changes, so listeners
                // still see the old channel as entered when they receive it.
                if (enteredChannelId == disjoinChannelId) {
                    EventBus.getDefault().post(ChannelEvent.disjoin(disjoinChannelId));
                    int mySpaceChannelId = preferencesHelper.getMySpaceChannelId();
                    // The entered channel id is switched in preferences before LinkEvent.enter is
                    // posted, so subscribers that read preferences see the new channel.
                    preferencesHelper.putEnteredChannelId(mySpaceChannelId);
                    EventBus.getDefault().post(LinkEvent.enter(mySpaceChannelId));
                }

                // isClose picks closeChannel instead of disjoin for the database update.
                if (disjoinVo.isClose) {
                    return databaseHelper.closeChannel(disjoinChannelId);
                }

                return databaseHelper.disjoin(disjoinChannelId);
            }
        })
            .toBlocking()
            .subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "client.channel.disjoin", throwable);
                }
            });
    }

    /**
     * Posts one typing event for each entry in the map, with the current user removed and the
     * remaining ids resolved to stored users. An empty map posts one event with no users, which
     * clears the typing display.
     */
    private void typingChannel(final Map<Integer, List<Integer>> typingMap) {
        // An empty map means nobody is typing, so an empty list is posted without querying the
        // database.
        if (typingMap.isEmpty()) {
            EventBus.getDefault().post(ChannelEvent.typing(Collections.<User>emptyList()));
            return;
        }
        // Each entry becomes its own blocking query and its own event, in map iteration order.
        for (Map.Entry<Integer, List<Integer>> entry : typingMap.entrySet()) {
            final List<Integer> userIds = entry.getValue();
            Observable.defer(new Func0<Observable<List<User>>>() {
                @Override
                public Observable<List<User>> call() {
                    int myUserId = preferencesHelper.getMyUserId();
                    // The cast makes this List.remove(Object), which removes the id value. For
                    // example, [7, 3] with my id 3 becomes [7]; without the cast remove(int) would
                    // treat 3 as an index.
                    userIds.remove((Integer) myUserId);
                    return databaseHelper.queryMembers(userIds);
                }
            }).toBlocking().subscribe(new Action1<List<User>>() {
                @Override
                public void call(List<User> users) {
                    EventBus.getDefault().post(ChannelEvent.typing(users));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "client.channel.typing", throwable);
                }
            });
        }
    }

    /**
     * Same as typingChannel, but the payload names one channel and the event carries that channel
     * id, so a screen can ignore typing in other channels.
     */
    private void typingChannelV2(final TypingVo typingVo) {
        final int channelId = typingVo.channelId;
        final List<Integer> userIds = typingVo.typingUserIds;

        // A null or empty id list posts an empty user list for this channel without querying the
        // database.
        if (userIds == null || userIds.isEmpty()) {
            EventBus.getDefault().post(ChannelEvent.typingV2(channelId, Collections.<User>emptyList()));
            return;
        }
        Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                int myUserId = preferencesHelper.getMyUserId();
                // The cast again selects remove(Object), so the current user's id, not an index,
                // is removed from the payload's list before the members are looked up.
                userIds.remove((Integer) myUserId);
                return databaseHelper.queryMembers(userIds);
            }
        }).toBlocking().subscribe(new Action1<List<User>>() {
            @Override
            public void call(List<User> users) {
                EventBus.getDefault().post(ChannelEvent.typingV2(channelId, users));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "client.channel.typing_v2", throwable);
            }
        });

    }

    /**
     * Saves any updated user to the database. When the update is for the current user and carries
     * profile props, it also copies the key pair and snooze settings into preferences and posts
     * the snooze events first.
     */
    private void updateUser(final UserVo userVo) {
        if (userVo == null) return;

        Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                if (userVo.userProps != null) {
                    int myUserId = preferencesHelper.getMyUserId();
                    // Profile props of other users are saved only through the User row below; only
                    // the current user's props reach preferences.
                    if (myUserId == userVo.userId) {
                        ProfileVo profile = userVo.userProps;
                        KeyPairVo keyPairVo = profile.keyPair;
                        if (keyPairVo != null) {
                            // Only the public key and the encrypted private key are stored;
                            // nothing here sets a decrypted private key.
                            preferencesHelper.setKeyPair(keyPairVo.publicKey, keyPairVo.privateKeyEnc);
                        }
                        if (profile.preference != null) {
                            long snoozeUntil = profile.preference.snooze;
                            // Shifts the server's snooze time by the stored time difference before
                            // saving it. For example, snooze 1,000,000 with a time difference of
                            // 200 becomes 999,800.
                            snoozeUntil = snoozeUntil - preferencesHelper.getTimeDiff();
                            preferencesHelper.setSnooze(snoozeUntil);

                            boolean scheduleEnable = profile.preference.snoozeScheduleEnable;
                            preferencesHelper.setScheduleSnoozeEnable(scheduleEnable);
                            // Start and end are written only when the schedule is enabled, so
                            // disabling it keeps the last saved start and end.
                            if (scheduleEnable) {
                                preferencesHelper.setScheduleSnoozeStart(profile.preference.snoozeScheduleStart);
                                preferencesHelper.setScheduleSnoozeEnd(profile.preference.snoozeScheduleEnd);
                            }

                            // Both events are posted whenever a preference block is present, even
                            // if no value changed.
                            EventBus.getDefault().post(SnoozeEvent.update(snoozeUntil));
                            EventBus.getDefault().post(SnoozeEvent.updateSchedule());
                        }
                    }
                }
                // Runs for every user update, own or not, after any preference changes.
                User user = new User.Builder().create(userVo).build();
                return databaseHelper.setUser(user);
            }
        }).toBlocking().subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "client.user.update", throwable);
            }
        });
    }

    /**
     * Applies an edited post. The post is parsed from the broadcast data, hashtags are merged into
     * the channel, the post is stored with setPost(post, true), and an update is posted when a
     * post comes back.
     */
    private void updatePost(JsonObject postJson) {
        final PostVo postVo;
        try {
            // A malformed payload is printed and dropped; a null result, as from a JSON null, is
            // also dropped just below.
            postVo = gson.fromJson(postJson, PostVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (postVo == null) return;

        Observable.defer(new Func0<Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call() {
                final int channelId = postVo.channelId;
                final List<String> hashtags = postVo.hashtags;
                if (hashtags != null && !hashtags.isEmpty()) {
                    return databaseHelper.updateChannelHashtags(channelId, hashtags);
                }
                return Observable.just(Collections.<String>emptyList());
            }
        }).flatMap(new Func1<List<String>, Observable<Post>>() {
            @Override
            public Observable<Post> call(List<String> list) {
                // The Post is built only after the hashtag step, so hashtags are stored before the
                // post that uses them.
                Post post = new Post.Builder().create(postVo).build();
                return databaseHelper.setPost(post, true);
            }
        }).toBlocking()
          .subscribe(new Action1<Post>() {
              @Override
              public void call(Post post) {
                  if (post != null) // returned databaseHelper.setPost(post, true)
                      EventBus.getDefault().post(PostEvent.update(post));
              }
          }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                  Log.e(TAG, "post.update", throwable);
              }
          });
    }

    /**
     * Stars the post with the payload's post id in the database and posts the emitted Post in a
     * star event.
     */
    private void starPost(JsonObject postJson) {
        final PostVo postVo;
        try {
            postVo = gson.fromJson(postJson, PostVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (postVo == null) return;

        Observable.defer(new Func0<Observable<Post>>() {
            @Override
            public Observable<Post> call() {
                // Only postId is used from the parsed payload; other fields of the data are
                // ignored.
                return databaseHelper.starPost(postVo.postId);
            }
        }).toBlocking().subscribe(new Action1<Post>() {
            @Override
            public void call(Post post) {
                EventBus.getDefault().post(PostEvent.star(post));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "post.star", throwable);
            }
        });
    }

    /**
     * Reads fields by name instead of through Gson; any missing field or wrong type throws inside
     * the try and the event is dropped.
     */
    private void unstarPost(JsonObject postJson) {
        try {
            // All three fields are read before the database call, so the event is dropped if any
            // one of them is missing, even though only post_id reaches the database.
            final int channelId = postJson.get("channel_id").getAsInt();
            final long postId = postJson.get("post_id").getAsLong();
            final int userId = postJson.get("user_id").getAsInt();

            Observable.defer(new Func0<Observable<Post>>() {
                @Override
                public Observable<Post> call() {
                    return databaseHelper.unstarPost(postId);
                }
            }).toBlocking().subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    EventBus.getDefault().post(PostEvent.unstar(post));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.unstar", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a post locally. A comment first lowers its thread's comment count. The delete event
     * is posted before the database rows go, and then the post's comments and the post itself are
     * deleted in that order.
     */
    private void deletePost(JsonObject postJson) {
        final PostVo postVo;
        try {
            postVo = gson.fromJson(postJson, PostVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (postVo == null) return;

        final int channelId = postVo.channelId;
        final long postId = postVo.postId;
        final long threadId = postVo.threadId;
        // Same comment test as in createPost. Only comments change a thread's count; deleting a
        // top-level post or thread does not.
        boolean isComment = threadId != 0
                            && threadId != postId;
        if (isComment) {
            // Runs synchronously; a missing thread row gives null and skips the update event.
            Post post = databaseHelper.decreaseCommentCount(threadId).toBlocking().firstOrDefault(null);
            if (post != null) {
                EventBus.getDefault().post(PostEvent.update(post));
            }
        }

        // Subscribers hear of the deletion before the local rows are removed.
        EventBus.getDefault().post(PostEvent.delete(channelId, postId, threadId));
        Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                // Comments stored under this post id go first, so removing a thread root leaves no
                // orphaned comments.
                return databaseHelper.deleteComments(postId);
            }
        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean aBoolean) {
                // The Boolean from deleteComments is ignored; the post is deleted after that step
                // emits.
                return databaseHelper.deletePost(postId);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "deletePost() failed: ", throwable);
            }
        });
    }

    /**
     * Stores a newly created user parsed from the broadcast data, without posting an event.
     */
    private void createUser(JsonObject userJson) {
        final UserVo userVo;
        try {
            userVo = gson.fromJson(userJson, UserVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (userVo == null) return;

        Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                User user = new User.Builder().create(userVo).build();
                return databaseHelper.setUser(user);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "user.create", throwable);
            }
        });
    }

    /**
     * Broadcast form of the user update. It parses the JSON into a UserVo and hands it to
     * updateUser(UserVo), so broadcasts and client.user.update events share one path.
     */
    private void updateUser(JsonObject userJson) {
        final UserVo userVo;
        try {
            userVo = gson.fromJson(userJson, UserVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (userVo == null) return;

        // Resolves to the UserVo overload at compile time because of the declared type, so this
        // does not call itself.
        updateUser(userVo);
    }

    /**
     * Removes the user in the database by user_id and posts UserEvent.disable with the user the
     * delete emits.
     */
    private void deleteUser(JsonObject userJson) {
        try {
            // A missing or non-numeric user_id throws here and the event is dropped by the catch.
            final int userId = userJson.get("user_id").getAsInt();
            Observable.defer(new Func0<Observable<User>>() {
                @Override
                public Observable<User> call() {
                    return databaseHelper.deleteUser(userId);
                }
            }).toBlocking().subscribe(new Action1<User>() {
                @Override
                public void call(User user) {
                    EventBus.getDefault().post(UserEvent.disable(user));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "user.delete", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pins a post locally at the server's last_pin_at time and posts the pinned Post. Every listed
     * field must be present or the whole event is dropped.
     */
    private void pinPost(JsonObject postJson) {
        try {
            final int channelId = postJson.get("channel_id").getAsInt();
            final long postId = postJson.get("post_id").getAsLong();
            // The pin time comes from the server payload, not the local clock.
            final long pinAt = postJson.get("last_pin_at").getAsLong();
            final int userId = postJson.get("user_id").getAsInt();
            Observable.defer(new Func0<Observable<Post>>() {
                @Override
                public Observable<Post> call() {
                    return databaseHelper.pinPost(postId, pinAt);
                }
            }).toBlocking().subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    EventBus.getDefault().post(PostEvent.pin(post));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.pin", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpins the post named by post_id and posts the updated Post; channel_id and user_id must
     * still be present for the event to be applied.
     */
    private void unpinPost(JsonObject postJson) {
        try {
            final int channelId = postJson.get("channel_id").getAsInt();
            final long postId = postJson.get("post_id").getAsLong();
            final int userId = postJson.get("user_id").getAsInt();
            Observable.defer(new Func0<Observable<Post>>() {
                @Override
                public Observable<Post> call() {
                    return databaseHelper.unpinPost(postId);
                }
            }).toBlocking().subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    EventBus.getDefault().post(PostEvent.unpin(post));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.unpin", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the stored channel as starred; no EventBus event is posted, so only readers of the
     * database see the change.
     */
    private void starChannel(JsonObject channelJson) {
        final ChannelVo channelVo;
        try {
            channelVo = gson.fromJson(channelJson, ChannelVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (channelVo == null) return;

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                final int channelId = channelVo.channelId;
                // The flag is set by channel id alone; the rest of the parsed ChannelVo is not
                // used.
                return databaseHelper.setChannelStar(channelId, true);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "channel.star", throwable);
            }
        });
    }

    /**
     * Mirror of starChannel that stores false.
     */
    private void unstarChannel(JsonObject channelJson) {
        final ChannelVo channelVo;
        try {
            channelVo = gson.fromJson(channelJson, ChannelVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (channelVo == null) return;

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                final int channelId = channelVo.channelId;
                return databaseHelper.setChannelStar(channelId, false);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "channel.unstar", throwable);
            }
        });
    }

    /**
     * Replaces the stored channel's notification preference with the one in the broadcast. A
     * payload without notification settings changes nothing.
     */
    private void updateChannelPreference(JsonObject json) {
        final ChannelNotificationVo channelNotificationVo;
        try {
            channelNotificationVo = gson.fromJson(json, ChannelNotificationVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (channelNotificationVo == null) {
            return;
        }

        // The preference object is required; returning here keeps the stored preference rather
        // than clearing it.
        ChannelPreferenceVo.NotificationPreferenceVo notiPrefVo = channelNotificationVo.notificationPreferenceVo;
        if (notiPrefVo == null) {
            return;
        }

        // Built before the database query, so the flatMap below only copies it onto the stored
        // channel.
        final ChannelPreference channelPreference = new ChannelPreference.Builder()
                                                        .notificationDesktop(notiPrefVo.notificationDesktop)
                                                        .notificationMobile(notiPrefVo.notificationMobile)
                                                        .notificationMute(notiPrefVo.notificationMute)
                                                        .build();

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                final int channelId = channelNotificationVo.channelId;

                return databaseHelper.queryChannel(channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(Channel channel) {
                // Only the preference changes; every other stored channel field is kept.
                Channel newChannel = channel.newBuilder().channelPreference(channelPreference).build();
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "channel.preference", throwable);
            }
        });
    }

    /**
     * Marks a channel as globally hidden by setting hideGlobalAt to the local device time; the
     * payload carries no time of its own.
     */
    private void globalHideChannel(ChannelGlobalHideVo channelGlobalHideVo) {
        if (channelGlobalHideVo == null) {
            return;
        }

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.queryChannel(channelGlobalHideVo.channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(Channel channel) {
                // The local clock value, in milliseconds, is stored, not a server time.
                Channel newChannel = channel.newBuilder()
                    .hideGlobalAt(System.currentTimeMillis())
                    .build();
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "client.channel.hide_global", throwable);
            }
        });
    }

    /**
     * Undoes globalHideChannel by storing 0 in hideGlobalAt.
     */
    private void globalUnHideChannel(ChannelGlobalHideVo channelGlobalHideVo) {
        if (channelGlobalHideVo == null) {
            return;
        }

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.queryChannel(channelGlobalHideVo.channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(Channel channel) {
                // 0 is the value this class uses for "not globally hidden".
                Channel newChannel = channel.newBuilder()
                    .hideGlobalAt(0L)
                    .build();
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "client.channel.unhide_global", throwable);
            }
        });
    }

    /**
     * Copies name, lastPostAt, totalMemberCount, purpose and type from the broadcast onto the
     * stored channel. Other stored fields stay, and values missing from the payload are written as
     * Gson leaves them.
     */
    private void updateChannel(JsonObject channelJson) {
        final ChannelVo channelVo;
        try {
            channelVo = gson.fromJson(channelJson, ChannelVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (channelVo == null) return;

        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.queryChannel(channelVo.channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(Channel channel) {
                // These five fields are overwritten together, so a partial payload still writes
                // all five.
                Channel newChannel = channel.newBuilder()
                                            .name(channelVo.name)
                                            .lastPostAt(channelVo.lastPostAt)
                                            .totalMemberCount(channelVo.totalMemberCount)
                                            .purpose(channelVo.purpose)
                                            .type(channelVo.type)
                                            .build();
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "channel.update", throwable);
            }
        });
    }

    /**
     * Shows a hidden channel again by storing 0 as its last hide time; the ids must be present or
     * the event is dropped.
     */
    private void showChannel(JsonObject channelJson) {
        try {
            final int channelId = channelJson.get("channel_id").getAsInt();
            final int userId = channelJson.get("user_id").getAsInt();

            Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    // A lastHideAt of 0 is how a shown channel is stored, matching the value
                    // hideChannel replaces.
                    long lastHideAt = 0; // for show channel
                    return databaseHelper.updateLastHideAt(channelId, lastHideAt);
                }
            }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "channel.hide", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides a channel by storing the server's last_hide_at for it.
     */
    private void hideChannel(JsonObject channelJson) {
        try {
            final int channelId = channelJson.get("channel_id").getAsInt();
            // The hide time comes from the payload, unlike the global hide, which uses the local
            // clock.
            final long lastHideAt = channelJson.get("last_hide_at").getAsLong();
            final int userId = channelJson.get("user_id").getAsInt();

            Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return databaseHelper.updateLastHideAt(channelId, lastHideAt);
                }
            }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "channel.hide", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the server's last view time for the channel; all three fields must be present for the
     * update to happen.
     */
    private void viewChannel(JsonObject channelJson) {
        try {
            final long lastViewAt = channelJson.get("last_view_at").getAsLong();
            final int channelId = channelJson.get("channel_id").getAsInt();
            final int userId = channelJson.get("user_id").getAsInt();

            Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return databaseHelper.updateLastViewAt(channelId, lastViewAt);
                }
            }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "channel.view", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies server-wide settings: the file size limit, encryption and guest permissions, the
     * default notification type and read-status permission, each saved to preferences or posted as
     * an event.
     */
    private void updateSetting(JsonObject settingJson) {
        final SettingVo settingVo;
        try {
            settingVo = gson.fromJson(settingJson, SettingVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (settingVo == null) return;

        // The limit arrives in megabytes and is stored in bytes. The 1024L makes the product a
        // long, so 100 becomes 104,857,600 and large values do not overflow int.
        long fileSizeLimit = settingVo.fileSizeLimit * 1024L * 1024;
        preferencesHelper.setFileSizeLimit(fileSizeLimit);

        boolean allowEncryption = settingVo.allowEncryption;
        // The encryption event is posted only when the stored value changes, so repeating the same
        // setting is silent.
        if (preferencesHelper.allowEncryption() != allowEncryption) {
            preferencesHelper.allowEncryption(allowEncryption);
            EventBus.getDefault().post(PassphraseEvent.allow(allowEncryption));
        }
        // A guest event is posted on every settings update, enabled or disabled, even without a
        // change.
        if (settingVo.allowGuest) {
            EventBus.getDefault().post(GuestEvent.enable());
        } else {
            EventBus.getDefault().post(GuestEvent.disable());
        }

        String defaultNotificationType = settingVo.defaultNotificationType;
        // An empty type is ignored and leaves the stored default in place; an equal value is not
        // written again.
        if (!TextUtils.isEmpty(defaultNotificationType)
            && !preferencesHelper.getDefaultNotificationType().equals(defaultNotificationType)) {
            preferencesHelper.setDefaultNotificationType(defaultNotificationType);
        }

        // Forced to false when the server does not support read status, whatever the payload says.
        boolean allowReadStatus = ChatPost.isSupportReadStatus(apiManager)
            ? settingVo.allowReadStatus
            : false;
        preferencesHelper.allowReadStatus(allowReadStatus);
    }

    /**
     * First removes the payload's user from the channel's broken-user list. If that user is the
     * current user, it then stores the new encrypted channel key from the payload on the channel.
     */
    private void rescueChannel(JsonObject channelJson) {
        final ChannelVo channelVo;
        try {
            channelVo = gson.fromJson(channelJson, ChannelVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }
        if (channelVo == null) return;

        // This removal runs synchronously for every rescued user before the self check below.
        List<Integer> userIds = new ArrayList<>();
        userIds.add(channelVo.userId);
        databaseHelper.deleteChannelBrokenUsers(channelVo.channelId, userIds)
            .toBlocking()
            .firstOrDefault(null);

        // Other users' rescues end here; only the current user's channel key is written.
        int myUserId = preferencesHelper.getMyUserId();
        if (channelVo.userId != myUserId) {
            return;
        }

        final int channelId = channelVo.channelId;
        final String channelKeyEnc = channelVo.channelKeyEnc;
        Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return databaseHelper.queryChannel(channelId);
            }
        }).flatMap(new Func1<Channel, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(Channel channel) {
                // Replaces only the encrypted channel key, keeping all other channel data.
                Channel newChannel = channel.newBuilder().channelKeyEnc(channelKeyEnc).build();
                return databaseHelper.setChannel(newChannel);
            }
        }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "channel.rescue", throwable);
            }
        });
    }

    /**
     * Applies a key change. It updates each listed channel's encrypted key, rebuilds the local key
     * pair when the change is for the current user, and then updates the user's stored keys in the
     * database.
     */
    private void updateKey(final UpdateKeyVo updateKeyVo) {
        if (updateKeyVo == null) {
            return;
        }

        // The channel keys are written for every listed channel, whichever user the update is for.
        List<ChannelVo> channels = updateKeyVo.channels;
        if (channels != null) {
            for (final ChannelVo channelVo : channels) {
                databaseHelper.queryChannel(channelVo.channelId)
                    .flatMap(new Func1<Channel, Observable<Channel>>() {
                        @Override
                        public Observable<Channel> call(Channel channel) {
                            Channel newChannel = channel.newBuilder().channelKeyEnc(channelVo.channelKeyEnc).build();
                            return databaseHelper.setChannel(newChannel);
                        }
                    }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "client.user.updatekey", throwable);
                    }
                });
            }
        }

        // Only the current user's key change touches the key pair in preferences.
        final int myUserId = preferencesHelper.getMyUserId();
        if (myUserId == updateKeyVo.userId) {
            SyKeyPair keyPair = preferencesHelper.getKeyPair();
            // Without a stored pair a new one is generated and then partly overwritten from the
            // payload below.
            if (keyPair == null) {
                keyPair = SyKeyPair.generateKeyPair();
            }
            // Each key is overwritten only when the payload has it, so a missing field keeps the
            // previous value.
            if (updateKeyVo.publicKey != null) {
                keyPair.publicKey(updateKeyVo.publicKey);
            }
            if (updateKeyVo.privateKeyEnc != null) {
                keyPair.privateKeyEnc(updateKeyVo.privateKeyEnc);
            }
            // always clean the non-encrypted private key
            // user has to enter passphrase to get non-enc key locally
            keyPair.privateKey(""); // reset private key

            // Saved only after the decrypted private key has been cleared, so the stored pair
            // never has one right after a key change.
            preferencesHelper.setKeyPair(keyPair);
            EventBus.getDefault().post(PasscodeEvent.keyUpdate());
        }

        // update enc-user-key in db
        databaseHelper.queryMember(updateKeyVo.userId)
            .flatMap(new Func1<User, Observable<User>>() {
                @Override
                public Observable<User> call(User user) {
                    // Starts from the stored member so that only the key fields change.
                    User.Builder builder = user.newBuilder();
                    if (updateKeyVo.publicKey != null) {
                        builder.publicKey(updateKeyVo.publicKey);
                    }
                    // For the current user the encrypted private key is always written, even when
                    // null; other users never get one stored.
                    if (myUserId == user.userId()) {
                        builder.privateKeyEnc(updateKeyVo.privateKeyEnc);
                    }
                    User newUser = builder.build();
                    return databaseHelper.setUser(newUser);
                }
            }).toBlocking().subscribe(Actions.empty(), new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "client.user.updatekey", throwable);
            }
        });
    }

    /**
     * Loads one post from the server's post API, stores it locally and emits the stored Post. A
     * missing API gives an error, and a response with no posts emits nothing, so callers then post
     * no events.
     */
    private Observable<Post> fetchPost(final int channelId, final Long postId, final Long threadId) {
        Api api = apiManager.get("SYNO.Chat.Post");
        // Without the API description there is no path to call, so an ApiException with code 102
        // is returned as an error instead of throwing.
        if (api == null) {
            return Observable.<Post>error(new ApiException("SYNO.Chat.Post", 102, "no api: SYNO.Chat.Post"));
        }

        // "thread" is the only info type requested.
        List<String> infoTypes = new ArrayList<>();
        infoTypes.add("thread");

        // Calls list at version 1 with the given post, thread and channel ids; a null threadId is
        // passed through as it is.
        return webApiService.listPosts(api.path, "SYNO.Chat.Post", "list", 1, postId, threadId, channelId, 0, 0, infoTypes)
            .flatMap(new Func1<PostsVo, Observable<Post>>() {
                @Override
                public Observable<Post> call(final PostsVo postsVo) {
                    try {
                        // Validation failures are logged and passed downstream as errors, which
                        // each caller's error handler logs.
                        VoUtil.validate("SYNO.Chat.Post", postsVo);
                    } catch (ApiException e) {
                        Log.e(TAG, "fetchPost() failed: ", e);
                        return Observable.error(e);
                    }
                    // Missing data or a missing posts array completes without a value.
                    if (postsVo.data == null || postsVo.data.posts == null) {
                        return Observable.empty();
                    }
                    // Only the first post of the response is used and stored.
                    final PostVo postVo = postsVo.data.posts[0];
                    Post post = new Post.Builder().create(postVo).build();
                    return databaseHelper.setPost(post);
                }
            });
    }

    /**
     * Deletes the stored posts of an archived channel, but only when that channel is the one the
     * user has open.
     */
    private void archiveChannel(JsonObject channelJson) {
        final ChannelVo channelVo;
        try {
            channelVo = gson.fromJson(channelJson, ChannelVo.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        // Archives of other channels are ignored, so their stored posts remain.
        if (channelVo == null
            || channelVo.channelId != preferencesHelper.getEnteredChannelId()) {
            return;
        }
        // Unlike most handlers, this runs on the io scheduler and delivers on the main thread, so
        // the worker does not wait for it.
        databaseHelper.deleteChannelPosts(channelVo.channelId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Actions.empty(), new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "channel.archive", throwable);
                }
            });
    }

    /**
     * Adds the payload's user to the channel's broken-user list through the database helper.
     */
    private void brokenUser(BrokenUserVo brokenUserVo) {
        if (brokenUserVo == null) return;

        List<Integer> userIds = new ArrayList<>();
        userIds.add(brokenUserVo.userId);
        databaseHelper.addChannelBrokenUsers(brokenUserVo.channelId, userIds);
    }

    /**
     * Stores a reminder time for a post and posts the updated Post if one is returned; all four
     * fields must be present.
     */
    private void setReminder(JsonObject json) {
        try {
            final int channelId = json.get("channel_id").getAsInt();
            final long postId = json.get("post_id").getAsLong();
            final long remindAt = json.get("remind_at").getAsLong();
            final int userId = json.get("user_id").getAsInt();
            Observable.defer(new Func0<Observable<Post>>() {
                @Override
                public Observable<Post> call() {
                    return databaseHelper.setReminder(postId, remindAt);
                }
            }).toBlocking().subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    if (post != null) { // returned databaseHelper.setReminder()
                        EventBus.getDefault().post(PostEvent.setReminder(post));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.reminder.set", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteReminder(JsonObject json) {
        try {
            final int channelId = json.get("channel_id").getAsInt();
            final long postId = json.get("post_id").getAsLong();
            final int userId = json.get("user_id").getAsInt();
            Observable.defer(new Func0<Observable<Post>>() {
                @Override
                public Observable<Post> call() {
                    return databaseHelper.deleteReminder(postId);
                }
            }).toBlocking().subscribe(new Action1<Post>() {
                @Override
                public void call(Post post) {
                    if (post != null) { // returned databaseHelper.deleteReminder()
                        EventBus.getDefault().post(PostEvent.deleteReminder(post));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.reminder.delete", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a scheduled-message event built from the payload without storing anything in the
     * database. The message text is parsed into a Spannable here, so subscribers get display-ready
     * text.
     */
    private void setSchedulePost(JsonObject json) {
        final int channelId = json.get("channel_id").getAsInt();
        final int cronjobId = json.get("cronjob_id").getAsInt();
        final String message = json.get("message").getAsString();
        final long sendAt = json.get("send_at").getAsLong();
        final int userId = json.get("user_id").getAsInt();
        // parseNormal runs on the worker thread, keeping the parsing off the main thread.
        Spannable spannable = mSpannableParser.parseNormal(message, false);
        SchedulePost schedulePost = new SchedulePost.Builder()
                                        .message(message)
                                        .cronjobId(cronjobId)
                                        .sendAt(sendAt)
                                        .spannable(spannable)
                                        .build();
        // Only channel id and the built SchedulePost are posted; user_id is read but not passed
        // on.
        EventBus.getDefault().post(SchedulePostEvent.set(channelId, schedulePost));
    }

    /**
     * Posts a delete event for a scheduled message, identified by its channel and cronjob id.
     */
    private void deleteSchedulePost(JsonObject json) {
        final int channelId = json.get("channel_id").getAsInt();
        final int cronjobId = json.get("cronjob_id").getAsInt();
        final int userId = json.get("user_id").getAsInt();
        EventBus.getDefault().post(SchedulePostEvent.delete(channelId, cronjobId));
    }

    /**
     * Records a post subscription for the current user and posts the subscribe event with the
     * executor and the comment count; subscriptions for other users are ignored.
     */
    private void subscribePost(JsonObject json) {
        try {
            final int channelId = json.get("channel_id").getAsInt();
            final long postId = json.get("post_id").getAsLong();
            final int userId = json.get("user_id").getAsInt();
            final int executorUserId = json.get("executor_user_id").getAsInt();
            final int commentCount = json.get("comment_count").getAsInt();
            int myId = preferencesHelper.getMyUserId();

            // The check comes after every field is read, so a payload missing a field is dropped
            // even for other users.
            if (myId != userId) {
                return;
            }

            Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return databaseHelper.addChannelSubscribePost(channelId, postId);
                }
            }).toBlocking().subscribe(new Action1<Channel>() {
                @Override
                public void call(Channel channel) {
                    // The event carries the executor and comment count from the payload as they
                    // were received.
                    EventBus.getDefault().post(PostEvent.subscribe(channelId, postId, executorUserId,
                        commentCount));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.subscribe", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the current user's subscription to a post locally and posts the unsubscribe event;
     * other users' payloads are ignored.
     */
    private void unsubscribePost(JsonObject json) {
        try {
            final int channelId = json.get("channel_id").getAsInt();
            final long postId = json.get("post_id").getAsLong();
            final int userId = json.get("user_id").getAsInt();
            int myId = preferencesHelper.getMyUserId();

            if (myId != userId) {
                return;
            }

            Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return databaseHelper.deleteChannelSubscribePost(channelId, postId);
                }
            }).toBlocking().subscribe(new Action1<Channel>() {
                @Override
                public void call(Channel channel) {
                    EventBus.getDefault().post(PostEvent.unsubscribe(channelId, postId));
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.e(TAG, "post.unsubscribe", throwable);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the current user viewing comments. With subscribe API version 2 it clears one thread
     * or all threads; without it, it only stores the last view time.
     */
    private void channelViewCommentAt(JsonObject json) {
        try {
            final int channelId = json.get("channel_id").getAsInt();
            final long lastViewCommentAt = json.get("last_view_comment_at").getAsLong();
            final int userId = json.get("user_id").getAsInt();
            // Version 2 decides whether per-thread counters exist, matching the check in
            // increaseUnreadThreadMap.
            boolean supportViewComment = apiManager.support("SYNO.Chat.Post.Subscribe", 2);
            int myId = preferencesHelper.getMyUserId();

            if (myId != userId) {
                return;
            }

            if (supportViewComment) {
                // JsonObject.get returns null for an absent key, so a payload without thread_id
                // means every thread was viewed.
                boolean singleThreadView = json.get("thread_id") != null;
                if (singleThreadView) { // view one
                    final long threadId = json.get("thread_id").getAsLong();
                    resetSingleThreadCount(channelId, threadId);
                } else { // view all
                    resetAllThreadCount(channelId, lastViewCommentAt);
                }
            } else {
                // This older path runs on the io scheduler and does not block the worker, unlike
                // the two reset methods.
                Observable.defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return databaseHelper.updateLastViewCommentAt(channelId, lastViewCommentAt);
                    }
                })
                    .subscribeOn(Schedulers.io())
                    .subscribe(Actions.empty(), new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "channel.view_comment", throwable);
                        }
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the open channel that an admin deleted posts, when its id is in channel_id_list.
     * Nothing is removed from the database here.
     */
    private void deletePostByAdmin(JsonObject json) {
        try {
            // A missing list throws a NullPointerException in the loop and is caught below.
            JsonArray idList = json.getAsJsonArray("channel_id_list");
            int enteredChannelId = preferencesHelper.getEnteredChannelId();

            for (int i = 0; i < idList.size(); i++) {
                // toString gives the element's JSON text, so a number 5 becomes "5" and parses; a
                // quoted string element does not parse and ends in the catch.
                if (enteredChannelId == Integer.valueOf(idList.get(i).toString())) {
                    EventBus.getDefault()
                        .post(PostEvent.deleteByAdmin(enteredChannelId));
                    // At most one event is posted, even if the id appears more than once.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no hidden reference to the helper. Its int codes link each listener to
     * the case that calls the right helper method, and 39 is shared by two broadcast types.
     */
    private static class SocketHandler extends Handler {

        /* MSG CLIENT */
        static final int MSG_CLIENT_POST_CREATE = 1;
        static final int MSG_CLIENT_CHANNEL_JOIN = 2;
        static final int MSG_CLIENT_CHANNEL_DISJOIN = 3;
        static final int MSG_CLIENT_CHANNEL_TYPING = 4;
        static final int MSG_CLIENT_USER_UPDATE = 5;
        /* MSG BROADCAST */
        static final int MSG_POST_UPDATE = 6;
        static final int MSG_POST_STAR = 7;
        static final int MSG_POST_UNSTAR = 8;
        static final int MSG_POST_DELETE = 9;
        static final int MSG_USER_CREATE = 10;
        static final int MSG_USER_UPDATE = 11;
        static final int MSG_USER_DELETE = 12;
        static final int MSG_CHANNEL_STAR = 13;
        static final int MSG_CHANNEL_UNSTAR = 14;
        static final int MSG_POST_PIN = 15;
        static final int MSG_POST_UNPIN = 16;
        static final int MSG_CHANNEL_UPDATE = 17;
        static final int MSG_CHANNEL_SHOW = 18;
        static final int MSG_CHANNEL_HIDE = 19;
        static final int MSG_NOTIFICATION_CREATE = 20;
        static final int MSG_CHANNEL_VIEW = 21;
        static final int MSG_CHANNEL_TYPING = 22;
        static final int MSG_SETTING_UPDATE = 23;
        static final int MSG_CHANNEL_RESCUE = 24;
        static final int MSG_CLIENT_USER_UPDATEKEY = 25;
        static final int MSG_CHANNEL_ARCHIVE = 26;
        static final int MSG_CHANNEL_BROKENUSER = 27;
        static final int MSG_CLIENT_CHANNEL_TYPING_V2 = 28;
        static final int MSG_POST_REMINDER_SET = 29;
        static final int MSG_POST_REMINDER_DELETE = 30;
        static final int MSG_POST_SCHEDULE_SET = 31;
        static final int MSG_POST_SCHEDULE_DELETE = 32;
        static final int MSG_POST_SUBSCRIBE = 33;
        static final int MSG_POST_UNSUBSCRIBE = 34;
        static final int MSG_CHANNEL_VIEW_COMMENT = 35;
        static final int MSG_CHANNEL_PREFERENCE = 36;
        static final int MSG_CHANNEL_GLOBAL_HIDE = 37;
        static final int MSG_CHANNEL_GLOBAL_UNHIDE = 38;
        static final int MSG_POST_DELETE_BY_ADMIN = 39;

        /**
         * Weak so a queued message does not keep the helper alive; once the helper is collected,
         * messages are dropped.
         */
        private WeakReference<SocketHelper> mHelper;

        /**
         * The looper passed in decides the thread that runs handleMessage, which here is the
         * worker thread.
         */
        SocketHandler(Looper looper, SocketHelper helper) {
            super(looper);

            mHelper = new WeakReference<>(helper);
        }

        /**
         * Casts msg.obj by message code, so each code must be sent with the object type its case
         * expects; a mismatch throws ClassCastException on the worker thread.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Drops the message when the helper has already been collected.
            SocketHelper helper = mHelper.get();
            if (helper == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CLIENT_POST_CREATE:
                    helper.createPost((PostCreateVo) msg.obj);
                    break;
                case MSG_CLIENT_CHANNEL_JOIN:
                    helper.joinChannel((ChannelVo) msg.obj);
                    break;
                case MSG_CLIENT_CHANNEL_DISJOIN:
                    helper.disjoinChannel((DisjoinVo) msg.obj);
                    break;
                case MSG_CLIENT_CHANNEL_TYPING:
                    helper.typingChannel((Map<Integer, List<Integer>>) msg.obj);
                    break;
                case MSG_CLIENT_CHANNEL_TYPING_V2:
                    helper.typingChannelV2((TypingVo) msg.obj);
                    break;
                case MSG_CLIENT_USER_UPDATE:
                    // The UserVo cast picks updateUser(UserVo) for client.user.update, while
                    // MSG_USER_UPDATE below casts to JsonObject and goes through the parsing
                    // overload.
                    helper.updateUser((UserVo) msg.obj);
                    break;
                case MSG_POST_UPDATE:
                    helper.updatePost((JsonObject) msg.obj);
                    break;
                case MSG_POST_STAR:
                    helper.starPost((JsonObject) msg.obj);
                    break;
                case MSG_POST_UNSTAR:
                    helper.unstarPost((JsonObject) msg.obj);
                    break;
                case MSG_POST_DELETE:
                    helper.deletePost((JsonObject) msg.obj);
                    break;
                case MSG_USER_CREATE:
                    helper.createUser((JsonObject) msg.obj);
                    break;
                case MSG_USER_UPDATE:
                    helper.updateUser((JsonObject) msg.obj);
                    break;
                case MSG_USER_DELETE:
                    helper.deleteUser((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_STAR:
                    helper.starChannel((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_UNSTAR:
                    helper.unstarChannel((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_PREFERENCE:
                    helper.updateChannelPreference((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_GLOBAL_HIDE:
                    helper.globalHideChannel((ChannelGlobalHideVo) msg.obj);
                    break;
                case MSG_CHANNEL_GLOBAL_UNHIDE:
                    helper.globalUnHideChannel((ChannelGlobalHideVo) msg.obj);
                    break;
                case MSG_POST_PIN:
                    helper.pinPost((JsonObject) msg.obj);
                    break;
                case MSG_POST_UNPIN:
                    helper.unpinPost((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_UPDATE:
                    helper.updateChannel((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_SHOW:
                    helper.showChannel((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_HIDE:
                    helper.hideChannel((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_VIEW:
                    helper.viewChannel((JsonObject) msg.obj);
                    break;
                case MSG_SETTING_UPDATE:
                    helper.updateSetting((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_RESCUE:
                    helper.rescueChannel((JsonObject) msg.obj);
                    break;
                case MSG_CLIENT_USER_UPDATEKEY:
                    helper.updateKey((UpdateKeyVo) msg.obj);
                    break;
                case MSG_CHANNEL_ARCHIVE:
                    helper.archiveChannel((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_BROKENUSER:
                    helper.brokenUser((BrokenUserVo) msg.obj);
                    break;
                case MSG_POST_REMINDER_SET:
                    helper.setReminder((JsonObject) msg.obj);
                    break;
                case MSG_POST_REMINDER_DELETE:
                    helper.deleteReminder((JsonObject) msg.obj);
                    break;
                case MSG_POST_SCHEDULE_SET:
                    helper.setSchedulePost((JsonObject) msg.obj);
                    break;
                case MSG_POST_SCHEDULE_DELETE:
                    helper.deleteSchedulePost((JsonObject) msg.obj);
                    break;
                case MSG_POST_SUBSCRIBE:
                    helper.subscribePost((JsonObject) msg.obj);
                    break;
                case MSG_POST_UNSUBSCRIBE:
                    helper.unsubscribePost((JsonObject) msg.obj);
                    break;
                case MSG_CHANNEL_VIEW_COMMENT:
                    helper.channelViewCommentAt((JsonObject) msg.obj);
                    break;
                case MSG_POST_DELETE_BY_ADMIN:
                    helper.deletePostByAdmin((JsonObject) msg.obj);
                    break;
                // Codes without a case are ignored.
                default:
                    break;
            }
        }
    }
}
