/*
 * Drives the screen that creates a named channel. createChannel chains server calls on the io
 * scheduler: it creates the channel, joins it (with this user's encrypted copy of a channel key
 * when end-to-end), invites the chosen users, refreshes the channel list and reports the new id
 * through createSuccess. For end-to-end channels the key is generated locally: this user's copy is
 * encrypted before any request, and each invitee's copy during the invite step. loadMembers and
 * observeSelf feed the member list and the current user to the view, checkEncryptMembers finds
 * users without a public key, and notifyEncrypt's outcome only reaches the log.
 */
package com.zalvono.dschat.ui.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.local.SodiumHelper;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.CreateChannelMvpView;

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
import rx.schedulers.Schedulers;

public class NamedCreatePresenter extends BasePresenter<CreateChannelMvpView> {
    private static final String TAG = NamedCreatePresenter.class.getSimpleName();

    public static final String SUB_FETCH_MEMBERS = "fetchMembers";
    public static final String SUB_OBSERVE_USER = "observeDBUser";
    public static final String SUB_CREATE_NAMED = "createNamed";
    public static final String SUB_CHECK_ENCRYPT_MEMBERS = "checkEncryptMembers";
    public static final String SUB_NOTIFY_ENCRYPT = "notifyEncrypt";

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public NamedCreatePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attachView(CreateChannelMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Passes each User that observeDBUser emits to showSelf, reading the user id inside defer on
     * the io scheduler; unlike NamedChannelPresenter.observeUser it also shows failures, and it
     * needs no attached view to start.
     */
    public void observeSelf() {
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
                        Log.e(TAG, "observeDBUser() failed: ", throwable);
                        if (isViewAttached()) {
                            getMvpView().showError(throwable);
                        }
                    }
                });

        mSubscriptions.put(SUB_OBSERVE_USER, subscription);
    }

    /**
     * Creates a named channel and, when users is non-empty, invites them; isE2E decides whether a
     * channel key is generated and per-user keys are sent. It returns without any request when no
     * view is attached, or for an end-to-end channel when the stored key pair has no private key,
     * which is reported as NoKeyPairException.
     */
    public void createChannel(final String name,
                              final String displayName,
                              final String topic,
                              final boolean isE2E,
                              final List<User> users) {

        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_CREATE_NAMED);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_NAMED);
        }

        // The key and this user's encrypted copy are made on the calling thread before the chain
        // starts, so one key is shared by the join and every invite of this call.
        String channelKey = null;
        final String channelKeyHash;
        if (isE2E) {
            SyKeyPair myKeyPair = mPreferencesHelper.getKeyPair();
            // An end-to-end channel needs the private key, so a missing one stops here and the
            // view gets NoKeyPairException built from the stored pair.
            if (SyKeyPair.noPrivateKey(myKeyPair)) {
                if (isViewAttached()) {
                    getMvpView().showError(new NoKeyPairException(myKeyPair));
                }
                return;
            }
            SodiumHelper sodiumHelper = new SodiumHelper();
            channelKey = sodiumHelper.genChannelKey();
            // channelKeyHash is the new channel key encrypted with this user's public key;
            // joinNamed receives it below, and it stays null for a plain channel.
            channelKeyHash = sodiumHelper.encryptChannelKey(channelKey, myKeyPair.publicKey());
        } else {
            channelKeyHash = null;
        }
        // Anonymous classes can only capture effectively final locals, and channelKey is assigned
        // twice, so this final copy carries it into the invite step.
        final String channelKey2 = channelKey;
        subscription = Observable
                .defer(new Func0<Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call() {
                        // Runs at subscription on the io scheduler and yields the new channel's
                        // id, which each later step passes along.
                        return mAccountManager.createNamed(name, displayName, topic, isE2E);
                    }
                })
                .flatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(final Integer channelId) {
                        // The join result is mapped back to channelId, so the Boolean is dropped
                        // and the next step still sees the id; the invite step does the same.
                        return mAccountManager.joinNamed(channelId, channelKeyHash)
                                .map(new Func1<Boolean, Integer>() {
                                    @Override
                                    public Integer call(Boolean aBoolean) {
                                        return channelId;
                                    }
                                });
                    }
                })
                .flatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(final Integer channelId) {
                        // With a null or empty users list no invite is sent and the id goes
                        // straight on.
                        if (users != null && !users.isEmpty()) {
                            List<String> keys = null;
                            if (isE2E) {
                                // Builds one key per user, in the same order as users, by
                                // encrypting the shared channel key with that user's public key;
                                // e.g. users [A, B] give keys [key for A, key for B]. This blocks,
                                // but it runs on the chain's io thread. For a plain channel keys
                                // stays null.
                                keys = Observable.from(users)
                                        .map(new Func1<User, String>() {
                                            @Override
                                            public String call(User user) {
                                                SodiumHelper sodiumHelper = new SodiumHelper();
                                                return sodiumHelper.encryptChannelKey(
                                                        channelKey2, user.publicKey());
                                            }
                                        })
                                        .toList()
                                        .toBlocking()
                                        .firstOrDefault(null);
                            }
                            return mAccountManager.inviteNamed(channelId, users, keys)
                                    .map(new Func1<Boolean, Integer>() {
                                        @Override
                                        public Integer call(Boolean aBoolean) {
                                            return channelId;
                                        }
                                    });
                        }
                        return Observable.just(channelId);

                    }
                })
                .flatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(final Integer channelId) {
                        // Refreshes the channel list after creating, joining and inviting; the
                        // channels are dropped, and the id is what reaches createSuccess.
                        return mAccountManager.fetchChannels()
                                .map(new Func1<List<Channel>, Integer>() {
                                    @Override
                                    public Integer call(List<Channel> channels) {
                                        return channelId;
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer channelId) {
                        if (isViewAttached()) {
                            getMvpView().createSuccess(channelId);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Any failing step, from creating to refreshing, ends the chain here; steps
                    // that already succeeded are not undone.
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "createNamed() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_CREATE_NAMED, subscription);
    }

    /**
     * Shows the members for userIds as observeMembers emits them; a null or empty list calls
     * showEmpty directly without any request.
     */
    public void loadMembers(final List<Integer> userIds) {
        if (!isViewAttached()) {
            return;
        }

        if (userIds == null || userIds.isEmpty()) {
            getMvpView().showEmpty();
            return;
        }

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_FETCH_MEMBERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_MEMBERS);
        }

        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeMembers(userIds);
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
                        Log.e(TAG, "loadMembers() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_FETCH_MEMBERS, subscription);
    }

    /**
     * Reports which of userIds have no public key; null or empty input and a missing view both
     * return silently without a request.
     */
    public void checkEncryptMembers(final List<Integer> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_CHECK_ENCRYPT_MEMBERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_ENCRYPT_MEMBERS);
        }

        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.queryMembers(userIds);
            }
        })
                .map(new Func1<List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> users) {
                        // Keeps users whose publicKey is null or empty per TextUtils.isEmpty; e.g.
                        // A with a key, B with null and C with an empty key give [B, C]. The
                        // filtering blocks but runs on the io scheduler, and an empty result still
                        // reaches showNoPublicKeyUsers as an empty list.
                        return Observable.from(users)
                                .filter(new Func1<User, Boolean>() {
                                    @Override
                                    public Boolean call(User user) {
                                        return TextUtils.isEmpty(user.publicKey());
                                    }
                                })
                                .toList()
                                .toBlocking()
                                .firstOrDefault(Collections.<User>emptyList());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        if (isViewAttached()) {
                            getMvpView().showNoPublicKeyUsers(users);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "checkEncryptMembers() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_CHECK_ENCRYPT_MEMBERS, subscription);
    }

    /**
     * Sends notifyEncrypt for userIds and ignores the result; null or empty input or a missing
     * view returns without a request.
     */
    public void notifyEncrypt(final List<Integer> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        // Clean up the previous subscription
        Subscription subscription = mSubscriptions.get(SUB_NOTIFY_ENCRYPT);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_NOTIFY_ENCRYPT);
        }

        subscription = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.notifyEncrypt(userIds);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "notifyEncrypt() failed: ", e);
                    }
                });

        mSubscriptions.put(SUB_NOTIFY_ENCRYPT, subscription);
    }
}
