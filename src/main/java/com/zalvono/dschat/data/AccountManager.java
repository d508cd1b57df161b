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
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.exception.DbUuidException;
import com.zalvono.dschat.data.local.DatabaseHelper;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SpannableParser;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.data.remote.SocketHelper;
import com.zalvono.dschat.data.remote.StreamService;
import com.zalvono.dschat.data.remote.WebApiService;
import com.zalvono.dschat.data.vo.ApiVo;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.CompoundVo;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.data.vo.QueryVo;
import com.zalvono.dschat.data.vo.chat.ChannelHashtagsVo;
import com.zalvono.dschat.data.vo.chat.ChannelSingleVo;
import com.zalvono.dschat.data.vo.chat.ChannelVo;
import com.zalvono.dschat.data.vo.chat.ChannelsVo;
import com.zalvono.dschat.data.vo.chat.KeyPairVo;
import com.zalvono.dschat.data.vo.chat.MembersVo;
import com.zalvono.dschat.data.vo.chat.MyUserLoginVo;
import com.zalvono.dschat.data.vo.chat.ProfileVo;
import com.zalvono.dschat.data.vo.chat.UserLoginVo;
import com.zalvono.dschat.data.vo.chat.UserVo;
import com.zalvono.dschat.data.vo.chat.UsersVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.service.MySnsFlowHelper;
import com.zalvono.dschat.util.CgiEncryption;
import com.zalvono.dschat.util.DownloadCache;
import com.zalvono.dschat.util.LogUtil;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;

import io.socket.client.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import okhttp3.OkHttpClient;

import rx.Observable;
import rx.functions.Func1;

import syno.api.Auth;
import syno.api.Encryption;
import syno.api.Info;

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

}
