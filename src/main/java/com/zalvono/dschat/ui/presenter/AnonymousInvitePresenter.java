/*
 * Drives the anonymous-invite screen. It loads and sorts invitable users and conversations, and
 * asks whether disabled users were talked to. It also looks up an existing channel for a member
 * set, finds members lacking a public key, sends an encryption notice and creates a new anonymous
 * channel. Each of the six request methods follows one pattern: return if no view is attached,
 * cancel and drop the previous subscription stored under its own key in mSubscriptions, then run
 * deferred work on the io scheduler and deliver the outcome on the main thread. Results and errors
 * reach the view only if it is still attached when they arrive.
 */
package com.zalvono.dschat.ui.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.exception.NoKeyPairException;
import com.zalvono.dschat.data.key.SyKeyPair;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.Anonymous;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.Conversation;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.AnonymousInviteMvpView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

public class AnonymousInvitePresenter extends BasePresenter<AnonymousInviteMvpView> {

    private static final String TAG = AnonymousInvitePresenter.class.getSimpleName();

    /**
     * Each key names one slot in mSubscriptions and doubles as the log prefix. Storing under a key
     * cancels whatever was there first, so each operation has at most one request in flight and an
     * older, slower result cannot overwrite a newer one.
     */
    public static final String SUB_LOAD_MEMBERS = "loadMembers";
    public static final String SUB_CHECK_TALKED_TO_DISABLED = "checkHasTalkedToDisabledUsers";
    public static final String SUB_CHECK_ENCRYPT_DISABLED = "checkEncryptWithDisabledUsers";
    public static final String SUB_CHECK_ENCRYPT_MEMBERS = "checkEncryptMembers";
    public static final String SUB_NOTIFY_ENCRYPT = "notifyEncrypt";
    public static final String SUB_INITIATE = "initiate";

    /**
     * Source of every query here except checkEncryptMembers. Each call is wrapped in
     * Observable.defer, so it runs only on subscription, on the io thread.
     */
    private final AccountManager mAccountManager;
    /**
     * Supplies the current user's id and key pair. It is read on the caller's thread in
     * checkEncryptWithDisabledUsers and in initiate's key check, and on the io thread inside
     * initiate's deferred source.
     */
    private final PreferencesHelper mPreferencesHelper;

    /**
     * Both dependencies come from the injection framework; the constructor is package-private.
     */
    @Inject
    AnonymousInvitePresenter(AccountManager accountManager, PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void attachView(AnonymousInviteMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Subscribes to observeAnonymous and passes each emitted list, after sorting, to
     * showAnonymous. If the source emits again, each new list is sorted and delivered too, until
     * the next loadMembers call cancels this subscription.
     */
    public void loadMembers() {
        if (!isViewAttached()) {
            return;
        }

        Subscription oldSub = mSubscriptions.get(SUB_LOAD_MEMBERS);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_MEMBERS);
        }

        // defer postpones observeAnonymous until subscription, so the call happens on the io
        // thread chosen by subscribeOn rather than on the caller's thread.
        Subscription newSub = Observable.defer(new Func0<Observable<List<Anonymous>>>() {
            @Override
            public Observable<List<Anonymous>> call() {
                return mAccountManager.observeAnonymous();
            }
        })
                .map(new Func1<List<Anonymous>, List<Anonymous>>() {
                    @Override
                    public List<Anonymous> call(List<Anonymous> data) {
                        // Users first (by name), then conversations (by title, unencrypted before encrypted)
                        Collections.sort(data, new Comparator<Anonymous>() {
                            @Override
                            public int compare(Anonymous l, Anonymous r) {
                                if (l instanceof User && r instanceof Conversation) {
                                    return -1;
                                }
                                if (l instanceof Conversation && r instanceof User) {
                                    return 1;
                                }

                                if (l instanceof User && r instanceof User) {
                                    return ((User) l).username().compareToIgnoreCase(((User) r).username());
                                }
                                if (l instanceof Conversation && r instanceof Conversation) {
                                    final Conversation lc = (Conversation) l;
                                    final Conversation rc = (Conversation) r;
                                    int result = lc.toString().compareToIgnoreCase(rc.toString());
                                    if (result == 0 && lc.isEncrypted() != rc.isEncrypted()) {
                                        result = lc.isEncrypted() ? 1 : -1;
                                    }
                                    return result;
                                }

                                // Any other pairing, such as an Anonymous that is neither User nor
                                // Conversation, compares as equal.
                                return 0;
                            }
                        });

                        return data;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<Anonymous>>() {
                    @Override
                    public void call(List<Anonymous> data) {
                        // Checked again because the view may have detached while the io work ran.
                        if (isViewAttached()) {
                            getMvpView().showAnonymous(data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, SUB_LOAD_MEMBERS + "() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_LOAD_MEMBERS, newSub);
    }

    /**
     * Runs hasTalkedToDisabledUsers and passes each emitted Boolean to showDisabledDropdown;
     * failures are logged and sent to showError.
     */
    public void checkHasTalkedToDisabledUsers() {
        if (!isViewAttached()) {
            return;
        }

        Subscription oldSub = mSubscriptions.get(SUB_CHECK_TALKED_TO_DISABLED);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_TALKED_TO_DISABLED);
        }

        Subscription newSub = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.hasTalkedToDisabledUsers();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean yes) {
                        if (isViewAttached()) {
                            getMvpView().showDisabledDropdown(yes);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, SUB_CHECK_TALKED_TO_DISABLED + "() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_CHECK_TALKED_TO_DISABLED, newSub);
    }

    /**
     * Looks up a channel for the chosen users plus the current user with the given encryption
     * flag, and hands the possibly null result to queryChannelResult. A null or empty users list
     * returns before the view check and leaves any earlier lookup running.
     */
    public void checkEncryptWithDisabledUsers(List<User> users, final boolean shouldEncrypt) {
        if (users == null || users.isEmpty()) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        Subscription oldSub = mSubscriptions.get(SUB_CHECK_ENCRYPT_DISABLED);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_ENCRYPT_DISABLED);
        }

        // Example: users with ids 5 and 7 while my id is 3 give [5, 7, 3]. If 3 is already present
        // it is not added again; duplicates among users themselves are kept as given.
        final List<Integer> userIds = new ArrayList<>();
        for (User user : users) {
            userIds.add(user.userId());
        }
        // Make sure my own user id is part of the queried members
        if (!userIds.contains(mPreferencesHelper.getMyUserId())) {
            userIds.add(mPreferencesHelper.getMyUserId());
        }

        // userIds and shouldEncrypt are captured, so the query uses the list exactly as built
        // above.
        Subscription newSub = Observable.defer(new Func0<Observable<Channel>>() {
            @Override
            public Observable<Channel> call() {
                return mAccountManager.queryChannel(userIds, shouldEncrypt);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Channel>() {
                    @Override
                    public void call(Channel data) {
                        if (isViewAttached()) {
                            getMvpView().queryChannelResult(data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, SUB_CHECK_ENCRYPT_DISABLED + "() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_CHECK_ENCRYPT_DISABLED, newSub);
    }

    /**
     * Collects the users whose publicKey is null or empty per TextUtils.isEmpty, and calls
     * showNoPublicKeyUsers with that list even when it is empty. Example: A with a key, B with
     * null and C with an empty key give [B, C]. users is iterated on the io thread without a copy.
     */
    public void checkEncryptMembers(final List<User> users) {
        if (users == null || users.isEmpty()) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        Subscription oldSub = mSubscriptions.get(SUB_CHECK_ENCRYPT_MEMBERS);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_CHECK_ENCRYPT_MEMBERS);
        }

        Subscription newSub = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return Observable.from(users)
                        .filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return TextUtils.isEmpty(user.publicKey());
                            }
                        })
                        .toList();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> data) {
                        if (isViewAttached()) {
                            getMvpView().showNoPublicKeyUsers(data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, SUB_CHECK_ENCRYPT_MEMBERS + "() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        mSubscriptions.put(SUB_CHECK_ENCRYPT_MEMBERS, newSub);
    }

    /**
     * Sends the encryption notice for userIds and ignores the emitted value. Failures are only
     * logged and never reach the view. Null or empty ids return at once.
     */
    public void notifyEncrypt(final List<Integer> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        Subscription oldSub = mSubscriptions.get(SUB_NOTIFY_ENCRYPT);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_NOTIFY_ENCRYPT);
        }

        Subscription newSub = Observable.defer(new Func0<Observable<Boolean>>() {
            @Override
            public Observable<Boolean> call() {
                return mAccountManager.notifyEncrypt(userIds);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, SUB_NOTIFY_ENCRYPT + "() failed: ", e);
                    }
                });

        mSubscriptions.put(SUB_NOTIFY_ENCRYPT, newSub);
    }

    /**
     * Creates a conversation with the given users plus the current user, refreshes the channel
     * list, then reports the new channel id through initiateSuccess. users must be non-null,
     * because the ArrayList copy constructor throws NullPointerException on null. An empty list
     * still proceeds, with only the current user.
     */
    public void initiate(List<User> users, final boolean shouldEncrypt) {
        if (!isViewAttached()) {
            return;
        }

        // Copied so that adding the current user later leaves the caller's list untouched. The
        // copy is shallow, so the User objects are shared.
        final List<User> finalUsers = new ArrayList<>(users);

        // Encrypted creation needs a private key. Without one, the view gets NoKeyPairException
        // synchronously on the caller's thread and no request starts. This return comes before the
        // previous initiate is cancelled, so an earlier one keeps running.
        if (shouldEncrypt) {
            SyKeyPair keyPair = mPreferencesHelper.getKeyPair();
            if (SyKeyPair.noPrivateKey(keyPair)) {
                if (isViewAttached()) {
                    getMvpView().showError(new NoKeyPairException(keyPair));
                }
                return;
            }
        }

        Subscription oldSub = mSubscriptions.get(SUB_INITIATE);
        if (oldSub != null) {
            oldSub.unsubscribe();
            mSubscriptions.remove(SUB_INITIATE);
        }

        // The steps run in order: queryMember for my id, then initiateAnonymous, then
        // fetchChannels. An error at any step skips the rest and goes to showError.
        Subscription newSub = Observable.defer(new Func0<Observable<User>>() {
            @Override
            public Observable<User> call() {
                int myUserId = mPreferencesHelper.getMyUserId();
                return mAccountManager.queryMember(myUserId);
            }
        }).flatMap(new Func1<User, Observable<Integer>>() {
            @Override
            public Observable<Integer> call(User self) {
                // contains relies on User.equals, so self is added only when no equal user is
                // already listed. finalUsers is mutated here on the io thread.
                if (!finalUsers.contains(self)) {
                    finalUsers.add(self);
                }
                return mAccountManager.initiateAnonymous(finalUsers, shouldEncrypt);
            }
        })
                .flatMap(new Func1<Integer, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(final Integer channelId) {
                        // Refresh the channel list, then pass the new channel id on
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
                            getMvpView().initiateSuccess(channelId);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, SUB_INITIATE + "() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });

        // Stored under SUB_INITIATE so a later initiate call can cancel this chain partway
        // through.
        mSubscriptions.put(SUB_INITIATE, newSub);
    }

}
