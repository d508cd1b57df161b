/*
 * Drives a profile screen by running two background jobs through AccountManager and handing their
 * results to the attached ProfileMvpView on the Android main thread. loadUser streams a user
 * record from the local database to showUser. initiateAnonymous starts an anonymous session, waits
 * for a channel fetch, and then reports the new channel id to initiateSuccess. Each job's
 * Subscription is kept in the inherited mSubscriptions map under its own key, so starting a job
 * again cancels the earlier run of the same kind. Both jobs need a view attached when called and
 * report failures through showError.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ProfileMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProfilePresenter extends BasePresenter<ProfileMvpView> {
    private static final String TAG = ProfilePresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    /**
     * Keys into mSubscriptions; at most one live subscription is stored under each key.
     */
    public static final String SUB_LOAD_USER = "loadUser";
    public static final String SUB_INIT_ANONYMOUS = "initAnonymous";

    @Inject
    public ProfilePresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(ProfileMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Without an attached view the call does nothing and no subscription is stored.
     * Observable.defer postpones observeDBUser until subscription time, and subscribeOn moves that
     * subscription to the io scheduler even though it is written after observeOn. Each emitted
     * User is then delivered on the main thread.
     */
    public void loadUser(final int userId) {
        if (!isViewAttached()) return;

        // Cancel and forget an earlier loadUser so only the newest userId can reach the view.
        Subscription previous = mSubscriptions.get(SUB_LOAD_USER);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_USER);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                return mAccountManager.observeDBUser(userId);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<User>() {
            @Override
            public void call(User user) {
                // The view is checked again here because it may have detached while the query was
                // running.
                if (isViewAttached()) {
                    getMvpView().showUser(user);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "loadUser() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_LOAD_USER, subscription);
    }

    /**
     * Uses the same attach guard, cancel-previous step and thread switching as loadUser.
     */
    public void initiateAnonymous(final int userId) {
        if (!isViewAttached()) return;

        Subscription previous = mSubscriptions.get(SUB_INIT_ANONYMOUS);
        if (previous != null) {
            previous.unsubscribe();
            mSubscriptions.remove(SUB_INIT_ANONYMOUS);
        }

        final Subscription subscription = Observable.defer(new Func0<Observable<Integer>>() {
            @Override
            public Observable<Integer> call() {
                return mAccountManager.initiateAnonymous(userId);
            }
        }).flatMap(new Func1<Integer, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(final Integer channelId) {
                // Each channel id from initiateAnonymous waits for fetchChannels, and every list
                // that emits is replaced by that same id. The view therefore hears of the session
                // only after channels were fetched: for example, an id of 7 followed by one
                // fetched list of 3 channels yields a single 7. An error from either step goes to
                // the error handler instead.
                return mAccountManager.fetchChannels()
                        .map(new Func1<List<Channel>, Integer>() {
                            @Override
                            public Integer call(List<Channel> channels) {
                                return channelId;
                            }
                        });
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer channelId) {
                if (isViewAttached()) {
                    getMvpView().initiateSuccess(channelId);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "initiateAnonymous() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_INIT_ANONYMOUS, subscription);
    }
}
