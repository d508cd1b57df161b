/*
 * Replaces the user's key pair. It creates a fresh pair, encrypts the new private key with the
 * user's passphrase, and registers the new public key and encrypted private key through
 * AccountManager. Only after that call succeeds does it store the pair in PreferencesHelper and
 * tell RenewKeyMvpView. The stored old pair must pass the noPrivateKey check; otherwise the view
 * gets a NoKeyPairException and nothing is sent.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.ui.mvpview.RenewKeyMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class RenewKeyPresenter extends BasePresenter<RenewKeyMvpView> {
    private static final String TAG = RenewKeyPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;
    /**
     * Supplies the current key pair and receives the new one after a successful renewal.
     */
    private final PreferencesHelper mPreferencesHelper;

    public static final String RENEW_KEY = "renew_key";

    @Inject
    public RenewKeyPresenter(AccountManager accountManager, PreferencesHelper helper) {
        mAccountManager = accountManager;
        mPreferencesHelper = helper;
    }

    public void renewKey(final String passphrase) {
        if (!isViewAttached()) return;

        Subscription previous = mSubscriptions.get(RENEW_KEY);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(RENEW_KEY);
        }

        // The new pair is generated on the calling thread before the old pair is checked, and it
        // is simply dropped if that check fails.
        final SyKeyPair newKeyPair = SyKeyPair.generateKeyPair();
        final SyKeyPair oldKeyPair = mPreferencesHelper.getKeyPair();
        if (SyKeyPair.noPrivateKey(oldKeyPair)) {
            if (isViewAttached()) {
                getMvpView().showError(new NoKeyPairException(oldKeyPair));
            }
            return;
        }

        // Both crypto steps run inside defer on the io scheduler. An exception from decrypting the
        // old private key with passphrase, from encryption or from renewKey is delivered to the
        // error handler, and the stored key pair stays unchanged. The decrypted old key itself is
        // not used further.
        final Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                SodiumHelper sodiumHelper = new SodiumHelper();
                sodiumHelper.decryptPrivateKey(oldKeyPair.privateKeyEnc(), passphrase);
                String privateKeyEnc = sodiumHelper.encryptPrivateKey(newKeyPair.privateKey(), passphrase);
                // The encrypted form is written into newKeyPair so that the pair saved later
                // carries it.
                newKeyPair.privateKeyEnc(privateKeyEnc);
                return mAccountManager.renewKey(newKeyPair.publicKey(), privateKeyEnc);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                // The pair is saved even if the view has detached, so local storage follows the
                // successful server call regardless of the screen.
                mPreferencesHelper.setKeyPair(newKeyPair);
                if (isViewAttached()) {
                    getMvpView().renewSuccess(newKeyPair);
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

        mSubscriptions.put(RENEW_KEY, subscription);
    }

}
