/*
 * Stores the app's settings and login state in one private SharedPreferences file. The session id,
 * password and key pair are kept encrypted through KeyStoreHelper as encoded CipherData strings,
 * and the account and key pair are cached in memory after their first decryption.
 * upgradeEncryption moves stored secrets from the recorded encryptVersion up to version 3, one
 * step at a time. getSid, getAccount and getKeyPair expect those secrets in the encoded CipherData
 * form that the upgrade leaves behind. Most other methods read or write a single key with a fixed
 * default, and setSendByEnter also posts a PreferenceEvent on the default EventBus.
 */
package com.zalvono.dschat.data.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dschat.data.event.PreferenceEvent;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.model.Api;
import com.zalvono.dschat.data.model.InputField;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.util.LegacyKeystoreHelper;
import com.zalvono.sylib.security.KeyStoreHelper;
import com.zalvono.sylib.security.data.CipherData;

import java.lang.reflect.Type;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.HttpUrl;

import org.greenrobot.eventbus.EventBus;

/**
 * Singleton scope means every injection point shares one instance, so the cached account and key
 * pair are the same object everywhere.
 */
@Singleton
public class PreferencesHelper {

    public static final String PREF_FILE_NAME = "dschat_pref_file";

    /**
     * Every key used here lives in this one file, which is opened with MODE_PRIVATE.
     */
    private final SharedPreferences mPref;
    /**
     * Callers treat a null result from encrypt as a failure and choose their own fallback: the
     * plaintext for the password and key pair, an empty string for the session id.
     */
    private final KeyStoreHelper mKeystoreHelper;

    // In-memory cache of decrypted values
    private SyKeyPair mSyKeyPair;
    /**
     * Filled lazily by getAccount and getKeyPair, replaced by the setters and nulled by clear().
     * Writes that go straight to the preference file without these methods do not refresh the
     * cache.
     */
    private MyAccount mMyAccount;

    private Gson mGson;
    /**
     * Set by initLegacyKeyStore. Steps 0→1 and 1→2 use it to choose between the legacy cipher and
     * Base64.
     */
    @Deprecated
    private boolean mIsKeystoreSupport;
    @Deprecated
    private LegacyKeystoreHelper mLegacyKeystore;
    /**
     * Records which legacy scheme step 0→1 used; BASE64 and KETSTORE are the values stored under
     * it.
     */
    @Deprecated
    private static final String ENCRYPT_TYPE = "encrypt_type";
    @Deprecated
    private final int BASE64 = 0;
    @Deprecated
    private final int KETSTORE = 1;

    @Inject
    public PreferencesHelper(@ApplicationContext Context context, Gson gson) {
        mPref = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        mGson = gson;
        mKeystoreHelper = KeyStoreHelper.get(context);
    }


    /**
     * Runs the steps from the stored version up to 3. For example, a stored version of 1 runs step
     * 1→2, saves 2, runs step 2→3 and saves 3. A stored version of 3 or more runs no step, but the
     * legacy keystore is still initialised on every call. It is synchronized so that two callers
     * cannot run the same step twice.
     */
    public synchronized void upgradeEncryption(Context context) {
        int encryptVersion = getEncryptVersion();
        initLegacyKeyStore(context);
        for(int i = encryptVersion; i < 3; ) {
            switch(i) {
                case 0: {
                    //encrypt with the legacy keystore, or Base64 encode when it is not supported
                    upgradeEncryption_0_to_1();
                    break;
                }
                case 1: {
                    //re-encrypt the legacy values with the keystore helper as CipherData
                    upgradeEncryption_1_to_2();
                    break;
                }
                case 2: {
                    //convert session id to CipherData
                    upgradeEncryption_2_to_3();
                    break;
                }
            }
            ++i;
            // The version is saved after each step, so a later run starts at the first step that
            // was never recorded instead of re-encrypting values that are already converted.
            setEncryptVersion(i);
        }
    }

    /**
     * Replaces the plaintext password and key pair with legacy-keystore ciphertext, or with Base64
     * of the default-charset bytes. When both keys exist, the type recorded second overwrites the
     * first, but both always use the same scheme.
     */
    private void upgradeEncryption_0_to_1() {
        String tmp;

        if(mPref.contains("password")) {
            String password = mPref.getString("password", "");
            if(isKeyStoreSupported()) {
                tmp = mLegacyKeystore.encrypt(password);
                putEncryptType(KETSTORE);
            } else {
                tmp = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
                putEncryptType(BASE64);
            }
            mPref.edit().putString("password", tmp).apply();
        }

        if (mPref.contains("keyPair")){
            String keyPair = mPref.getString("keyPair", "");
            if (isKeyStoreSupported()) {
                tmp = mLegacyKeystore.encrypt(mPref.getString("keyPair", ""));
                putEncryptType(KETSTORE);
            } else {
                tmp = Base64.encodeToString(keyPair.getBytes(), Base64.NO_WRAP);
                putEncryptType(BASE64);
            }
            mPref.edit().putString("keyPair", tmp).apply();
        }
    }

    /**
     * Reverses step 0→1 according to the current support flag, then re-encrypts the plain value
     * with KeyStoreHelper. If encryption returns null, the decoded plaintext is stored instead.
     */
    private void upgradeEncryption_1_to_2() {
        String tmp;

        if(mPref.contains("password")) {
            String password = mPref.getString("password", "");
            if(isKeyStoreSupported()) {
                tmp = mLegacyKeystore.decrypt(password);
            } else {
                // Decoding with the default charset mirrors the getBytes() call used when the
                // value was encoded.
                tmp = new String(Base64.decode(password, Base64.NO_WRAP));
            }
            CipherData data = mKeystoreHelper.encrypt(tmp);
            tmp = data != null ? data.getEncoded() : tmp;
            mPref.edit().putString("password", tmp).apply();
        }

        if(mPref.contains("keyPair")) {
            String keyPair = mPref.getString("keyPair", "");
            if(isKeyStoreSupported()) {
                tmp = mLegacyKeystore.decrypt(keyPair);
            } else {
                tmp = new String(Base64.decode(keyPair, Base64.NO_WRAP));
            }
            CipherData data = mKeystoreHelper.encrypt(tmp);
            tmp = data != null ? data.getEncoded() : tmp;
            mPref.edit().putString("keyPair", tmp).apply();
        }

    }

    /**
     * The session id was kept in plaintext until this step. If encryption fails, it is stored as
     * an empty string, so getSid then reports no session.
     */
    private void upgradeEncryption_2_to_3() {
        String tmp;
        if(mPref.contains("sessionId")) {
            String sid = mPref.getString("sessionId", "");
            CipherData data = mKeystoreHelper.encrypt(sid);
            tmp = (data == null ? "" : data.getEncoded());
            mPref.edit().putString("sessionId", tmp).apply();
        }
    }

    private int getEncryptVersion() {
        return mPref.getInt("encryptVersion", 0);
    }

    private void setEncryptVersion(int version) {
        mPref.edit().putInt("encryptVersion", version).apply();
    }

    /**
     * Drops both caches and removes the login and session keys in one batch edit. Display,
     * notification, input-field, myspace, registrationId and encryptVersion keys are kept.
     */
    public void clear() {
        mSyKeyPair = null;
        mMyAccount = null;
        mPref.edit()
                .remove("sessionId")
                .remove("userId")
                .remove("connId")
                .remove("webapi")
                .remove("enteredChannelId")
                .remove("lastChannelId")
                .remove("isInSearch")
                .remove("address")
                .remove("account")
                .remove("password")
                .remove("isAdmin")
                .remove("dbUuid")
                .remove("timeDiff")// legacy value, stored in seconds
                .remove("timeDiff2")
                .remove("linkChecked")
                .remove("keyPair")
                .remove("fileSizeLimit")
                .remove("allowEncryption")
                .remove("socketActive")
                .remove("snooze")
                .remove("lastSharedChannelId")
                .remove("sas_share_key")
                .remove("baiduChannelId")
                .remove("xiaomiRegId")
                .remove("xingeTokenId")
                .apply();
    }

    /**
     * A failed encryption stores an empty string, so the session is effectively lost rather than
     * kept in plaintext.
     */
    public void putSid(String sid) {
        CipherData data = mKeystoreHelper.encrypt(sid);
        sid = (data == null ? "" : data.getEncoded());
        mPref.edit().putString("sessionId", sid).apply();
    }

    /**
     * An empty stored value is returned as is. A value that cannot be parsed as CipherData, or
     * that fails to decrypt, also comes back as an empty string.
     */
    public String getSid() {
        String sid = mPref.getString("sessionId", "");
        if(!TextUtils.isEmpty(sid)) {
            CipherData data = CipherData.fromEncoded(sid);
            sid = (data != null ? mKeystoreHelper.decryptAsString(data, "") : "");
        }
        return sid;
    }

    public void putMyUserId(int id) {
        mPref.edit().putInt("userId", id).apply();
    }

    public int getMyUserId() {
        // -1 means no user id has been stored.
        return mPref.getInt("userId", -1);
    }

    public void putTimeDiff(long timeDiff) {
        mPref.edit().putLong("timeDiff2", timeDiff).apply();
    }

    /**
     * timeDiff2 holds milliseconds, and the legacy timeDiff key holds seconds. If timeDiff2 reads
     * 0, the legacy value is scaled: a stored 5 becomes 5000. A real difference of 0 in timeDiff2
     * therefore also falls back to the legacy key.
     */
    public long getTimeDiff() {
        long newTimeDif = mPref.getLong("timeDiff2", 0);
        // compatible with the previous unit
        return newTimeDif == 0 ? mPref.getLong("timeDiff", 0) * 1000 : newTimeDif;
    }

    public void putConnId(String connId) {
        mPref.edit().putString("connId", connId).apply();
    }

    public String getConnId() {
        return mPref.getString("connId", "");
    }

    /**
     * The whole map is stored as a single JSON string under "webapi".
     */
    public void putApis(Map<String, Api> apis) {
        String wrappedApi = mGson.toJson(apis);
        mPref.edit().putString("webapi", wrappedApi).apply();
    }

    /**
     * With nothing stored, Gson parses the empty string and returns null, so callers receive null
     * rather than an empty map.
     */
    public Map<String, Api> getApis() {
        String wrappedApi = mPref.getString("webapi", "");
        Type mapType = new TypeToken<Map<String, Api>>(){}.getType();
        return mGson.fromJson(wrappedApi, mapType);
    }

    public int getEnteredChannelId() {
        return mPref.getInt("enteredChannelId", 1);
    }

    public int getLastChannelId() {
        return mPref.getInt("lastChannelId", 1);
    }

    /**
     * The previously entered channel becomes the last channel unless it equals the new one, in
     * which case last falls back to 1. For example, with entered 5, entering 8 gives last 5 and
     * entered 8; entering 8 again gives last 1. Entering a channel also clears the search flag.
     */
    public void putEnteredChannelId(int channelId) {
        int lastChannelId = getEnteredChannelId();
        lastChannelId = (lastChannelId == channelId ? 1 : lastChannelId);
        mPref.edit().putInt("lastChannelId", lastChannelId)
                .putInt("enteredChannelId", channelId)
                .putBoolean("isInSearch", false)
                .apply();
    }

    /**
     * Stored under "myspace", which clear() does not remove.
     */
    public void putMySpaceChannelId(int channelId) {
        mPref.edit().putInt("myspace", channelId).apply();
    }

    public int getMySpaceChannelId() {
        return mPref.getInt("myspace", 1);
    }

    public boolean isInSearch() {
        return mPref.getBoolean("isInSearch", false);
    }

    public void setInSearch(boolean isInSearch) {
        mPref.edit().putBoolean("isInSearch", isInSearch).apply();
    }

    public void setHideFavorite(boolean hideFavorite) {
        mPref.edit().putBoolean("hideFavorite", hideFavorite).apply();
    }

    public boolean isHideFavorite() {
        return mPref.getBoolean("hideFavorite", false);
    }

    public void setHideChannel(boolean hide) {
        mPref.edit().putBoolean("hideChannel", hide).apply();
    }

    public boolean isHideChannel() {
        return mPref.getBoolean("hideChannel", false);
    }

    public void setHideConversation(boolean hide) {
        mPref.edit().putBoolean("hideConversation", hide).apply();
    }

    public boolean isHideConversation() {
        return mPref.getBoolean("hideConversation", false);
    }

    public void setHideChatBot(boolean hide) {
        mPref.edit().putBoolean("hideChatBot", hide).apply();
    }

    public boolean isHideChatBot() {
        return mPref.getBoolean("hideChatBot", false);
    }

    /**
     * Returns null before any login address has been saved. A password that cannot be parsed as
     * CipherData is used as stored, for values written in plaintext after a failed encryption.
     * HttpUrl.parse yields null for an unparsable address. The built account stays cached until
     * clear() or setAccount.
     */
    @Nullable
    public MyAccount getAccount() {
        if (mMyAccount == null) {
            String domainAddr = mPref.getString("address", "");
            if (TextUtils.isEmpty(domainAddr)) {
                return null; // Return null, we haven't log in.
            }
            HttpUrl baseUrl = HttpUrl.parse(domainAddr);
            String account = mPref.getString("account", "");
            String password = mPref.getString("password", "");
            if(!TextUtils.isEmpty(password)) {
                CipherData data = CipherData.fromEncoded(password);
                password = data != null ? mKeystoreHelper.decryptAsString(data, "") : password;
            }
            mMyAccount = new MyAccount.Builder()
                    .baseUrl(baseUrl)
                    .account(account)
                    .password(password)
                    .build();
        }
        return mMyAccount;
    }

    /**
     * The cache is updated before the write. account.baseUrl must be non-null because toString()
     * is called on it. If encryption fails, the plaintext password is written.
     */
    public void setAccount(MyAccount account) {
        if (account == null) {
            return; // Return when account is null.
        }
        mMyAccount = account;
        String password = account.password;
        CipherData data = mKeystoreHelper.encrypt(password);
        password = (data != null) ? data.getEncoded() : password;
        mPref.edit().putString("address", account.baseUrl.toString())
                .putString("account", account.account)
                .putString("password", password)
                .apply();
    }

    /**
     * The first call may read and decrypt the stored password through getAccount.
     */
    @Nullable
    public HttpUrl getBaseUrl() {
        MyAccount myAccount = getAccount();
        return myAccount != null ? myAccount.baseUrl : null;
    }

    public boolean isAdmin() {
        return mPref.getBoolean("isAdmin", false);
    }

    public void putAdmin(boolean admin) {
        mPref.edit().putBoolean("isAdmin", admin).apply();
    }

    public String getDbUuid() {
        return mPref.getString("dbUuid", "");
    }

    public void putDbUuid(String dbUuid) {
        mPref.edit().putString("dbUuid", dbUuid).apply();
    }

    public boolean isLinkChecked() {
        // Defaults to true until set.
        return mPref.getBoolean("linkChecked", true);
    }

    public void setLinkChecked(boolean linkChecked) {
        mPref.edit().putBoolean("linkChecked", linkChecked).apply();
    }

    /**
     * A stored value that cannot be parsed as CipherData becomes an empty string, which Gson turns
     * into null. The cache then stays null, so the next call tries again. Malformed JSON is logged
     * and also leaves the cache null.
     */
    public SyKeyPair getKeyPair() {
        if (mSyKeyPair == null) {
        String keyPair = mPref.getString("keyPair", "");

        String keyPairDec = "";
        if(!TextUtils.isEmpty(keyPair)) {
            CipherData data = CipherData.fromEncoded(keyPair);
            keyPairDec = (data != null ? mKeystoreHelper.decryptAsString(data, "") : "");
        }
            try {
                mSyKeyPair = mGson.fromJson(keyPairDec, SyKeyPair.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return mSyKeyPair;
    }

    /**
     * Serialises the pair to JSON, encrypts it and falls back to the plaintext JSON if encryption
     * returns null.
     */
    public void setKeyPair(SyKeyPair keyPair) {
        mSyKeyPair = keyPair;
        String keyPairJson = mGson.toJson(keyPair);
        CipherData data = mKeystoreHelper.encrypt(keyPairJson);
        keyPairJson = (data != null ? data.getEncoded() : keyPairJson);
        mPref.edit().putString("keyPair", keyPairJson).apply();
    }

    /**
     * Merges a new public key and encrypted private key into the stored pair. If the public key
     * changed, the plaintext private key is cleared because it no longer belongs to the new public
     * key. A brand-new pair starts with an empty private key.
     */
    public void setKeyPair(String publicKey, String privateKeyEnc) {
        SyKeyPair syKeyPair = getKeyPair();

        if (syKeyPair == null) {
            syKeyPair = new SyKeyPair(publicKey, "");
        } else {
            if (!TextUtils.equals(syKeyPair.publicKey(),publicKey)) {
                syKeyPair.privateKey("");
            }
            syKeyPair.publicKey(publicKey);
        }
        syKeyPair.privateKeyEnc(privateKeyEnc);
        setKeyPair(syKeyPair);
    }

    public long getFileSizeLimit() {
        return mPref.getLong("fileSizeLimit", 0);
    }

    public void setFileSizeLimit(long limit) {
        mPref.edit().putLong("fileSizeLimit", limit).apply();
    }

    public boolean allowEncryption() {
        return mPref.getBoolean("allowEncryption", false);
    }

    public void allowEncryption(boolean allowEncryption) {
        mPref.edit().putBoolean("allowEncryption", allowEncryption).apply();
    }

    public boolean allowReadStatus() {
        return mPref.getBoolean("allow_read_status", false);
    }

    public void allowReadStatus(boolean allowReadStatus) {
        mPref.edit().putBoolean("allow_read_status", allowReadStatus).apply();
    }

    public void setDefaultNotificationType(String type) {
        mPref.edit().putString("default_notification_type", type).apply();
    }

    public String getDefaultNotificationType(){
        return mPref.getString("default_notification_type", "");
    }


    /**
     * Defaults to true, which resetSocketActive restores by deleting the key.
     */
    public boolean isSocketActive() {
        return mPref.getBoolean("socketActive", true);
    }

    public void setSocketActive(boolean active) {
        mPref.edit().putBoolean("socketActive", active).apply();
    }

    public void resetSocketActive() {
        mPref.edit().remove("socketActive").apply();
    }

    public long getSnooze() {
        return mPref.getLong("snooze", 0);
    }

    public void setSnooze(long millis) {
        mPref.edit().putLong("snooze", millis).apply();
    }

    public boolean isScheduleSnoozeEnable(){
        return mPref.getBoolean("scheduleSnoozeEnable", false);
    }

    public void setScheduleSnoozeEnable(boolean isEnable){
        mPref.edit().putBoolean("scheduleSnoozeEnable", isEnable).apply();
    }

    /**
     * The value is seconds since midnight: 1800 * 18 = 32400 = 9 * 3600.
     */
    public int getScheduleSnoozeStart(){
        return mPref.getInt("scheduleSnoozeStart", 1800 * 18); //9am
    }

    public void setScheduleSnoozeStart(int start){
        mPref.edit().putInt("scheduleSnoozeStart", start).apply();
    }

    public int getScheduleSnoozeEnd(){
        // 1800 * 36 = 64800 = 18 * 3600 seconds after midnight.
        return mPref.getInt("scheduleSnoozeEnd", 1800 * 36); //6pm
    }

    public void setScheduleSnoozeEnd(int end){
        mPref.edit().putInt("scheduleSnoozeEnd", end).apply();
    }

    /**
     * Until set, this follows whatever channel is currently entered.
     */
    public int getLastSharedChannelId() {
        return mPref.getInt("lastSharedChannelId", getEnteredChannelId());
    }

    public void setLastSharedChannelId(int channelId) {
        mPref.edit().putInt("lastSharedChannelId", channelId).apply();
    }

    public String getFCMToken() {
        return mPref.getString("registrationId", "");
    }

    public void setFCMToken(String token) {
        mPref.edit().putString("registrationId", token).apply();
    }

    @Deprecated
    public String getBaiduChannelId() {
        return mPref.getString("baiduChannelId", "");
    }

    @Deprecated
    public void setBaiduChannelId(String baiduChannelId) {
        mPref.edit().putString("baiduChannelId", baiduChannelId).apply();
    }

    /**
     * Kept without the deprecation of its getter and setter so the stored id can still be deleted.
     */
    public void removeBaiduChannelId() {
        mPref.edit().remove("baiduChannelId").apply();
    }

    public void setXiaomiRegId(String regId) {
        mPref.edit().putString("xiaomiRegId", regId).apply();
    }

    public String getXiaomiRegId() {
        return mPref.getString("xiaomiRegId", "");
    }

    public void setXingeTokenId(String tokenId) {
        mPref.edit().putString("xingeTokenId", tokenId).apply();
    }

    public String getXingeTokenId() {
        return mPref.getString("xingeTokenId", "");
    }

    /**
     * Holds what was last typed into the login form. It is separate from the saved account and
     * survives clear().
     */
    public InputField getInputField() {
        return new InputField.Builder()
                .address(mPref.getString("inputAddress", ""))
                .account(mPref.getString("inputAccount", ""))
                .isHttps(mPref.getBoolean("inputIsHttps", false))
                .isGuest(mPref.getBoolean("inputIsGuest", false))
                .build();
    }

    public void setInputField(String address, String account, boolean isHttps, boolean isGuest) {
        mPref.edit()
                .putString("inputAddress", address)
                .putString("inputAccount", account)
                .putBoolean("inputIsHttps", isHttps)
                .putBoolean("inputIsGuest", isGuest)
                .apply();
    }

    public boolean firstLaunch() {
        return mPref.getBoolean("firstLaunch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mPref.edit().putBoolean("firstLaunch", firstLaunch).apply();
    }

    public boolean sendByEnter() {
        return mPref.getBoolean("sendByEnter", false);
    }

    public void setSendByEnter(boolean byEnter) {
        mPref.edit().putBoolean("sendByEnter", byEnter).apply();
        // apply() updates the in-memory preferences at once, so listeners reacting to the event
        // read the new value even before the disk write finishes.
        EventBus.getDefault().post(new PreferenceEvent("send_by_enter"));
    }

    public String imageUploadQuality() {
        // Defaults to "standard" until a quality is chosen.
        return mPref.getString("upload_quality", "standard");
    }

    public void setImageUploadQuality(String quality) {
        mPref.edit().putString("upload_quality", quality).apply();
    }

    public String getSasShareKey() {
        return mPref.getString("sas_share_key", "");
    }

    public void setSasShareKey(String shareKey){
        mPref.edit().putString("sas_share_key", shareKey).apply();
    }

    public void setNotificationVibration(boolean vibration) {
        mPref.edit().putBoolean("notification_vibration", vibration).apply();
    }

    public boolean getNotificationVibration() {
        // The vibration, light and screen defaults are true, while sound defaults to false.
        return mPref.getBoolean("notification_vibration", true);
    }

    public void setNotificationSound(boolean sound) {
        mPref.edit().putBoolean("notification_sound", sound).apply();
    }

    public boolean getNotificationSound() {
        return mPref.getBoolean("notification_sound", false);
    }

    public void setNotificationLight(boolean light) {
        mPref.edit().putBoolean("notification_light", light).apply();
    }

    public boolean getNotificationLight() {
        return mPref.getBoolean("notification_light", true);
    }

    public void setNotificationScreen(boolean screen) {
        mPref.edit().putBoolean("notification_screen", screen).apply();
    }

    public boolean getNotificationScreen() {
        return mPref.getBoolean("notification_screen", true);
    }

    public void setStreamingEncryptedMessage(boolean encrypted) {
        mPref.edit().putBoolean("video_encrypted", encrypted).apply();
    }

    public boolean getStreamingEncryptedMessage() {
        return mPref.getBoolean("video_encrypted", false);
    }

    public void setStreamingIllegalCertificate(boolean isIgnored) {
        mPref.edit().putBoolean("video_illegal_certificate", isIgnored).apply();
    }

    public boolean getStreamingIllegalCertificate() {
        return mPref.getBoolean("video_illegal_certificate", false);
    }

    public void putSocketVersion(String version) {
        mPref.edit().putString("socket_version", version).apply();
    }

    public String getSocketVersion() {
        return mPref.getString("socket_version", "");
    }

    public void putIsNeedToCheckUpdateApp(boolean isNeedToCheck) {
        mPref.edit().putBoolean("check_update_app", isNeedToCheck).apply();
    }

    public boolean getIsNeedToCheckUpdateApp() {
        // Defaults to true, so an update check happens until it is turned off.
        return mPref.getBoolean("check_update_app", true);
    }

    public void setLastInEmojiPage(boolean isInEmojiPage) {
        mPref.edit().putBoolean("is_in_emoji_page", isInEmojiPage).apply();
    }

    public boolean getLastInEmojiPage() {
        return mPref.getBoolean("is_in_emoji_page", true);
    }

    @Deprecated
    // legacy keystore, only used to upgrade previously stored values
    private void initLegacyKeyStore(Context context) {
        try {
            mLegacyKeystore = new LegacyKeystoreHelper(context);
            setIsKeystoreSupport(true);
        }catch (Exception e) {
            setIsKeystoreSupport(false);
            e.printStackTrace();
        }
    }

    @Deprecated
    public void setIsKeystoreSupport(boolean isKeystoreSupport) {
        mIsKeystoreSupport = isKeystoreSupport;
    }

    @Deprecated
    public boolean isKeyStoreSupported() {
        return mIsKeystoreSupport;
    }

    @Deprecated
    public int getEncryptedType() {
        // Returns -1 when step 0→1 never recorded a type.
        return mPref.getInt(ENCRYPT_TYPE, -1);
    }

    @Deprecated
    public void putEncryptType(int type) {
        mPref.edit().putInt(ENCRYPT_TYPE, type).apply();
    }
}
