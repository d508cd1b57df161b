/*
 * Checks a passcode by using it to decrypt the current user's stored private key, and on success
 * gives the view a key pair holding the public key, the decrypted private key and its encrypted
 * form. checkPassword reads the user's own id from PreferencesHelper, looks that member up through
 * AccountManager, decrypts with SodiumHelper on the io scheduler and reports to the view on the
 * main thread. Only one check runs at a time: a new call cancels the one stored under
 * SUB_CHECK_PASSWORD.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ProgressEvent;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.PasscodeMvpView;

import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter to decrypt private key with user passcode.
 */

public class PasscodePresenter extends BasePresenter<PasscodeMvpView> {

    public static final String SUB_CHECK_PASSWORD = "checkPassword";
    private static final String TAG = PasscodePresenter.class.getSimpleName();

    private final SodiumHelper mSodiumHelper;
    private final PreferencesHelper mPreferencesHelper;
    private final AccountManager mAccountManager;

    @Inject
    public PasscodePresenter(AccountManager accountManager,
                             PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
        // SodiumHelper is constructed here rather than injected, so each presenter holds its own
        // instance.
        mSodiumHelper = new SodiumHelper();
    }

    public void checkPassword(final String password) {
        if (!isViewAttached()) {
            return;
        }

        Subscription subscription = mSubscriptions.get(SUB_CHECK_PASSWORD);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_PASSWORD);
        }

        subscription = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                // The id is read inside defer, so the value current at subscription time is used,
                // and it is read on the io thread.
                final int myUserId = mPreferencesHelper.getMyUserId();
                return mAccountManager.queryMember(myUserId);
            }
        }).map(new Func1<User, SyKeyPair>() {
                    @Override
                    public SyKeyPair call(User user) {
                        final String privateKeyEnc = user.privateKeyEnc();
                        // Any exception thrown while decrypting or building the pair ends the
                        // stream and reaches the error callback below, which passes it to
                        // showError instead of letting it crash the app.
                        final byte[] privateDec = mSodiumHelper.decryptPrivateKey(privateKeyEnc, password);
                        // The decrypted bytes are turned into text as UTF-8 because SyKeyPair
                        // takes the private key as a String.
                        final String privateKey = new String(privateDec, StandardCharsets.UTF_8);

                        SyKeyPair keyPair = new SyKeyPair(user.publicKey(), privateKey);
                        // The encrypted key is stored alongside the plain one, so the returned
                        // pair carries both forms.
                        keyPair.privateKeyEnc(privateKeyEnc);
                        return keyPair;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<SyKeyPair>() {
                    @Override
                    public void call(SyKeyPair keyPair) {
                        if (isViewAttached()) {
                            getMvpView().decryptSuccess(keyPair);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_CHECK_PASSWORD, subscription);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
    }

}
