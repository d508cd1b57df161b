/*
 * Logs in with account settings and, on success, stores the account and restarts the sync
 * connection. login chains three AccountManager calls on the io scheduler: fetchEncrypt supplies
 * cipher data, login with that data returns a session id, and the id is saved to PreferencesHelper
 * before userLogin runs. Results reach the view on the main thread, and auth errors posted on
 * EventBus are shown through onAuthEvent.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.AuthEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.MyAccount;
import com.zalvono.dschat.data.service.SyncService;
import com.zalvono.dschat.data.vo.EncryptVo;
import com.zalvono.dschat.data.vo.LoginVo;
import com.zalvono.dschat.injection.qualifier.ApplicationContext;
import com.zalvono.dschat.ui.mvpview.PrefInfoMvpView;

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
 * Presenter that logs in with account settings for a {@link PrefInfoMvpView}.
 */

public class PrefInfoPresenter extends BasePresenter<PrefInfoMvpView> {

    private static final String TAG = PrefInfoPresenter.class.getSimpleName();

    private static final String SUB_LOGIN = "login";
    private static final String SUB_PAIR = "pair";

    /**
     * Application-scoped context, passed to SyncService.reconnect, which runs even when no view is
     * attached.
     */
    private final Context mContext;
    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public PrefInfoPresenter(@ApplicationContext Context context,
                             AccountManager accountManager,
                             PreferencesHelper preferencesHelper) {
        mContext = context;
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    public void login(final MyAccount myAccount) {
        if (!isViewAttached()) {
            return;
        }

        // Only one login runs at a time; a repeated call cancels the one stored under SUB_LOGIN.
        Subscription subscription = mSubscriptions.get(SUB_LOGIN);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_LOGIN);
        }

        subscription = Observable.defer(new Func0<Observable<EncryptVo.CipherDataVo>>() {
            @Override
            public Observable<EncryptVo.CipherDataVo> call() {
                return mAccountManager.fetchEncrypt();
            }
        })
                .flatMap(new Func1<EncryptVo.CipherDataVo, Observable<LoginVo.SidVo>>() {
                    @Override
                    public Observable<LoginVo.SidVo> call(EncryptVo.CipherDataVo cipherDataVo) {
                        return mAccountManager.login(myAccount, cipherDataVo);
                    }
                })
                .flatMap(new Func1<LoginVo.SidVo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(LoginVo.SidVo sidVo) {
                        String sid = sidVo.sid;
                        // The sid is stored before userLogin is subscribed, so it is already in
                        // preferences when that call starts.
                        mPreferencesHelper.putSid(sid);

                        return mAccountManager.userLogin();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Runs for each Boolean that userLogin emits, whatever its value. The
                        // account is saved and sync reconnected before the view check, so both
                        // happen even if the view detached during login.
                        mPreferencesHelper.setAccount(myAccount);

                        SyncService.reconnect(mContext);

                        if (isViewAttached()) {
                            getMvpView().loginSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "login() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_LOGIN, subscription);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAuthEvent(AuthEvent event) {
        // Only the "error" action is handled: the exception carried by the event is shown as a
        // status, and any other action is ignored.
        switch (event.action) {
            case "error": {
                if (isViewAttached()) {
                    getMvpView().showStatus(event.exception);
                }
                break;
            }
        }
    }
}
