/*
 * Loads the two lists the search form filters by, users and channels, and hands each one to the
 * attached view when it arrives. init starts both queries through load, which runs them on the IO
 * scheduler and delivers results on the main thread. Each subscription is filed under its own key
 * in the base presenter's subscription map, so a second init replaces the first rather than adding
 * to it.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.data.model.User;
import com.zalvono.dschat.ui.mvpview.AdvancedSearchMvpView;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Supplies the advanced search form with the users (people and chat bots) and the searchable
 * channels it offers as filters, each loaded once from the database.
 */
public class AdvancedSearchPresenter extends BasePresenter<AdvancedSearchMvpView> {
    private static final String TAG = AdvancedSearchPresenter.class.getSimpleName();
    private static final String SUB_USERS = "queryUsers";
    private static final String SUB_CHANNELS = "queryChannels";

    private final AccountManager mAccountManager;

    @Inject
    public AdvancedSearchPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    public void init() {
        // With no view attached nothing is queried. The view is checked again in each callback
        // because it may detach while a query is running.
        if (!isViewAttached()) return;
        load(SUB_USERS, mAccountManager.queryHumansAndChatBots(), new Action1<List<User>>() {
            @Override
            public void call(List<User> users) {
                if (isViewAttached()) getMvpView().showUsers(users);
            }
        });
        load(SUB_CHANNELS, mAccountManager.querySearchableChannels(), new Action1<List<Channel>>() {
            @Override
            public void call(List<Channel> channels) {
                if (isViewAttached()) getMvpView().showChannels(channels);
            }
        });
    }

    private <T> void load(String key, Observable<T> source, Action1<T> onNext) {
        // Cancelling the earlier subscription under the same key keeps a repeated init from
        // delivering a list twice.
        Subscription previous = mSubscriptions.remove(key);
        if (previous != null) previous.unsubscribe();
        // take(1) ends the subscription after the first list, so later database changes are not
        // pushed to the form.
        mSubscriptions.put(key, source.take(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onNext, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Log.e(TAG, "init() failed: ", e);
                        if (isViewAttached()) getMvpView().showError(e);
                    }
                }));
    }
}
