/*
 * Backs the bookmark tab: it loads one channel for display and then keeps telling the view whether
 * that channel needs attention. Both public methods follow the same pattern. They do nothing
 * unless a view is attached, and they cancel any earlier subscription stored under their own key
 * in the inherited mSubscriptions map. Each builds an RxJava pipeline that runs on the IO
 * scheduler and delivers on the Android main thread, then stores the new subscription under that
 * key. Callbacks check again that a view is attached before touching it, and errors are only
 * logged.
 */
package com.zalvono.dschat.ui.presenter;

import android.util.Log;

import com.zalvono.dschat.data.AccountManager;
import com.zalvono.dschat.data.model.Channel;
import com.zalvono.dschat.ui.mvpview.TabBookmarkMvpView;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * Tab bookmark presenter
 */
public class TabBookmarkPresenter extends BasePresenter<TabBookmarkMvpView> {
    /**
     * Log tag, taken from the class name, used by both error callbacks.
     */
    private final static String TAG = TabBookmarkPresenter.class.getSimpleName();

    /**
     * Map keys for the two subscriptions. They only need to differ from each other within this
     * presenter, so that each method cancels only its own earlier work.
     */
    static final private String SUB_INIT = "init";
    static final private String SUB_OBSERVE_CHANNEL = "observeNewThreadsOrOutdatedComments";

    private final AccountManager mAccountManager;

    @Inject
    public TabBookmarkPresenter(AccountManager accountManager) {
        mAccountManager = accountManager;
    }

    @Override
    public void attachView(TabBookmarkMvpView mvpView) {
        super.attachView(mvpView);
    }

    @Override
    public void detachView() {
        super.detachView();
    }

    /**
     * Loads the channel once and hands it to the view. Calling init(5) and then init(7)
     * unsubscribes the first query before the second one starts, so only channel 7 reaches the
     * view.
     */
    public void init(final int channelId) {
        if (isViewAttached()) {
            // Cancel earlier subscription if any
            Subscription subscription = mSubscriptions.get(SUB_INIT);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_INIT);
            }

            // defer delays queryChannel until subscription, so the query itself runs on the IO
            // thread chosen by subscribeOn below rather than on the caller's thread.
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
                            // The view may have been detached while the query was running, so
                            // attachment is checked again here.
                            if (isViewAttached()) {
                                getMvpView().showChannel(channel);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A failure is only logged; the view gets no callback and keeps
                            // whatever it was showing.
                            Log.e(TAG, "init() failed: ", throwable);
                        }
                    });
            // Stored so that a later init call, or anything else that reads the map, can cancel
            // this query.
            mSubscriptions.put(SUB_INIT, subscription);
        }
    }

    /**
     * Unlike init, this keeps telling the view, on every change, whether the channel has unread
     * comments or outdated (failed) comments, until a later call replaces the subscription.
     */
    public void observeNewThreadsOrOutdatedComments(final int channelId) {
        // Skipped entirely when no view is attached, so nothing is subscribed and any earlier
        // subscription stays in place.
        if (isViewAttached()) {
            // Cancel earlier subscription if any
            Subscription subscription = mSubscriptions.get(SUB_OBSERVE_CHANNEL);
            if (subscription != null) {
                subscription.unsubscribe();
                mSubscriptions.remove(SUB_OBSERVE_CHANNEL);
            }

            subscription = Observable.defer(new Func0<Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call() {
                    // combineLatest emits nothing until both sources have emitted once, then emits
                    // again whenever either one changes. For example, unreadComment() of 0 with
                    // two outdated comments gives true, and 0 with an empty list gives false.
                    return Observable.combineLatest(mAccountManager.observeDBChannel(channelId),
                            mAccountManager.observeOutDatedComments(channelId, -1),
                            (channel, outdated) -> channel.unreadComment() > 0 || !outdated.isEmpty());
                }
            })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean has) {
                            if (isViewAttached()) {
                                // Each combined value is pushed, so the view may receive the same
                                // flag several times in a row.
                                getMvpView().showUnreadThreads(has);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Log.e(TAG, "observeNewThreadsOrOutdatedComments() failed: ", throwable);
                        }
                    });
            // Kept under its own key so that a later call with another channel id replaces this
            // stream instead of adding a second one.
            mSubscriptions.put(SUB_OBSERVE_CHANNEL, subscription);
        }
    }
}
