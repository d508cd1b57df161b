/*
 * Sits in an OkHttp chain and checks each reply. When a JSON reply carries error code 105 or 119,
 * it logs in again through the same chain and resends the original request. The new login takes
 * two calls: fetchEncrypt gets a public key and cipher parameters from the encryption API, then
 * login encrypts the stored account credentials with them, posts them to the auth API and returns
 * a new session id. intercept stores that id in preferences before resending. Both helpers keep
 * the original URL, query and headers, and change only the path and the POST body.
 */
package com.zalvono.dschat.data.remote.interceptor;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.vo.BasicVo;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.util.CgiEncryption;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.trustdevice.TrustDeviceManager;
import com.zalvono.sylib.util.IOUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Resends a request once after a fresh login when a JSON reply carries one of the listed error
 * codes, and answers with the resent request's reply. A request carrying the SYNO_NO_RETRY header
 * is passed through untouched.
 */
public class RetryInterceptor implements Interceptor {
  /**
   * Only the presence of this header is tested, so any value disables the retry check, even an
   * empty one.
   */
  public final static String SYNO_NO_RETRY = "SYNO-NO-RETRY";

  private final static String TAG = RetryInterceptor.class.getSimpleName();

  private Context mContext;
  private Gson mGson;
  private PreferencesHelper mPreferencesHelper;
  private ApiManager mApiManager;

  public RetryInterceptor(Context context) {
    mContext = context;
    mGson = new Gson();
    // ApiManager is built on the same PreferencesHelper that later receives the new sid.
    mPreferencesHelper = new PreferencesHelper(mContext, mGson);
    mApiManager = new ApiManager(mPreferencesHelper);
  }

  @Override
  public okhttp3.Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    // The request is always sent first. Everything below only decides whether to return this reply
    // or one from a resent request.
    okhttp3.Response response = chain.proceed(request);

    String noRetry = request.header(SYNO_NO_RETRY);
    ResponseBody body = response.body();
    // With the header set, or with no body to parse, the reply passes through untouched.
    if (noRetry != null || body == null) {
      return response;
    }

    MediaType mediaType = body.contentType();
    // Only JSON subtypes such as application/json are read. A text/html reply, or one without a
    // Content-Type, is returned unread with its stream intact.
    if (mediaType == null || !TextUtils.equals(mediaType.subtype(), "json")) {
      return response;
    }

    // string() consumes the body stream. From here on the reply must be rebuilt from bodyStr
    // before it is returned.
    String bodyStr = body.string();
    try {
      Gson gson = new Gson();
      // An empty body makes Gson return null. basic.error then throws and the catch below handles
      // it, so the rebuilt original reply is still returned.
      BasicVo basic = gson.fromJson(bodyStr, BasicVo.class);
      if (basic.error != null) {
        int code = basic.error.code;
        // These error codes trigger a fresh login and a resend of the request
        if (code == 105 ||
            code == 119) {
          // fetchEncrypt must run first because login needs its cipher parameters. The new sid is
          // saved to preferences before the resend.
          EncryptVo.CipherDataVo encrypt = fetchEncrypt(chain);
          LoginVo.SidVo sid = login(chain, encrypt);
          mPreferencesHelper.putSid(sid.sid);
          // The resend copies the original request's URL, headers and body. Its reply is returned
          // whatever its error code, and it does not pass back through this interceptor, so there
          // is at most one retry per call.
          Request retry = request.newBuilder().build();
          return chain.proceed(retry);
        }
      }
    } catch (Exception e) {
      // Any failure in the relogin is only logged: a missing API, a network error, bad JSON or an
      // ApiException from validation. Code then falls through to return the original reply.
      Log.e(TAG, "intercept() failed: " + bodyStr, e);
    }

    // A fresh body with the same media type replaces the consumed one, so callers can still read
    // the original reply.
    body = ResponseBody.create(mediaType, bodyStr);
    response = response.newBuilder().body(body).build();
    return response;
  }

  /**
   * Posts a getinfo call (version 1) to the encryption API and returns the data part of its reply.
   * login reads the public key, cipher key, cipher token and server time from it.
   */
  private EncryptVo.CipherDataVo fetchEncrypt(Chain chain)
      throws IOException, ApiException, JsonSyntaxException {
    Api encryptionApi = mApiManager.get("SYNO.API.Encryption");
    if (encryptionApi == null) {
      // Thrown when ApiManager has no entry for this API. The catch in intercept then returns the
      // original reply.
      throw new ApiException("SYNO.API.Encryption", 102, "no api: SYNO.API.Encryption");
    }

    Request oldRequest = chain.request();
    Request.Builder builder = oldRequest.newBuilder();
    HttpUrl baseUrl = oldRequest.url();
    HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
    urlBuilder.encodedPath("/webapi/" + encryptionApi.path);
    HttpUrl url = urlBuilder.build();
    builder.url(url);
    FormBody.Builder bodyBuilder = new FormBody.Builder()
        .add("api", "SYNO.API.Encryption")
        .add("method", "getinfo")
        .add("version", Integer.toString(1));
    FormBody body = bodyBuilder.build();
    builder.post(body);
    Request newRequest = builder.build();

    // This call goes to the rest of the chain, not back into this interceptor, so it cannot start
    // a nested relogin.
    okhttp3.Response response = chain.proceed(newRequest);

    Reader reader = null;
    try  {
      reader = response.body().charStream();

      // validate checks the parsed reply under the API's name. vo.data is returned only if
      // validate does not throw.
      EncryptVo vo = mGson.fromJson(reader, EncryptVo.class);
      VoUtil.validate(encryptionApi.name, vo);

      return vo.data;
    } finally {
      // The reader is closed even when parsing or validation throws.
      IOUtils.closeSilently(reader);
    }
  }

  /**
   * Builds the login form from the stored account, encrypts it with the parameters from
   * fetchEncrypt and posts it as auth version 6. Returns the session data, and remembers any
   * device id the server sends back for this host and account.
   */
  private LoginVo.SidVo login(Chain chain, EncryptVo.CipherDataVo cipherVo)
      throws IOException, ApiException, JsonSyntaxException {
    Api authApi = mApiManager.get("SYNO.API.Auth");
    if (authApi == null) {
      throw new ApiException("SYNO.API.Auth", 102, "no api: SYNO.API.Auth");
    }

    // The account is read fresh from preferences. Without one the login cannot proceed, and the
    // IOException ends the retry.
    MyAccount account = new PreferencesHelper(mContext, mGson).getAccount();
    if (account == null) {
      throw new IOException("preference account is null");
    }
    // Convert plaintext to paramList
    Map<String, String> paramList = new HashMap<>();
    paramList.put("account", account.account);
    paramList.put("passwd", account.password);
    String otpCode = account.otpCode;
    // The OTP code and the trust-device flag are added only together, and only when an OTP code is
    // present.
    if (!TextUtils.isEmpty(otpCode)) {
      paramList.put("otp_code", otpCode);
      paramList.put("enable_device_token", account.trustDevice ? "yes" : "no");
    }

    CgiEncryption encryptor = new CgiEncryption();
    encryptor.setPublicKeyFromB64PKCS(cipherVo.public_key);
    encryptor.setCipherText(cipherVo.cipherkey);
    encryptor.setCipherToken(cipherVo.ciphertoken);
    // The bias is server time minus client time in seconds: server 1000 and client 990 give 10.
    // The client_time sent below is this same value.
    long currentTSec = System.currentTimeMillis() / 1000;
    encryptor.setTimeBias(cipherVo.server_time - (int)currentTSec);
    // paramList itself is never added to the form. Only the map returned here, plus the plain
    // fields put into it below, is posted.
    Map<String, String> ciphers = encryptor.encryptFromParamList(paramList);
    ciphers.put("client_time", Long.toString(currentTSec));
    ciphers.put("session", "Chat");

    // HttpUrl.port() returns the scheme's default when the URL names no port, so the key always
    // has a port part, for example 443 for https.
    String hostKey = account.baseUrl.host() + ":" + account.baseUrl.port();
    TrustDeviceManager tdManager = TrustDeviceManager.getInstance(mContext);
    String deviceId = tdManager.getDeviceId(hostKey, account.account);
    // A device id saved by an earlier login for this host and account is sent when one exists.
    if (!TextUtils.isEmpty(deviceId)) {
      ciphers.put("device_id", deviceId);
    }
    String deviceName = Build.MODEL + " - Chat";
    ciphers.put("device_name", deviceName);

    Request oldRequest = chain.request();
    Request.Builder builder = oldRequest.newBuilder();
    HttpUrl baseUrl = oldRequest.url();
    HttpUrl.Builder urlBuilder = baseUrl.newBuilder();
    urlBuilder.encodedPath("/webapi/" + authApi.path);
    HttpUrl url = urlBuilder.build();
    builder.url(url);
    FormBody.Builder bodyBuilder = new FormBody.Builder()
        .add("api", "SYNO.API.Auth")
        .add("method", "login")
        .add("version", Integer.toString(6));
    for (Map.Entry<String, String> entry : ciphers.entrySet()) {
      bodyBuilder.add(entry.getKey(), entry.getValue());
    }
    FormBody body = bodyBuilder.build();
    builder.post(body);
    Request newRequest = builder.build();

    okhttp3.Response response = chain.proceed(newRequest);

    Reader reader = null;
    try  {
      reader = response.body().charStream();

      LoginVo vo = mGson.fromJson(reader, LoginVo.class);
      VoUtil.validate(authApi.name, vo);
      String did = vo.data.did;
      if (did != null) {
        // A returned did is stored under the same host and account key, so later logins send it as
        // device_id.
        tdManager.addDeviceId(hostKey, account.account, did);
      }

      return vo.data;
    } finally {
      IOUtils.closeSilently(reader);
    }
  }
}
