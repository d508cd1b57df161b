/*
 * Adds an option to a vote post and reports the outcome to the attached view. It calls
 * AccountManager.createVoteOption off the main thread, then hands the returned id or the error to
 * the view. Only one request runs at a time: each call cancels the request stored under
 * SUB_CREATE_VOTE_OPTION in the shared mSubscriptions map before storing its own.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.ui.mvpview.AddVoteChoiceMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class AddVoteChoicePresenter extends BasePresenter<AddVoteChoiceMvpView> {
    private static final String TAG = AddVoteChoicePresenter.class.getSimpleName();

    /**
     * Key under which the running request is kept in mSubscriptions.
     */
    public static final String SUB_CREATE_VOTE_OPTION = "create_vote_option";

    private final AccountManager mAccountManager;

    @Inject
    AddVoteChoicePresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    public void createVoteOption(final long postId, final String text) {
        // With no view attached, nothing is started, because no result could be delivered.
        if (!isViewAttached()) {
            return;
        }

        // A second call while a request is in flight cancels the first, so only the latest call's
        // result reaches the view.
        Subscription subscription = mSubscriptions.get(SUB_CREATE_VOTE_OPTION);
        if (subscription != null) {
            subscription.unsubscribe();
            mSubscriptions.remove(SUB_CREATE_VOTE_OPTION);
        }

        // defer builds the AccountManager call only on subscription, so it runs on the io
        // scheduler set by subscribeOn. Results come back on the Android main thread, where the
        // view can be updated.
        subscription = Observable
                .defer(new Func0<Observable<String>>() {
                    @Override
                    public Observable<String> call() {
                        return mAccountManager.createVoteOption(postId, text);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String id) {
                        // The view may detach while the request runs, so it is checked again
                        // before use.
                        if (!isViewAttached()) {
                            return;
                        }
                        getMvpView().onAddOptionSuccess(id);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The error is logged even when no view is left to show it.
                        Log.e(TAG, "createVoteOption() failed: ", e);

                        if (!isViewAttached()) {
                            return;
                        }
                        getMvpView().showError(e);
                    }
                });

        // Stored so the next call can find and cancel it.
        mSubscriptions.put(SUB_CREATE_VOTE_OPTION, subscription);

    }

}
