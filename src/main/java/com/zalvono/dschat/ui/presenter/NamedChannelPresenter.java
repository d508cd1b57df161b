/*
 * Backs a screen that lists named channels. observeChannels passes each list that
 * observeNamedChannels emits to showChannels, observeUser passes the current user's stored record
 * to showSelf, and joinNamed joins one channel and reports it through joinSuccess. fetchChannels
 * starts a channel request whose result is dropped, so the view gets channels only through
 * observeChannels. Each method keeps one subscription under its SUB_ name and cancels the earlier
 * one when called again. All work runs on the io scheduler, and results come back on the main
 * thread.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.NamedChannelMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class NamedChannelPresenter extends BasePresenter<NamedChannelMvpView> {
    private static final String TAG = NamedChannelPresenter.class.getSimpleName();

    /**
     * Subscription name. use to manage subscriptions in the BasePresenter.
     */
    public static final String SUB_OBSERVE_USER = "observeDBUser";
    public static final String SUB_FETCH_CHANNELS = "fetchChannels";
    public static final String SUB_OBSERVE_CHANNELS = "observeChannels";
    public static final String SUB_JOIN_NAMED = "joinNamed";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public NamedChannelPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(NamedChannelMvpView mvpView) {
        super.attachView(mvpView);

    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Unlike joinNamed and observeChannels, this runs without an attached view, since it never
     * touches the view on success; a failure is shown only if a view is attached by then.
     */
    public void fetchChannels() {
        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_FETCH_CHANNELS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_CHANNELS);
        }

        // defer delays calling fetchChannels until subscription, so the request starts on the io
        // scheduler rather than on the caller's thread.
        subscription = Observable.defer(new Func0<Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call() {
                return mAccountManager.fetchChannels();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> _channels) {
                        // Do nothing
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchChannels() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_FETCH_CHANNELS, subscription);
    }

    /**
     * Each emitted channel list goes to showChannels, but only if a view is still attached when it
     * arrives.
     */
    public void observeChannels() {

        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CHANNELS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNELS);
        }

        subscription = Observable.defer(new Func0<Observable<List<Channel>>>() {
            @Override
            public Observable<List<Channel>> call() {
                return mAccountManager.observeNamedChannels();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Channel>>() {
                    @Override
                    public void call(List<Channel> channels) {
                        if (isViewAttached()) {
                            getMvpView().showChannels(channels);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "observeChannels() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_OBSERVE_CHANNELS, subscription);
    }

    /**
     * Needs no attached view to start; the user id is read inside defer on the io scheduler at
     * subscription time, and each emitted User goes to showSelf.
     */
    public void observeUser() {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_USER);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_USER);
        }

        subscription = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                int myUserId = mPreferencesHelper.getMyUserId();
                return mAccountManager.observeDBUser(myUserId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<User>() {
                    @Override
                    public void call(User user) {
                        if (isViewAttached()) {
                            getMvpView().showSelf(user);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged; the view is not told when the user record
                        // cannot be observed.
                        Log.e(TAG, "observeDBUser() failed: ", throwable);
                    }
                });

        mSubscriptions.put(SUB_OBSERVE_USER, subscription);
    }

    /**
     * Joins channelId with a null channel key, where NamedCreatePresenter passes an encrypted one,
     * and on success reports the id the caller passed in.
     */
    public void joinNamed(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_JOIN_NAMED);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_JOIN_NAMED);
        }

        subscription = Observable
                .defer(new Func0<Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call() {
                        return mAccountManager.joinNamed(channelId, null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    // The Boolean is not inspected, so any emitted value, true or false, leads to
                    // joinSuccess.
                    @Override
                    public void call(Boolean isSuccess) {
                        if (isViewAttached()) {
                            getMvpView().joinSuccess(channelId);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "joinNamed() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        // Only one join is tracked: a second call, even for another channel, cancels the first if
        // it is still running.
        mSubscriptions.put(SUB_JOIN_NAMED, subscription);
    }
}
