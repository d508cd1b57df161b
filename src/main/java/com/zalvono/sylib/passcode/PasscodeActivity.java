/*
 * Runs a four-digit passcode screen whose behaviour depends on the type extra: turning the lock
 * on, turning it off, changing it, or checking it. Multi-step flows start a new launch of the same
 * action and finish the current screen. Turn-on moves to a confirm step that carries the first
 * entry in the confirm extra, and edit goes from old to new to confirm. Digits build up in mText,
 * and the fourth one calls onClickDone, which either moves the flow forward or shows an error and
 * clears the input. The passcode is kept in default SharedPreferences under "passcode" and
 * encrypted through KeyStoreHelper. In the check type, the PasscodeApplication shouldShowPasscode
 * flag is cleared only after a correct passcode or fingerprint.
 */
package com.zalvono.sylib.passcode;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvono.sylib.passcode.fingerprint.DummyFingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintAuthenticationDialogFragment;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelper;
import com.zalvono.sylib.passcode.fingerprint.FingerprintHelperInterface;
import com.zalvono.sylib.security.KeyStoreHelper;

public class PasscodeActivity extends ToolbarActivity implements FingerprintAuthenticationDialogFragment.Callback
{
    private static final String TAG = PasscodeActivity.class.getSimpleName();

    public final static int TYPE_TURN_ON = 1;
    public final static int TYPE_TURN_ON_CONFIRM = 2;
    public final static int TYPE_TURN_OFF = 3;
    public final static int TYPE_EDIT_OLD_PASSCODE = 4;
    public final static int TYPE_EDIT_NEW_PASSCODE = 5;
    public final static int TYPE_EDIT_CONFIRM = 6;
    public final static int TYPE_CHECK = 7;

    public final static String ACTION = "com.zalvono.sylib.openpasscode";
    public final static String KEY_TYPE = "type";
    public final static String KEY_CONFIRM = "confirm";

    /**
     * Chosen in onCreate by platform level, so the rest of the class calls it without any version
     * checks.
     */
    private FingerprintHelperInterface mFingerprintHelperInterface;

    private TextView mTextViewDescription;
    private DotBar mDotbar;
    /**
     * Stays 0 when the intent has no type extra, and onCreate then finishes without setting a
     * layout.
     */
    private int mType = 0;
    /**
     * Passcode from the previous step, only read in the two confirm types, where onCreate has
     * already rejected an empty value.
     */
    private String mConfirm = null;

    /**
     * Set by passcodeCorrect before finish, so the onPause that follows does not turn the lock
     * request back on.
     */
    private boolean mPasscodeCorrect = false;

    private String mText = "";

    /**
     * Posts the delayed title restore after a wrong entry.
     */
    Handler mHandler = new Handler();

    Runnable updateTitleRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateTitle();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mFingerprintHelperInterface = new FingerprintHelper(this);
        } else {
            mFingerprintHelperInterface = new DummyFingerprintHelper();
        }

        mType = getIntent().getIntExtra(KEY_TYPE, 0);

        // finish does not return from onCreate, so the if/else chain is what keeps the layout and
        // views from being set up for a missing type.
        if (mType == 0)
        {
            Log.e(TAG, " unknow type. Finish activity");
            finish();
        }
        else if ((mType == TYPE_TURN_ON_CONFIRM || mType == TYPE_EDIT_CONFIRM))
        {
            mConfirm = getIntent().getStringExtra(KEY_CONFIRM);

            if (TextUtils.isEmpty(mConfirm))
            {
                Log.e(TAG, " mType:" + mType + " with empty string ");
                finish();
            }
            else
            {
                setContentView(R.layout.activity_passcode);
                // Force portrait orientation on small screens.
                boolean large_screen = getResources().getBoolean(R.bool.lib__large_screen);

                if (!large_screen)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                mTextViewDescription = (TextView) findViewById(R.id.textView_description);

                updateTitle();

                mDotbar = (DotBar) findViewById(R.id.dotbar);

                // Fingerprint is offered only in the check type, when the device supports it, the
                // user enabled it, and no dialog is already showing.
                if (mFingerprintHelperInterface.isSupportFingerprint() && mType == TYPE_CHECK
                        && !mFingerprintHelperInterface.isAlreadyShowFingerprint(getFragmentManager())
                        && PasscodeCommon.getFingerprintEnable(this))
                {
                    mFingerprintHelperInterface.tryToShowFingerprint(getFragmentManager());
                }
            }
        }
        else
        {
            setContentView(R.layout.activity_passcode);
            // Force portrait orientation on small screens.
            boolean large_screen = getResources().getBoolean(R.bool.lib__large_screen);

            if (!large_screen)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mTextViewDescription = (TextView) findViewById(R.id.textView_description);

            updateTitle();

            mDotbar = (DotBar) findViewById(R.id.dotbar);

            // The already-showing test stops a second dialog from being added, for example when
            // the activity is recreated.
            if (mFingerprintHelperInterface.isSupportFingerprint() && mType == TYPE_CHECK
                    && !mFingerprintHelperInterface.isAlreadyShowFingerprint(getFragmentManager())
                    && PasscodeCommon.getFingerprintEnable(this))
            {
                mFingerprintHelperInterface.tryToShowFingerprint(getFragmentManager());
            }
        }
    }

    /**
     * Example: with mText "12", pressing number3 makes "123" and fills three dots; pressing
     * another digit makes four and calls onClickDone. At four digits later presses are ignored
     * until passcodeWrong clears the input or the screen finishes.
     */
    public void onClickNumber(View v)
    {
        if (mText.length() < 4) {

            if (v.getId() == R.id.number0) {
                mText += "0";
            } else if (v.getId() == R.id.number1) {
                mText += "1";
            } else if (v.getId() == R.id.number2) {
                mText += "2";
            } else if (v.getId() == R.id.number3) {
                mText += "3";
            } else if (v.getId() == R.id.number4) {
                mText += "4";
            } else if (v.getId() == R.id.number5) {
                mText += "5";
            } else if (v.getId() == R.id.number6) {
                mText += "6";
            } else if (v.getId() == R.id.number7) {
                mText += "7";
            } else if (v.getId() == R.id.number8) {
                mText += "8";
            } else if (v.getId() == R.id.number9) {
                mText += "9";
            }

            // Skipped only when the view id matched no digit and nothing was entered yet.
            if (mText.length() > 0)
            {
                mDotbar.setDot(mText.length());
            }

            if (mText.length() >= 4)
            {
                onClickDone(mText);
            }
        }
    }

    public void onClickDelete(View v)
    {
        if (mText.length() > 0)
            mText = mText.substring(0, mText.length() - 1);

        // Runs even when mText was already empty, so the dot bar is always brought in line with
        // the input length.
        mDotbar.setDot(mText.length());
    }

    /**
     * Maps the type to its prompt; types not listed keep the open-passcode text. Resetting the
     * theme color undoes the red set by passcodeWrong.
     */
    private void updateTitle()
    {
        int description_id = R.string.str_open_passcode;

        switch (mType)
        {
            case TYPE_TURN_ON:
            {
                description_id = R.string.str_open_passcode;

                break;
            }
            case TYPE_TURN_OFF:
            {
                description_id = R.string.str_close_passcode;

                break;
            }
            case TYPE_CHECK:
            {
                description_id = R.string.str_check_passcode;

                break;
            }
            case TYPE_TURN_ON_CONFIRM:
            case TYPE_EDIT_CONFIRM:
            {
                description_id = R.string.str_confirm_passcode;

                break;
            }
            case TYPE_EDIT_OLD_PASSCODE:
            {
                description_id = R.string.str_enter_old_passcode;

                break;
            }
            case TYPE_EDIT_NEW_PASSCODE:
            {
                description_id = R.string.str_enter_new_passcode;

                break;
            }

        }

        mTextViewDescription.setText(description_id);
        mTextViewDescription.setTextColor(getResources().getColor(R.color.passcode_theme_color));
    }

    @Override
    public void onBackPressed()
    {
        switch (mType)
        {
            // Back during a check does not reveal the guarded screen; it goes home and asks for
            // the passcode again next time.
            case PasscodeActivity.TYPE_CHECK:
            {
                PasscodeCommon.backToHome(this);
                PasscodeApplication.getInstance().setShouldShowPasscode(true);

                break;
            }
            case PasscodeActivity.TYPE_TURN_ON:
            case PasscodeActivity.TYPE_EDIT_OLD_PASSCODE:
            case PasscodeActivity.TYPE_TURN_ON_CONFIRM:
            case PasscodeActivity.TYPE_TURN_OFF:
            case PasscodeActivity.TYPE_EDIT_NEW_PASSCODE:
            case PasscodeActivity.TYPE_EDIT_CONFIRM:
            {
                finish();

                break;
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Leaving a check by any route other than passcodeCorrect, such as switching apps, sets
        // the lock request again.
        switch (mType)
        {
            case PasscodeActivity.TYPE_CHECK:
            {
                if (!mPasscodeCorrect)
                {
                    PasscodeApplication.getInstance().setShouldShowPasscode(true);
                }

                break;
            }
        }
    }

    /**
     * @return true if the entered passcode was rejected, false otherwise
     */
    private boolean onClickDone(String userInputPasscode)
    {
        String passcode_origin;

        switch (mType)
        {
            case TYPE_TURN_ON:
            {
                // Nothing is stored yet; the first entry goes to the confirm step only as an
                // intent extra.
                Intent activityIntent = new Intent();

                activityIntent.setPackage(PasscodeCommon.PACKAGE_NAME);
                activityIntent.setAction(ACTION);
                activityIntent.putExtra(KEY_TYPE, TYPE_TURN_ON_CONFIRM);
                activityIntent.putExtra(KEY_CONFIRM, userInputPasscode);

                startActivity(activityIntent);

                finish();

                break;
            }
            case TYPE_TURN_ON_CONFIRM:
            {
                // Only a match writes anything: the enable flag, the encrypted passcode, then the
                // broadcast.
                if (mConfirm.equals(userInputPasscode))
                {
                    // set passcode state
                    PasscodeCommon.setPasscodeEnable(this, true);
                    // set passcode
                    setPasscode(userInputPasscode);
                    sendPasscodeEnableChangeBroadcast();
                    finish();
                }
                else
                {
                    passcodeWrong(R.string.str_passcode_not_match);
                    return true;
                }

                break;
            }

            case TYPE_TURN_OFF:
            {
                passcode_origin = getPasscode();

                // A null stored passcode is accepted as a match, so the lock can still be turned
                // off when none can be read back.
                if(passcode_origin == null || passcode_origin.equals(userInputPasscode))
                {

                    PasscodeCommon.setPasscodeEnable(this, false);
                    sendPasscodeEnableChangeBroadcast();

                    finish();

                    break;
                }
                else
                {
                    passcodeWrong(R.string.str_passcode_wrong);
                    return true;
                }
            }
            case TYPE_EDIT_OLD_PASSCODE:
            {
                passcode_origin = getPasscode();

                // Any entry passes when no stored passcode can be read; the next step receives no
                // extra, so the old value is not carried forward.
                if(passcode_origin == null || passcode_origin.equals(userInputPasscode))
                {
                    Intent activityIntent = new Intent();

                    activityIntent.setPackage(PasscodeCommon.PACKAGE_NAME);
                    activityIntent.setAction(ACTION);
                    activityIntent.putExtra(KEY_TYPE, TYPE_EDIT_NEW_PASSCODE);

                    startActivity(activityIntent);

                    finish();

                    break;
                }
                else
                {
                    passcodeWrong(R.string.str_passcode_wrong);
                    return true;
                }
            }
            case TYPE_EDIT_NEW_PASSCODE:
            {
                Intent activityIntent = new Intent();

                activityIntent.setPackage(PasscodeCommon.PACKAGE_NAME);
                activityIntent.setAction(ACTION);
                activityIntent.putExtra(KEY_TYPE, TYPE_EDIT_CONFIRM);
                activityIntent.putExtra(KEY_CONFIRM, userInputPasscode);

                startActivity(activityIntent);

                finish();

                break;
            }
            // Replaces the stored passcode only; the enable state does not change, so no broadcast
            // is sent.
            case TYPE_EDIT_CONFIRM:
            {
                if (mConfirm.equals(userInputPasscode))
                {
                    // set passcode
                    setPasscode(userInputPasscode);

                    finish();
                }
                else
                {
                    passcodeWrong(R.string.str_passcode_not_match);
                    return true;
                }

                break;
            }
            case TYPE_CHECK:
            {
                passcode_origin = getPasscode();

                // When no stored passcode can be read, any entry is accepted, and the lock is also
                // switched off and announced.
                if(passcode_origin == null || passcode_origin.equals(userInputPasscode))
                {
                    if(passcode_origin == null)
                    {
                        PasscodeCommon.setPasscodeEnable(this, false);
                        sendPasscodeEnableChangeBroadcast();
                    }

                    passcodeCorrect();

                    break;
                }
                else
                {
                    passcodeWrong(R.string.str_passcode_wrong);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sets the field and clears the application flag before finish, because finishing triggers
     * onPause, which checks the field. RESULT_OK tells the caller that the check passed.
     */
    private void passcodeCorrect()
    {
        mPasscodeCorrect = true;
        PasscodeApplication.getInstance().setShouldShowPasscode(false);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Shows the error in red and vibrates for 300 ms. It clears the input so the next four digits
     * start over, then restores the normal prompt 2000 ms later.
     */
    private void passcodeWrong(int strId)
    {
        mTextViewDescription.setText(strId);
        mTextViewDescription.setTextColor(Color.RED);
        ((Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE)).vibrate(300);

        mText = "";
        mDotbar.setDot(mText.length());

        // Removing the pending restore first means repeated wrong entries restart the 2-second
        // delay instead of stacking restores.
        mHandler.removeCallbacks(updateTitleRunnable);
        mHandler.postDelayed(updateTitleRunnable, 2000);
    }

    private void sendPasscodeEnableChangeBroadcast()
    {
        Intent intent = new Intent();
        // Limiting the broadcast to PasscodeCommon.PACKAGE_NAME means only that package receives
        // the enable-state change.
        intent.setPackage(PasscodeCommon.PACKAGE_NAME);
        intent.setAction("com.zalvono.sylib.UPDATE_PASSCODE_ENABLE");
        sendBroadcast(intent);
    }

    /**
     * Fingerprint success takes the same path as a correct typed passcode.
     */
    @Override
    public void onAuthenticated() {
        passcodeCorrect();
    }

    @Nullable
    private String getPasscode()
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String encrypted_passcode = settings.getString("passcode", "");
        String passcode = "";
        int PASSCODE_LEN = 4;

        // A stored value exactly four characters long is treated as a plain passcode: it is
        // encrypted and written back when encryption succeeds, and the plain value is still
        // returned. Any other length is passed to decryptAsString.
        if(encrypted_passcode.length() == PASSCODE_LEN)
        {
            // passcode is stored as raw string
            // convert to encrypted passcode
            passcode = encrypted_passcode;
            encrypted_passcode = KeyStoreHelper.get(this).encryptAndEncode(passcode);
            if(encrypted_passcode != null)
            {
                // update the passcode
                settings.edit().putString("passcode", encrypted_passcode).apply();
            }
        }
        else
        {
            // get decrypted passcode
            passcode = KeyStoreHelper.get(this).decryptAsString(encrypted_passcode);
        }

        return passcode;
    }

    /**
     * When encryption returns null the plain digits are stored instead; being four characters,
     * getPasscode later reads them back as plain and tries to encrypt them again.
     */
    private void setPasscode(@NonNull String plain_passcode)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String encrypted_passcode = KeyStoreHelper.get(this).encryptAndEncode(plain_passcode);

        // error handling
        if(encrypted_passcode == null)
        {
            // encrypted failed
            encrypted_passcode = plain_passcode;
        }

        settings.edit().putString("passcode", encrypted_passcode).apply();
    }

}
