/*
 * Drives a channel member list view from AccountManager data using RxJava. observeMembers
 * subscribes to a member stream for a channel, drops deleted or disabled users, and pushes each
 * list to the view on the main thread. fetchMembers runs a fetch whose result is discarded and
 * whose errors are only logged. Each method keeps at most one live subscription under its own key
 * in the inherited mSubscriptions map, cancelling the previous one before starting again. Both
 * methods do nothing unless a view is attached, and every callback checks again because the view
 * can detach while work is in flight.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.SimpleMemberMvpView;

import java.util.Iterator;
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

public class SimpleMemberPresenter extends BasePresenter<SimpleMemberMvpView> {
    private static final String TAG = SimpleMemberPresenter.class.getSimpleName();
    public static final String SUB_OBSERVE_MEMBERS = "observeMembers";
    public static final String SUB_FETCH_MEMBERS = "fetchMembers";

    private final AccountManager mAccountManager;

    @Inject
    public SimpleMemberPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(SimpleMemberMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Calling again, for example with a different channelId, cancels the earlier stream first, so
     * two channels never feed the same view.
     */
    public void observeMembers(final int channelId) {
        if (!isViewAttached()) return;

        // unsubscribe last
        Subscription subMembers = mSubscriptions.get(SUB_OBSERVE_MEMBERS);
        if (subMembers != null) {
            subMembers.unsubscribe();
            mSubscriptions.remove(SUB_OBSERVE_MEMBERS);
        }

        // defer delays the AccountManager call until subscription, so it runs on the io scheduler
        // rather than on the caller's thread, while results come back on the main thread.
        subMembers = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.observeChannelMembers(channelId);
            }
        })
                .map(new Func1<List<User>, List<User>>() {
                    @Override
                    public List<User> call(List<User> users) {
                        // Filters the emitted list in place: [A, B deleted, C disabled] becomes
                        // [A]. The list must support iterator removal, otherwise the
                        // UnsupportedOperationException goes to the error callback. An empty list
                        // passes through and is still shown.
                        for (Iterator<User> iterator = users.iterator(); iterator.hasNext();) {
                            User user = iterator.next();
                            if (user.isDeleted() || user.isDisabled()) {
                                iterator.remove();
                            }
                        }
                        return users;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                    @Override
                    public void call(final List<User> members) {
                        if (!isViewAttached()) return;
                        getMvpView().showUsers(members);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "observeMembers() failed: ", e);
                        if (!isViewAttached()) return;
                        getMvpView().showError(e);
                    }
                });
        mSubscriptions.put(SUB_OBSERVE_MEMBERS, subMembers);
    }

    public void fetchMembers(final int channelId) {
        if (!isViewAttached()) return;

        // unsubscribe last
        Subscription subMembers = mSubscriptions.get(SUB_FETCH_MEMBERS);
        if (subMembers != null) {
            subMembers.unsubscribe();
            mSubscriptions.remove(SUB_FETCH_MEMBERS);
        }

        // Only the side effects of the fetch matter here. The emitted Members are dropped by
        // Actions.empty(), and a failure is logged but never shown to the view.
        subMembers = Observable.defer(new Func0<Observable<Members>>() {
            @Override
            public Observable<Members> call() {
                return mAccountManager.fetchChannelMembers(channelId);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "fetchMembers() failed: ", e);
                    }
                });
        mSubscriptions.put(SUB_FETCH_MEMBERS, subMembers);
    }
}
