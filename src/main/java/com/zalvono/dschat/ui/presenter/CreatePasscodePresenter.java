/*
 * Creates the user's key pair, protects it with a passphrase and registers it with the account.
 * createPasscode generates a fresh pair and encrypts its private key with the passphrase on an io
 * thread. It then hands the public key and the encrypted private key to the account manager, and
 * on success saves the pair to preferences before telling the view. A repeated call cancels the
 * run still in progress, which is stored in the inherited subscription map under one key.
 */
package com.zalvono.dschat.ui.presenter;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.ProgressEvent;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.CreatePasscodeMvpView;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class CreatePasscodePresenter extends BasePresenter<CreatePasscodeMvpView> {
    private static final String TAG = CreatePasscodePresenter.class.getSimpleName();

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;
    private final SodiumHelper mSodiumHelper;
    /**
     * Key under which the running creation task is stored, so that a later call can find it and
     * cancel it.
     */
    public static final String SUB_CREATE_PASSWORD = "createPassword";

    @Inject
    public CreatePasscodePresenter(AccountManager am, PreferencesHelper preferencesHelper) {
        this.mAccountManager = am;
        this.mPreferencesHelper = preferencesHelper;
        this.mSodiumHelper = new SodiumHelper();
    }

    public void createPasscode(String passphrase) {
        if(!isViewAttached()) {return;}
        Subscription prevTask = mSubscriptions.get(SUB_CREATE_PASSWORD);
        if(prevTask != null) {
            prevTask.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_PASSWORD);
        }

        // Generated on the calling thread before subscription, so the same pair is later
        // encrypted, saved and handed to the view.
        final SyKeyPair keyPair = SyKeyPair.generateKeyPair();

        Subscription setUserKey = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                // Runs inside defer, so the encryption happens on the io thread chosen by
                // subscribeOn rather than on the caller's thread. The encrypted text is also
                // written back onto the pair.
                String privateKeyEnc = new SodiumHelper().encryptPrivateKey(keyPair.privateKey(), passphrase);
                keyPair.privateKeyEnc(privateKeyEnc);
                return mAccountManager.setUser(keyPair.publicKey(), privateKeyEnc);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        // The pair is saved even when the view has detached, so a completed
                        // registration is still kept locally. Only the view callback depends on
                        // attachment.
                        mPreferencesHelper.setKeyPair(keyPair);
                        if(isViewAttached()) {
                            getMvpView().createSuccess(keyPair);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if(isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        mSubscriptions.put(SUB_CREATE_PASSWORD, setUserKey);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent event) {
    }
}
