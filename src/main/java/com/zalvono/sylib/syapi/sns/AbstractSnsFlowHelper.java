/*
 * Pairs this device with a push-notification registration service in two steps. First a web API
 * call returns a token that carries a site, and a register request is sent to that site's
 * register.php to get a target id. Then a second web API call pairs using that target id. The
 * SnsClient, the token and the target id are each fetched lazily and cached in fields, and the
 * target id is also kept in SharedPreferences. Subclasses supply the client, the token-get and
 * pair requests, and the pair-state query. The unpair methods clear the cached token, target id
 * and stored preference.
 */
package com.zalvono.sylib.syapi.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.zalvono.sylib.syapi.sns.request.SnsRegisterRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsPairInfoResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsPairResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

import java.io.IOException;

abstract class AbstractSnsFlowHelper {
    private static final String TAG = AbstractSnsFlowHelper.class.getSimpleName();
    /**
     * Appended to the token's site by doSnsRequest to form the URL that every register-style
     * request is sent to.
     */
    private static final String PATH_REGISTER = "register.php";

    /**
     * Key of the stored target id inside the preferences file named by PREF__TARGET_ID.
     */
    private static final String ARG__TARGET_ID = "arg_targetID";
    private static final String PREF__TARGET_ID = "pref_targetID";

    private SnsClient mSnsClient;
    protected String mPackage;
    private PersonalNotificationTokenGetResponseVo mToken;
    /**
     * Null means no target id is known yet; makeSureTargetId fills it from preferences or from a
     * register call, and both unpair methods reset it.
     */
    private Long mTargetId;
    private Context mContext;
    private boolean mIsSnsPaired = false;

    public AbstractSnsFlowHelper(final String packageName, final Context context) {
        this.mPackage = packageName;
        this.mContext = context;
    }

    /**
     * Reuses the cached token if present, otherwise fetches one. Throws NoToken both when no token
     * comes back and when the token reports failure.
     */
    private void makeSureToken() throws SnsException {
        if (mToken == null)
            mToken = requestTokenGet();

        if (mToken == null)
            throw SnsException.generateInstance_NoToken();

        if (!mToken.isSuccess())
            throw SnsException.generateInstance_NoToken();
    }

    /**
     * requestToGetTargetId returns null when the register response is not successful, and that
     * case is reported here as NoTargetId.
     */
    protected void makeSureTargetId() throws SnsException {
        if (mTargetId == null) {
            mTargetId = requestToGetTargetId();
        }

        if (mTargetId == null)
            throw SnsException.generateInstance_NoTargetId();
    }

    /**
     * Creates the client once through the subclass hook. Every request helper calls this first, so
     * callers need no separate setup step.
     */
    protected void makeSureSnsClient() throws SnsException {
        if (mSnsClient == null) {
            mSnsClient = generateSnsClient();
        }

        if (mSnsClient == null)
            throw SnsException.generateInstance_NoSnsClient();
    }

    protected abstract SnsClient generateSnsClient();

    /**
     * Always fetches a fresh token instead of using mToken, then sends a pair-info register
     * request. Only the success flag of the response is checked, and nothing is stored.
     */
    public void requestSnsPairInfo() throws SnsException {
        makeSureSnsClient();

        PersonalNotificationTokenGetResponseVo token = requestTokenGet();

        if (!token.isSuccess())
            throw SnsException.generateInstance_ErrorInResult();

        SnsRequestCall<SnsRegisterRequest, SnsPairInfoResponseVo> snsRequestCall = generatePairInfo(token);
        SnsPairInfoResponseVo vo = doSnsRequest(token.getSite(), snsRequestCall);
        if (!vo.isSuccess())
            throw SnsException.generateInstance_ErrorInResult();
    }

    public abstract boolean requestQueryPairStat() throws SnsException;

    /**
     * Never returns false, because any failure is thrown as ErrorInResult either here or inside
     * requestToPair.
     */
    private boolean internallyRequestPair() throws SnsException {
        makeSureTargetId();

        BasicResponseVo result = requestToPair(mTargetId);
        if (!result.isSuccess())
            throw SnsException.generateInstance_ErrorInResult();

        return result.isSuccess();
    }

    /**
     * Unpairs only this device (by its UUID) at the site of the cached token, fetching a token
     * first if none is cached.
     */
    private boolean internallyRequestUnPair() throws SnsException {
        makeSureToken();

        {
            SnsRequestCall<SnsRegisterRequest, SnsResponseVo> snsRequestCall = generateUnPair(mToken);
            SnsResponseVo responseVo = doSnsRequest(mToken.getSite(), snsRequestCall);

            if (!responseVo.isSuccess())
                throw SnsException.generateInstance_ErrorInResult();

            return responseVo.isSuccess();
        }
    }

    /**
     * Any SnsException is logged and swallowed, so this always returns true. mToken is non-null
     * when it is used, because makeSureToken returned normally.
     */
    private boolean internallyRequestUnPairAll() {
        try {
            makeSureToken();

            SnsRequestCall<SnsRegisterRequest, SnsResponseVo> snsRequestCall = generateUnPairAll();
            SnsResponseVo ignoredResponseVo = doSnsRequest(mToken.getSite(), snsRequestCall);
        } catch (SnsException ex) {
            Log.e(TAG, "internallyRequestUnPairAll() failed: ", ex);
        }

        return true;
    }

    /**
     * Asks the subclass whether the device is already paired and pairs only when the answer is
     * false. Example: the query returns false, the target id comes from preferences or from
     * registration, and the pair call succeeds, so mIsSnsPaired becomes true.
     */
    public boolean requestToPair() throws SnsException {
        mIsSnsPaired = requestQueryPairStat();
        if (!mIsSnsPaired)
            mIsSnsPaired = internallyRequestPair();

        return mIsSnsPaired;
    }

    /**
     * The local state is cleared only after internallyRequestUnPair returns. If it throws, the
     * token, the target id and the stored preference are all kept.
     */
    public boolean requestToUnPair() throws SnsException {
        boolean isSuccess = internallyRequestUnPair();
        mIsSnsPaired = false;
        mTargetId = null;
        mToken = null;
        clearTargetIdFromPreference();

        return isSuccess;
    }

    /**
     * Request to unpair all device which registered by current account.
     * Failures are only logged.
     *
     * @return true - request has been attempted.
     */
    public boolean requestToUnPairAll() throws SnsException {
        // The internal call never throws, so the cached state and the stored target id are always
        // cleared here.
        boolean isSuccess = internallyRequestUnPairAll();
        mIsSnsPaired = false;
        mTargetId = null;
        mToken = null;
        clearTargetIdFromPreference();

        return isSuccess;
    }

    /**
     * Zero means nothing is stored, because it is the default that getLong returns. Example: a
     * stored 42 is returned with no network call. With nothing stored, the device registers, and
     * the returned id is saved and returned. If the register response fails, the result is null.
     */
    private Long requestToGetTargetId() throws SnsException {
        Long targetIdResult = null;
        long targetID = getTargetIdFromPreference();

        if (targetID != 0) {
            targetIdResult = targetID;

        } else {
            makeSureSnsClient();
            PersonalNotificationTokenGetResponseVo token = requestTokenGet();

            if (!token.isSuccess())
                throw SnsException.generateInstance_ErrorInResult();

            SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> snsRequestCall = generatePair(token);
            SnsPairResponseVo responseVo = doSnsRequest(token.getSite(), snsRequestCall);
            if (responseVo.isSuccess()) {
                targetID = responseVo.getTargetId();
                // Persisted so that a later helper instance can skip registration and read the id
                // straight from preferences.
                saveTargetIdToPreference(targetID);
                targetIdResult = targetID;
            }
        }

        return targetIdResult;
    }

    private void saveTargetIdToPreference(final long targetID) {
        // apply() writes to disk asynchronously, but later reads of the same preferences in this
        // process see the new value immediately.
        SharedPreferences preferences = mContext.getSharedPreferences(PREF__TARGET_ID, Context.MODE_PRIVATE);
        preferences.edit()
                .putLong(ARG__TARGET_ID, targetID)
                .apply();
    }

    private long getTargetIdFromPreference() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF__TARGET_ID, Context.MODE_PRIVATE);
        return preferences.getLong(ARG__TARGET_ID, 0);
    }

    private void clearTargetIdFromPreference() {
        SharedPreferences preferences = mContext.getSharedPreferences(PREF__TARGET_ID, Context.MODE_PRIVATE);
        preferences.edit()
                .remove(ARG__TARGET_ID)
                .apply();
    }

    /**
     * Get notification token and site info.
     *
     * @return notification token
     * @throws SnsException
     */
    private PersonalNotificationTokenGetResponseVo requestTokenGet() throws SnsException {
        // The result is not cached here; only makeSureToken stores it in mToken.
        makeSureSnsClient();
        ApiRequestCall<PersonalNotificationTokenGetResponseVo> requestCallForDsmTokenGet = generateTokenGetRequest();
        return doWebApiRequest(requestCallForDsmTokenGet);
    }

    private BasicResponseVo requestToPair(long targetId) throws SnsException {
        makeSureSnsClient();
        ApiRequestCall<BasicResponseVo> requestCallForDsmPair = generateMobilePairRequest(targetId);
        BasicResponseVo result = doWebApiRequest(requestCallForDsmPair);

        // A response that arrives but reports failure becomes ErrorInResult, so callers only ever
        // receive successful results.
        if (!result.isSuccess())
            throw SnsException.generateInstance_ErrorInResult();

        return result;
    }

    protected SnsPairInstance generateSnsPairInstance() throws SnsException {
        return new SnsPairInstance(mPackage, mTargetId);
    }

    protected abstract ApiRequestCall<PersonalNotificationTokenGetResponseVo> generateTokenGetRequest();

    protected abstract ApiRequestCall<BasicResponseVo> generateMobilePairRequest(long targetId) throws SnsException;

    protected SnsDeviceInfo generateSnsPairClient() throws SnsException {
        makeSureSnsClient();
        return mSnsClient.generateSnsPairClient();
    }

    protected String getUUID() throws SnsException {
        makeSureSnsClient();
        return mSnsClient.getUUID();
    }

    public String getRegistrationId() throws SnsException {
        makeSureSnsClient();
        return mSnsClient.getRegistrationId();
    }

    @ServiceProvider
    private int getServiceProvider() throws SnsException {
        makeSureSnsClient();
        return mSnsClient.getServiceProvider();
    }

    /**
     * Wraps NoApiException and IOException into ErrorInDoWebApi and keeps the original exception;
     * any other exception propagates unchanged.
     */
    protected <ResultVo extends BasicResponseVo>
    ResultVo doWebApiRequest(ApiRequestCall<ResultVo> requestCall) throws SnsException {
        makeSureSnsClient();
        try {
            return mSnsClient.doWebApiRequest(requestCall);
        } catch (NoApiException | IOException e) {
            Log.e(TAG, "doWebApiRequest() failed: ", e);
            e.printStackTrace();
            throw SnsException.generateInstance_ErrorInDoWebApi(e);
        }
    }

    private <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo>
    ResponseType doSnsRequest(String site,
                              SnsRequestCall<RequestParamsType, ResponseType> snsRequestCall)
            throws SnsException {
        // The site comes from the token, so a null or empty site is reported as a missing token.
        if (TextUtils.isEmpty(site)) {
            throw SnsException.generateInstance_NoToken();
        }

        makeSureSnsClient();

        // Adds a slash only when one is missing. For example, both "x/sns" and "x/sns/" become
        // "x/sns/register.php".
        String registerUrl = site.endsWith("/") ?
                site + PATH_REGISTER :
                site + "/" + PATH_REGISTER;

        return mSnsClient.doSnsRequest(registerUrl, snsRequestCall);
    }

    private SnsRequestCall<SnsRegisterRequest, SnsPairInfoResponseVo> generatePairInfo(PersonalNotificationTokenGetResponseVo token)
            throws SnsException {
        String uuid = getUUID();

        SnsRegisterRequest registerRequestParams = new SnsRegisterRequest();
        return registerRequestParams.setAsPairInfo(token, uuid);
    }

    private SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> generatePair(PersonalNotificationTokenGetResponseVo token)
            throws SnsException {
        String uuid = getUUID();

        SnsRegisterRequest registerRequestParams = new SnsRegisterRequest();
        SnsDeviceInfo snsDeviceInfo = generateSnsPairClient();
        SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> snsRequestCall;
        // The provider value selects which setAsPair variant builds the request, and all variants
        // receive the same arguments. GCM and any unlisted value fall through to setAsPairGCM.
        switch (getServiceProvider()) {
            case ServiceProvider.XIAOMI:
                snsRequestCall = registerRequestParams.setAsPairXiaomi(
                        token,
                        mPackage,
                        uuid,
                        getRegistrationId(),
                        snsDeviceInfo);
                break;

            case ServiceProvider.BAIDU:
                snsRequestCall = registerRequestParams.setAsPairBaidu(
                        token,
                        mPackage,
                        uuid,
                        getRegistrationId(),
                        snsDeviceInfo);
                break;

            case ServiceProvider.XINGE:
                snsRequestCall = registerRequestParams.setAsPairXinge(
                        token,
                        mPackage,
                        uuid,
                        getRegistrationId(),
                        snsDeviceInfo);
                break;

            case ServiceProvider.GCM:
            default:
                snsRequestCall = registerRequestParams.setAsPairGCM(
                        token,
                        mPackage,
                        uuid,
                        getRegistrationId(),
                        snsDeviceInfo);
                break;
        }

        return snsRequestCall;
    }

    private SnsRequestCall<SnsRegisterRequest, SnsResponseVo> generateUnPair(PersonalNotificationTokenGetResponseVo token) throws SnsException {
        String uuid = getUUID();

        SnsRegisterRequest registerRequestParams = new SnsRegisterRequest();
        return registerRequestParams.setAsUnPair(token, mPackage, uuid);
    }

    /**
     * Unlike the other builders, this one takes no token and sends only the package and UUID,
     * although it is still posted to the token's site.
     */
    private SnsRequestCall<SnsRegisterRequest, SnsResponseVo> generateUnPairAll() throws SnsException {
        String uuid = getUUID();

        SnsRegisterRequest registerRequestParams = new SnsRegisterRequest();
        return registerRequestParams.setAsUnPairAll(mPackage, uuid);

    }
}
