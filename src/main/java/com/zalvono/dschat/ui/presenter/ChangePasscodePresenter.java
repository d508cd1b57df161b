/*
 * Changes the passcode that protects the user's private key. The stored key pair is read, its
 * private key is encrypted with the new passphrase on the io scheduler, and the encrypted key is
 * sent through AccountManager.changePassword. Only after that call emits is the updated key pair
 * written back to preferences and reported to the view on the main thread. Any failure goes to the
 * view's showError, and one change runs at a time under a single mSubscriptions key.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.ui.mvpview.ChangePasscodeMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class ChangePasscodePresenter extends BasePresenter<ChangePasscodeMvpView> {

    private static final String TAG = "ChangePasscodePresenter";

    static public final String SUB_CHANGE_PASSWORD = "changePassword";

    private final AccountManager mAccountManager;

    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public ChangePasscodePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        super();
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Only hands on to BasePresenter; the matching detachView does the same.
     */
    @Override
    public void attachView(ChangePasscodeMvpView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }


    public void changePassphrase(final String passphrase) {
        if (!isViewAttached()) return;
        Subscription subscription = mSubscriptions.get(SUB_CHANGE_PASSWORD);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHANGE_PASSWORD);
        }

        // Read on the calling thread before any work starts; with no private key nothing is
        // encrypted or sent, and the view gets a NoKeyPairException.
        final SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
        if (SyKeyPair.noPrivateKey(keyPair)) {
            if (isViewAttached()) {
                getMvpView().showError(new NoKeyPairException(keyPair));
            }
            return;
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        // Encryption runs inside defer, so it happens on the io thread at
                        // subscription and any exception it throws reaches the error action.
                        final SodiumHelper sodiumHelper = new SodiumHelper();
                        String privateKeyEnc = sodiumHelper.encryptPrivateKey(keyPair.privateKey(), passphrase);
                        // The new encrypted key is set on this keyPair before the server call,
                        // while setKeyPair below is only called once the call emits.
                        keyPair.privateKeyEnc(privateKeyEnc);
                        return mAccountManager.changePassword(privateKeyEnc);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                               @Override
                               public void call(Boolean aBoolean) {
                                   // Any emitted Boolean, true or false, is treated as success
                                   // here. The key pair is saved even when no view is attached, so
                                   // a change that reached the server is still kept locally.
                                   mPreferencesHelper.setKeyPair(keyPair);
                                   if (isViewAttached()) {
                                       getMvpView().changeSuccess(keyPair);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (isViewAttached()) {
                                    getMvpView().showError(throwable);
                                }

                            }
                        });
        mSubscriptions.put(SUB_CHANGE_PASSWORD, subscription);
    }


}
