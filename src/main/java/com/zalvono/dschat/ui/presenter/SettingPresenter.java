/*
 * Backs a settings screen: it loads the current user's record by the id stored in
 * PreferencesHelper and runs two logout paths, reporting outcomes to the attached view on the
 * Android main thread. Account and cache work starts on the io scheduler through deferred
 * observables. logout and forceLogout share the SUB_LOGOUT key in mSubscriptions, so starting
 * either one unsubscribes whichever logout is still pending. Preference errors arrive separately
 * as EventBus events delivered on the main thread.
 */
package com.zalvono.dschat.ui.presenter;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.event.PreferenceEvent;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.SettingMvpView;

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

public class SettingPresenter extends BasePresenter<SettingMvpView> {
    private static final String TAG = SettingPresenter.class.getSimpleName();

    public static final String SUB_LOGIN = "login";
    public static final String SUB_LOGOUT = "logout";
    public static final String SUB_PAIR = "pair";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    SettingPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void attachView(SettingMvpView view) {
        super.attachView(view);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * This query is not stored in mSubscriptions, so repeated calls each start an independent
     * query. Errors are only logged.
     */
    public void queryUser() {
        Observable
                .defer(new Func0<Observable<User>>() {
                    @Override
                    public Observable<User> call() {
                        // The id is read when the deferred block runs, on the io thread selected
                        // by subscribeOn, not when the chain is built.
                        int userId = mPreferencesHelper.getMyUserId();

                        // Query user
                        return mAccountManager.queryUser(userId);
                    }
                })
                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (isViewAttached()) getMvpView().showUser(user);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "queryUser() failed: ", throwable);
                    }
                });
    }

    /**
     * Unpairs first, and only after unpair emits does it clear Glide's disk cache and call
     * disconnectSocketIO. An error from unpair skips that cleanup and goes to showError instead.
     */
    public void logout(final Context context) {
        // Returns early when no view is attached, unlike forceLogout, which runs regardless.
        if (!isViewAttached()) return;
        Subscription logoutSubscriber = mSubscriptions.get(SUB_LOGOUT);
        if (logoutSubscriber != null) {
            logoutSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_LOGOUT);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.unpair();
            }
        }).map(new Func1<Boolean, Boolean>() {
                       @Override
                       public Boolean call(Boolean flag) {
                           // Runs once per value that unpair emits and passes the flag through
                           // unchanged; the success callback calls logoutSuccess whatever the
                           // value, so true and false are treated alike.
                           Glide.get(context).clearDiskCache();
                           mAccountManager.disconnectSocketIO();
                           return flag;
                       }
                   }
        )
                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (isViewAttached()) getMvpView().logoutSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "logout() failed: ", throwable);
                        if (isViewAttached()) getMvpView().showError(throwable);
                    }
                });
        mSubscriptions.put(SUB_LOGOUT, subscription);
    }

    /**
     * Logout without the unpair step: it cancels any pending logout, clears local state, and sends
     * logoutSuccess from both the success and the error callback, so an attached view moves on
     * either way.
     */
    public void forceLogout(final Context context) {
        Subscription logoutSubscriber = mSubscriptions.get(SUB_LOGOUT);
        if (logoutSubscriber != null) {
            logoutSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_LOGOUT);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                // Because defer runs at subscription, this cache clear happens on the io thread
                // from subscribeOn, and Glide requires clearDiskCache to be called off the main
                // thread.
                Glide.get(context).clearDiskCache();
                mAccountManager.disconnectSocketIO();
                return Observable.just(true);
            }
        })
                // Transformation for scheduling the observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())

                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (isViewAttached()) getMvpView().logoutSuccess();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "forceLogout() failed: ", throwable);
                        if (isViewAttached()) getMvpView().logoutSuccess();
                    }
                });
        mSubscriptions.put(SUB_LOGOUT, subscription);
    }

    /**
     * When this object is registered with EventBus, it is called on the main thread for each
     * PreferenceEvent; only the "error" action is handled, and any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreferenceEvent(PreferenceEvent event) {
        String action = event.action();
        switch (action) {
            case "error":
                if (isViewAttached()) getMvpView().showPreferenceError();
                break;
        }
    }
}
