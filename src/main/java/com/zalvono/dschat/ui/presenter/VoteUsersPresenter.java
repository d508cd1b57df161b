/*
 * Backs a screen that lists users tied to a vote. observeUsers streams the users with the given
 * ids from AccountManager to the attached VoteUsersMvpView, and fetchMembers asks AccountManager
 * for a channel's members but ignores the value it emits, reacting only to failures by logging
 * them. Each call is tracked in the inherited mSubscriptions map under its own key and replaces
 * any earlier subscription with that key. Both calls do nothing unless a view is attached, and
 * results are delivered on the Android main thread.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Members;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.VoteUsersMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class VoteUsersPresenter extends BasePresenter<VoteUsersMvpView> {

    private static final String TAG = VoteUsersPresenter.class.getSimpleName();

    private final AccountManager mAccountManager;

    public static final String SUB_OBSERVE_MEMBERS = "observeMembers";
    public static final String SUB_FETCH_MEMBERS = "fetchMembers";

    @Inject
    public VoteUsersPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Only delegates to BasePresenter; kept as the spot for view-specific setup.
     */
    @Override
    public void attachView(VoteUsersMvpView mvpView) {
        super.attachView(mvpView);
    }

    /**
     * Only delegates to BasePresenter; any cleanup of mSubscriptions happens there, if at all.
     */
    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Observe users by ids
     */
    public void observeUsers(final List<Integer> userIds) {
        // When no view is attached the call is dropped and the old subscription, if any, is left
        // running.
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_OBSERVE_MEMBERS);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_OBSERVE_MEMBERS);
            }

            // defer makes observeMembers run on the io thread chosen by subscribeOn, not on the
            // caller's thread.
            subscription = Observable.defer(new Func0<Observable<List<User>>>() {
                @Override
                public Observable<List<User>> call() {
                    return mAccountManager.observeMembers(userIds);
                }
            }).observeOn(AndroidSchedulers.mainThread())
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
                  public void call(Throwable throwable) {
                      Log.e(TAG, "observeMembers() failed: ", throwable);
                      // Unlike fetchMembers, a failure here is reported to the view as well as
                      // logged.
                      if (isViewAttached()) {
                          getMvpView().showError(throwable);
                      }
                  }
              });
            mSubscriptions.put(SUB_OBSERVE_MEMBERS, subscription);
        }
    }

    /**
     * Fetch members of the channel
     */
    public void fetchMembers(final int channelId) {
        if (isViewAttached()) {
            Subscription subscription = mSubscriptions.get(SUB_FETCH_MEMBERS);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_FETCH_MEMBERS);
            }

            // Actions.empty discards the Members value; success has no visible effect here, and
            // only a failure is logged, without informing the view.
            subscription = Observable.defer(new Func0<Observable<Members>>() {
                @Override
                public Observable<Members> call() {
                    return mAccountManager.fetchChannelMembers(channelId);
                }
            }).observeOn(AndroidSchedulers.mainThread())
              .subscribeOn(Schedulers.io())
              .subscribe(Actions.empty(), new Action1<Throwable>() {
                  @Override
                  public void call(Throwable throwable) {
                      Log.e(TAG, "fetchMembers() failed: ", throwable);
                  }
              });
            mSubscriptions.put(SUB_FETCH_MEMBERS, subscription);
        }
    }
}
