/*
 * Drives a channel-management screen: it loads a channel together with the user whose id
 * PreferencesHelper.getMyUserId returns, and asks AccountManager to close or archive a channel,
 * forwarding results or errors to the attached view. Each operation keeps its running Subscription
 * in the inherited mSubscriptions map under its own key. A new call for the same key first
 * unsubscribes the previous one, so only the latest request of each kind reaches the view. Work is
 * subscribed on the io scheduler and results are observed on the Android main thread, and calls
 * made while no view is attached do nothing.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.ChannelManageMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ChannelManagePresenter extends BasePresenter<ChannelManageMvpView> {
    private static final String TAG = ChannelManagePresenter.class.getSimpleName();

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    /**
     * Each key holds at most one live subscription, because every method replaces the entry stored
     * under its key.
     */
    private static final String SUB_QUERY_CHANNEL = "query_channel";
    public static final String SUB_CLOSE = "close";
    public static final String SUB_ARCHIVE = "archive";

    @Inject
    ChannelManagePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Because combineLatest is used, nothing is shown until both the channel and the user source
     * have emitted once; after that, every new emission from either source sends the pair again
     * with the latest value of the other. For example, calling with 5 and then 7 unsubscribes the
     * channel-5 stream, so only channel 7 updates reach showChannelAndSelf.
     */
    public void queryChannelAndSelf(final int channelId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_QUERY_CHANNEL);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_QUERY_CHANNEL);
            }

            // defer postpones the queryChannel call until subscription, which subscribeOn moves to
            // the io scheduler, so the lookup does not start on the calling thread.
            Observable<Channel> channelObservable = Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return mAccountManager.queryChannel(channelId);
                }
            });

            Observable<User> userObservable = Observable.defer(new Func0<Observable<User>>() {
                @Override
                public Observable<User> call() {
                    // The user id is read when the stream is subscribed, not when
                    // queryChannelAndSelf is called.
                    int userId = mPreferencesHelper.getMyUserId();
                    return mAccountManager.observeDBUser(userId);
                }
            });

            // subscribeOn(io) decides where both deferred sources are subscribed, while
            // observeOn(mainThread) moves delivered pairs and errors onto the main thread so the
            // view callbacks can touch the UI.
            subscription = Observable.combineLatest(channelObservable, userObservable,
                                    new Func2<Channel, User, Pair<Channel, User>>() {
                                        @Override
                                        public Pair<Channel, User> call(Channel channel, User user) {
                                            return new Pair<>(channel, user);
                                        }
                                    })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Action1<Pair<Channel, User>>() {
                                @Override
                                public void call(Pair<Channel, User> pair) {
                                    // The view can detach while the request is in flight, so
                                    // attachment is checked again before each delivery; an
                                    // emission that arrives with no view attached is dropped.
                                    if (isViewAttached()) {
                                        getMvpView().showChannelAndSelf(pair.first, pair.second);
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // Errors are logged and shown on the view.
                                    Log.e(TAG, "queryChannel() failed: ", throwable);

                                    if (isViewAttached()) {
                                        getMvpView().showError(throwable);
                                    }
                                }
                            });

            mSubscriptions.put(SUB_QUERY_CHANNEL, subscription);
        }
    }

    /**
     * Unsubscribes any earlier close request kept under SUB_CLOSE, so after a repeated call only
     * the latest request reports closeChannelSuccess or showError. The Channel emitted by
     * AccountManager is not passed on; success is signalled without it.
     */
    public void closeChannel(final int channelId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_CLOSE);
            if (subscription != null) {
                // The old entry is left in the map here because the put below replaces it under
                // the same key.
                subscription.unsubscribe();
            }

            subscription = mAccountManager.closeChannel(channelId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<Channel>() {
                                    @Override
                                    public void call(Channel channel) {
                                        if (isViewAttached()) {
                                            getMvpView().closeChannelSuccess();
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Log.e(TAG, "closeChannel() failed: ", throwable);

                                        if (isViewAttached()) {
                                            getMvpView().showError(throwable);
                                        }
                                    }
                                });

            mSubscriptions.put(SUB_CLOSE, subscription);
        }
    }

    /**
     * Uses the same replace-then-subscribe pattern as closeChannel under SUB_ARCHIVE;
     * archiveChannelSuccess is called for every emitted Boolean, whether it is true or false.
     */
    public void archiveChannel(final int channelId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_ARCHIVE);
            if (subscription != null) {
                subscription.unsubscribe();
            }

            subscription = mAccountManager.archiveChannel(channelId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<Boolean>() {
                                    @Override
                                    public void call(Boolean isArchived) {
                                        if (isViewAttached()) {
                                            getMvpView().archiveChannelSuccess();
                                        }
                                    }
                                },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Log.e(TAG, "archiveChannel() failed: ", throwable);

                                        if (isViewAttached()) {
                                            getMvpView().showError(throwable);
                                        }
                                    }
                                });

            mSubscriptions.put(SUB_ARCHIVE, subscription);
        }
    }
}
