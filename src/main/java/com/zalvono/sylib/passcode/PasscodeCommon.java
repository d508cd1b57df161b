/*
 * Static helpers that keep the passcode settings in the default shared preferences and open the
 * passcode screen with an implicit intent limited to this app's package. The enable flag,
 * fingerprint flag, stored passcode and expiration choice live under the KEY_ constants, which the
 * preference fragment also uses as preference keys. The application's resume logic reads
 * getPasscodeEnable and getPasscodeExpirationMilliSeconds and opens the screen with TYPE_LOGIN.
 * The settings screen opens it with setup or change types and expects a result for those.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.zalvono.sylib.security.KeyStoreHelper;

public class PasscodeCommon {
    private static final String TAG = PasscodeCommon.class.getSimpleName();
    public static final int REQUSET_CHECK_PASSCODE = 1006;
    public static final int REQUEST_SET_PASSCODE = 1010;  //request from outsider, ex: set/change passcode
    public static final int RESULT_PASSCODE_SET = 2001;
    public static final int RESULT_PASSCODE_UPDATE = 2002;
    public static final String UPDATE_PASSCODE_ENABLE_ACTION = "com.zalvono.sylib.UPDATE_PASSCODE_ENABLE";
    public static final String METADATA_PASSCODE_SUMMARY = "com.zalvono.sylib.passcode.passcodeSummary";
    /**
     * Evaluated when the class is first loaded and reads PasscodeApplication's static instance, so
     * that instance must already exist or class initialization fails.
     */
    public static final String PACKAGE_NAME = PasscodeApplication.getContext().getPackageName();


    public static void setPasscodeEnable(Context context, boolean isEnable) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(KEY_PASSCODE_ENABLE, isEnable);
        // Disabling removes the stored passcode in the same apply as the flag; enabling leaves any
        // stored value in place.
        if (!isEnable) {
            editor.remove(KEY_PASSCODE);
        }
        editor.apply();
    }

    public static boolean getPasscodeEnable(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(KEY_PASSCODE_ENABLE, false);
    }

    public static void makeSurePasscodeEncrypted(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // When the key is missing, the length check below fails and the preferences are left
        // untouched.
        String passcodeStored = sp.getString(KEY_PASSCODE, "");
        if (passcodeStored.length() == 4) {   //we need to ensure this is 4 digits string
            String encryptedPasscode = KeyStoreHelper.get(context).encryptAndEncode(passcodeStored);
            // If encryption returns null, the four-character value stays stored as it is. A stored
            // value of any other length is never touched.
            if (encryptedPasscode != null) {
                sp.edit().putString(KEY_PASSCODE, encryptedPasscode).apply();
            }
        }
    }

    /**
     * Unlike the int overload, this neither checks for a null activity nor catches
     * ActivityNotFoundException, so a missing target reaches the caller.
     */
    public static void openPasscodeActivity(Activity activity, boolean startForResult) {
        Intent intent = new Intent();
        intent.setPackage(PACKAGE_NAME);
        intent.setAction("com.zalvono.sylib.openpasscode");
        intent.putExtra("type", TYPE_LOGIN);
        if (startForResult) {
            activity.startActivityForResult(intent, REQUSET_CHECK_PASSCODE);
        } else {
            activity.startActivity(intent);
        }
    }


    public static boolean openPasscodeActivity(Activity activity, int actionType) {
        if (activity == null)
            return false;

        try {
            Intent intent = new Intent();
            intent.setPackage(PACKAGE_NAME);
            intent.setAction("com.zalvono.sylib.openpasscode");
            intent.putExtra("type", actionType);
            // Only setup and change go through startActivityForResult with REQUEST_SET_PASSCODE,
            // which is also passed as an extra. Any other type, including TYPE_LOGIN, is started
            // without expecting a result.
            if (actionType == TYPE_SETUP || actionType == TYPE_CHANGE ) {
                intent.putExtra("request", REQUEST_SET_PASSCODE);
                activity.startActivityForResult(intent, REQUEST_SET_PASSCODE);
            } else {
                activity.startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.toString());
            return false;
        }
        // True means only that the intent was dispatched, not that the passcode flow finished.
        return true;
    }

    public static void backToHome(Activity activity) {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        // Starts the launcher's home screen in its own task; the app's activities are not finished
        // by this.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(homeIntent);
    }

    public static final String KEY_PASSCODE_ENABLE = "passcode_enable";
    public static final String KEY_FINGERPRINT_ENABLE = "passcode_fingerprint_enable";
    public static final String KEY_PASSCODE = "passcode";
    public static final String KEY_PASSCODE_CHANGE = "passcode_change";
    public static final String KEY_PASSCODE_EXPIRATION = "passcode_expiration";

    static final int TYPE_LOGIN = 0x00000007;
    static final int TYPE_SETUP = 0x00000001;
    static final int TYPE_CHANGE = 0x00000004;

    public enum PASSCODE_EXPIRATION {ALWAYS, MINNUTE_1, MINNUTE_2, MINNUTE_5, MINNUTE_10, MINNUTE_30}


    @VisibleForTesting
    static PASSCODE_EXPIRATION getPasscodeExpiration(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as the enum constant's name, with ALWAYS as the default when unset. A stored
        // string that matches no constant makes valueOf throw IllegalArgumentException.
        return PASSCODE_EXPIRATION.valueOf(sp.getString(KEY_PASSCODE_EXPIRATION, PASSCODE_EXPIRATION.ALWAYS.name()));
    }

    public static long getPasscodeExpirationMilliSeconds(Context context){
        PasscodeCommon.PASSCODE_EXPIRATION expiration = PasscodeCommon.getPasscodeExpiration(context);
        // Each case yields minutes, converted at the return. For example, MINNUTE_10 gives 10 * 60
        // * 1000 = 600000 ms, and ALWAYS gives 0, so every return to the foreground counts as
        // expired.
        long milliSeconds = 0;
        switch (expiration) {
            case ALWAYS:
                milliSeconds = 0;
                break;
            case MINNUTE_1:
                milliSeconds = 1;
                break;
            case MINNUTE_2:
                milliSeconds = 2;
                break;
            case MINNUTE_5:
                milliSeconds = 5;
                break;
            case MINNUTE_10:
                milliSeconds = 10;
                break;
            case MINNUTE_30:
                milliSeconds = 30;
                break;
        }

        return milliSeconds * 60 * 1000;
    }

    /**
     * MetaData: com.zalvono.sylib.passcode.passcodeSummary
     */
    public static boolean isNeedPasscodeSummary(Context context) {
        try {
            // Reads application-level metadata, unlike the per-activity keys in
            // PasscodeApplication; any lookup failure yields false.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (app != null && app.metaData != null) {
                return app.metaData.getBoolean(METADATA_PASSCODE_SUMMARY, false);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static boolean getFingerprintEnable(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(KEY_FINGERPRINT_ENABLE, false);
    }

    /**
     * Clean passcode setting (passcode, enable, fingerprint, expiration)
     */
    public static void clearPasscodeSetting(Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        // Each remove is applied separately on the same editor, so the four removals are queued as
        // four asynchronous writes.
        editor.remove(KEY_PASSCODE_ENABLE).apply();
        editor.remove(KEY_FINGERPRINT_ENABLE).apply();
        editor.remove(KEY_PASSCODE_EXPIRATION).apply();
        editor.remove(KEY_PASSCODE).apply();
    }
}
