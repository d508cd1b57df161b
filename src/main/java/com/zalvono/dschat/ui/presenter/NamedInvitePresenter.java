/*
 * Finds users that can be invited and shows them in a NamedInviteMvpView. loadMembersExcept runs a
 * single member query, stored under SUB_QUERY_MEMBERS in the mSubscriptions map inherited from
 * BasePresenter. It cancels any earlier query first, so only the latest request can reach the
 * view. The query excludes the current user, asks AccountManager for members on the io scheduler,
 * and drops users without a public key when encrypt is set. It then delivers users or an error on
 * the main thread, but only while a view is still attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.local.PreferencesHelper;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.NamedInviteMvpView;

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
 * A Presenter for The class implements NamedInviteMvpView
 */
public class NamedInvitePresenter extends BasePresenter<NamedInviteMvpView> {

    /**
     * Because every load reuses this key, starting a new load replaces and cancels the previous
     * one.
     */
    public static final String SUB_QUERY_MEMBERS = "queryMembers";

    private static final String TAG = NamedInvitePresenter.class.getSimpleName();

    private final AccountManager mAccountManager;
    private final PreferencesHelper mPreferencesHelper;

    @Inject
    public NamedInvitePresenter(AccountManager accountManager,
                            PreferencesHelper preferencesHelper) {
        mAccountManager = accountManager;
        mPreferencesHelper = preferencesHelper;
    }

    @Override
    public void attachView(NamedInviteMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }


    /**
     * load users who are not in exceptions; the current user is added to exceptions
     */
    public void loadMembersExcept(final List<Integer> exceptions, final boolean encrypt) {
        // With no view attached there is nowhere to show results, so no query is started.
        if (!isViewAttached()) {
            return;
        }

        // A query that is still running is cancelled and removed, so its late result cannot
        // overwrite the newer one.
        Subscription subscription = mSubscriptions.get(SUB_QUERY_MEMBERS);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_QUERY_MEMBERS);
        }

        // defer postpones reading the user id and building the AccountManager stream until
        // subscription, and subscribeOn below makes that work run on the io scheduler.
        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                int myUserId = mPreferencesHelper.getMyUserId();
                // This changes the caller's list, so the list must be modifiable. Reusing one list
                // across calls adds the id again each time.
                exceptions.add(myUserId);

                return mAccountManager.observeMembersExcept(exceptions, encrypt);
            }
        })
                .map(new Func1<List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> users) {
                        // Without encryption, every user that AccountManager returned is passed
                        // through unchanged.
                        if (!encrypt) {
                            return users;
                        }

                        // Only users with a non-empty publicKey are kept; for example, three users
                        // with one empty key give a list of two. toBlocking does not wait on
                        // another thread, because Observable.from over an in-memory list emits
                        // synchronously.
                        return Observable.from(users).filter(new Func1<User, Boolean>() {
                            @Override
                            public Boolean call(User user) {
                                return !TextUtils.isEmpty(user.publicKey());
                            }
                        }).toList().toBlocking().firstOrDefault(Collections.<User>emptyList());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        // The view may have detached while the query ran, so attachment is checked
                        // again before delivery.
                        if (isViewAttached()) {
                            getMvpView().showUsers(users);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The failure is always logged, but it is shown only if a view is still
                        // attached.
                        Log.e(TAG, "loadMembersExcept() failed: ", e);
                        if (isViewAttached()) {
                            getMvpView().showError(e);
                        }
                    }
                });
        // The subscription is stored under the key so the next call can cancel it.
        mSubscriptions.put(SUB_QUERY_MEMBERS, subscription);
    }
}
