/*
 * Login screen that collects address, account, password, HTTPS and guest choices, finds a
 * reachable server and links the account before opening MainActivity. login() probes every
 * candidate URL in parallel through queryAll, picks one answer, saves the inputs and passes the
 * URL and API list to handleUrl. handleUrl builds the per-user injection graph and calls the
 * presenter. The presenter reports back through showSuccess, getUserName or showError. OTP and
 * certificate-fingerprint errors open dialogs whose OK button stores the extra input and reruns
 * login() through LoginHandler.
 */
package com.zalvono.dschat.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.zalvono.dschat.R;
import com.zalvono.dschat.data.ApiManager;
import com.zalvono.dschat.data.exception.ApiException;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.InputField;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.remote.QueryCallable;
import com.zalvono.dschat.data.vo.ApiVo;
import com.zalvono.dschat.data.vo.QueryVo;
import com.zalvono.dschat.injection.module.UserModule;
import com.zalvono.dschat.ui.mvpview.LoginMvpView;
import com.zalvono.dschat.ui.presenter.LoginPresenter;
import com.zalvono.dschat.util.ErrorUtil;
import com.zalvono.dschat.util.VoUtil;
import com.zalvono.sylib.gdpr.GDPRHelper;
import com.zalvono.sylib.syapi.webapi.data.ConnectData;
import com.zalvono.sylib.syhttp3.exceptions.CertificateFingerprintException;
import com.zalvono.sylib.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.syhttp3.util.CertificateUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import okhttp3.HttpUrl;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity implements LoginMvpView, GDPRHelper.Callbacks {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Window in milliseconds for a second back press to close the screen.
     */
    private static final int BACK_DELAY = 2000;

    /**
     * Injected only when createComponent builds the user graph, so it stays null until the first
     * link attempt; onDestroy and the cancel listener check for that.
     */
    @Inject LoginPresenter mPresenter;

    @Bind(R.id.address) EditText mAddressText;
    @Bind(R.id.account) EditText mAccountText;
    @Bind(R.id.password) EditText mPasswordText;
    @Bind(R.id.cb_https) CheckBox mHttpsBox;
    @Bind(R.id.cb_guest) CheckBox mGuestBox;

    private ProgressDialog mProgressDialog;
    private LoginHandler mHandler;
    /**
     * Root of the server that answered, always ending in '/'; set in handleUrl before
     * createComponent reads it.
     */
    private HttpUrl mBaseUrl;
    /**
     * API list returned by the winning probe, copied into mApiManager on every createComponent.
     */
    private Map<String, ApiVo> mAllApis;
    /**
     * Filled by the OTP dialog: null and false until the user submits it, then reused on every
     * later attempt from this screen.
     */
    private String mOtpCode;
    private boolean mTrustDevice;
    /**
     * Pending server probe; unsubscribed when the progress dialog is cancelled or the activity is
     * destroyed.
     */
    private Subscription mSubscription;
    private PreferencesHelper mPreferencesHelper;

    @Inject
    ApiManager mApiManager;

    private MyAccount mMyAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Glide.get(this).clearMemory();

        mHandler = new LoginHandler(this);
        mPreferencesHelper = new PreferencesHelper(getBaseContext(), new Gson());

        initView();
        // The form is filled before the GDPR check, either from the launching intent or from the
        // last saved input.
        fillInData(getIntent());
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        fillInData(intent);
        GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null);
    }

    private void fillInData(Intent intent) {
        // A URI with one of these four schemes fills address and account from its extras and
        // always turns guest mode on; HTTPS is checked only for the second and fourth scheme.
        if (TextUtils.equals(intent.getScheme(), "synochat") ||
                TextUtils.equals(intent.getScheme(), "synochats") ||
                TextUtils.equals(intent.getScheme(), "synochatGuest") ||
                TextUtils.equals(intent.getScheme(), "synochatsGuest")) {
            String uriAddress = intent.getStringExtra("address");
            String uriAccount = intent.getStringExtra("account");
            boolean uriIshttps = TextUtils.equals(intent.getScheme(), "synochats") ||
                    TextUtils.equals(intent.getScheme(), "synochatsGuest");

            mAddressText.setText(uriAddress);
            mAccountText.setText(uriAccount);
            mHttpsBox.setChecked(uriIshttps);
            mGuestBox.setChecked(true);
        } else {
            // Any other intent restores the values saved by the last successful probe in login().
            InputField inputField = mPreferencesHelper.getInputField();
            mAddressText.setText(inputField.address);
            mAccountText.setText(inputField.account);
            mHttpsBox.setChecked(inputField.isHttps);
            mGuestBox.setChecked(inputField.isGuest);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // initView calls setContentView again, which replaces every view, so the entered values
        // are read out first and written back after; without this a handled configuration change
        // would empty the form, password included.
        String address = mAddressText.getText().toString();
        String account = mAccountText.getText().toString();
        String password = mPasswordText.getText().toString();
        boolean https = mHttpsBox.isChecked();
        boolean guest = mGuestBox.isChecked();

        initView();

        mAddressText.setText(address);
        mAccountText.setText(account);
        mPasswordText.setText(password);
        mHttpsBox.setChecked(https);
        mGuestBox.setChecked(guest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The progress dialog and the pending probe end with the screen; the presenter exists only
        // if a link was attempted.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mPresenter != null) {
            mPresenter.detachView();
        }
    }

    @OnClick(R.id.btn_login)
    public void login() {
        // Each attempt starts without relay records left over from earlier ones.
        RelayUtil.clearAllRelayRecords();

        final String address = mAddressText.getText().toString().trim();
        final String account = mAccountText.getText().toString().trim();
        final boolean isHTTPS = mHttpsBox.isChecked();
        final boolean isGuest = mGuestBox.isChecked();
        // ConnectData turns the typed address and HTTPS flag into the list of candidate URLs that
        // queryAll probes.
        ConnectData connectData = new ConnectData(address, isHTTPS);
        // The probe runs on an io thread and its answer or error is delivered on the main thread,
        // where the views may be touched.
        mSubscription = queryAll(connectData.getPossibleUrlList())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<HttpUrl, QueryVo>>() {
                    @Override
                    public void call(Pair<HttpUrl, QueryVo> pair) {
                        // queryAll emits null when no candidate gave a valid answer and no API or
                        // I/O error was recorded.
                        if (pair == null) {
                            LoginActivity.this.showError(new IOException("queryAll() failed: pair == null"));
                        } else {
                            // clear all saved data
                            mPreferencesHelper.clear();
                            // Saved only after a server answered, and without the password, since
                            // setInputField takes none.
                            mPreferencesHelper.setInputField(address, account, isHTTPS, isGuest);
                            HttpUrl possibleUrl = pair.first;
                            QueryVo queryVo = pair.second;

                            handleUrl(possibleUrl, queryVo);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "queryAll() failed: ", throwable);
                        showError(throwable);
                    }
                });

        // Shown after subscribing; the answer arrives later on the main thread, and showSuccess or
        // showError hides it.
        mProgressDialog.show();
    }

    @OnCheckedChanged(R.id.cb_guest)
    public void onGuestChange() {
        // Guest mode also accepts an email address, so the account hint follows the box.
        if (mGuestBox.isChecked()) {
            mAccountText.setHint(R.string.login_account_email);
        } else {
            mAccountText.setHint(R.string.login_account);
        }
    }

    @OnClick(R.id.login_setting)
    public void onLoginSetting() {
        this.startActivity(new Intent(this, LoginSettingsActivity.class));
    }

    @OnClick(R.id.login_help)
    public void onShowHelp(View view) {
        this.startActivity(new Intent(this, DocActivity.class));
    }

    private void initView() {
        setContentView(R.layout.activity_login);
        // Binding must follow setContentView because it looks the views up in the layout just set.
        ButterKnife.bind(this);

        // initialize progress dialog
        mProgressDialog = new ProgressDialog(this);
        // Back cancels the dialog, which stops the probe and asks the presenter to disconnect;
        // touching outside does not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.connecting));
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (mSubscription != null) {
                    mSubscription.unsubscribe();
                }
                if (mPresenter != null) {
                    mPresenter.disconnect();
                }
            }
        });
    }

    /**
     * Chooses how to link once a server has answered. A guest with an email address builds the
     * graph and asks the presenter to resolve the account, which later arrives through getUserName
     * and link. Any other guest name gets the "guest_" prefix unless it already has it, e.g.
     * "alice" becomes "guest_alice" while "guest_bob" stays. Non-guests link with the name as
     * typed.
     */
    private void handleUrl(HttpUrl possibleUrl, QueryVo queryVo) {
        String username = mAccountText.getText().toString().trim();
        String baseUrl = possibleUrl.toString();
        if (!baseUrl.endsWith("/")) {
            baseUrl += "/"; // for HttpUrl
        }
        mBaseUrl = HttpUrl.parse(baseUrl);
        mAllApis = queryVo.getData();
        if (mGuestBox.isChecked()) {
            if (Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
                // case: Log in as guest using email
                createComponent(username);
                mPresenter.queryGuestAccount(username);
                return;
            }
            // fix account start with guest_
            if (!username.startsWith("guest_")) {
                username = "guest_" + username;
            }
        }
        link(username);
    }

    private void link(String username) {
        createComponent(username);
        mPresenter.link(getApplicationContext(), mMyAccount);
    }

    /**
     * Must run before any presenter call. It builds MyAccount from the current password, mBaseUrl
     * and OTP fields, creates a new screen graph from it and injects mPresenter and mApiManager. A
     * retry calls it again, which is how the OTP values from the dialog reach the link.
     */
    private void createComponent(String username) {
        String password = mPasswordText.getText().toString();
        mMyAccount = new MyAccount.Builder()
                .account(username)
                .password(password)
                .baseUrl(mBaseUrl)
                .otpCode(mOtpCode)
                .trustDevice(mTrustDevice)
                .build();

        createActivityComponent(new UserModule(this, mMyAccount)).inject(this);

        mPresenter.attachView(this);

        // Copies the API list from the probe into the injected manager; relies on handleUrl having
        // set mAllApis first.
        mApiManager.putAll(mAllApis);
    }

    @Override
    public void showSuccess() {
        // hide rather than dismiss: the same dialog is shown again by later attempts and dismissed
        // only in onDestroy.
        mProgressDialog.hide();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void getUserName(String username) {
        link(username);
    }

    @Override
    public void showError(Throwable throwable) {
        // Errors from both the probe and the presenter end here. OTP and fingerprint errors get
        // their own dialogs; an ApiException with another code, and any other error, go to
        // ErrorUtil.
        mProgressDialog.hide();

        if (throwable instanceof ApiException) {
            if (handleOTPError((ApiException) throwable)) {
                return;
            } // else continue
        } else if (throwable instanceof CertificateFingerprintException) {
            CertificateFingerprintException exception = (CertificateFingerprintException) throwable;
            handleCertificateFingerprintError(exception);
            return;
        }
        // conventional error processing
        ErrorUtil.showError(this, throwable);
    }

    /**
     * Probes all candidate URLs at once, one thread each. Answers that fail validation are skipped
     * but their error is remembered. An answer from any port other than 5000 or 5001 is returned
     * immediately; one on those ports is kept while the loop waits for the rest. Afterwards the
     * kept answer wins, else the last API error is thrown, else the first I/O error, else null.
     * E.g. an answer on :5001 followed by one on :443 returns the :443 one.
     */
    private Observable<Pair<HttpUrl, QueryVo>> queryAll(final List<URL> urls) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Read once on the calling thread and given to every probe; false when never set.
        final boolean verifyCertificate = prefs.getBoolean("verify_certificate", false);
        return Observable.fromCallable(new Callable<Pair<HttpUrl, QueryVo>>() {
            @Override
            public Pair<HttpUrl, QueryVo> call() throws Exception {
                // One thread per URL so all probes start together; shutdownNow in the finally
                // block interrupts those still running when an answer is returned early.
                ExecutorService executor = Executors.newFixedThreadPool(urls.size());
                CompletionService<Pair<URL, QueryVo>> ecs =
                        new ExecutorCompletionService<Pair<URL, QueryVo>>(executor);
                Pair<HttpUrl, QueryVo> result = null;
                ApiException exception = null;
                IOException ioException = null;

                try {
                    for (URL url : urls) {
                        ecs.submit(new QueryCallable(url, verifyCertificate));
                    }

                    for (int i = 0; i < urls.size(); i++) {
                        try {
                            // wait for the first answer, then at most 10 seconds for each further one
                            Future<Pair<URL, QueryVo>> f;
                            // Every iteration counts even after a timeout, so with three URLs the
                            // wait is the first answer plus at most 20 more seconds.
                            if (i == 0) {
                                f = ecs.take();
                            } else {
                                f = ecs.poll(10, TimeUnit.SECONDS);
                            }
                            // A null future means the poll timed out, and the iteration passes
                            // with nothing recorded.
                            if (f != null) {
                                Pair<URL, QueryVo> pair = f.get();
                                URL url = pair.first;
                                QueryVo queryVo = pair.second;

                                try {
                                    VoUtil.validate("SYNO.API.Info", queryVo);
                                } catch (ApiException e) {
                                    Log.e(TAG, "queryAll() failed: ", e);
                                    exception = e;
                                    continue;
                                }

                                HttpUrl baseUrl = HttpUrl.get(url);
                                // Several answers on these ports overwrite each other, so the last
                                // one received is the one kept.
                                if (url.getPort() == 5000 || url.getPort() == 5001) {
                                    // keep as fallback and wait for the other URLs
                                    result = new Pair<>(baseUrl, queryVo);
                                } else {
                                    // any other port is taken at once
                                    result = new Pair<>(baseUrl, queryVo);
                                    return result;
                                }
                            }
                        } catch (InterruptedException | ExecutionException e) {
                            // The probe's own exception is the cause of the ExecutionException. A
                            // later API error replaces an earlier one, while only the first I/O
                            // error is kept.
                            Throwable throwable = e.getCause();
                            if (throwable instanceof ApiException) {
                                exception = (ApiException) throwable;
                            }
                            if (ioException == null && throwable instanceof IOException) {
                                ioException = (IOException) throwable;
                            }
                        }
                    }
                } finally {
                    executor.shutdownNow();
                }

                if (result != null) {
                    return result;
                }
                if (exception != null) {
                    throw exception;
                }
                if (ioException != null) {
                    throw ioException;
                }
                return null;
            }
        });
    }

    /**
     * Try to popup error dialog according to throwable.
     *
     * @return true only when showing dialog is done.
     */
    private boolean handleOTPError(ApiException e) {
        // Codes 403 and 404 open the same OTP form with different titles, and 406 only informs. OK
        // stores the code and trust choice in the fields that createComponent reads, then posts
        // LOGIN so that login() reruns the whole probe and link. Cancel does nothing more. Any
        // other code returns false so showError falls back to ErrorUtil.
        switch (e.getError()) {
            case 403: // OTP is needed
            case 404: // OTP is incorrect
                if (e.getError() == 403) {
                    final int wordingId = R.string.enter_otp_code;
                    View contentView = View.inflate(this, R.layout.dialog_enter_otp, null);
                    final EditText otpView = (EditText) contentView.findViewById(R.id.otp);
                    final CheckBox trustBox = (CheckBox) contentView.findViewById(R.id.trust_device);
                    new AlertDialog.Builder(this).setTitle(wordingId)
                            .setView(contentView)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String otpCode = otpView.getText().toString();
                                    boolean trustDevice = trustBox.isChecked();
                                    mOtpCode = otpCode;
                                    mTrustDevice = trustDevice;
                                    mHandler.sendMessage(LoginHandler.LOGIN);
                                }
                            })
                            .setNegativeButton(R.string.str_cancel, null)
                            .show();
                    return true;
                } else if (e.getError() == 404) { // OTP is incorrect
                    final int wordingId = R.string.error_otp_incorrect;
                    View contentView = View.inflate(this, R.layout.dialog_enter_otp, null);
                    final EditText otpView = (EditText) contentView.findViewById(R.id.otp);
                    final CheckBox trustBox = (CheckBox) contentView.findViewById(R.id.trust_device);
                    new AlertDialog.Builder(this).setTitle(wordingId)
                            .setView(contentView)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String otpCode = otpView.getText().toString();
                                    boolean trustDevice = trustBox.isChecked();
                                    mOtpCode = otpCode;
                                    mTrustDevice = trustDevice;
                                    mHandler.sendMessage(LoginHandler.LOGIN);
                                }
                            })
                            .setNegativeButton(R.string.str_cancel, null)
                            .show();
                    return true;
                }
            // Reached only with code 406, since both branches above return.
            case 406: // OTP is enforced but not configured
                new AlertDialog.Builder(this).setTitle(R.string.link)
                        .setMessage(R.string.error_otp_enforced)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
                return true;
        }
        return false;
    }

    private void handleCertificateFingerprintError(CertificateFingerprintException e) {
        // OK stores the fingerprint the server sent for this hostname through CertificateUtil and
        // retries the login; cancel leaves the stored fingerprint unchanged.
        final String hostname = e.getHostname();
        final String receivedFingerprint = e.getReceivedFingerprint();
        new AlertDialog.Builder(this).setTitle(R.string.error_certificate_is_replaced)
                .setMessage(this.getString(R.string.replace_certificate_confirm, receivedFingerprint))
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CertificateUtil.putFingerprint(hostname, receivedFingerprint);
                        mHandler.sendMessage(LoginHandler.LOGIN);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Queues retries so dialog buttons rerun login() after the click has returned. It holds the
     * activity weakly, so a queued message does not keep a finished screen alive and is dropped
     * once that screen has been collected.
     */
    private static class LoginHandler extends Handler {
        static final int LOGIN = 1;

        private WeakReference<LoginActivity> mActivity;

        LoginHandler(LoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case LOGIN:
                    activity.login();
            }
        }

        /**
         * Wraps an action code in a pooled Message; only LOGIN is acted on.
         */
        void sendMessage(int action) {
            Message message = Message.obtain();
            message.what = action;
            sendMessage(message);
        }
    }

    /**
     * Set by the first back press and reset BACK_DELAY ms later by delayExitHandler.
     */
    private boolean backPressed = false;

    @Override
    public void onBackPressed() {
        // Two presses within BACK_DELAY close the screen; e.g. presses 1.5 s apart leave, while
        // presses 2.5 s apart show the toast again.
        if (backPressed) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.check_to_leave_toast, Toast.LENGTH_SHORT)
                    .show();
            delayExitHandler.sendEmptyMessageDelayed(0, BACK_DELAY);
            backPressed = true;
        }
    }

    /**
     * Its only job is clearing backPressed once the delayed message arrives.
     */
    Handler delayExitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            backPressed = false;
        }
    };

    @Override
    public void onGDPRAgreed(boolean isAgree, @Nullable Bundle extraData) {

    }
}
