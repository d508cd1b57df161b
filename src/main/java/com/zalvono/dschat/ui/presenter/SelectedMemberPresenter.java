/*
 * Fetches users for a list of ids from AccountManager on an io thread and hands them to
 * SelectedMemberMvpView on the main thread. loadMembers keeps at most one request tracked under
 * SUB_LOAD_MEMBERS. A new call cancels the previous one first, so only the latest id list can
 * reach showUsers. Results and errors go to the view only while it is attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.SelectedMemberMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class SelectedMemberPresenter extends BasePresenter<SelectedMemberMvpView> {

    public static final String TAG = SelectedMemberPresenter.class.getSimpleName();
    public static final String SUB_LOAD_MEMBERS = "loadMembers";

    private final AccountManager mAccountManager;

    @Inject
    public SelectedMemberPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    /**
     * Both lifecycle overrides only delegate to BasePresenter.
     */
    @Override
    public void attachView(SelectedMemberMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * uids is captured by the deferred call and read only when that call runs, on the io thread.
     */
    public void loadMembers(final List<Integer> uids){

        if (!isViewAttached()) return;

        Subscription subscription = mSubscriptions.get(SUB_LOAD_MEMBERS);

        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_LOAD_MEMBERS);
        }

        // defer keeps fetchUsers from being called until subscription, which subscribeOn moves
        // onto Schedulers.io(); observeOn delivers the list and any error on the main thread.
        subscription = Observable.defer(new Func0<Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call() {
                return mAccountManager.fetchUsers(uids);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<User>>() {
                               @Override
                               public void call(List<User> users) {
                                   if (isViewAttached()) getMvpView().showUsers(users);
                               }
                           }, new Action1<Throwable>() {
                               @Override
                               public void call(Throwable error) {
                                   // Errors are always logged, and shown through showError only if
                                   // a view is attached.
                                   Log.e(TAG, "loadMembers() failed: ", error);
                                   if (isViewAttached()) getMvpView().showError(error);
                               }
                           }
                );

        mSubscriptions.put(SUB_LOAD_MEMBERS, subscription);
    }

}
