/*
 * Loads User records for a list of user ids off the main thread and hands them to the attached
 * NamedMemberMvpView. loadMembers cancels any earlier load held under SUB_FETCH_MEMBERS in
 * mSubscriptions, starts the query lazily through AccountManager.observeMembers, optionally drops
 * users without a public key, and delivers each resulting list or error to the view on the main
 * thread. Results and errors are dropped if no view is attached by the time they arrive.
 */
package com.zalvono.dschat.ui.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.NamedMemberMvpView;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Presenter that loads members for a {@link NamedMemberMvpView}.
 */

public class NamedMemberPresenter extends BasePresenter<NamedMemberMvpView> {

    /**
     * Key in mSubscriptions for the running member load; only one load is live at a time, so a new
     * call replaces the previous one.
     */
    public static final String SUB_FETCH_MEMBERS = "fetchMembers";

    private static final String TAG = NamedMemberPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    @Inject
    public NamedMemberPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(NamedMemberMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Load a list of members.
     *
     * @param userIds a list which contains all the user IDs
     * @param encrypt true for preparing the list of members for encrypted channel.
     */
    public void loadMembers(final List<Integer> userIds, final boolean encrypt) {
        // A null or empty id list returns at once, so any earlier load keeps running and the view
        // gets no callback from this call.
        if (null == userIds || userIds.isEmpty()) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }

        // Unsubscribing first stops a slower earlier query from delivering its list after a newer
        // one has been requested.
        Subscription subscription = mSubscriptions.get(SUB_FETCH_MEMBERS);
        if (null != subscription) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_MEMBERS);
        }

        // defer postpones observeMembers until subscription, so the query itself starts on the io
        // scheduler chosen by subscribeOn rather than on the calling thread.
        subscription = Observable.defer(new Func0<rx.Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeMembers(userIds);
            }
        })
                .map(new Func1<List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> users) {
                        // For encrypted channels only users with a non-null, non-empty public key
                        // are kept; for example, users whose keys are "k1", "" and null yield a
                        // one-element list. Observable.from over an in-memory list completes
                        // synchronously and toList always emits exactly one list, empty if nothing
                        // passes, so the blocking call does not wait on another thread.
                        if (encrypt) {
                            return Observable.from(users)
                                    .filter(new Func1<User, Boolean>() {
                                        @Override
                                        public Boolean call(User user) {
                                            /* Filter out user without public key */
                                            return !TextUtils.isEmpty(user.publicKey());
                                        }
                                    })
                                    .toList().toBlocking().firstOrDefault(Collections.<User>emptyList());
                        }
                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        // The view may have been detached while the query ran, so attachment is
                        // checked again here on the main thread.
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

        mSubscriptions.put(SUB_FETCH_MEMBERS, subscription);
    }
}
