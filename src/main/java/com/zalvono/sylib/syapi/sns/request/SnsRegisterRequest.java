/*
 * Builds the form parameters for the SNS register endpoint. Each setAs method sets one action
 * name, fills the keys that action needs, and returns a typed call bound to the response class
 * used for parsing. It covers pairing, pair info, unpairing one token and unpairing all. The four
 * pairing variants send the same device fields and differ only in which key carries the push
 * service's id and in the sdk label. The register token and OAuth id come from a previously
 * fetched token response, and the device fields come from an SnsDeviceInfo.
 */
package com.zalvono.sylib.syapi.sns.request;

import com.zalvono.sylib.syapi.sns.SnsDeviceInfo;
import com.zalvono.sylib.syapi.sns.response.SnsPairInfoResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsPairResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

public class SnsRegisterRequest extends SnsRequest {
    /**
     * Action names sent as the action form field; pairing with any of the push services uses the
     * same action.
     */
    private static final String ACTION_UNPAIR_ALL = "android_unpair_all";
    private static final String ACTION_UNPAIR = "android_unpair";
    private static final String ACTION_PAIR = "android_pair";
    private static final String ACTION_PAIR_INFO = "android_pair_info";

    /**
     * Form keys. The push id goes under registration_id for two services, under channel_id for one
     * and under device_token for one.
     */
    private static final String PARAM_KEY__CHANNEL_ID = "channel_id";
    private static final String PARAM_KEY__ANDROID_VERSION = "android_version";
    private static final String PARAM_KEY__APP_VERSION = "app_version";
    private static final String PARAM_KEY__MODEL = "model";
    private static final String PARAM_KEY__DEVICE_TOKEN = "device_token";
    private static final String PARAM_KEY__NAME = "name";
    private static final String PARAM_KEY__SDK = "sdk";
    private static final String PARAM_KEY__REGISTRATION_ID = "registration_id";
    private static final String PARAM_KEY__UUID = "uuid";
    private static final String PARAM_KEY__OAUTH_ID = "oauth_id";
    private static final String PARAM_KEY__REGISTER_TOKEN = "register_token";
    private static final String PARAM_KEY__EVENT_CATEGORY = "event_category";

    public SnsRegisterRequest() {
        super(false);
    }

    /**
     * Asks for the pair details of this token and device. Only the register token and the uuid are
     * sent, and the reply is parsed as SnsPairInfoResponseVo.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairInfoResponseVo> setAsPairInfo(PersonalNotificationTokenGetResponseVo vo, String uuid) {
        setAction(ACTION_PAIR_INFO);

        putParam(PARAM_KEY__REGISTER_TOKEN, vo.getToken());
        putParam(PARAM_KEY__UUID, uuid);
        return generateCall(SnsPairInfoResponseVo.class);
    }

    /**
     * Pairs through the GCM service: the push id goes in registration_id and sdk is GCM. Both vo
     * and client must be non-null, since their getters are called unconditionally.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairGCM(PersonalNotificationTokenGetResponseVo vo,
                                                                              String eventCategory, String uuid, String registrationid, SnsDeviceInfo client) {
        setAction(ACTION_PAIR);

        putParam(PARAM_KEY__EVENT_CATEGORY, eventCategory);
        putParam(PARAM_KEY__REGISTER_TOKEN, vo.getToken());
        putParam(PARAM_KEY__OAUTH_ID, vo.getOAuthId());
        putParam(PARAM_KEY__UUID, uuid);
        putParam(PARAM_KEY__MODEL, client.getModel());
        putParam(PARAM_KEY__NAME, client.getName());
        putParam(PARAM_KEY__APP_VERSION, client.getAppVersion());
        putParam(PARAM_KEY__ANDROID_VERSION, client.getOsVersion());
        putParam(PARAM_KEY__REGISTRATION_ID, registrationid);
        putParam(PARAM_KEY__SDK, "GCM");
        return generateCall(SnsPairResponseVo.class);
    }

    /**
     * Same fields as setAsPairGCM, except that the push id goes in channel_id and sdk is BAIDU.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairBaidu(PersonalNotificationTokenGetResponseVo vo,
                                                                                String eventCategory, String uuid, String channelId, SnsDeviceInfo client) {
        setAction(ACTION_PAIR);

        putParam(PARAM_KEY__EVENT_CATEGORY, eventCategory);
        putParam(PARAM_KEY__REGISTER_TOKEN, vo.getToken());
        putParam(PARAM_KEY__OAUTH_ID, vo.getOAuthId());
        putParam(PARAM_KEY__UUID, uuid);
        putParam(PARAM_KEY__MODEL, client.getModel());
        putParam(PARAM_KEY__NAME, client.getName());
        putParam(PARAM_KEY__APP_VERSION, client.getAppVersion());
        putParam(PARAM_KEY__ANDROID_VERSION, client.getOsVersion());
        putParam(PARAM_KEY__CHANNEL_ID, channelId);
        putParam(PARAM_KEY__SDK, "BAIDU");
        return generateCall(SnsPairResponseVo.class);
    }

    /**
     * Same fields as setAsPairGCM, except that the push id goes in device_token and sdk is XINGE.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairXinge(PersonalNotificationTokenGetResponseVo vo,
                                                                                String eventCategory, String uuid, String deviceToken, SnsDeviceInfo client) {
        setAction(ACTION_PAIR);

        putParam(PARAM_KEY__EVENT_CATEGORY, eventCategory);
        putParam(PARAM_KEY__REGISTER_TOKEN, vo.getToken());
        putParam(PARAM_KEY__OAUTH_ID, vo.getOAuthId());
        putParam(PARAM_KEY__UUID, uuid);
        putParam(PARAM_KEY__MODEL, client.getModel());
        putParam(PARAM_KEY__NAME, client.getName());
        putParam(PARAM_KEY__APP_VERSION, client.getAppVersion());
        putParam(PARAM_KEY__ANDROID_VERSION, client.getOsVersion());
        putParam(PARAM_KEY__DEVICE_TOKEN, deviceToken);
        putParam(PARAM_KEY__SDK, "XINGE");
        return generateCall(SnsPairResponseVo.class);
    }

    /**
     * Uses the same keys as setAsPairGCM, including registration_id for the push id, but sdk is
     * XMPUSH, so in the request the two differ only by that label.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> setAsPairXiaomi(PersonalNotificationTokenGetResponseVo vo,
                                                                                 String eventCategory, String uuid, String regid, SnsDeviceInfo client) {
        setAction(ACTION_PAIR);

        putParam(PARAM_KEY__EVENT_CATEGORY, eventCategory);
        putParam(PARAM_KEY__REGISTER_TOKEN, vo.getToken());
        putParam(PARAM_KEY__OAUTH_ID, vo.getOAuthId());
        putParam(PARAM_KEY__UUID, uuid);
        putParam(PARAM_KEY__MODEL, client.getModel());
        putParam(PARAM_KEY__NAME, client.getName());
        putParam(PARAM_KEY__APP_VERSION, client.getAppVersion());
        putParam(PARAM_KEY__ANDROID_VERSION, client.getOsVersion());
        putParam(PARAM_KEY__REGISTRATION_ID, regid);
        putParam(PARAM_KEY__SDK, "XMPUSH");
        return generateCall(SnsPairResponseVo.class);
    }

    /**
     * Removes one pairing, identified by the register token, the event category and the uuid. No
     * device fields are sent, and the reply is a plain SnsResponseVo.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsResponseVo> setAsUnPair(PersonalNotificationTokenGetResponseVo vo, String eventCategory, String uuid) {
        setAction(ACTION_UNPAIR);

        putParam(PARAM_KEY__EVENT_CATEGORY, eventCategory);
        putParam(PARAM_KEY__REGISTER_TOKEN, vo.getToken());
        putParam(PARAM_KEY__UUID, uuid);
        return generateCall(SnsResponseVo.class);
    }

    /**
     * Removes every pairing for the uuid in this event category; unlike setAsUnPair, it needs no
     * token response.
     */
    public SnsRequestCall<SnsRegisterRequest, SnsResponseVo> setAsUnPairAll(String eventCategory, String uuid) {
        setAction(ACTION_UNPAIR_ALL);

        putParam(PARAM_KEY__EVENT_CATEGORY, eventCategory);
        putParam(PARAM_KEY__UUID, uuid);
        return generateCall(SnsResponseVo.class);
    }
}
