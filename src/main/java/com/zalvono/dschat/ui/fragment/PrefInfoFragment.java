/*
 * Shows the signed-in account's server address, account name, app version and login status, and
 * lets the user log out or recover from the last login error. The host activity has to implement
 * Callbacks; it supplies the address and account and handles logout. A PrefInfoPresenter attached
 * in onCreate calls back into showStatus, showError and loginSuccess. The status row is added or
 * removed as errors come and go, and tapping it opens a dialog picked from the stored exception.
 * Password and OTP dialogs write the entry into the stored account, start a new login through the
 * presenter and reset AuthManager.
 */
package com.zalvono.dschat.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.AuthManager;
import com.zalvono.dschat.data.event.PreferenceEvent;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.ui.mvpview.PrefInfoMvpView;
import com.zalvono.dschat.ui.presenter.PrefInfoPresenter;
import com.zalvono.dschat.util.DownloadCache;
import com.zalvono.dschat.util.PushUtil;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;

import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class PrefInfoFragment extends BasePrefFragment implements PrefInfoMvpView, IfTitleFragment {
    private static final String TAG = "PrefInfoFragment";

    @Inject
    PrefInfoPresenter mPresenter;

    @Inject
    ApiManager mApiManager;

    @Inject
    AccountManager mAccountManager;

    @Inject
    DownloadCache mDownloadCache;

    @Inject
    PreferencesHelper mPreferencesHelper;

    /**
     * Set in onAttach and used by initInfoPref and by the logout row, so it is available before
     * onCreate calls initView().
     */
    protected Callbacks mCallbacks;

    /**
     * mStatusPref stays referenced while removed from mInfoPref so showStatus can add it back.
     */
    private PreferenceGroup mInfoPref;
    private PreferenceScreen mStatusPref;
    /**
     * Holds the last exception rendered into the status row, which is what the status click
     * handler acts on.
     */
    private Exception mStatusException;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to an activity without Callbacks fails right away instead of later in
        // initInfoPref.
        if (activity instanceof Callbacks) {
            mCallbacks = (Callbacks) activity;
        } else {
            throw new ClassCastException(activity.toString()
                    + " must implement " + TAG + ".Callbacks");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection and presenter attachment have to come before initView(), because initView and
        // the subclass override read the injected helpers and managers.
        getFragmentComponent().inject(this);
        mPresenter.attachView(this);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void showStatus(Exception e) {
        // A null exception clears the stored error and hides the status row, as after accepting a
        // new certificate.
        if (e == null) {
            mStatusException = null;
            mInfoPref.removePreference(mStatusPref);
            return;
        }

        // Looking the row up by key prevents adding mStatusPref twice when errors arrive one after
        // another.
        boolean missingPrefStatus = mInfoPref.findPreference("status") == null;

        if (missingPrefStatus) {
            mInfoPref.addPreference(mStatusPref);
        }

        int resId = R.string.error_unknown;

        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            String api = exception.apiName();
            // Errors from APIs other than "SYNO.API.Auth" return here, leaving the row visible
            // with its earlier summary and stored exception.
            if (!TextUtils.equals(api, "SYNO.API.Auth")) {
                return;
            }

            int error = exception.getError();
            // Maps auth error codes to summary strings, e.g. 406 yields error_otp_enforced and 403
            // or 404 yield error_otp_incorrect; unlisted codes keep error_unknown.
            switch (error) {
                case 400:
                case 401:
                case 402:
                case 405:
                case 408:
                case 409:
                case 410:
                    resId = R.string.error_auth;
                    break;
                case 403:
                case 404:
                    resId = R.string.error_otp_incorrect;
                    break;
                case 406:
                    resId = R.string.error_otp_enforced;
                    break;
                case 407:
                    resId = R.string.error_max_tries;
                    break;
                case 411:
                    resId = R.string.user_acnt_locked;
                    break;
                default:
                    break;
            }
        } else if (e instanceof CertificateFingerprintException) {
            resId = R.string.error_certificate_is_replaced;
        } else if (e instanceof RelayException
                && ((RelayException) e).getErrno() == 19) {
            resId = R.string.error_conn_failed;
        }
        // The whole summary is drawn in the leaveRed color by a span covering every character.
        Spannable errorString = new SpannableString(getResources().getString(resId));
        int errorColor = getResources().getColor(R.color.leaveRed);
        errorString.setSpan(new ForegroundColorSpan(errorColor), 0, errorString.length(), 0);
        mStatusPref.setSummary(errorString);
        mStatusException = e;
    }

    @Override
    public void loginSuccess() {
        // Returns quietly when the info views are not bound yet, since there is no row to remove.
        if (mInfoPref == null || mStatusPref == null) {
            return;
        }
        mInfoPref.removePreference(mStatusPref);
    }

    @Override
    public void showError(Throwable error) {
        // Only Exception subclasses are shown; other Throwables are dropped.
        if (error instanceof Exception) {
            showStatus((Exception) error);
        }
    }

    /**
     * Default layout for the login-info screen; subclasses replace it but must still call
     * initInfoPref().
     */
    protected void initView() {
        addPreferencesFromResource(R.xml.pref_login_info);
        initInfoPref();
    }

    protected void initInfoPref() {
        mInfoPref = (PreferenceGroup) findPreference("info");
        PreferenceScreen addressPref = (PreferenceScreen) findPreference("ds_address");
        PreferenceScreen accountPref = (PreferenceScreen) findPreference("account");
        PreferenceScreen versionPref = (PreferenceScreen) findPreference("version");
        mStatusPref = (PreferenceScreen) findPreference("status");
        Preference logoutPref = findPreference("logout");

        String address = mCallbacks.address();
        String account = mCallbacks.account();
        addressPref.setSummary(address);
        accountPref.setSummary(account);

        try {
            PackageInfo info = getActivity().getPackageManager()
                    .getPackageInfo(
                            getActivity().getPackageName(),
                            0);
            // The version code is zero-padded to three digits, so versionName "2.1" with code 7
            // gives "2.1-007".
            String version = String.format(Locale.getDefault(), "%s-%03d",
                    info.versionName,
                    info.versionCode
                    );
            // Push service providers 1 to 3 add a bracketed provider label to the version; any
            // other value leaves it unchanged.
            switch (PushUtil.getServiceProvider()) {
                case 1:
                    version += "(Baidu)";
                    break;
                case 2:
                    version += "(Xiaomi)";
                    break;
                case 3:
                    version += "(Xinge)";
                    break;
                default:
                    break;
            }
            versionPref.setSummary(version);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Fetch Package information failed");
            versionPref.setSummary("");
        }

        // Tapping status acts on the latest error passed to showStatus.
        final Exception e = AuthManager.getInstance().getException();
        // The row's first state comes from AuthManager's stored exception: hidden when there is
        // none, otherwise rendered through showStatus.
        if (e == null) {
            mInfoPref.removePreference(mStatusPref);
        } else {
            showStatus(e);
        }

        mStatusPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                handleStatus(mStatusException);
                return true;
            }
        });
        logoutPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                mCallbacks.onLogout();
                return true;
            }
        });
    }

    /**
     * Picks a recovery dialog from the error code or exception type. A null exception or an
     * unlisted code does nothing. Codes 400 and 402 ask for the password again, 408 and 409 show
     * it as expired, 410 as needing a change, and 403, 404 and 406 go to the OTP dialog.
     */
    private void handleStatus(Exception e) {
        if (e instanceof ApiException) {
            ApiException exception = (ApiException) e;
            int error = exception.getError();
            switch (error) {
                case 400:
                    promptChangePasswordDialog(R.string.error_password);
                    break;
                case 401:
                case 405:
                case 407:
                case 411:
                    // These codes show the message resource carried by the exception itself, not a
                    // fixed string.
                    promptErrorDialog(exception.getResId());
                    break;
                case 402:
                    promptChangePasswordDialog(R.string.error_password);
                    break;
                case 408:
                case 409:
                    promptChangePasswordDialog(R.string.error_pwd_expired);
                    break;
                case 410:
                    promptChangePasswordDialog(R.string.error_pwd_must_change);
                    break;
                case 406:
                    promptEnterOTPDialog(exception.getError());
                    break;
                case 403:
                case 404:
                    promptEnterOTPDialog(exception.getError());
                    break;
                default:
                    break;
            }
        } else if (e instanceof CertificateFingerprintException) {
            promptChangeCertificateDialog((CertificateFingerprintException) e);
        } else if (e instanceof RelayException
                && ((RelayException) e).getErrno() == 19) {
            promptErrorDialog(R.string.error_tunnel_disabled);
        }
    }

    /**
     * The dialog's message is msgId. OK retries login with the typed password and cancel does
     * nothing.
     */
    private void promptChangePasswordDialog(int msgId) {
        Activity context = getActivity();
        final EditText passwordView;

        View dialogView = View.inflate(context, R.layout.dialog_link_password, null);
        passwordView = (EditText) dialogView.findViewById(R.id.password);

        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setTitle(R.string.error_auth)
                .setMessage(msgId)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String password = passwordView.getText().toString();
                        MyAccount account = mPreferencesHelper.getAccount();
                        // Without a stored account there is nothing to log in with, so an "error"
                        // PreferenceEvent is posted and the retry is skipped.
                        if (account == null) {
                            Log.e(TAG, "preference account is null");
                            EventBus.getDefault().post(new PreferenceEvent(
                                    "error"
                            ));
                            return;
                        }
                        account.password = password;
                        mPresenter.login(account);
                        // The row shows "processing" and AuthManager's error is reset, so a new
                        // error can be reported when the login finishes.
                        mStatusPref.setSummary(R.string.processing);
                        AuthManager.getInstance().reset();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void promptEnterOTPDialog(final int exceptionCode) {
        Activity activity = getActivity();
        final EditText otpView;
        final CheckBox trustDeviceView;
        // Codes 403 and 404 ask for an OTP plus a trust-device choice and retry login; 406 only
        // shows an informational dialog; other codes show nothing.
        switch (exceptionCode) {
            case 403:
            case 404:
                View dialogView = View.inflate(activity, R.layout.dialog_enter_otp, null);
                otpView = (EditText) dialogView.findViewById(R.id.otp);
                trustDeviceView = (CheckBox) dialogView.findViewById(R.id.trust_device);
                new AlertDialog.Builder(activity)
                        .setView(dialogView)
                        .setTitle(R.string.error)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String otp = otpView.getText().toString();
                                MyAccount account = mPreferencesHelper.getAccount();
                                if (account == null) {
                                    Log.e(TAG, "preference account is null", null);
                                    EventBus.getDefault().post(new PreferenceEvent(
                                            "error"
                                    ));
                                    return;
                                }
                                account.otpCode = otp;
                                // The checkbox state travels with the OTP on the same account
                                // object passed to the presenter.
                                account.trustDevice = trustDeviceView.isChecked();
                                mPresenter.login(account);
                                mStatusPref.setSummary(R.string.processing);
                                AuthManager.getInstance().reset();
                            }
                        })
                        .setNegativeButton(R.string.str_cancel, null)
                        .show();
                break;
            case 406:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.error)
                        .setMessage(R.string.error_otp_enforced)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
                break;
            default:
                // do nothing
                break;
        }
    }

    private void promptErrorDialog(int msgId) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error)
                .setMessage(msgId)
                .setPositiveButton(R.string.str_ok, null)
                .show();
    }

    /**
     * Shows the received fingerprint and asks the user to accept it for the host named in the
     * exception.
     */
    private void promptChangeCertificateDialog(final CertificateFingerprintException e) {
        final String hostname = e.getHostname();
        final String receivedFingerprint = e.getReceivedFingerprint();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_certificate_is_replaced)
                .setMessage(getString(R.string.replace_certificate_confirm, receivedFingerprint))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Storing the new fingerprint for the hostname and then calling
                        // showStatus(null) hides the status row and clears the stored exception.
                        CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                        showStatus(null);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    @Override
    public int getTitleResId() {
        return R.string.setting_login_information;
    }

    /**
     * Implemented by the host activity; onAttach rejects any activity that does not implement it.
     */
    public interface Callbacks {
        String address();

        String account();

        void onLogout();
    }
}
