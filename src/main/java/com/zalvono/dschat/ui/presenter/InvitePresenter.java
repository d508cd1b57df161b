/*
 * Drives the invite screen: it shows a channel, lists the users who are not yet members, and
 * invites the chosen users, encrypting the channel key for each of them when the channel is
 * encrypted. queryChannel loads the channel and chains into observeChannelMembers, which fetches
 * the members and then watches the member ids. Each id list feeds observeMembersExcept, which
 * streams the remaining users to the view. All work runs on the io scheduler with results on the
 * main thread, and every stage keeps one subscription under its own key in mSubscriptions,
 * cancelling the earlier one when it restarts. Errors are logged and shown on the view while it is
 * attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.InviteMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class InvitePresenter extends BasePresenter<InviteMvpView> {

    private static final String TAG = InvitePresenter.class.getSimpleName();
    private static final String SUB_QUERY_CHANNEL = "queryChannel";
    private static final String SUB_OBSERVE_MEMBERS = "observeMembers";
    private static final String SUB_OBSERVE_USERS = "observeUsers";
    public static final String SUB_INVITE = "invite";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    InvitePresenter(final AccountManager accountManager, final PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void attachView(InviteMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Runs whether or not a view is attached. The member observation is started from each result,
     * but observeChannelMembers itself returns early when no view is attached.
     */
    public void queryChannel(final int channelId) {
        Subscription subscription = mSubscriptions.get(SUB_QUERY_CHANNEL);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_CHANNEL);
        }

        // observeOn placed before subscribeOn still works: subscribeOn moves the subscription, and
        // with it the deferred query, to io wherever it appears, while observeOn moves the
        // emissions after it to the main thread.
        subscription = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.queryChannel(channelId);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<Channel>() {
            @Override
            public void call(Channel channel) {
                if (isViewAttached()) {
                    getMvpView().showChannel(channel);
                }

                // Each emitted channel restarts the member observation, which cancels the previous
                // one through its key.
                observeChannelMembers(channel);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "queryChannel() failed: ", e);
                if (isViewAttached()) {
                    getMvpView().showError(e);
                }
            }
        });

        mSubscriptions.put(SUB_QUERY_CHANNEL, subscription);
    }

    /**
     * Returns without doing anything if the view has detached.
     */
    private void observeChannelMembers(final Channel channel) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_OBSERVE_MEMBERS);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_OBSERVE_MEMBERS);
            }

            subscription = Observable.defer(new Func0<Observable<Members>>() {
                @Override
                public Observable<Members> call() {
                    return mAccountManager.fetchChannelMembers(channel.channelId());
                }
            })
            .flatMap(new Func1<Members, Observable<List<Integer>>>() {
                // The id observation starts only after fetchChannelMembers emits. If that fetch
                // emits nothing, no ids ever arrive and the view gets no users.
                @Override
                public Observable<List<Integer>> call(Members members) {
                    return mAccountManager.observeChannelMemberIds(channel.channelId());
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<List<Integer>>() {
                @Override
                public void call(List<Integer> userIds) {
                    // An empty id list is skipped, so the previous user observation stays active
                    // and the view is not updated.
                    if (!userIds.isEmpty()) {
                        observeMembersExcept(userIds, channel.encrypted());
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    Log.e(TAG, "observeChannelMembers() failed: ", e);
                    if (isViewAttached()) {
                        getMvpView().showError(e);
                    }
                }
            });

            mSubscriptions.put(SUB_OBSERVE_MEMBERS, subscription);
        }
    }

    /**
     * Every new id list replaces the user observation, so the excluded set follows membership
     * changes. The encrypted flag is passed through to the account manager unchanged.
     */
    private void observeMembersExcept(final List<Integer> userIds, final boolean encrypted) {
        Subscription subscription = mSubscriptions.get(SUB_OBSERVE_USERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_USERS);
        }

        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeMembersExcept(userIds, encrypted);
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe(new Action1<List<User>>() {
            @Override
            public void call(List<User> users) {
                if (isViewAttached()) {
                    getMvpView().showUsers(users);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable e) {
                Log.e(TAG, "observeMembersExcept() failed: ", e);
                if (isViewAttached()) {
                    getMvpView().showError(e);
                }
            }
        });

        mSubscriptions.put(SUB_OBSERVE_USERS, subscription);
    }

    /**
     * Does nothing when no view is attached. The steps run in order on the io thread: reload the
     * channel, optionally archive it, build the encrypted key list, and then send the invite.
     */
    public void invite(final int channelId, final List<User> users, final boolean needArchive) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_INVITE);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_INVITE);
            }

            subscription = Observable.defer(new Func0<Observable<Channel>>() {
                @Override
                public Observable<Channel> call() {
                    return mAccountManager.queryChannel(channelId);
                }
            })
            .map(new Func1<Channel, Channel>() {
                @Override
                public Channel call(final Channel channel) {
                    // When needArchive is set, archiving blocks this io thread until
                    // archiveChannel emits its first value, so the invite is sent only after
                    // archiving. If that observable completes without emitting, first() throws and
                    // the error reaches the error callback.
                    if (needArchive) {
                        mAccountManager.archiveChannel(channelId)

                                .toBlocking()

                                .first();
                    }

                    return channel;
                }
            })
            .flatMap(new Func1<Channel, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(final Channel channel) {
                    // Stays null for unencrypted channels, and inviteNamed receives null in that
                    // case.
                    List<String> channelKeyEncs = null;
                    if (channel.encrypted()) {
                        SodiumHelper sodiumHelper = new SodiumHelper();
                        SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
                        // RxJava routes an exception thrown inside flatMap to the error callback
                        // below, so the view receives the NoKeyPairException.
                        if (keyPair == null) {
                            throw new NoKeyPairException(null);
                        }
                        String publicKey = keyPair.publicKey();
                        String privateKey = keyPair.privateKey();
                        // The channel key is decrypted once with this account's key pair and then
                        // encrypted separately with each invited user's public key.
                        final byte[] channelKey = sodiumHelper
                            .decryptChannelKey(channel.channelKeyEnc(), publicKey, privateKey);
                        // toList emits exactly one list in the order of users; for example, two
                        // users give a two-element list in the same order. An empty users list
                        // gives an empty list, so the null default is not reached.
                        channelKeyEncs = Observable.from(users)
                            .map(new Func1<User, String>() {
                                @Override
                                public String call(User user) {
                                    SodiumHelper sodiumHelper = new SodiumHelper();
                                    return sodiumHelper.encryptChannelKey(channelKey, user.publicKey());
                                }
                            })
                            .toList()

                            .toBlocking()

                            .firstOrDefault(null);
                    }
                    return mAccountManager.inviteNamed(channelId, users, channelKeyEncs);
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean result) {
                    if (isViewAttached()) {
                        getMvpView().inviteSuccess();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable e) {
                    Log.e(TAG, "invite() failed: ", e);
                    if (isViewAttached()) {
                        getMvpView().showError(e);
                    }
                }
            });

            mSubscriptions.put(SUB_INVITE, subscription);
        }
    }
}
