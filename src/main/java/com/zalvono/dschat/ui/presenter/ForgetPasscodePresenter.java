/*
 * Replaces the user's key pair after a forgotten passcode. It generates a fresh pair, encrypts the
 * private key with the new passcode, and uploads the public key and encrypted private key through
 * AccountManager. On success it saves the pair locally and hands it to the view. Only one update
 * runs at a time under the UPDATE_PASSWORD key.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.ui.mvpview.ForgetPasscodeMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ForgetPasscodePresenter extends BasePresenter<ForgetPasscodeMvpView> {
    private static final String TAG = ForgetPasscodePresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    private final PreferencesHelper mPreferencesHelper;

    public static final String UPDATE_PASSWORD = "updatePassword";

    @Inject
    public ForgetPasscodePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    public void updatePasscode(final String passcode) {
        if (!isViewAttached()) return;

        Subscription old = mSubscriptions.get(UPDATE_PASSWORD);
        if (old != null) {
            old.unsubscribe();
            mSubscriptions.remove(UPDATE_PASSWORD);
        }

        // The pair is generated on the calling thread at call time, so every call, including one
        // that cancels an earlier update, works with a new key pair.
        final SyKeyPair keyPair = SyKeyPair.generateKeyPair();

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                // Encryption runs inside defer, so it happens on the io scheduler. The encrypted
                // key is stored on the pair so that the pair saved later carries it.
                String privateKeyEnc = new SodiumHelper().encryptPrivateKey(keyPair.privateKey(), passcode);
                keyPair.privateKeyEnc(privateKeyEnc);

                return mAccountManager.updateKey(keyPair.publicKey(), privateKeyEnc);
            }
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean b) {
                    // The pair is saved before the attach check, so it is persisted even if the
                    // view has detached. The Boolean result is not inspected.
                    mPreferencesHelper.setKeyPair(keyPair);

                    if (!isViewAttached()) return;
                    getMvpView().updateSuccess(keyPair);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (!isViewAttached()) return;
                    getMvpView().showError(throwable);
                }
            });

        mSubscriptions.put(UPDATE_PASSWORD, subscription);
    }
}
