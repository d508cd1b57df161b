/*
 * User-scoped SnsClient that gives the push-pairing library this app's identity and makes its HTTP
 * calls over the injected OkHttpClient. The provider id from PushUtil chooses which stored
 * registration token is reported and changes the device UUID. Web API calls post to the saved base
 * URL plus the path ApiManager maps for the API name, and SNS calls post to the URL the library
 * passes in. Both kinds of request carry the SYNO-NO-RETRY header, and both responses are parsed
 * with Gson.
 */
package com.zalvono.dschat.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.injection.scope.UserScope;
import com.zalvono.dschat.util.LogUtil;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.sylib.syapi.sns.ServiceProvider;
import com.zalvono.sylib.syapi.sns.SnsClient;
import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.request.SnsRequestInterpreter;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.request.ApiRequestInterpreter;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.util.IOUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@UserScope
public class MySnsClient extends SnsClient{
    private static final String TAG = "MySnsClient";
    /**
     * Header name sent with the value "1" on every request this class builds.
     */
    public static final String SYNO_NO_RETRY = "SYNO-NO-RETRY";

    private OkHttpClient client;
    private PreferencesHelper preferencesHelper;
    private ApiManager apiManager;
    private Gson gson;
    private Context context;

    @Inject
    MySnsClient(@ApplicationContext Context context, OkHttpClient httpClient, PreferencesHelper preferencesHelper,
                ApiManager apiManager, Gson gson){
        this.context = context;
        client = httpClient;
        this.preferencesHelper = preferencesHelper;
        this.apiManager = apiManager;
        this.gson = gson;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    protected OkHttpClient getHttpClient() {
        return client;
    }

    @Override
    @ServiceProvider
    protected int getServiceProvider() {
        return PushUtil.getServiceProvider();
    }

    @Override
    protected String getRegistrationId() {
        // Provider ids map to stored tokens: 0 is the FCM token, 1 the Baidu channel id, 2 the
        // Xiaomi reg id and 3 the Xinge token. Any other id reports an empty string.
        switch (getServiceProvider()) {
            case 0:
                return preferencesHelper.getFCMToken();
            case 1:
                return preferencesHelper.getBaiduChannelId();
            case 2:
                return preferencesHelper.getXiaomiRegId();
            case 3:
                return preferencesHelper.getXingeTokenId();
            default:
                return "";
        }
    }

    @Override
    protected String getAppName() {
        return context.getString(R.string.app_name);
    }

    @Override
    protected String getAppVersion() {
        String version = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            // Example: versionName "2.1.0" with versionCode 42 gives "2.1.0-042", because codes
            // are zero-padded to at least three digits. If the package lookup fails, the empty
            // string is returned.
            version = String.format(Locale.getDefault(),"%s-%03d",info.versionName,info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(ApiRequestCall<ResultVo> request) throws NoApiException, IOException {
        HttpUrl baseUrl = preferencesHelper.getBaseUrl();
        // Both checks throw IOException before any network work: one when no base URL is saved,
        // the other when ApiManager has no entry for the API name.
        if (baseUrl == null) throw new IOException("preference baseUrl is null: ");

        String apiName = request.getRequest().getApiName();
        Api api = apiManager.get(apiName);
        if (api == null) throw new IOException("No such api: " + apiName);

        HttpUrl url = baseUrl.newBuilder()
                .addPathSegments("webapi/" + api.path).build();

        ApiRequestInterpreter interpreter = new ApiRequestInterpreter(apiManager);
        RequestBody requestBody = interpreter.generateRequestBody(request.getRequest());

        // Not retry when doing push sns flow.
        Request okRequest = new Request.Builder().header(SYNO_NO_RETRY,"1").url(url).post(requestBody).build();

        Reader reader = null;
        try {
            try {
                // The body is parsed as a stream straight into the request's return type, and the
                // finally block closes the reader on both success and failure. A JSON syntax error
                // is rethrown as an IOException, so callers handle parse and transport failures
                // the same way.
                reader = client.newCall(okRequest).execute().body().charStream();
                return gson.fromJson(reader, request.getReturnType());
            } catch (JsonSyntaxException e) {
                throw new IOException("gson.fromJson() error: ");
            }
        }finally {
            IOUtils.closeSilently(reader);
        }
    }

    @Override
    public <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> ResponseType doSnsRequest(String snsServiceUrl, SnsRequestCall<RequestParamsType, ResponseType> requestCall) {
        SnsRequestInterpreter interpreter = new SnsRequestInterpreter();
        Class<ResponseType> responseVoClass = requestCall.getReturnType();
        RequestBody requestBody = interpreter.generateRequestBody(requestCall);

        OkHttpClient okHttpClient = getHttpClient();
        Request request = new Request.Builder().header(SYNO_NO_RETRY,"1").url(snsServiceUrl).post(requestBody).build();

        String str = "";
        try {
            Response response = okHttpClient.newCall(request).execute();
            str = response.body().string();

            return new Gson().fromJson(str,responseVoClass);
        } catch (IOException | IllegalStateException e) {
            LogUtil.e(TAG,"doSnsRequest() failed: " + str,e);
            return null;
        }
    }

    @Override
    public String getUUID() {
        // When ANDROID_ID equals that fixed value, a hash of model, SDK level, build id, product
        // and serial replaces it. The provider id is appended unless it is 0: for example, id
        // "abc" with provider 2 becomes "abc2", which keeps each provider's UUID distinct on one
        // device.
        String id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(id.equals("9774d56d682e549c")){
            String uid = Build.MODEL + Build.VERSION.SDK_INT + Build.ID + Build.PRODUCT + android.os.Build.SERIAL;
            id = getMd5Hash(uid);
        }
        int serviceId = PushUtil.getServiceProvider();
        id = (serviceId == 0) ? id : id + serviceId;

        return id;
    }
}
