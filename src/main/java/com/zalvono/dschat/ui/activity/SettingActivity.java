/*
 * Main settings screen that drives logout through SettingPresenter. On phones it shows one
 * PrefFragment; elsewhere it shows a header list loaded from R.xml.settings. onCreate attaches the
 * activity as the presenter's view and asks for the current user. showUser then records whether
 * the encryption privilege is present and rebuilds the headers, which drop the encryption entry
 * when the privilege is missing or the preferences disallow encryption. Logout runs from onLogout
 * to a confirm dialog, and then onDialogButtonClicked starts the presenter's logout behind a
 * blocking progress dialog.
 */
package com.zalvono.dschat.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.evernote.android.job.JobManager;
import com.zalvono.dschat.Common;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.fragment.PrefAnalyticsFragment;
import com.zalvono.dschat.ui.fragment.PrefEncryptFragment;
import com.zalvono.dschat.ui.fragment.PrefFragment;
import com.zalvono.dschat.ui.fragment.PrefInfoFragment;
import com.zalvono.dschat.ui.fragment.PrefLocalSettingFragment;
import com.zalvono.dschat.ui.fragment.PrefSecurityFragment;
import com.zalvono.dschat.ui.mvpview.SettingMvpView;
import com.zalvono.dschat.ui.presenter.SettingPresenter;
import com.zalvono.dschat.util.AlertDialogHelper;
import com.zalvono.dschat.util.DeviceUtil;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.sylib.passcode.PasscodeCommon;
import com.zalvono.sylib.ui3.feedback.SupportFragment;
import com.zalvono.sylib.ui3.fragment.IfTitleFragment;
import com.zalvono.sylib.ui3.help.HelpFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

public class SettingActivity extends BaseSettingActivity implements PrefInfoFragment.Callbacks, SettingMvpView, AlertDialogHelper.ClickCallbacks {

    private static final String TAG = "SettingActivity";

    @Inject
    SettingPresenter mPresenter;

    @Inject
    AccountManager mAccountManager;

    @Inject
    PreferencesHelper mPreferencesHelper;

    @Inject
    JobManager mJobManager;

    private ProgressDialog mProgressDialog;
    /**
     * Starts true, so the encryption header shows until showUser reports the user's privileges. A
     * change only takes effect after invalidateHeaders rebuilds the list.
     */
    private boolean mCanEncrypt = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fields must be set before super.onCreate, because onBuildHeaders reads
        // mPreferencesHelper and PreferenceActivity builds its headers during its own onCreate.
        getActivityComponent().inject(this);
        super.onCreate(savedInstanceState);
        mPresenter.attachView(this);

        // Phones get one fragment here, unless an entry of it opened this screen for its own
        // fragment; on other devices onBuildHeaders supplies the list instead.
        if(DeviceUtil.isMobile(this) && !getIntent().hasExtra(EXTRA_SHOW_FRAGMENT)) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new PrefFragment()).commit();
        }

        // Neither back nor an outside touch cancels this dialog, so the cancel listener below
        // fires only on an explicit cancel() call. Otherwise the dialog goes away through hide in
        // logoutSuccess or showError, or through dismiss in onDestroy.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mPresenter.cancel("logout");
            }
        });

        mPresenter.queryUser();
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // On phones the list stays empty, which leaves the PrefFragment set in onCreate as the
        // only content.
        if (DeviceUtil.isMobile(this)) {
            return;
        }

        loadHeadersFromResource(R.xml.settings, target);

        // The encryption header is found by its displayed title, compared with the localized
        // encrypt_option string, and only the first match is removed. Example: a user without
        // channel_encryption makes showUser set mCanEncrypt to false and call invalidateHeaders,
        // and this loop then drops that header.
        if (!mCanEncrypt || !mPreferencesHelper.allowEncryption()) {
            Iterator<PreferenceActivity.Header> iterator = target.iterator();
            String encryptTitle = getString(R.string.encrypt_option);
            while (iterator.hasNext()) {
                if (TextUtils.equals(iterator.next().getTitle(getResources()), encryptTitle)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // The help and support fragment names are compared ignoring case; the other names must
        // match exactly.
        return PrefInfoFragment.class.getName().equals(fragmentName) ||
                PrefLocalSettingFragment.class.getName().equals(fragmentName) ||
                PrefEncryptFragment.class.getName().equals(fragmentName) ||
                PrefSecurityFragment.class.getName().equals(fragmentName) ||
                PrefAnalyticsFragment.class.getName().equals(fragmentName) ||
                HelpFragment.class.getName().equalsIgnoreCase(fragmentName) ||
                SupportFragment.class.getName().equalsIgnoreCase(fragmentName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a still-showing progress dialog from outliving the activity's
        // window, which Android reports as a leaked window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mPresenter.detachView();
    }

    @Override
    protected int getTitleResId() {

        int resId = R.string.settings;

        // A positive id from the shown IfTitleFragment wins. A value of 0 or less, or any other
        // kind of fragment, keeps R.string.settings.
        if (mTarget instanceof IfTitleFragment) {
            int tmpId = ((IfTitleFragment)mTarget).getTitleResId();
            if (tmpId > 0) {
                resId = tmpId;
            }
        }

        return resId;
    }

    @Override
    public void showUser(User user) {
        // invalidateHeaders makes onBuildHeaders run again so the new flag is applied. On phones
        // that rebuild returns early, so the flag changes nothing there.
        mCanEncrypt = user.hasPrivilege("channel_encryption");
        invalidateHeaders();
    }

    @Override
    public void logoutSuccess() {
        // Steps run in order: disable the passcode, pass the account manager, preferences and job
        // manager to ErrorUtil.release, hide the progress dialog, and finish this task's
        // activities with finishAffinity. LoginActivity is then started with NEW_TASK and
        // CLEAR_TOP, so back cannot return to screens of the old session.
        PasscodeCommon.setPasscodeEnable(getApplicationContext(), false);
        ErrorUtil.release(this, mAccountManager, mPreferencesHelper, mJobManager);
        mProgressDialog.hide();
        ActivityCompat.finishAffinity(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void showError(Throwable e) {
        // Every error passed here is shown with the same unpair-failed text. Choosing OK on that
        // dialog leads to the forced logout in onDialogButtonClicked.
        mProgressDialog.hide();
        new AlertDialogHelper.Builder(this, Common.DIALOG_REQUEST_FORCE_LOGOUT)
                .setTitle(R.string.error)
                .setMessage(R.string.error_unpair_failed_confirm)
                .setPositiveButton(R.string.str_ok)
                .setNegativeButton(R.string.str_cancel)
                .setFragmentManger(getFragmentManager())
                .build().show();
    }

    @Override
    public String address() {
        // address assumes getInputField returns an object; account falls back to an empty string
        // when no account is saved.
        return mPreferencesHelper.getInputField().address;
    }

    @Override
    public String account() {
        MyAccount account = mPreferencesHelper.getAccount();
        return account != null ? account.account : "";
    }

    @Override
    public void dismissFragmentWhenDisjoinChannel() {
        // do nothing
    }

    @Override
    public void onLogout() {
        logoutWithConfirm();
    }

    @Override
    public void showPreferenceError() {
        // onDialogButtonClicked has no case for dialog id 4, so OK only closes this dialog.
        new AlertDialogHelper.Builder(this, 4)
                .setTitle(R.string.error)
                .setMessage(R.string.error_timeout)
                .setPositiveButton(R.string.str_ok)
                .setCancelable(false)
                .setFragmentManger(getFragmentManager())
                .build()
                .show();
    }

    private void logoutWithConfirm() {
        // The dialog is not cancelable, so the user must pick a button, and only the positive
        // button starts logout.
        new AlertDialogHelper.Builder(this, Common.DIALOG_REQUEST_CONFIRM_LOGOUT)
                .setTitle(R.string.logout_title)
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.logout_title)
                .setNegativeButton(R.string.str_cancel)
                .setCancelable(false)
                .setFragmentManger(getFragmentManager())
                .build()
                .show();
    }

    @Override
    public void onDialogButtonClicked(int dialogId, int which, HashMap<String, Object> extras) {
        // dialog 2: logout confirm, dialog 3: error dialog offering a forced logout; button 0 is positive
        switch (dialogId) {
            case Common.DIALOG_REQUEST_CONFIRM_LOGOUT:
                if (which == AlertDialogHelper.TYPE_POSITIVE) {
                    mPresenter.logout(getBaseContext());
                    // The progress dialog is shown right after the request starts. It stays up
                    // until logoutSuccess or showError hides it.
                    mProgressDialog.show();
                }
                break;
            case Common.DIALOG_REQUEST_FORCE_LOGOUT:
                if (which == AlertDialogHelper.TYPE_POSITIVE) {
                    mPresenter.forceLogout(getBaseContext());
                    mProgressDialog.show();
                }
                break;
            default:
                break;
        }
    }
}
