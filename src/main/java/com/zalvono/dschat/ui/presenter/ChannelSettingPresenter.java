/*
 * Presenter behind a channel settings screen. Each public method starts one background request to
 * the account manager, hands the result to the attached view on the main thread, and logs any
 * error and forwards it to the view's showError. Every request is stored under its own key in the
 * inherited subscription map, and starting a request first cancels the one already stored under
 * that key. Each method returns without doing anything when no view is attached. Each callback
 * checks attachment again because the view may be detached before the result arrives.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.ChannelPreference;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ChannelSettingMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ChannelSettingPresenter extends BasePresenter<ChannelSettingMvpView> {

    /**
     * Keys into the inherited subscription map; each names one kind of request so a new call can
     * find and cancel the older one of the same kind. Both save overloads share SUB_SAVE_SETTINGS,
     * so either one cancels a pending save started by the other.
     */
    public static final String SUB_FETCH_PREFERENCE = "fetch_preference";
    public static final String SUB_UNSUBSCRIBE = "unsubscribe";
    public static final String SUB_DISJOIN = "disjoin";
    public static final String SUB_CLOSE = "close";
    public static final String SUB_SAVE_SETTINGS = "save_settings";
    public static final String SUB_QUERY_CHANNEL = "query_channel";

    private static final String TAG = ChannelSettingPresenter.class.getSimpleName();

    /**
     * Performs every channel, user, preference and bot operation this presenter starts.
     */
    private final AccountManager mAccountManager;
    /**
     * Used only to read the current user's id in queryChannel.
     */
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    ChannelSettingPresenter(
            AccountManager accountManager,
            PreferencesHelper preferencesHelper
    ) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Loads the channel and the current user and shows them together. Does nothing when no view is
     * attached. Failures are logged and passed to the view.
     */
    public void queryChannel(final int channelId) {
        if (!isViewAttached()) {
            return;
        }

        // Cancelling and removing the old subscription means a slower earlier query can no longer
        // deliver its channel after a newer one has been requested.
        Subscription sub = mSubscriptions.get(SUB_QUERY_CHANNEL);
        if (sub != null) {
            // cancel previous query channel subscription
            sub.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_CHANNEL);
        }

        // Get channel.
        Observable<Channel> channelO = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                // Deferred so queryChannel on the account manager is only called at subscription
                // time, which subscribeOn below places on the io scheduler rather than the
                // caller's thread.
                return mAccountManager.queryChannel(channelId);
            }
        });

        // Get current user.
        final Observable<User> creatorO = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                // The id is read inside the deferred block, so it is the value stored when the
                // request starts, not when the presenter was built.
                int myId = mPreferencesHelper.getMyUserId();
                return mAccountManager.queryUser(myId);
            }
        });

        // combineLatest emits nothing until both the channel and the user have emitted at least
        // once, then emits a new pair whenever either source emits again, so showChannel can be
        // called more than once per query. An error from either source ends the whole stream and
        // reaches the error handler.
        Observable<Pair<Channel, User>> loadingObservable =
                Observable.combineLatest(channelO, creatorO, new Func2<Channel, User, Pair<Channel, User>>() {
                    @Override
                    public Pair<Channel, User> call(Channel channel, User user) {
                        return new Pair<>(channel, user);
                    }
                });
        // subscribeOn affects the upstream chain wherever it sits in the chain, so loading runs on
        // io even though observeOn, which moves delivery to the main thread, comes first.
        sub = loadingObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Pair<Channel, User>>() {
                    @Override
                    public void call(Pair<Channel, User> pair) {
                        if (isViewAttached()) {
                            getMvpView().showChannel(pair.first, pair.second);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "queryChannel() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        // Stored after subscribing so the next call can cancel it; put replaces any earlier entry
        // under this key.
        mSubscriptions.put(SUB_QUERY_CHANNEL, sub);
    }

    /**
     * Loads the channel's notification preference and passes it to showPreference, cancelling and
     * removing any fetch still running.
     */
    public void fetchChannelPreference(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_FETCH_PREFERENCE);
        if (sub != null) {
            sub.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_PREFERENCE);
        }

        sub = Observable.defer(new Func0<Observable<ChannelPreference>>() {
            @Override
            public Observable<ChannelPreference> call() {
                // Deferred like the loads in queryChannel, so the fetch itself is started on the
                // io thread at subscription.
                return mAccountManager.fetchChannelPreference(channelId);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<ChannelPreference>() {
            @Override
            public void call(ChannelPreference channelPreference) {
                if (isViewAttached()) {
                    getMvpView().showPreference(channelPreference);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "fetchChannelPreference() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_FETCH_PREFERENCE, sub);
    }

    /**
     * Saves name, purpose and star flag first, then the mobile notification preference. The second
     * call is made only after setNamed emits, once per value it emits, and that Boolean is
     * ignored, so a false result still goes on to set the preference. saveSuccess is called for
     * each value the preference call emits, whatever it is; an error in either step skips the rest
     * and goes to showError.
     */
    public void save(final int channelId, final String name, final String purpose,
                     final boolean starred, final String notificationMobilePreference) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_SAVE_SETTINGS);
        if (sub != null) {
            sub.unsubscribe();
            mSubscriptions.remove(SUB_SAVE_SETTINGS);
        }

        sub = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.setNamed(channelId, name, purpose, starred);
            }
        }).flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean aBoolean) {
                return mAccountManager.setChannelPreference(channelId, notificationMobilePreference);
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (isViewAttached()) {
                    getMvpView().saveSuccess();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "save() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_SAVE_SETTINGS, sub);
    }

    /**
     * Shorter save that only stars or unstars the channel before setting the notification
     * preference, with the same chaining and callbacks as the full save.
     */
    public void save(final int channelId, final boolean starred, final String notificationMobilePreference) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_SAVE_SETTINGS);
        if (sub != null) {
            sub.unsubscribe();
        }

        // starChannel is called directly rather than inside defer, so the account manager method
        // runs on the caller's thread when save is called; only subscribing to the Observable it
        // returns is moved to io.
        sub = mAccountManager.starChannel(channelId, starred)
        .flatMap(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call(Boolean aBoolean) {
                return mAccountManager.setChannelPreference(channelId, notificationMobilePreference);
            }
        }).observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                if (isViewAttached()) {
                    getMvpView().saveSuccess();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Log.e(TAG, "save() failed: ", throwable);
                if (isViewAttached()) {
                    getMvpView().showError(throwable);
                }
            }
        });

        mSubscriptions.put(SUB_SAVE_SETTINGS, sub);
    }

    /**
     * Leaves the channel and calls the view's disjoin callback for each value the account manager
     * emits, true or false.
     */
    public void disjoin(int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_DISJOIN);
        if (sub != null) {
            sub.unsubscribe();
        }

        // Called directly, so the account manager's disjoin runs on the caller's thread; only the
        // subscription is moved to io.
        sub = mAccountManager.disjoin(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        if (isViewAttached()) {
                            getMvpView().disjoin();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "disjoin() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_DISJOIN, sub);
    }

    /**
     * Closes the channel; the Channel the account manager emits is not passed on, it only triggers
     * onChannelClosed.
     */
    public void closeChannel(int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_CLOSE);
        if (sub != null) {
            sub.unsubscribe();
        }

        sub = mAccountManager.closeChannel(channelId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel channel) {
                        if (isViewAttached()) {
                            getMvpView().onChannelClosed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "closeChannel() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_CLOSE, sub);
    }

    /**
     * Unsubscribes the bot for the given channel and reports success only when the account manager
     * emits true; a false result produces no view callback at all, neither success nor error.
     */
    public void unsubscribeChatBot(final Channel channel) {
        if (!isViewAttached()) {
            return;
        }
        Subscription sub = mSubscriptions.get(SUB_UNSUBSCRIBE);
        if (sub != null) {
            sub.unsubscribe();
        }

        // Deferred so the unsubscribe call itself happens on the io thread at subscription.
        Observable<Boolean> loadingObservable = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.unsubscribeChatBot(channel);
            }
        });

        sub = loadingObservable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isSuccess) {
                        if (isViewAttached() && isSuccess) {
                            getMvpView().unsubscribeChatBotSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "unsubscribeChatBot() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_UNSUBSCRIBE, sub);
    }
}
