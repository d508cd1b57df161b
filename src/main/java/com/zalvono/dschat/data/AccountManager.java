/*
 * Wraps the server web API calls that set up and keep a session: discovering APIs, fetching
 * encryption parameters, logging in and out, checking the session, and loading users, channels,
 * members and hashtags. Nearly every method first looks up its API in ApiManager, so queryAll must
 * have filled that registry first; without an entry a method emits an ApiException with code 102
 * and sends no request. login takes the cipher data that fetchEncrypt emits, so those two run in
 * that order. Each response passes through VoUtil.validate, and a failure is rethrown or emitted
 * as an error. Results are written through DatabaseHelper or PreferencesHelper, and socket calls
 * are forwarded to SocketHelper.
 */
package com.zalvono.dschat.data;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dschat.App;
import com.zalvono.dschat.data.event.ChannelEvent;
import com.zalvono.dschat.data.event.SnoozeEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.DbUuidException;
import com.zalvono.dschat.data.exception.HttpsRequiredException;
import com.zalvono.dschat.data.exception.OGException;
import com.zalvono.dschat.data.key.KeyPair;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Action;
import com.zalvono.dschat.data.model.ActionTmp;
import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Archive;
import com.zalvono.dschat.data.model.Attachment;
import com.zalvono.dschat.data.model.AttachmentTmp;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.FileProp;
import com.zalvono.dschat.data.model.Hashtag;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.Post;
import com.zalvono.dschat.data.model.Prop;
import com.zalvono.dschat.data.model.Query;
import com.zalvono.dschat.data.model.SchedulePost;
import com.zalvono.dschat.data.model.Sticker;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.model.VoteChoice;
import com.zalvono.dschat.data.model.VoteOptions;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.remote.api.ChatPost;
import com.zalvono.dschat.data.vo.ApiVo;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.CompoundVo;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.GuestAccountVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.data.vo.QueryVo;
import com.zalvono.dschat.data.vo.SasKeyExchangeVo;
import com.zalvono.dschat.data.vo.chat.AclRuleVo;
import com.zalvono.dschat.data.vo.chat.AclVo;
import com.zalvono.dschat.data.vo.chat.AdminSettingVo;
import com.zalvono.dschat.data.vo.chat.AnonymousVo;
import com.zalvono.dschat.data.vo.chat.ApiPostVo;
import com.zalvono.dschat.data.vo.chat.ArchiveVo;
import com.zalvono.dschat.data.vo.chat.ArchivesVo;
import com.zalvono.dschat.data.vo.chat.BlockedChatBotVo;
import com.zalvono.dschat.data.vo.chat.ChannelHashtagsVo;
import com.zalvono.dschat.data.vo.chat.ChannelPreferenceVo;
import com.zalvono.dschat.data.vo.chat.ChannelSingleVo;
import com.zalvono.dschat.data.vo.chat.ChannelViewCommentAtVo;
import com.zalvono.dschat.data.vo.chat.ChannelViewVo;
import com.zalvono.dschat.data.vo.chat.ChannelVo;
import com.zalvono.dschat.data.vo.chat.ChannelsVo;
import com.zalvono.dschat.data.vo.chat.CreateSchedulePostVo;
import com.zalvono.dschat.data.vo.chat.CreateVoteOptionVo;
import com.zalvono.dschat.data.vo.chat.KeyPairVo;
import com.zalvono.dschat.data.vo.chat.ListEditableVo;
import com.zalvono.dschat.data.vo.chat.MembersVo;
import com.zalvono.dschat.data.vo.chat.MyChannelVo;
import com.zalvono.dschat.data.vo.chat.MyUserLoginVo;
import com.zalvono.dschat.data.vo.chat.MyUserVo;
import com.zalvono.dschat.data.vo.chat.NamedVo;
import com.zalvono.dschat.data.vo.chat.PostVo;
import com.zalvono.dschat.data.vo.chat.PostsVo;
import com.zalvono.dschat.data.vo.chat.PreferenceVo;
import com.zalvono.dschat.data.vo.chat.PreferencesVo;
import com.zalvono.dschat.data.vo.chat.ProfileVo;
import com.zalvono.dschat.data.vo.chat.ReadStatusVo;
import com.zalvono.dschat.data.vo.chat.ReminderVo;
import com.zalvono.dschat.data.vo.chat.SasEncryptVo;
import com.zalvono.dschat.data.vo.chat.SchedulePostVo;
import com.zalvono.dschat.data.vo.chat.SchedulePostsVo;
import com.zalvono.dschat.data.vo.chat.SearchVo;
import com.zalvono.dschat.data.vo.chat.SettingVo;
import com.zalvono.dschat.data.vo.chat.StickersVo;
import com.zalvono.dschat.data.vo.chat.UserLoginVo;
import com.zalvono.dschat.data.vo.chat.UserVo;
import com.zalvono.dschat.data.vo.chat.UsersVo;
import com.zalvono.dschat.data.vo.chat.VoteChoiceVo;
import com.zalvono.dschat.data.vo.chat.VoteChoicesVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.service.MySnsFlowHelper;
import com.zalvono.dschat.util.CgiEncryption;
import com.zalvono.dschat.util.DownloadCache;
import com.zalvono.dschat.util.LogUtil;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.dschat.util.SyMultipartBody;
import com.zalvono.dschat.util.SyRequestBody;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.syapi.sns.SnsException;
import com.zalvono.sylib.syapi.sns.SnsPairInstance;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.sylib.util.IOUtils;

import io.socket.client.Socket;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.inject.Inject;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.opengraph.OpenGraph;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import syno.api.Auth;
import syno.api.Encryption;
import syno.api.Info;
import syno.chat.admin.Setting;
import syno.chat.channel.Named;
import syno.chat.channel.Preference;

@UserScope
public class AccountManager {
    private static final String TAG = "AccountManager";

    private Context context;
    private OkHttpClient okHttpClient;
    /**
     * Carries every request below; apart from queryAll, the path each call hits comes from the Api
     * entry found in apiManager.
     */
    private WebApiService webApiService;
    private StreamService streamService;
    /**
     * Registry from API name to path and version info, filled by queryAll and read by every other
     * request.
     */
    private ApiManager apiManager;
    private DatabaseHelper databaseHelper;
    /**
     * Receives the session values written here: server clock offset, database UUID, own user id,
     * admin flag and key pair.
     */
    private PreferencesHelper preferencesHelper;
    private MySnsFlowHelper snsFlowHelper;
    private Gson gson;
    private DownloadCache downloadCache;
    private SocketHelper socketHelper;
    private SpannableParser mSpannableParser;

    @Inject
    public AccountManager(@ApplicationContext Context context, OkHttpClient okHttpClient, WebApiService webApiService, StreamService streamService
            , ApiManager apiManager, DatabaseHelper databaseHelper, PreferencesHelper preferencesHelper, MySnsFlowHelper snsFlowHelper
            , Gson gson, DownloadCache downloadCache, SocketHelper socketHelper, SpannableParser spannableParser) {
        this.context = context;
        this.okHttpClient = okHttpClient;
        this.webApiService = webApiService;
        this.streamService = streamService;
        this.apiManager = apiManager;
        this.databaseHelper = databaseHelper;
        this.preferencesHelper = preferencesHelper;
        this.snsFlowHelper = snsFlowHelper;
        this.gson = gson;
        this.downloadCache = downloadCache;
        this.socketHelper = socketHelper;
        mSpannableParser = spannableParser;
    }

    /**
     * Uses the fixed path query.cgi because no registry entry exists yet to supply a path. On
     * success the whole API map is merged into apiManager and the observable emits a single null.
     */
    public Observable<Void> queryAll() {
        Info request = new Info.Builder().query("all").build("query");
        Observable<QueryVo> observable = webApiService.query("query.cgi", request);
        return observable.<Void>map(new Func1<QueryVo, Void>() {
            @Override
            public Void call(QueryVo response) {
                try {
                    // A failed validation is logged and rethrown; inside map the exception becomes
                    // an onError for the subscriber.
                    VoUtil.validate("SYNO.API.Info", response);
                } catch (ApiException e) {
                    LogUtil.e(TAG, "queryAll() failed: ", e);
                    throw e;
                }

                Map<String, ApiVo> apiVoMap = response.getData();
                apiManager.putAll(apiVoMap);
                return null;
            }
        });
    }

    /**
     * Emits the cipher parameters that login needs to encrypt credentials: public key, cipher key,
     * cipher token and server time.
     */
    public Observable<EncryptVo.CipherDataVo> fetchEncrypt() {
        Api api = apiManager.get("SYNO.API.Encryption");
        if (api == null)
            return Observable.error(new ApiException("SYNO.API.Encryption", 102, "no api: SYNO.API.Encryption"));

        Encryption request = new Encryption.Builder().build("getinfo");
        Observable<EncryptVo> observable = webApiService.encrypt(api.path, request);
        return observable.<EncryptVo.CipherDataVo>map(new Func1<EncryptVo, EncryptVo.CipherDataVo>() {
            @Override
            public EncryptVo.CipherDataVo call(EncryptVo response) {
                try {
                    VoUtil.validate("SYNO.API.Encryption", response);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchEncrypt() failed: ", e);
                    throw e;
                }

                return response.data;
            }
        });
    }

    /**
     * Collects the credentials, encrypts them with the server's cipher parameters, adds device
     * identity, and calls SYNO.API.Auth login at version 6 in session Chat. The emitted SidVo is
     * the response data.
     */
    public Observable<LoginVo.SidVo> login(final MyAccount myAccount, EncryptVo.CipherDataVo cipherData) {
        Api api = apiManager.get("SYNO.API.Auth");
        if (api == null)
            return Observable.error(new ApiException("SYNO.API.Auth", 102, "no api: SYNO.API.Auth"));

        Map<String, String> params = new HashMap<>();
        params.put("account", myAccount.account);
        params.put("passwd", myAccount.password);
        String otpCode = myAccount.otpCode;
        // The OTP code and the trust-device choice are sent together and only when a code was
        // entered; with an empty code neither key is added.
        if (!TextUtils.isEmpty(otpCode)) {
            params.put("otp_code", otpCode);
            params.put("enable_device_token", myAccount.trustDevice ? "yes" : "no");
        }

        // Only the account, password and optional OTP keys pass into encryptFromParamList;
        // device_id and device_name are put into the returned map afterwards.
        CgiEncryption cgiEncryptionProcessor = new CgiEncryption();
        cgiEncryptionProcessor.setPublicKeyFromB64PKCS(cipherData.public_key);
        cgiEncryptionProcessor.setCipherText(cipherData.cipherkey);
        cgiEncryptionProcessor.setCipherToken(cipherData.ciphertoken);
        long now = System.currentTimeMillis();
        long time = now / 1000;
        // The bias is server time minus local time in seconds. For example, server_time 1000050
        // with a local 1000000 gives 50. The local seconds are cast to int before the subtraction.
        cgiEncryptionProcessor.setTimeBias(cipherData.server_time - (int) time);
        params = cgiEncryptionProcessor.encryptFromParamList(params);

        // clientTime reuses the seconds value used for the bias, so both describe the same
        // instant.
        String clientTime = Long.toString(time);
        // This host:port string and the account together key the stored device id, both when it is
        // read here and when a new one is saved in the response handler.
        final String address = myAccount.baseUrl.host() + ":" + myAccount.baseUrl.port();
        final TrustDeviceManager trustDeviceManager = TrustDeviceManager.getInstance(context);
        String deviceId = trustDeviceManager.getDeviceId(address, myAccount.account);
        if (!TextUtils.isEmpty(deviceId))
            params.put("device_id", deviceId);

        // The device name is the phone model plus a fixed suffix; for a model X1 the server
        // receives "X1 - Chat".
        params.put("device_name", Build.MODEL + " - Chat");

        Auth request = new Auth.Builder().session("Chat").clientTime(clientTime).params(params).build("login", 6);
        Observable<LoginVo> observable = webApiService.auth(api.path, request);
        return observable.<LoginVo.SidVo>map(new Func1<LoginVo, LoginVo.SidVo>() {
            @Override
            public LoginVo.SidVo call(LoginVo response) {
                try {
                    VoUtil.validate("SYNO.API.Auth", response);
                } catch (ApiException e) {
                    LogUtil.e(TAG, "login() failed: ", e);
                    throw e;
                }

                // A returned device id is stored for this address and account. When did is null,
                // addDeviceId is not called.
                String did = response.data.did;
                if (did != null)
                    trustDeviceManager.addDeviceId(address, myAccount.account, did);

                return response.data;
            }
        });
    }

    /**
     * Ends the given session with SYNO.API.Auth logout version 6 and emits the server's success
     * flag after validation.
     */
    public Observable<Boolean> logout(String sessionId) {
        Api api = apiManager.get("SYNO.API.Auth");
        if (api == null)
            return Observable.error(new ApiException("SYNO.API.Auth", 102, "no api: SYNO.API.Auth"));

        Auth request = new Auth.Builder().session(sessionId).build("logout", 6);
        Observable<BasicVo> observable = webApiService.logout(api.path, request);
        return observable.<Boolean>map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo response) {
                try {
                    VoUtil.validate("SYNO.API.Auth", response);
                } catch (ApiException e) {
                    Log.e(TAG, "logout() failed: ", e);
                    throw e;
                }

                return response.success;
            }
        });
    }

    /**
     * This method and the four below only forward to SocketHelper; any connection state lives
     * there.
     */
    public Observable<Socket> socketIO() {
        return socketHelper.socketIO();
    }

    public void activateSocketIO() {
        socketHelper.activateSocketIO();
    }

    public void deactivateSocketIO() {
        socketHelper.deactivateSocketIO();
    }

    public void disconnectSocketIO() {
        socketHelper.disconnectSocketIO();
    }

    public void resetSocketIO() {
        socketHelper.resetSocketIO();
    }

    /**
     * Calls SYNO.Core.Desktop.Timeout check at version 1 to test whether the session still
     * answers. A validation failure becomes an error; otherwise the success flag is emitted.
     */
    public Observable<Boolean> checkLink() {
        Api api = apiManager.get("SYNO.Core.Desktop.Timeout");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Core.Desktop.Timeout", 102, "no api: SYNO.Core.Desktop.Timeout"));

        Observable<BasicVo> observable = webApiService.checkLink(api.path, "SYNO.Core.Desktop.Timeout", "check", 1);
        return observable.<Boolean>map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo response) {
                try {
                    VoUtil.validate("SYNO.Core.Desktop.Timeout", response);
                } catch (ApiException e) {
                    Log.e(TAG, "checkLink() failed: ", e);
                    throw e;
                }

                return response.success;
            }
        });
    }

    /**
     * Calls SYNO.Chat.User login and records what it returns: server clock offset, database UUID,
     * own user id and admin flag. On success it always emits true; a UUID mismatch ends the stream
     * with DbUuidException instead.
     */
    public Observable<Boolean> userLogin() {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));

        // Taken when this method is called, before the request is made; the round-trip measurement
        // starts here.
        final long startTime = System.currentTimeMillis();
        Observable<MyUserLoginVo> observable = webApiService.getUserLogin(api.path, "SYNO.Chat.User", "login", 1);
        return observable.<Boolean>map(new Func1<MyUserLoginVo, Boolean>() {
            @Override
            public Boolean call(MyUserLoginVo response) {
                try {
                    VoUtil.validate("SYNO.Chat.User", response);
                } catch (ApiException e) {
                    Log.e(TAG, "userLogin() failed: ", e);
                    throw e;
                }

                UserLoginVo data = response.data;
                if (data != null) {
                    // Server clock offset, assuming the request took half the round trip
                    long endTime = System.currentTimeMillis();
                    long timeSpent = endTime - startTime;
                    // Example: startTime 1000, endTime 1400 and currentTime 1500 give timeSpent
                    // 400 and timeDiff 1500 - 1400 + 200 = 300, so the server clock is 300 ahead
                    // of the local one.
                    long timeDiff = data.currentTime - endTime + timeSpent / 2;
                    preferencesHelper.putTimeDiff(timeDiff);

                    // The first login stores the server's database UUID, and later logins must
                    // match it. A different UUID throws DbUuidException carrying the stored and
                    // received values. The clock offset is saved before this check, so it is kept
                    // even when the check fails.
                    String dbUuid = preferencesHelper.getDbUuid();
                    if (TextUtils.isEmpty(dbUuid))
                        preferencesHelper.putDbUuid(data.dbUuid);
                    else if (!TextUtils.equals(dbUuid, data.dbUuid))
                        throw new DbUuidException(dbUuid, data.dbUuid);

                    UserLoginVo.UserInfoVo userInfo = data.user;
                    // Without a user block, the stored user id and admin flag keep their earlier
                    // values.
                    if (userInfo != null) {
                        preferencesHelper.putMyUserId(userInfo.userId);
                        preferencesHelper.putAdmin(userInfo.isAdmin);
                    }
                }

                return true;
            }
        });
    }

    /**
     * Fetches human and bot users in one SYNO.Entry.Request compound call in parallel mode, then
     * hands the combined list to DatabaseHelper.resetUsers.
     */
    public Observable<List<User>> fetchUsers() {
        Api user = apiManager.get("SYNO.Chat.User");
        if (user == null)
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));

        Api entryRequest = apiManager.get("SYNO.Entry.Request");
        if (entryRequest == null)
            return Observable.error(new ApiException("SYNO.Entry.Request", 102, "no api: SYNO.Entry.Request"));

        // Both sub-requests use list version 2 when the server supports it: maxVersion 3 gives 2,
        // and maxVersion 1 gives 1.
        int version = apiManager.get("SYNO.Chat.User").maxVersion >= 2 ? 2 : 1;

        JsonObject humanJsonObject = new JsonObject();
        humanJsonObject.addProperty("api", "SYNO.Chat.User");
        humanJsonObject.addProperty("method", "list");
        humanJsonObject.addProperty("version", version);
        humanJsonObject.addProperty("type", "human");

        JsonObject botJsonObject = new JsonObject();
        botJsonObject.addProperty("api", "SYNO.Chat.User");
        botJsonObject.addProperty("method", "list");
        botJsonObject.addProperty("version", version);
        botJsonObject.addProperty("type", "bot");

        List<JsonObject> compoundArray = new ArrayList<>();
        compoundArray.add(humanJsonObject);
        compoundArray.add(botJsonObject);

        Map<String, String> options = new HashMap<>();
        // The two sub-request objects go as a JSON array in the compound field, with human listed
        // before bot.
        options.put("compound", gson.toJson(compoundArray));
        options.put("mode", "parallel");

        Observable<CompoundVo> observable = webApiService.listUsers(entryRequest.path, "SYNO.Entry.Request", "request", 2, options);
        return observable.<List<User>>flatMap(new Func1<CompoundVo, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(CompoundVo response) {
                try {
                    VoUtil.validate("SYNO.Entry.Request", response);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchUsers() failed: ", e);
                    return Observable.error(e);
                }

                // Each entry of response.data.result is parsed twice: first as BasicVo to check
                // its status, then as UsersVo to read its users. All entries are validated before
                // any user is read, so one failing entry errors the whole stream and nothing is
                // written.
                if (response.data != null && response.data.result != null) {
                    for (JsonObject json : response.data.result) {
                        BasicVo result = gson.fromJson(json, BasicVo.class);
                        try {
                            VoUtil.validate("SYNO.Chat.Channel.Named", result);
                        } catch (ApiException e) {
                            Log.e(TAG, "fetchUsers() failed: ", e);
                            return Observable.error(e);
                        }
                    }
                }

                if (response.data != null && response.data.result != null) {
                    List<User> users = new ArrayList<>();
                    for (JsonObject json : response.data.result) {
                        UsersVo result = gson.fromJson(json, UsersVo.class);
                        if (result.data != null && result.data.users != null) {
                            for (UserVo userVo : result.data.users) {
                                ProfileVo profileVo = userVo.userProps;
                                // The key pair is stored only from the entry whose user id equals
                                // the stored own id, which userLogin writes, so userLogin should
                                // have run first.
                                if (profileVo != null && profileVo.keyPair != null
                                        && preferencesHelper.getMyUserId() == userVo.userId) {
                                    KeyPairVo keyPairVo = profileVo.keyPair;
                                    preferencesHelper.setKeyPair(keyPairVo.publicKey, keyPairVo.privateKeyEnc);
                                }

                                User user = new User.Builder().create(userVo).build();
                                users.add(user);
                            }
                        }
                    }

                    // The stream continues with whatever resetUsers emits for the combined human
                    // and bot list; the id-based overload calls setUsers instead.
                    return databaseHelper.resetUsers(users);
                }

                // With no data or no result array, the stream completes without emitting and the
                // database is not called.
                return Observable.empty();
            }
        });
    }

    /**
     * Lists only the given human users, sending the ids as a JSON array such as [3,7], and passes
     * the built User objects to setUsers. Unlike the overload without arguments, it does not look
     * at key pairs.
     */
    public Observable<List<User>> fetchUsers(List<Integer> userIds) {
        Api api = apiManager.get("SYNO.Chat.User");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.User", 102, "no api: SYNO.Chat.User"));

        int version = apiManager.get("SYNO.Chat.User").maxVersion >= 2 ? 2 : 1;
        Observable<UsersVo> observable = webApiService.listUsers(api.path, "SYNO.Chat.User", "list", version, "human", gson.toJson(userIds));
        return observable.<List<User>>flatMap(new Func1<UsersVo, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(UsersVo response) {
                try {
                    VoUtil.validate("SYNO.Chat.User", response);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchUsers() failed: ", e);
                    return Observable.error(e);
                }

                List<User> users = new ArrayList<>();
                for (UserVo userVo : response.data.users) {
                    User user = new User.Builder().create(userVo).build();
                    users.add(user);
                }

                return databaseHelper.setUsers(users);
            }
        });
    }

    /**
     * The member API must be registered even for bot channels, because this check runs before the
     * channel is known.
     */
    public Observable<Members> fetchChannelMembers(final int channelId) {
        final Api api = apiManager.get("SYNO.Chat.Channel.Member");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.Channel.Member", 102, "no api: SYNO.Chat.Channel.Member"));

        // A chat-bot channel takes its members from the channel itself, with an empty broken-id
        // list, and makes no request. Any other channel, including a null one, is queried, and its
        // user ids and broken user ids are stored for channelId.
        return queryChannel(channelId).flatMap(new Func1<Channel, Observable<Members>>() {
            @Override
            public Observable<Members> call(Channel channel) {
                if (channel != null && channel.isChatBot())
                    return Observable.just(new Members(channel.members(), new ArrayList<Integer>()));

                Observable<MembersVo> observable = webApiService.getChannelMember(api.path, "SYNO.Chat.Channel.Member", "get", 1, channelId);
                return observable.<Members>flatMap(new Func1<MembersVo, Observable<Members>>() {
                    @Override
                    public Observable<Members> call(MembersVo response) {
                        try {
                            VoUtil.validate("SYNO.Chat.Channel.Member", response);
                        } catch (ApiException e) {
                            return Observable.error(e);
                        }

                        List<Integer> userIds = response.data.userIds;
                        List<Integer> brokenUserIds = response.data.brokenUserIds;
                        return databaseHelper.setChannelMember(channelId, userIds, brokenUserIds);
                    }
                });
            }
        });
    }

    /**
     * Lists the channel's hashtags at version 1 and stores them against channelId; the result is
     * whatever setChannelHashtags emits.
     */
    public Observable<List<String>> fetchChannelHashtag(final int channelId) {
        Api api = apiManager.get("SYNO.Chat.Channel.Hashtag");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.Channel.Hashtag", 102, "no api: SYNO.Chat.Channel.Hashtag"));

        Observable<ChannelHashtagsVo> observable = webApiService.getChannelHashtag(api.path, "SYNO.Chat.Channel.Hashtag", "list", 1, channelId);
        return observable.<List<String>>flatMap(new Func1<ChannelHashtagsVo, Observable<List<String>>>() {
            @Override
            public Observable<List<String>> call(ChannelHashtagsVo response) {
                try {
                    VoUtil.validate("SYNO.Chat.Channel.Hashtag", response);
                } catch (ApiException e) {
                    return Observable.error(e);
                }

                List<String> hashtags = response.data.hashtags;
                return databaseHelper.setChannelHashtags(channelId, hashtags);
            }
        });
    }

    public Observable<List<Channel>> fetchChannels() {
        Api api = apiManager.get("SYNO.Chat.Channel");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));

        // Picks the highest of versions 4, 2 and 1 that the server supports: maxVersion 5 gives 4,
        // 3 gives 2, and 1 gives 1.
        int version = 1;
        if (api.maxVersion >= 4)
            version = 4;
        else if (api.maxVersion >= 2)
            version = 2;

        Observable<ChannelsVo> observable = webApiService.listChannels(api.path, "SYNO.Chat.Channel", "list", version);
        // concatMap keeps the database writes in the order the responses arrive.
        return observable.<List<Channel>>concatMap(new Func1<ChannelsVo, Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call(ChannelsVo response) {
                try {
                    VoUtil.validate("SYNO.Chat.Channel", response);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchChannels() failed: ", e);
                    return Observable.error(e);
                }

                // A missing data block or channel array still calls setChannels, with an empty
                // list.
                List<Channel> channels = new ArrayList<>();
                if (response.data != null && response.data.channels != null) {
                    for (ChannelVo channelVo : response.data.channels) {
                        Channel channel = new Channel.Builder().create(channelVo).build();
                        channels.add(channel);
                    }
                }

                return databaseHelper.setChannels(channels);
            }
        });
    }

    /**
     * Fetches one channel with the same version choice as fetchChannels and writes it through
     * setChannel.
     */
    public Observable<Channel> fetchChannel(final int channelID) {
        Api api = apiManager.get("SYNO.Chat.Channel");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));

        int version = 1;
        if (api.maxVersion >= 4)
            version = 4;
        else if (api.maxVersion >= 2)
            version = 2;

        Observable<ChannelSingleVo> observable = webApiService.getChannel(api.path, "SYNO.Chat.Channel", "get", channelID, version);
        return observable.<Channel>concatMap(new Func1<ChannelSingleVo, Observable<Channel>>() {
            @Override
            public Observable<Channel> call(ChannelSingleVo response) {
                try {
                    VoUtil.validate("SYNO.Chat.Channel", response);
                } catch (ApiException e) {
                    Log.e(TAG, "fetchChannel() failed: ", e);
                    return Observable.error(e);
                }

                // A response without data emits a single null instead of an error.
                if (response.data == null)
                    return Observable.just(null);

                Channel channel = new Channel.Builder().create(response.data.channel).build();
                return databaseHelper.setChannel(channel);
            }
        }).onErrorReturn(new Func1<Throwable, Channel>() {
            @Override
            public Channel call(Throwable throwable) {
                return databaseHelper.queryChannel(channelID).toBlocking().firstOrDefault(null);
            }
        });
    }

    /**
     * Sends the enter call for channelId, with the id from getConnId JSON-encoded as a string, so
     * abc becomes "abc". An empty id fails with code 101 before any request is made. Version 2 is
     * used when the server supports it.
     */
    public Observable<Boolean> enterChannel(int channelId) {
        final Api api = apiManager.get("SYNO.Chat.Channel");
        if (api == null)
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));

        String connId = getConnId();
        if (TextUtils.isEmpty(connId))
            return Observable.error(new ApiException("SYNO.Chat.Channel", 101, "connId is empty"));

        int version = api.maxVersion >= 2 ? 2 : 1;
        Observable<BasicVo> observable = webApiService.enterChannel(api.path, "SYNO.Chat.Channel", "enter", version, channelId, gson.toJson(connId));
        return observable.map(new Func1<BasicVo, Boolean>() {
            @Override
            public Boolean call(BasicVo response) {
                try {
                    VoUtil.validate("SYNO.Chat.Channel", response);
                } catch (ApiException e) {
                    Log.e(TAG, "enterChannel() failed: ", e);
                    throw e;
                }

                // Emits true once validation passes; nothing else in the response body is read.
                return true;
            }
        });
    }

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
                                            PostVo postVo = pvo.data.posts[0];
                                            Post post = new Post.Builder().create(postVo).build();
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
                                .state(Post.TEMP);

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
                        return new Post.Builder().create(vo.data).tmpPostId(tmpPostId).state(Post.CREATED).build();
                    }
                })
                .onErrorReturn(new Func1<Throwable, Post>() {
                    @Override
                    public Post call(Throwable throwable) {
                        return tmpPost.newBuilder().state(Post.FAILED).build();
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
        final JsonObject namedSetRequest = new JsonObject();
        namedSetRequest.addProperty("api", "SYNO.Chat.Channel.Named");
        namedSetRequest.addProperty("method", "set");
        namedSetRequest.addProperty("version", 1);
        namedSetRequest.addProperty("channel_id", channelId);
        namedSetRequest.addProperty("name", name);
        namedSetRequest.addProperty("purpose", purpose);
        subModule.add(namedSetRequest);

        final Api channelApi = apiManager.get("SYNO.Chat.Channel");
        if (channelApi == null) {
            return Observable.error(new ApiException("SYNO.Chat.Channel", 102, "no api: SYNO.Chat.Channel"));
        }
        // star or unstar is chosen from starred, so the star state is always written outright,
        // never toggled.
        final JsonObject starRequest = new JsonObject();
        starRequest.addProperty("api", "SYNO.Chat.Channel");
        starRequest.addProperty("method", starred ? "star" : "unstar");
        starRequest.addProperty("version", 1);
        starRequest.addProperty("channel_id", channelId);
        subModule.add(starRequest);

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
                byte[] key = sodiumHelper.decryptChannelKey(channel.channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
                String keyEncNew = sodiumHelper.encryptChannelKey(key, accountPwd);

                channelIds.add(channel.channelId());
                keyEncs.add(keyEncNew);
            }
        }

        // Archives are handled like channels, taking the key from archive.channel() but recording
        // archive.archiveId() as the id.
        for (Archive archive : archives) {
            if (!TextUtils.isEmpty(archive.channel().channelKeyEnc())) {
                byte[] key = sodiumHelper.decryptChannelKey(archive.channel().channelKeyEnc(), keyPair.publicKey(), keyPair.privateKey());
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

  /**
   * Query file from DownloadCache without download
   */
  public Observable<InputStream> queryFileFromCache(long postId, String path) {
    // Builds the same URL that storeFileToCache uses and reads the disk cache with it, so no
    // network request is made.
    Api api = apiManager.get("SYNO.Chat.Post.File");
    if (api == null) {
      return Observable.error(
          new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
    }

    // Blocks the calling thread on the local database to decide between the image and non-image
    // variants; a missing post or no emission falls back to false.
    boolean isImage = databaseHelper.queryPost(postId)
        .map(new Func1<Post, Boolean>() {
          @Override
          public Boolean call(Post post) {
            if (post == null) {
              Log.e(TAG, "queryFileFromCache post is null", null);
              return false;
            }
            FileProp file = post.file();
            return file != null && file.isImage();
          }
        })
        .toBlocking()
        .firstOrDefault(false);

    // This URL is the cache key, so it must stay identical to the one built in storeFileToCache;
    // any change to the parameters or their order would make stored files unreachable.
    HttpUrl.Builder builder = preferencesHelper.getBaseUrl().newBuilder()
        .addPathSegments("webapi/" + api.path)
        .addQueryParameter("api", "SYNO.Chat.Post.File")
        .addQueryParameter("method", isImage ? "thumbnail" : "get")
        .addQueryParameter("version", Integer.toString(1))
        .addQueryParameter("post_id", Long.toString(postId));
    // The type parameter is JSON-encoded, so a path of large becomes the quoted text "large"; it
    // is only added for images, so non-image posts share a single key per post id.
    if (isImage && !TextUtils.isEmpty(path)) {
      builder.addQueryParameter("type", gson.toJson(path));
    }
    String url = builder.build().toString();

    // Emits whatever the disk cache returns for the key; the result is not checked here.
    return Observable.just(downloadCache.getInputStreamFromDiskCache(url));
  }

  /**
   * Registers a local file under the download URL key for this post, so a later queryFileFromCache
   * with the same postId and path can find it.
   */
  public Observable<File> storeFileToCache(long postId, String path, File file) {
    Api api = apiManager.get("SYNO.Chat.Post.File");
    if (api == null) {
      return Observable.error(
          new ApiException("SYNO.Chat.Post.File", 102, "no api: SYNO.Chat.Post.File"));
    }

    // Decides between thumbnail and get exactly as queryFileFromCache does, so that both methods
    // produce the same cache key.
    boolean isImage = databaseHelper.queryPost(postId)
        .map(new Func1<Post, Boolean>() {
          @Override
          public Boolean call(Post post) {
            FileProp file = post.file();
            return file != null && file.isImage();
          }
        })
        .toBlocking()
        .firstOrDefault(false);

    // Must mirror the URL construction in queryFileFromCache field for field, because the
    // resulting string is the cache key.
    HttpUrl.Builder builder = preferencesHelper.getBaseUrl().newBuilder()
        .addPathSegments("webapi/" + api.path)
        .addQueryParameter("api", "SYNO.Chat.Post.File")
        .addQueryParameter("method", isImage ? "thumbnail" : "get")
        .addQueryParameter("version", Integer.toString(1))
        .addQueryParameter("post_id", Long.toString(postId));
    if (isImage && !TextUtils.isEmpty(path)) {
      builder.addQueryParameter("type", gson.toJson(path));
    }
    String url = builder.build().toString();

    // The entry is added synchronously, but writing the cache journal to disk happens in the
    // background on the io scheduler.
    downloadCache.addFileToCache(url, file);
    // The flush is fire-and-forget: the Observable returned below emits the file at once, without
    // waiting for the flush to finish.
    Observable.fromCallable(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        downloadCache.flush();
        return null;
      }
    }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Void>() {
          @Override
          public void call(Void aVoid) {

          }
        });

    return Observable.just(file);
  }

  /**
   * Reads a channel's notification settings from the server without storing them locally.
   */
  public Observable<ChannelPreference> fetchChannelPreference(int channelId) {
    Api api = apiManager.get("SYNO.Chat.Channel.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Channel.Preference",
          102, "no api: SYNO.Chat.Channel.Preference"));
    }

    // Uses version 2 whenever the server offers it: maxVersion 1 gives 1, while 2 or 5 both give
    // 2.
    int version = api.maxVersion < 2 ? 1 : 2;
    Preference preference = new Preference.Builder()
        .channelId(channelId)
        .build("get", version, api.requestFormat);
    return
        webApiService.getChannelPreference(api.path, preference)
            .map(new Func1<ChannelPreferenceVo, ChannelPreference>() {
              @Override
              public ChannelPreference call(ChannelPreferenceVo channelPreferenceVo) {
                try {
                  // VoUtil.validate throws an unchecked ApiException for a failed response;
                  // rethrowing it inside map turns it into the Observable's error.
                  VoUtil.validate("SYNO.Chat.Channel.Preference", channelPreferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchChannelPreference() failed: ", e);
                  throw e;
                }

                ChannelPreferenceVo.PreferenceDataVo data = channelPreferenceVo.data;
                // Emits null instead of an error when the response lacks data or a preferences
                // block.
                if (data != null) {
                  ChannelPreferenceVo.NotificationPreferenceVo notification = data.preferences;
                  if (notification != null) {
                    return new ChannelPreference.Builder()
                        .notificationDesktop(notification.notificationDesktop)
                        .notificationMobile(notification.notificationMobile)
                        .notificationMute(notification.notificationMute)
                        .build();
                  }
                }
                return null;
              }
            });
  }

  /**
   * Sends only the mobile notification setting for the channel and emits the server's success
   * flag.
   */
  public Observable<Boolean> setChannelPreference(int channelId, String notificationMobile) {
    Api api = apiManager.get("SYNO.Chat.Channel.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Channel.Preference",
          102, "no api: SYNO.Chat.Channel.Preference"));
    }

    // Takes the highest version supported, capped at 3: maxVersion 5 gives 3, 2 gives 2, and 1
    // gives 1.
    int version = api.maxVersion >= 3 ? 3 : (api.maxVersion >= 2 ? 2 : 1);
    Preference preference = new Preference.Builder()
        .channelId(channelId)
        .notificationMobile(notificationMobile)
        .build("set", version, api.requestFormat);
    return webApiService.setChannelPreference(api.path, preference)
        .map(new Func1<BasicVo, Boolean>() {
          @Override
          public Boolean call(BasicVo setPreferenceVo) {
            try {
              VoUtil.validate("SYNO.Chat.Channel.Preference", setPreferenceVo);
            } catch (ApiException e) {
              Log.e(TAG, "setChannelPreference() failed: ", e);
              throw e;
            }
            return setPreferenceVo.success;
          }
        });
  }

  /**
   * Marks a channel as read up to the given post and stores the resulting last-view time locally.
   */
  public Observable<Channel> viewChannel(final int channelId, final String encLastPostId) {
    // While the app is in the background, no view call is sent and the channel is only read from
    // the local store, so backgrounding does not mark messages as read.
    if (!App.getInstance(context).isForeground()) {
      return queryChannel(channelId);
    }

    Api api = apiManager.get("SYNO.Chat.Channel");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Channel",
          102, "no api: SYNO.Chat.Channel"));
    }

    int version = api.maxVersion >= 2 ? 2 : 1;
    // The encoded last post id is sent as a JSON string, so it arrives quoted.
    return webApiService.viewChannel(api.path, "SYNO.Chat.Channel", "view",
        version, channelId, gson.toJson(encLastPostId))
        .flatMap(new Func1<ChannelViewVo, Observable<Channel>>() {
          @Override
          public Observable<Channel> call(ChannelViewVo channelViewVo) {
            try {
              VoUtil.validate("SYNO.Chat.Channel", channelViewVo);
            } catch (ApiException e) {
              Log.e(TAG, "viewChannel() failed: ", e);
              return Observable.error(e);
            }

            long serverLastViewAt;
            // Prefers the server's lastViewAt value. When that is absent or zero, it estimates
            // server time as local time plus the stored difference; for example, local 1000 with a
            // difference of 500 gives 1500.
            if (channelViewVo.data != null && channelViewVo.data.lastViewAt != 0L) {
              serverLastViewAt = channelViewVo.data.lastViewAt;
            } else {
              serverLastViewAt = System.currentTimeMillis() + preferencesHelper.getTimeDiff();
            }
            // flatMap passes through the Observable from the local update, so callers receive the
            // updated Channel rather than the raw response.
            return databaseHelper.updateLastViewAt(channelId, serverLastViewAt);
          }
        });
  }

  /**
   * Loads the server-wide chat settings and copies them into PreferencesHelper. The baseUrl
   * argument is needed only to check the HTTPS requirement.
   */
  public Observable<Boolean> fetchAdminSetting(final HttpUrl baseUrl) {
    Api api = apiManager.get("SYNO.Chat.Admin.Setting");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Admin.Setting", 102,
          "no api: SYNO.Chat.Admin.Setting"));
    }

    Setting setting = new Setting.Builder()
        .build("get", api.requestFormat);
    return
        webApiService.getAdminSetting(api.path, setting)
            .map(new Func1<AdminSettingVo, Boolean>() {
              @Override
              public Boolean call(AdminSettingVo adminSettingVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Admin.Setting", adminSettingVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchAdminSetting() failed: ", e);
                  throw e;
                }

                SettingVo data = adminSettingVo.data;
                if (data != null) {
                  // The server value is scaled by 1024 × 1024 before being stored, so 10 is saved
                  // as 10485760.
                  long fileSizeLimit = 1024L * 1024 * data.fileSizeLimit;
                  preferencesHelper.setFileSizeLimit(fileSizeLimit);

                  boolean allowEncryption = data.allowEncryption;
                  // The file size limit has already been saved at this point, but the encryption
                  // flag has not; if encryption is allowed over a non-HTTPS URL, the error leaves
                  // the previous encryption setting in place.
                  if (allowEncryption && !baseUrl.isHttps()) {
                    throw new HttpsRequiredException();
                  }
                  preferencesHelper.allowEncryption(allowEncryption);

                  String notificationType = data.defaultNotificationType;
                  // An empty notification type leaves the stored default unchanged.
                  if (!TextUtils.isEmpty(notificationType)) {
                    preferencesHelper.setDefaultNotificationType(notificationType);
                  }

                  // Read status is on only when the client's Post API supports it and the server
                  // allows it, so a permissive server is ignored on older APIs.
                  boolean allowReadStatus =
                      ChatPost.isSupportReadStatus(apiManager) && data.allowReadStatus;
                  preferencesHelper.allowReadStatus(allowReadStatus);
                }

                return adminSettingVo.success;
              }
            });
  }

  /**
   * Asks the server which post in the channel can be edited and emits that post's id; this always
   * uses version 1 of list_editable.
   */
  public Observable<Long> fetchEditable(int channelId) {
    Api api = apiManager.get("SYNO.Chat.Post");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Post", 102,
          "no api: SYNO.Chat.Post"));
    }

    return
        webApiService.listEditable(api.path, "SYNO.Chat.Post", "list_editable", 1, channelId)
            .map(new Func1<ListEditableVo, Long>() {
              @Override
              public Long call(ListEditableVo listEditableVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", listEditableVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchEditable() failed: ", e);
                  throw e;
                }
                // Assumes data is present once validation passes.
                return listEditableVo.data.postId;
              }
            });
  }

  /**
   * Does the same as fetchEditable but limits the query to one thread of the channel.
   */
  public Observable<Long> fetchThreadEditable(int channelId, long threadId) {
    Api api = apiManager.get("SYNO.Chat.Post");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Post", 102,
          "no api: SYNO.Chat.Post"));
    }

    return
        webApiService.listThreadEditable(api.path, "SYNO.Chat.Post", "list_editable", 1, channelId, threadId)
            .map(new Func1<ListEditableVo, Long>() {
              @Override
              public Long call(ListEditableVo listEditableVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", listEditableVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchEditable() failed: ", e);
                  throw e;
                }
                return listEditableVo.data.postId;
              }
            });
  }

  /**
   * Duration is a length of time; the server expects an absolute end time on its own clock.
   */
  public Observable<Long> setSnooze(long duration) {
    Api api = apiManager.get("SYNO.Chat.User.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 102,
          "no api: SYNO.Chat.User.Preference"));
    }

    // Converts to server time. For example, duration 3600000, local time 1000 and a difference of
    // 500 give 3601500 on the wire.
    final long snooze = duration + System.currentTimeMillis() + preferencesHelper.getTimeDiff();
    return
        webApiService.setUserPreference(api.path, "SYNO.Chat.User.Preference",
            "set", 1, snooze)
            .map(new Func1<BasicVo, Long>() {
              @Override
              public Long call(BasicVo preferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User.Preference", preferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "setSnooze() failed: ", e);
                  throw e;
                }
                // Emits the end time back on the local clock by removing the difference again:
                // 3601500 − 500 = 3601000.
                return snooze - preferencesHelper.getTimeDiff();
              }
            });
  }

  /**
   * Always emits 0. The real results reach the app through PreferencesHelper and SnoozeEvent posts
   * on the default EventBus.
   */
  public Observable<Long> getSnooze() {
    Api api = apiManager.get("SYNO.Chat.User.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 102,
          "no api: SYNO.Chat.User.Preference"));
    }

    // Versions 2 and above but below 3 fall back to 1, because only version 3 carries the schedule
    // fields read below.
    final int version = api.maxVersion >= 3 ? 3 : 1;
    return
        webApiService.getUserPreference(api.path, "SYNO.Chat.User.Preference",
            "get", version)
            .map(new Func1<PreferencesVo, Long>() {
              @Override
              public Long call(PreferencesVo preferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User.Preference", preferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "getSnooze() failed: ", e);
                  throw e;
                }

                PreferencesVo.DataVo data = preferenceVo.data;
                if (data != null) {
                  PreferenceVo preferences = data.preferences;
                  if (preferences != null) {
                    // A snooze of zero or less is not stored and no event is posted, so a stale
                    // local snooze stays until it is overwritten elsewhere.
                    if (preferences.snooze > 0) {
                      // Converts the server end time to the local clock before storing it, which
                      // mirrors the shift in setSnooze.
                      long snooze = preferences.snooze - preferencesHelper.getTimeDiff();
                      preferencesHelper.setSnooze(snooze);
                      EventBus.getDefault().post(SnoozeEvent.update(snooze));
                    }
                    // The schedule is updated only for version 3. The start and end values are
                    // saved only when the schedule is enabled, so turning it off keeps the old
                    // hours in preferences.
                    if (version >= 3) {
                      preferencesHelper.setScheduleSnoozeEnable(preferences.snoozeScheduleEnable);
                      if (preferences.snoozeScheduleEnable) {
                        preferencesHelper.setScheduleSnoozeStart(preferences.snoozeScheduleStart);
                        preferencesHelper.setScheduleSnoozeEnd(preferences.snoozeScheduleEnd);
                      }
                      EventBus.getDefault().post(SnoozeEvent.updateSchedule());
                    }
                  }
                }
                return 0L;
              }
            });
  }

  /**
   * Requires version 3 of the user preference API, and always sends version 3.
   */
  public Observable<Boolean> setScheduleSnooze(boolean enable, int start, int end) {
    Api api = apiManager.get("SYNO.Chat.User.Preference");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 102,
          "no api: SYNO.Chat.User.Preference"));
    } else if (api.maxVersion < 3) {
      // Servers below version 3 get error code 104 instead of 102, so callers can tell "missing
      // API" apart from "feature not supported".
      return Observable.error(new ApiException("SYNO.Chat.User.Preference", 104,
          "no support schedule snooze:"));
    }

    return
        webApiService.setScheduleSnooze(api.path, "SYNO.Chat.User.Preference",
            "set", 3, enable, start, end)
            .map(new Func1<BasicVo, Boolean>() {
              @Override
              public Boolean call(BasicVo preferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User.Preference", preferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "setSnooze() failed: ", e);
                  throw e;
                }
                return preferenceVo.success;
              }
            });
  }

  /**
   * Sends the list of user ids as one JSON array parameter, so [3, 7] goes out as the text [3,7].
   */
  public Observable<Boolean> notifyEncrypt(List<Integer> userIds) {
    Api api = apiManager.get("SYNO.Chat.User");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.User", 102,
          "no api: SYNO.Chat.User"));
    }

    return
        webApiService.notifyEncrypt(api.path, "SYNO.Chat.User",
            "notify_encrypt", 1, gson.toJson(userIds))
            .map(new Func1<BasicVo, Boolean>() {
              @Override
              public Boolean call(BasicVo setPreferenceVo) {
                try {
                  VoUtil.validate("SYNO.Chat.User", setPreferenceVo);
                } catch (ApiException e) {
                  Log.e(TAG, "notifyEncrypt() failed: ", e);
                  throw e;
                }
                return setPreferenceVo.success;
              }
            });
  }

  /**
   * Fetches the current user's permission rules as a map from ACL name to allow flag, and also
   * saves them on the local user record.
   */
  public Observable<HashMap<String, Boolean>> fetchAcl() {
    Api api = apiManager.get("SYNO.Chat.Misc");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Misc", 102,
          "no api: SYNO.Chat.Misc"));
    }

    return
        webApiService.fetchAcl(api.path, "SYNO.Chat.Misc", "acl", 1)
            .flatMap(new Func1<AclVo, Observable<HashMap<String, Boolean>>>() {
              @Override
              public Observable<HashMap<String, Boolean>> call(AclVo aclVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Misc", aclVo);
                } catch (ApiException e) {
                  Log.e(TAG, "fetchAcl() failed: ", e);
                  throw e;
                }

                List<AclRuleVo> aclRuleVos = aclVo.data.acls;
                HashMap<String, Boolean> aclRules = new HashMap<>();
                if (aclRuleVos != null) {
                  // When two rules share the same name, the later one in the list overwrites the
                  // earlier one.
                  for (AclRuleVo aclRuleVo : aclRuleVos) {
                    aclRules.put(aclRuleVo.aclName, aclRuleVo.allow);
                  }

                  // Blocks to read the logged-in user's stored record, then writes a copy that
                  // carries the new rules.
                  int myUserId = preferencesHelper.getMyUserId();
                  User user = databaseHelper.queryUser(myUserId).toBlocking().firstOrDefault(null);
                  User.Builder newUser = user.newBuilder().aclRules(aclRules);
                  databaseHelper.setUser(newUser.build());
                }
                // When the server sends no rule list, this emits an empty map and leaves the local
                // user unchanged.
                return Observable.just(aclRules);
              }
            });
  }

  /**
   * Looks up a guest account by its encoded name, sent as a JSON string, and emits the account's
   * username.
   */
  public Observable<String> queryGuestAccount(String encGuestName) {
    Api api = apiManager.get("SYNO.SAS.Guest");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.SAS.Guest", 102,
          "no api: SYNO.SAS.Guest"));
    }

    return
        webApiService.queryGuestAccount(api.path, "SYNO.SAS.Guest", "stat", 1,
            gson.toJson(encGuestName))
            .flatMap(new Func1<GuestAccountVo, Observable<String>>() {
              @Override
              public Observable<String> call(GuestAccountVo guestAccountVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", guestAccountVo);
                } catch (ApiException e) {
                  Log.e(TAG, "queryGuestAccount() failed: ", e);
                  return Observable.error(e);
                }

                return Observable.just(guestAccountVo.data.username);
              }
            });
  }

  /**
   * Gets a shared secret from the server through a public-key exchange and saves it with
   * setSasShareKey.
   */
  public Observable<Boolean> sasKeyExchange() {
    Api api = apiManager.get("SYNO.SAS.Encryption");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.SAS.Encryption", 102,
          "no api: SYNO.SAS.Encryption"));
    }

    SnsPairInstance snsPairInstance;
    try {
      // The push pairing supplies the target id and package name sent with the exchange; if it
      // cannot be obtained, this returns an error before any request is made.
      snsPairInstance = snsFlowHelper.getSnsPairInstance();
    } catch (SnsException e) {
      return Observable.error(e);
    }

    final SodiumHelper sodiumHelper = new SodiumHelper();
    // A new key pair is generated on every call, so each exchange derives its own shared key.
    final KeyPair keyPair = sodiumHelper.generateKeyPair();
    // NO_WRAP keeps the Base64 text on one line so it can be embedded in the JSON parameter.
    String encodePublicKey = Base64.encodeToString(keyPair.publicKey(), Base64.NO_WRAP);
    return
        webApiService.sasKeyExchange(api.path, "SYNO.SAS.Encryption", "exchange", 1,
            gson.toJson(encodePublicKey), snsPairInstance.getTargetId(), snsPairInstance.getPackageName())
            .flatMap(new Func1<SasKeyExchangeVo, Observable<Boolean>>() {
              @Override
              public Observable<Boolean> call(SasKeyExchangeVo sasKeyExchangeVo) {
                try {
                  VoUtil.validate("SYNO.Chat.Post", sasKeyExchangeVo);

                  // Combines this side's key pair with the server's public key from the response
                  // to derive the key that decrypts the payload.
                  String sharedKey = sodiumHelper.computeSasShareKey(keyPair.publicKey(),
                      keyPair.privateKey(), sasKeyExchangeVo.data.publicKey);
                  String encryptedData = sasKeyExchangeVo.data.encryptedData;
                  // The payload is Base64 text of a JSON object holding function, ciphertext and
                  // nonce. If it is missing, nothing is stored, but the success flag is still
                  // emitted.
                  if (encryptedData != null) {
                    byte[] decodeEncryptedData = Base64.decode(encryptedData.getBytes(), Base64.NO_WRAP);
                    String jsonEncrypted = new String(decodeEncryptedData, StandardCharsets.UTF_8);
                    SasEncryptVo sasEncryptedVo = gson.fromJson(jsonEncrypted, SasEncryptVo.class);

                    String decryptedSasKey = new SodiumHelper().decryptSasSecretKey(
                        sasEncryptedVo.function, sasEncryptedVo.ciphertext,
                        sasEncryptedVo.nonce, sharedKey);

                    preferencesHelper.setSasShareKey(decryptedSasKey);
                  }
                } catch (ApiException e) {
                  Log.e(TAG, "sasKeyExchange() failed: ", e);
                  return Observable.error(e);
                }
                // Failures are passed on as error Observables instead of being thrown, unlike in
                // the map-based methods above.
                return Observable.just(sasKeyExchangeVo.success);
              }
            });
  }

  /**
   * Sets a reminder on a post. Both postId and remindTime are sent unchanged, with no
   * time-difference shift, and the server's success flag is emitted.
   */
  public Observable<Boolean> setReminder(long postId, long remindTime) {
    Api api = apiManager.get("SYNO.Chat.Post.Reminder");
    if (api == null) {
      return Observable.error(new ApiException("SYNO.Chat.Post.Reminder", 102,
          "no api: SYNO.Chat.Post.Reminder"));
    }

    return webApiService.setReminder(api.path, "SYNO.Chat.Post.Reminder", "set", 1, postId, remindTime)
        .map(new Func1<BasicVo, Boolean>() {
          @Override
          public Boolean call(BasicVo basicVo) {
            try {
              VoUtil.validate("SYNO.Chat.Post.Reminder", basicVo);
            } catch (ApiException e) {
              Log.e(TAG, "setReminder() failed: ", e);
              throw e;
            }
            return basicVo.success;
          }
        });
  }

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
