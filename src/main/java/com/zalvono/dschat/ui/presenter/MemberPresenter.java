/*
 * Drives a channel-members screen by running RxJava jobs through AccountManager. The jobs stream
 * the channel's members filtered by isALive, fetch members from the server, combine the stored
 * channel with the signed-in user, kick users and rescue a member. Each job uses defer so its
 * AccountManager call happens at subscription; it then runs on the IO scheduler and delivers on
 * the main thread. Jobs are kept in the inherited mSubscriptions map under the SUB_ keys, and
 * restarting a job cancels the earlier one under the same key. Only loadMembers and
 * observeDBChannel hand data to the view, kickMembers reports completion, and the rest only log
 * failures.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;
import android.util.Pair;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.MemberMvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class MemberPresenter extends BasePresenter<MemberMvpView> {

    /**
     * One key per job in mSubscriptions; each key holds at most one running job.
     */
    public static final String SUB_FETCH_MEMBERS = "fetchMembers";
    public static final String SUB_OBSERVE_MEMBERS = "observeMembers";
    public static final String SUB_KICK_MEMBERS = "kickMembers";
    public static final String SUB_OBSERVE_CHANNEL = "observeDBChannel";
    public static final String SUB_RESCUE_MEMBER = "rescueMember";
    private static final String TAG = MemberPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public MemberPresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public void attachView(MemberMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Subscribes to the member list of channelId and shows each emitted list after filtering;
     * errors are logged and also shown while a view is attached.
     */
    public void loadMembers(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        // Replacing a running observation keeps a previous channel's member list from reaching the
        // view after a switch.
        Subscription oldSubscriber = mSubscriptions.get(SUB_OBSERVE_MEMBERS);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_MEMBERS);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeChannelMembers(channelId);
            }
        })
                .map(new Func1<List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> users) {
                        List<User> result = new ArrayList<>();
                        for (User u : users) {
                            if (u.isALive()) {
                                result.add(u);
                            }
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (isViewAttached()) {
                            getMvpView().showUsers(users);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "loadMembers() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_MEMBERS, subscription);
    }

    /**
     * Requests the channel's members from the server. The Members result is discarded and failures
     * are only logged, so the view gets nothing from this job directly.
     */
    public void fetchMembers(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription oldSubscriber = mSubscriptions.get(SUB_FETCH_MEMBERS);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_MEMBERS);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Members>>() {
            @Override
            public Observable<Members> call() {
                return mAccountManager.fetchChannelMembers(channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "fetchMembers() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_FETCH_MEMBERS, subscription);
    }

    /**
     * Pairs the stored channel with the stored record of the signed-in user and shows both.
     * combineLatest emits nothing until each source has emitted once, then emits again whenever
     * either changes, reusing the other's latest value. For example, a user update after channel
     * C1 yields the pair (C1, new user).
     */
    public void observeDBChannel(final int channelId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription oldSubscriber = mSubscriptions.get(SUB_OBSERVE_CHANNEL);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_CHANNEL);
        }

        Subscription subscription = Observable.combineLatest(
                Observable.defer(new Func0<Observable<Channel>>() {
                    @Override
                    public Observable<Channel> call() {
                        return mAccountManager.observeDBChannel(channelId);
                    }
                }), Observable.defer(new Func0<Observable<User>>() {
                    @Override
                    public Observable<User> call() {
                        // The user ID is read at subscription, on the IO thread, not when the
                        // chain is built.
                        int myUserId = mPreferencesHelper.getMyUserId();
                        return mAccountManager.observeDBUser(myUserId);
                    }
                }), new Func2<Channel, User, Pair<Channel, User>>() {
                    @Override
                    public Pair<Channel, User> call(Channel channel, User user) {
                        return new Pair<>(channel, user);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(new Action1<Pair<Channel, User>>() {
                    @Override
                    public void call(Pair<Channel, User> pair) {
                        if (isViewAttached()) {
                            Channel channel = pair.first;
                            // Broken users are shown before the channel, and both views are
                            // refreshed on every combined emission.
                            getMvpView().showBrokenUsers(channel.brokenUsers());
                            getMvpView().showChannel(channel, pair.second);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors are only logged here, so the view keeps whatever channel it last
                        // received.
                        Log.e(TAG, "observeDBChannel() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_CHANNEL, subscription);
    }

    /**
     * Kicks the given users from channelId and tells the view once the request emits.
     */
    public void kickMembers(final int channelId, final List<User> users) {
        if (!isViewAttached()) {
            return;
        }
        Subscription oldSubscriber = mSubscriptions.get(SUB_KICK_MEMBERS);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_KICK_MEMBERS);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                // Converts users to their IDs in list order; for example, users with IDs 3 and 7
                // become [3, 7]. This blocking step runs inside defer, so it runs on the IO thread
                // at subscription and reads the users list as it is then. toList emits one list
                // even for no users, so an empty input gives an empty list.
                List<Integer> invites = Observable.from(users)
                        .map(new Func1<User, Integer>() {
                            @Override
                            public Integer call(User user) {
                                return user.userId();
                            }
                        })
                        .toList()
                        .toBlocking()
                        .firstOrDefault(Collections.<Integer>emptyList());

                return mAccountManager.kickUsers(channelId, invites);
            }
        })
                .observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(new Action1<Boolean>() {
                    // kickSuccess is called for every emitted Boolean, whether true or false; only
                    // an error skips it, and errors are only logged.
                    @Override
                    public void call(Boolean result) {
                        if (isViewAttached()) {
                            getMvpView().kickSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "kickMembers() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_KICK_MEMBERS, subscription);
    }

    /**
     * Looks up channelId, then asks AccountManager to rescue userId in that channel. The Boolean
     * result is ignored and failures are only logged, so the view is not told either way.
     */
    public void rescueMember(final int channelId, final int userId) {
        if (!isViewAttached()) {
            return;
        }
        Subscription oldSubscriber = mSubscriptions.get(SUB_RESCUE_MEMBER);
        if (oldSubscriber != null) {
            oldSubscriber.unsubscribe();
            mSubscriptions.remove(SUB_RESCUE_MEMBER);
        }

        Subscription subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.queryChannel(channelId);
            }
        })
                .flatMap(new Func1<Channel, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(Channel channel) {
                        return mAccountManager.rescueChannel(channel, userId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()) // onNext will be called in main thread
                .subscribeOn(Schedulers.io()) // subscribe will be called in thread IO
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e(TAG, "rescueMember() failed: ", throwable);
                    }
                });
        mSubscriptions.put(SUB_RESCUE_MEMBER, subscription);
    }
}
