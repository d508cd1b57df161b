/*
 * Loads one channel for the post tab, using the cancel-and-replace subscription pattern under the
 * SUB_INIT key, and shows it if a view is still attached.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.ui.mvpview.TabPostMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Tab post presenter
 */
public class TabPostPresenter extends BasePresenter<TabPostMvpView> {
    private final static String TAG = TabPostPresenter.class.getSimpleName();

    static final private String SUB_INIT = "init";

    private final AccountManager mAccountManager;

    @Inject
    public TabPostPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(TabPostMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Only the latest channelId wins: an earlier query still stored under SUB_INIT is unsubscribed
     * before the new one starts. Nothing happens without an attached view.
     */
    public void init(final int channelId) {
        if (isViewAttached()) {
            // Cancel earlier subscription if any
            Subscription subscription = mSubscriptions.get(SUB_INIT);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_INIT);
            }

            // defer keeps queryChannel from running until subscription, so it runs on the IO
            // thread set by subscribeOn rather than on the caller's thread.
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
                            // Checked again because the view can detach while the query is
                            // running.
                            if (isViewAttached()) {
                                getMvpView().showChannel(channel);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Failures are logged only; the view is not told.
                            Log.e(TAG, "init() failed: ", throwable);
                        }
                    });
            // Stored so that the next init call can cancel this one.
            mSubscriptions.put(SUB_INIT, subscription);
        }
    }
}
